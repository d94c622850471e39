/*
 * Shows a page with a user ID taken from the argument bundle, a control that copies that ID to the
 * clipboard and a submit button that ends the flow. Construction sizes and styles the views in
 * applyLayoutParams, then wires the title bar close, copy and submit clicks, and the close and
 * submit clicks go through the page callback. onBind then writes the ID into its text view.
 * Copying goes from the companion's handleCopyClick to copyUserIdToClipboard, which reads the same
 * argument as onBind. Any exception during setup is caught and printed, so the holder is still
 * created.
 */
package com.obbedex.store.user.login

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.obbedex.store.R
import com.obbedex.store.user.LoginPresenter
import com.obbedex.store.user.login.view.MuMuLoadingButton
import com.obbedex.store.user.login.view.MuMuLoadingButtonLayout
import com.obbedex.store.user.login.view.TitleBarView
import com.obbedex.store.view.ToastHelper
import databinding.CopyUserIdBinding
import ext.setDebouncedClick

class CopyUserIdViewHolder(
    private val binding: CopyUserIdBinding,
    loginHost: LoginPresenter?,
    arguments: Bundle?,
    listener: LoginPageCallback?
) : BaseLoginViewHolder(binding.root, loginHost, arguments, listener) {

    /**
     * Runs before the properties declared below, which works because each of them is a getter with
     * no backing field that reads the binding on demand.
     */
    init {
        try {
            initView(binding.root)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    private val titleBarView: TitleBarView
        get() = binding.mumuSdkTitleBarView

    private val userIdView: TextView
        get() = binding.mumuSdkUserId

    private val userIdShadowView: View
        get() = binding.mumuSdkUserIdShadow

    /**
     * Reads an Int argument, so a stored value of 12345 gives "12345"; the empty-string fallback
     * applies only when there is no argument bundle at all.
     */
    private fun getWechatUserId(): String {
        return getArguments()?.getInt("param_wechat_user_id")?.toString() ?: ""
    }

    private fun initView(view: View?) {
        if (view == null) {
            return
        }
        applyLayoutParams()
        titleBarView.applyTitleStyle(
            R.string.mumu_sdk_copy_user_id_title,
            R.drawable.mumu_sdk_bg_title_user_id
        )
        titleBarView.setCloseClickListener { pageListener?.onDismiss() }
        this.copyView.setDebouncedClick { handleCopyClick(this@CopyUserIdViewHolder) }
        this.submitButton?.let {
            it.setText("完 成")
            it.setDebouncedClick { pageListener?.onDone() }
        }
    }

    /**
     * Uses the root view's context and labels the clip "ID"; a system service that is not a
     * ClipboardManager leaves the clipboard untouched, and any exception skips the toast and is
     * only printed.
     */
    private fun copyUserIdToClipboard() {
        val context = binding.root.getContext() ?: return
        val wechatUserId = getWechatUserId()
        try {
            val newPlainText = ClipData.newPlainText("ID", wechatUserId)
            val systemService = context.getSystemService(Context.CLIPBOARD_SERVICE)
            val clipboardManager = systemService as? ClipboardManager
            clipboardManager?.setPrimaryClip(newPlainText)
            ToastHelper.showNormalToast(context, "已复制账号")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Each spacing getter below calls ScreenAdapter.toPx again on every read; applyLayoutParams
     * reads each one once into a local, and what each value sizes is set there, not by its name.
     */
    private val compactPadding: Int
        get() = ScreenAdapter.toPx(4)

    private val smallPadding: Int
        get() = ScreenAdapter.toPx(6)

    private val ellipsizeMargin: Int
        get() = ScreenAdapter.toPx(8)

    private val ellipsizeWidth: Int
        get() = ScreenAdapter.toPx(12)

    private val subtitleMarginTop: Int
        get() = ScreenAdapter.toPx(18)

    private val toastPadding: Int
        get() = ScreenAdapter.toPx(20)

    private val toastWidth: Int
        get() = ScreenAdapter.toPx(21)

    private val subtitleMinHeight: Int
        get() = ScreenAdapter.toPx(24)

    private val userIdHeight: Int
        get() = ScreenAdapter.toPx(32)

    private val buttonMarginTop: Int
        get() = ScreenAdapter.toPx(36)

    private val userIdWidth: Int
        get() = ScreenAdapter.toPx(46)

    private val userIdContainerWidth: Int
        get() = ScreenAdapter.toPx(58)

    private val contentWidth: Int
        get() = ScreenAdapter.toPx(340)

    private val shadowHeight: Int
        get() = ScreenAdapter.toPx(106)

    private val inputButtonLayout: MuMuLoadingButtonLayout
        get() = binding.mumuSdkInputButtonLayout

    private val copyView: TextView
        get() = binding.mumuSdkCopyView

    /**
     * Looked up by id inside the button layout and may be null, in which case initView leaves the
     * label and click unset.
     */
    private val submitButton: MuMuLoadingButton?
        get() = inputButtonLayout.findViewById(R.id.sdk_login_submit)

    private val subtitleView: TextView
        get() = binding.mumuSdkSubtitleHint

    override fun onBind() {
        super.onBind()
        userIdView.text = getWechatUserId()
    }

    /**
     * Values by use, before toPx: the subtitle gets top margin 18 and min height 24, the shadow is
     * 340 by 106 with top margin 24, the ID text has top margin 8, min height 58 and scaled text
     * size 40, and the copy view has bottom margin 8, padding 12 by 4, min height 32 and drawable
     * padding 6.
     */
    private fun applyLayoutParams() {
        val compactPadding = this.compactPadding
        val smallPadding = this.smallPadding
        val ellipsizeMargin = this.ellipsizeMargin
        val ellipsizeWidth = this.ellipsizeWidth
        val subtitleMarginTop = this.subtitleMarginTop
        val toastPadding = this.toastPadding
        val toastWidth = this.toastWidth
        val subtitleMinHeight = this.subtitleMinHeight
        val userIdHeight = this.userIdHeight
        val buttonMarginTop = this.buttonMarginTop
        val userIdWidth = this.userIdWidth
        val userIdContainerWidth = this.userIdContainerWidth
        val contentWidth = this.contentWidth
        val shadowHeight = this.shadowHeight
        val subtitleView = this.subtitleView
        val layoutParams = subtitleView.layoutParams
        // Margins and sizes are applied only when the view's layout params are ConstraintLayout
        // params; with any other type the view keeps its existing values.
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.topMargin = subtitleMarginTop
            this.subtitleView.setLayoutParams(layoutParams)
        }
        this.subtitleView.setMinHeight(subtitleMinHeight)
        ScreenAdapter.setScaledTextSize(this.subtitleView, 16)
        val userIdShadowView = this.userIdShadowView
        val layoutParams2 = userIdShadowView.layoutParams
        if (layoutParams2 is ConstraintLayout.LayoutParams) {
            layoutParams2.width = contentWidth
            layoutParams2.height = shadowHeight
            layoutParams2.topMargin = subtitleMinHeight
            this.userIdShadowView.setLayoutParams(layoutParams2)
        }
        val userIdView = this.userIdView
        val layoutParams3 = userIdView.layoutParams
        if (layoutParams3 is ConstraintLayout.LayoutParams) {
            layoutParams3.topMargin = ellipsizeMargin
            this.userIdView.setLayoutParams(layoutParams3)
        }
        this.userIdView.setMinHeight(userIdContainerWidth)
        ScreenAdapter.setScaledTextSize(this.userIdView, 40)
        val copyView = this.copyView
        val layoutParams4 = copyView.layoutParams
        if (layoutParams4 is ConstraintLayout.LayoutParams) {
            layoutParams4.bottomMargin = ellipsizeMargin
            this.copyView.setLayoutParams(layoutParams4)
        }
        this.copyView.setPadding(ellipsizeWidth, compactPadding, ellipsizeWidth, compactPadding)
        this.copyView.setMinHeight(userIdHeight)
        this.copyView.setCompoundDrawablePadding(smallPadding)
        val resources = this.copyView.getResources()
        if (resources != null) {
            val drawable2 = ResourcesCompat.getDrawable(resources, R.drawable.mumu_sdk_icon_copy, null)
            // setCompoundDrawables draws with the drawable's own bounds, so they are set first: 20
            // wide and 21 high before toPx.
            drawable2?.let {
                it.setBounds(0, 0, toastPadding, toastWidth)
            }
            this.copyView.setCompoundDrawables(drawable2, null, null, null)
        }
        val buttonParent = this.inputButtonLayout
        val layoutParams5 = buttonParent.layoutParams
        // The button layout becomes 340 wide and 36 high, with a top margin of 46, all before
        // toPx.
        if (layoutParams5 is ConstraintLayout.LayoutParams) {
            layoutParams5.width = contentWidth
            layoutParams5.height = buttonMarginTop
            layoutParams5.topMargin = userIdWidth
            this.inputButtonLayout.setLayoutParams(layoutParams5)
        }
    }

    companion object {
        /**
         * Static forwarder used by the copy click wired in initView.
         */
        private fun handleCopyClick(holder: CopyUserIdViewHolder) {
            holder.copyUserIdToClipboard()
        }
    }
}
