/*
 * Shows a success page with a numeric user ID taken from the page bundle, and lets the user copy
 * that ID to the clipboard. The constructor runs initView, which sizes the views through UiScale,
 * sets the title and wires the close, copy and complete clicks. The ID text is filled in only by
 * onPageShown, so it reflects the bundle at the moment the page is shown. Closing calls onDismiss
 * on the dialog config and completing calls loginWithCurrentProfile, so this page does no login
 * work itself.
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
import com.obbedex.store.view.ToastUtil
import app.binding.PageBinding
import util.setOnThrottledClickListener

class CopyUserIdPage(
    private val binding: PageBinding,
    presenter: LoginPresenter?,
    bundle: Bundle?,
    dialog: DialogConfig?
) : BaseLoginPage(binding.root, presenter, bundle, dialog) {
    private val titleBarView: TitleBarView
        get() = this.binding.mumuSdkTitleBarView

    private val userIdView: TextView
        get() = this.binding.mumuSdkUserId

    private val userIdShadowView: View
        get() = this.binding.mumuSdkUserIdShadow

    /**
     * Bundle.getInt returns 0 for a missing key. A present bundle without the ID therefore shows
     * "0", and only a null bundle gives an empty string.
     */
    private val userIdText: String
        get() = this.bundle?.getInt("param_wechat_user_id")?.toString() ?: ""

    private val copyView: TextView
        get() = this.binding.mumuSdkCopyView

    private val inputButtonLayout: MuMuLoadingButtonLayout
        get() = this.binding.mumuSdkInputButtonLayout

    /**
     * Looked up inside the layout on each access and may be null, in which case initView leaves
     * the button without text or a click handler.
     */
    private val completeButton: MuMuLoadingButton?
        get() = inputButtonLayout.findViewById(R.id.mumu_loading_button)

    private val subtitleView: TextView
        get() = this.binding.mumuSdkSubtitleHint

    private fun initView(view: View?) {
        if (view == null) {
            return
        }
        applyLayoutParams()
        titleBarView.setTitles(R.string.title_success, R.drawable.login_title_success)
        titleBarView.setCloseClickListener {
            val dialog = dialogConfig
            dialog?.onDismiss()
        }
        this.copyView.setOnThrottledClickListener { this.copyUserId() }
        val button = completeButton
        if (button != null) {
            button.text = "完 成"
            button.setOnThrottledClickListener {
                val dialog = dialogConfig
                dialog?.loginWithCurrentProfile()
            }
        }
    }

    private fun copyUserId() {
        // The copy reads userIdText again at click time rather than the text shown on screen, so
        // both follow the same bundle value.
        val context = binding.root.context ?: return

        val userId = userIdText
        try {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE)
            // If the service is not a ClipboardManager, clipboard is null and the copy is skipped
            // without an error.
            val clipboard = if (clipboardManager is ClipboardManager) clipboardManager else null
            val clipData = ClipData.newPlainText("ID", userId)
            clipboard?.setPrimaryClip(clipData)

            ToastUtil.showInfoToast(context, "已复制账号")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Several sizes serve more than one view, so changing one constant moves several views.
     * userIdTopMarginPx is also the copy view's bottom margin, userInfoTopMarginPx is also the
     * subtitle's minimum height, subtitlePaddingVerticalPx is the copy view's vertical padding,
     * and userInfoWidthPx is shared by the shadow and the button layout so that their widths
     * match.
     */
    private fun applyLayoutParams() {
        val subtitlePaddingVerticalPx = UiScale.scaleInt(4)
        val subtitleDrawablePaddingPx = UiScale.scaleInt(6)
        val userIdTopMarginPx = UiScale.scaleInt(8)
        val copyPaddingHorizontalPx = UiScale.scaleInt(12)
        val subtitleTopMarginPx = UiScale.scaleInt(18)
        val copyIconWidthPx = UiScale.scaleInt(20)
        val copyIconHeightPx = UiScale.scaleInt(21)
        val userInfoTopMarginPx = UiScale.scaleInt(24)
        val completeMinHeightPx = UiScale.scaleInt(32)
        val buttonHeightPx = UiScale.scaleInt(36)
        val buttonTopMarginPx = UiScale.scaleInt(46)
        val userIdMinHeightPx = UiScale.scaleInt(58)
        val userInfoWidthPx = UiScale.scaleInt(340)
        val userInfoHeightPx = UiScale.scaleInt(106)

        (this.subtitleView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.topMargin = subtitleTopMarginPx
            this.subtitleView.layoutParams = it
        }
        this.subtitleView.minHeight = userInfoTopMarginPx
        UiScale.setScaledTextSize(this.subtitleView, 16)

        (this.userIdShadowView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.width = userInfoWidthPx
            it.height = userInfoHeightPx
            it.topMargin = userInfoTopMarginPx
            this.userIdShadowView.layoutParams = it
        }

        (this.userIdView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.topMargin = userIdTopMarginPx
            this.userIdView.layoutParams = it
        }
        this.userIdView.minHeight = userIdMinHeightPx
        UiScale.setScaledTextSize(this.userIdView, 40)

        (this.copyView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.bottomMargin = userIdTopMarginPx
            this.copyView.layoutParams = it
        }
        this.copyView.setPadding(
            copyPaddingHorizontalPx,
            subtitlePaddingVerticalPx,
            copyPaddingHorizontalPx,
            subtitlePaddingVerticalPx
        )
        this.copyView.minHeight = completeMinHeightPx
        this.copyView.compoundDrawablePadding = subtitleDrawablePaddingPx
        val resources = this.copyView.resources
        if (resources != null) {
            val drawable = ResourcesCompat.getDrawable(resources, R.drawable.login_copy_black, null)
            // setCompoundDrawables uses the drawable's current bounds, so they must be set here.
            // Without them the icon would have no size.
            drawable?.setBounds(0, 0, copyIconWidthPx, copyIconHeightPx)
            this.copyView.setCompoundDrawables(drawable, null, null, null)
        }

        (this.inputButtonLayout.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.width = userInfoWidthPx
            it.height = buttonHeightPx
            it.topMargin = buttonTopMarginPx
            this.inputButtonLayout.layoutParams = it
        }
    }

    override fun onPageShown() {
        super.onPageShown()
        val userId = userIdText
        this.userIdView.text = userId
    }

    /**
     * This block runs after the constructor has set up the base class, and all view properties are
     * getters, so declaration order does not matter. An exception is only printed and leaves the
     * page partly set up.
     */
    init {
        try {
            initView(this.binding.root)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
