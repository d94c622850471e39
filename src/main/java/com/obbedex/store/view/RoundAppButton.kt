/*
 * Round download button on top of ProgressWheel. refreshView picks a status from the app data and
 * its download channel. applyStatus maps that status and progress either to a drawable background
 * or to the wheel's own drawing. Statuses 4, 5 and 6 leave the background cleared and redraw, so
 * ProgressWheel.onDraw paints the pending bitmap, text or pause bitmap. Codes 1 to 3 and 7 to 16
 * set a drawable.
 */
package com.obbedex.store.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obbedex.store.R

class RoundAppButton : ProgressWheel {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("ResourceType")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs!!, defStyleAttr) {

        setupRendering()
    }

    override fun applyStatus(status: Int, progress: Int) {
        mCurrentStatus = status

        // Enabling the button and clearing the background first ensures the ring statuses never
        // show an earlier state's drawable.
        super.isEnabled = true
        background = null
        // Progress from 0 to 100 becomes a sweep in degrees, for example 25 becomes 90. It is set
        // for every status but drawn only in statuses 4, 5 and 6.
        setPercentage((progress.toFloat() * 3.6f).toInt())
        when (status) {
            1 -> {
                setBackgroundResource(R.drawable.round_button_reserve)
            }
            2 -> {
                setBackgroundResource(R.drawable.round_button_reserved)
            }
            3 -> {
                setBackgroundResource(R.drawable.round_button_download)
            }
            4 -> {
                invalidate()
            }
            5 -> {
                setStepCountText("$progress%")
                invalidate()
            }
            6 -> {
                invalidate()
            }
            7 -> {
                setBackgroundResource(R.drawable.round_button_retry)
            }
            8 -> {
                setBackgroundResource(R.drawable.round_button_continue)
            }
            9 -> {
                setBackgroundResource(R.drawable.round_button_open)
            }
            10 -> {
                setBackgroundResource(R.drawable.round_button_waiting)
            }
            11 -> {
                setBackgroundResource(R.drawable.round_button_paused)
            }
            12 -> {
                setBackgroundResource(R.drawable.round_button_retry)
            }
            13 -> {
                setBackgroundResource(R.drawable.round_button_install)
            }
            14 -> {
                setBackgroundResource(R.drawable.round_button_failed)
            }
            15 -> {
                setBackgroundResource(R.drawable.round_button_update)
            }
            16 -> {
                setBackgroundResource(R.drawable.round_button_download)
            }
            else -> {
                invalidate()
            }
        }
    }

    override fun refreshView() {
        // Without app data the view keeps its current status and visibility.
        val data = appData ?: return
        if (data.isCreateTypeTwo()) {
            //预约
            if (data.isUserMakeReservation()) {
                //用户已预约
                applyStatus(2, 0)
            } else {
                //用户未预约
                applyStatus(1, 0)
            }
            visibility = View.VISIBLE
        } else if (channel != null) {        //下载
            visibility = View.VISIBLE
            channel?.let {
                // The channel's state value is used directly as the status code, so it must follow
                // the same numbering as applyStatus.
                applyStatus(it.getStateValue(), it.getPercent())
            }

        } else {        //下载管道为空
            if (data.isWankaTypeFour()) {
                applyStatus(14, 0)
                visibility = View.VISIBLE
            } else if (data.isWankaTypeFive()) {
                applyStatus(15, 0)
                visibility = View.VISIBLE
            } else if (data.isCommonPackageOnly()) {       //直接用通用包
                applyStatus(16, 0)
                visibility = View.VISIBLE
            } else {        //状态没有下载 默认设为不显示
                // INVISIBLE keeps the button's layout space. The status is left unchanged.
                visibility = View.INVISIBLE
            }
        }
    }

    @SuppressLint("NewApi")
    fun setupRendering() {
        // Filtering smooths the bitmap as it is scaled from the full source square into the
        // smaller destination rectangle inset by the bar width.
        mBitmapPaint.isFilterBitmap = true
        mBitmapPaint.isDither = true
        try {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } catch (ignore: Throwable) {
            // A failure to switch to a hardware layer is printed and ignored, and drawing goes on
            // with the default layer.
            ignore.printStackTrace()
        }
    }
}
