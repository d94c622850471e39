/*
 * Provides a booking button with a count label underneath. updateState sets the look from the
 * status: 1 is not booked, with a gradient background and white text, and 2 is booked, with a red
 * outlined background, red text and a hover text swap. While the view is attached, it listens on
 * EventBus for AppData and refreshes itself only when the event's id equals appId. That means
 * setAppId must be called first, since appId defaults to 0. Clicks go to the listener set through
 * setListener and are then reported to analytics.
 */
package com.obbedex.store.appdetail.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.obbedex.store.R
import com.obbedex.store.data.AppData
import com.obbedex.store.view.AppButton
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.util.Locale
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe


class AppointmentBtnView : ConstraintLayout {
    private lateinit var button: AppCompatButton
    private lateinit var numberView: TextView
    private var appId = 0
    private var clickListener: OnClickListener? = null

    /**
     * Starts at 1, the not-booked state; the hover text swap applies only while this is 2.
     */
    private var status = 1

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    /**
     * The booked state gets a stroked drawable with no pressed variant. The not-booked state gets
     * a gradient with a pressed red variant. On any exception this returns null, which clears the
     * button background.
     */
    private fun createBackground(isAppointed: Boolean): StateListDrawable? {
        try {
            val radius = resources.getDimension(R.dimen.app_detail_categroy_corner)
            return if (isAppointed) {
                AppButton.createStateDrawable(
                    AppButton.createStrokedDrawable(
                        resources,
                        R.color.appointment_btn_color_020b,
                        -1,
                        R.color.cmn_red,
                        R.dimen.btn_stroke_width,
                        radius
                    ),
                    null
                )
            } else {
                AppButton.createStateDrawable(
                    AppButton.createGradientFromRes(
                        resources,
                        R.color.appointment_bg_start,
                        R.color.appointment_bg_end,
                        radius
                    ),
                    AppButton.createGradientFromRes(
                        resources,
                        R.color.red_pressed,
                        -1,
                        radius
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_app_detail_appointment, this, true)
        // The !! operator throws at construction if the inflated layout lacks these ids.
        button = findViewById(R.id.btn_appointment)!!
        numberView = findViewById(R.id.count)!!
        button.setOnClickListener { view -> onButtonClick(this, view) }
        button.setOnHoverListener(object : OnHoverListener{
            override fun onHover(v: View, event: MotionEvent?): Boolean {
                // Returns false in every case, so hover events are never consumed and the button's
                // default hover handling still runs.
                if (status != 2) return false
                if (event != null){
                    when (event.action){
                        MotionEvent.ACTION_HOVER_ENTER -> {
                            button.setText(R.string.cancel_appointment_hover)
                        }
                        MotionEvent.ACTION_HOVER_EXIT -> {
                            button.setText(R.string.cancel_appointment)
                        }
                    }
                }
                return false
            }

        })
        try {
            // Any exception from switching to a hardware layer is silently ignored.
            button.setLayerType(LAYER_TYPE_HARDWARE, null)
        } catch (e: Exception) {
        }
    }

    fun updateState(status: Int, appointmentNum: Long) {
        this.status = status
        button.gravity = Gravity.CENTER
        when (status) {
            1 -> {
                // The background and text colour are applied only when resources is non-null, but
                // the label text is set regardless. A status other than 1 or 2 is still stored,
                // and the count is still refreshed.
                resources?.let { res ->
                    button.background = createBackground(false)
                    button.setTextColor(ResourcesCompat.getColor(res, R.color.color_white, null))
                }
                button.setText(R.string.book_appointment)
            }

            2 -> {
                resources?.let { res ->
                    button.background = createBackground(true)
                    button.setTextColor(ResourcesCompat.getColor(res, R.color.cmn_red, null))
                }
                button.setText(R.string.cancel_appointment)
            }
        }
        try {
            val text =
                if (appointmentNum >= 10000) {
                    String.format(Locale.getDefault(), "%.1f 万", appointmentNum / 10000f) + "人预约"
                } else {
                    appointmentNum.toString() + "人预约"
                }
            numberView.text = text
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideNumber() {
        numberView.visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to attach and detach, so a view that is off-window receives no
        // events and is not held by EventBus.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because the handler changes views. A reservation flag maps to
     * status 2, and otherwise to status 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(appData: AppData) {
        if (appData.getAppId() == appId) {
            updateState(
                if (appData.isUserMakeReservation())
                    2
                else
                    1,
                appData.getReservationAmount().toLong()
            )
        }
    }

    companion object {
        /**
         * Tracking runs even when no listener is set; the listener is optional.
         */
        private fun onButtonClick(instance: AppointmentBtnView, view: View) {
            val listener = instance.clickListener
            if (listener != null) {
                listener.onClick(view)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    fun getAppId(): Int {
        return appId
    }

    fun setAppId(i: Int) {
        appId = i
    }

    fun getListener(): OnClickListener? {
        return clickListener
    }

    fun setListener(onClickListener: OnClickListener?) {
        clickListener = onClickListener
    }
}
