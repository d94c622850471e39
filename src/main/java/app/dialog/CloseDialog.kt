/*
 * Close-reminder dialog with a close button, app icon, title and action button. Both buttons only
 * dismiss the dialog and record the click. onCreate first configures the window, then inflates the
 * layout and sizes each view from UiScale, using values computed from the screen width and height.
 * onStart sets the window width on each showing, using the same UiScale values after initViews has
 * run.
 */
package app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obbedex.store.R
import com.obbedex.store.user.login.BaseBundleDialog
import com.obbedex.store.user.login.UiScale
import com.obbedex.store.util.PhoneInfoUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * 关闭提醒弹窗。
 */
class CloseDialog(
    context: Context
) : BaseBundleDialog(context) {

    /**
     * initWindow runs first because requestWindowFeature must come before setContentView, which
     * initViews calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        initViews()
    }

    override fun onStart() {
        super.onStart()
        applyWindowSize()
    }

    private fun initViews() {
        setContentView(R.layout.dialog_close_remind)
        val screenWidth = PhoneInfoUtil.getScreenWidth(getContext())
        val screenHeight = PhoneInfoUtil.getScreenHeight(getContext())
        // Runs before every scaleInt call below, and before applyWindowSize, which runs in onStart
        // after onCreate.
        UiScale.computeScale(screenWidth, screenHeight)

        // Each base value is scaled once and reused: closeSize sizes the close button and sets the
        // title's minimum height, and textSize serves both the title and the button.
        val padding = UiScale.scaleInt(5)
        val spacing = UiScale.scaleInt(7)
        val topMargin = UiScale.scaleInt(16)
        val textSize = UiScale.scaleInt(18)
        val contentTopMargin = UiScale.scaleInt(24)
        val closeSize = UiScale.scaleInt(26)
        val buttonMinHeight = UiScale.scaleInt(40)
        val iconSize = UiScale.scaleInt(64)
        val buttonMinWidth = UiScale.scaleInt(148)

        // 关闭按钮
        val closeView = findViewById<View?>(R.id.btn_close)
        if (closeView != null) {
            val layoutParams = closeView.layoutParams
            // Margins and size change only for ConstraintLayout params; padding and the click
            // handler are applied either way.
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.height = closeSize
                layoutParams.width = closeSize
                layoutParams.topMargin = spacing
                layoutParams.setMarginEnd(spacing)
                closeView.setLayoutParams(layoutParams)
            }
            closeView.setPadding(padding, padding, padding, padding)
            // The lambda passes the dialog and the clicked view to the companion handler.
            closeView.setOnClickListener { onCloseClicked(this, it) }
        }

        // 应用图标
        val iconView = findViewById<View?>(R.id.iv_app_icon)
        if (iconView != null) {
            val layoutParams = iconView.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.height = iconSize
                layoutParams.width = iconSize
                layoutParams.topMargin = contentTopMargin
                iconView.setLayoutParams(layoutParams)
            }
        }

        // 标题
        val titleView = findViewById<TextView?>(R.id.tv_title)
        if (titleView != null) {
            val layoutParams = titleView.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin = topMargin
                titleView.setLayoutParams(layoutParams)
            }
            titleView.setMinHeight(closeSize)
            // setTextSize with COMPLEX_UNIT_PX takes the scaled value as pixels, the same unit
            // used for the layout sizes above.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }

        // 操作按钮
        val buttonView = findViewById<TextView?>(R.id.btn_close_action)
        if (buttonView != null) {
            val layoutParams = buttonView.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin = contentTopMargin
                buttonView.setLayoutParams(layoutParams)
            }
            buttonView.setMinWidth(buttonMinWidth)
            buttonView.setMinHeight(buttonMinHeight)
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            buttonView.setOnClickListener { onConfirmClicked(this, it) }
        }
    }

    /**
     * Width is the scaled 480 and height wraps the content. Without a window, nothing is changed.
     */
    private fun applyWindowSize() {
        val window = getWindow() ?: return
        try {
            val resources = getContext().getResources()
            if (resources != null) {
                val dialogWidth = UiScale.scaleInt(480)
                window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The transparent window background leaves only the layout's own background visible, and
     * setCancelable(true) lets the back key dismiss the dialog.
     */
    private fun initWindow() {
        try {
            setCancelable(true)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = getWindow()
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Both handlers are identical: they dismiss the dialog, then record the click with
         * trackViewOnClick.
         */
        private fun onCloseClicked(dialog: CloseDialog, view: View) {
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        private fun onConfirmClicked(dialog: CloseDialog, view: View) {
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
