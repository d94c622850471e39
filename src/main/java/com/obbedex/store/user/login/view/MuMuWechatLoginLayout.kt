/*
 * Runs a WeChat QR-code login panel: it inflates a LoadingBinding layout, scales its views with
 * UiScale, and switches between the loading, QR image, result image and refresh views. activate
 * stores the login page and the privacy flag, then resubmits a stored ticket or asks the page's
 * presenter for a QR code. handleQrcodeResult stores the reply's ticket and loads its image with
 * Glide. Once the image is ready, the ticket goes to the page's dialogConfig for login.
 * handleLoginResult then branches on the reply code to jump pages, resubmit the ticket, or show a
 * failure with a toast, tracking events along the way. loginActive gates every submission, and
 * failures clear the stored ticket so the next activate fetches a fresh code.
 */
package com.obbedex.store.user.login.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.binding.LoadingBinding
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.obbedex.store.R
import com.obbedex.store.data.WechatLoginResult
import com.obbedex.store.data.WechatQrcodeResult
import com.obbedex.store.user.LoginPresenter
import com.obbedex.store.user.login.BaseLoginPage
import com.obbedex.store.user.login.UiScale
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.view.ToastUtil
import util.setOnThrottledClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target

class MuMuWechatLoginLayout : ConstraintLayout {
    /**
     * If inflation throws, the exception is printed and binding stays null; every view getter
     * below then yields null.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        try {
            initViews(getContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each getter reads through binding on every access, so all of them are null until inflation
     * has succeeded.
     */
    private val mumuSdkWechatLoadingLayout: LoadingView?
        get() = this.binding?.loadingView
    private val mumuSdkWechatLoginTip: TextView?
        get() = this.binding?.messageText
    private val mumuSdkWechatQrcodeView: ImageView?
        get() = this.binding?.iconImage
    private val mumuSdkWechatRefreshView: MuMuSdkStrokeView?
        get() = this.binding?.strokeView
    private val mumuSdkWechatResultView: ImageView?
        get() = this.binding?.closeIcon
    private var binding: LoadingBinding? = null
    /**
     * Page supplying the presenter for QR requests and the dialogConfig for ticket login and page
     * jumps; without it, neither request is made.
     */
    private var pageView: BaseLoginPage? = null
    /**
     * Holds result.ticket, not the image URL; it is the value submitted for login.
     */
    private var qrcodeUrl: String? = null
    /**
     * Set by activate and cleared by deactivate; while false, submitQrcodeLogin sends nothing,
     * even when the QR image finishes loading.
     */
    private var loginActive: Boolean = false
    /**
     * Passed along with the ticket to scheduleTicketLogin.
     */
    private var agreePrivacy: Boolean = false

    /**
     * Forwarders that the click and Glide listeners call to reach a given layout's private
     * members.
     */
    companion object {
        private fun onQrcodeLoaded(layout: MuMuWechatLoginLayout) {
            layout.submitQrcodeLogin()
        }

        private fun getLoginPageView(layout: MuMuWechatLoginLayout): BaseLoginPage? {
            return layout.pageView
        }

        private fun requestQrcodeRefresh(layout: MuMuWechatLoginLayout) {
            layout.getWechatQrcodeToLogin()
        }

        private fun onQrcodeLoadFailed(layout: MuMuWechatLoginLayout, failReasonMsg: String?) {
            layout.showLoadFailure(failReasonMsg)
        }
    }

    /**
     * All sizes come from UiScale.scaleInt. The QR and result images are squares of scaled 132
     * with a scaled 28 top margin, and the result image is padded inward by scaled 32.
     */
    private fun applyStyles() {
        val drawablePadding = UiScale.scaleInt(8)
        val tipMinHeight = UiScale.scaleInt(24)
        val refreshMinHeight = UiScale.scaleInt(26)
        val imageTopMargin = UiScale.scaleInt(28)
        val innerSize = UiScale.scaleInt(32)
        val tipTopMargin = UiScale.scaleInt(44)
        val imageSize = UiScale.scaleInt(132)
        this.mumuSdkWechatLoginTip?.let { view ->
            (view.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
                layoutParams.topMargin = tipTopMargin
                view.layoutParams = layoutParams
            }
            view.minHeight = tipMinHeight
            UiScale.setScaledTextSize(view, 16)
        }
        this.mumuSdkWechatQrcodeView?.let { view ->
            (setViewSize(view, imageSize, imageSize) as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
                layoutParams.topMargin = imageTopMargin
                view.layoutParams = layoutParams
            }
        }
        this.mumuSdkWechatResultView?.let { view ->
            (setViewSize(view, imageSize, imageSize) as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
                layoutParams.topMargin = imageTopMargin
                view.layoutParams = layoutParams
            }
            view.setPadding(innerSize, innerSize, innerSize, innerSize)
        }
        this.mumuSdkWechatRefreshView?.let { view ->
            view.minHeight = refreshMinHeight
            view.compoundDrawablePadding = drawablePadding
            // setCompoundDrawables uses the drawable's own bounds, so they are set first. The
            // drawable goes in the bottom slot, below the refresh text.
            val drawable = ResourcesCompat.getDrawable(resources, R.drawable.baseline_refresh_24, null)
            drawable?.setBounds(0, 0, innerSize, innerSize)
            view.setCompoundDrawables(null, null, null, drawable)
            UiScale.setScaledTextSize(view, 18)
        }
    }

    private fun initViews(context: Context?) {
        if (context == null) {
            return
        }
        binding = LoadingBinding.inflate(LayoutInflater.from(context), this, true)
        applyStyles()
        // A throttled click requests a new QR code and reports the click through the page's
        // trackClick with a fixed label.
        mumuSdkWechatRefreshView?.let { view ->
            view.setOnThrottledClickListener {
                requestQrcodeRefresh(this@MuMuWechatLoginLayout)
                val page = getLoginPageView(this@MuMuWechatLoginLayout)
                page?.trackClick("刷新二维码")
            }
        }
    }

    /**
     * Clearing the ticket makes the next activate fetch a new code. The reason is null when the
     * call comes from Glide's load failure.
     */
    private fun showLoadFailure(failReasonMsg: String?) {
        this.qrcodeUrl = null
        hideLoading()
        this.mumuSdkWechatResultView?.let { view ->
            ViewHelper.setVisibilitySafe(view, 0)
            view.setImageResource(R.drawable.wechat_login_fail_image)
        }
        ViewHelper.setVisibilitySafe(this.mumuSdkWechatRefreshView, 0)
        ToastUtil.showTips(getContext(), failReasonMsg)
    }

    /**
     * The result views are reset even when the result is null. The ticket is stored before the
     * image loads, so Glide's ready callback has a ticket to submit. Both callbacks return false,
     * so Glide still applies the image or error to the view itself.
     */
    private fun showQrcode(result: WechatQrcodeResult?) {
        resetResultViews()
        if (result == null) {
            return
        }
        this.qrcodeUrl = result.ticket
        val qrcodeImageUrl = result.url
        this.mumuSdkWechatQrcodeView?.let { view ->
            Glide.with(view).load(qrcodeImageUrl).listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    onQrcodeLoaded(this@MuMuWechatLoginLayout)
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    onQrcodeLoadFailed(this@MuMuWechatLoginLayout, null)
                    return false
                }
            }).into(view)
        }
    }

    private fun hideLoading() {
        ViewHelper.setVisibilitySafe(this.mumuSdkWechatLoadingLayout, 8)
    }

    /**
     * Hides the loading, result and refresh views and clears the result image; each new state is
     * drawn on top of this reset.
     */
    private fun resetResultViews() {
        hideLoading()
        ViewHelper.setVisibilitySafe(this.mumuSdkWechatResultView, 8)
        ViewHelper.setVisibilitySafe(this.mumuSdkWechatRefreshView, 8)
        this.mumuSdkWechatResultView?.setImageDrawable(null)
    }

    private fun showResultIcon() {
        resetResultViews()
        this.mumuSdkWechatResultView?.let { view ->
            ViewHelper.setVisibilitySafe(view, 0)
            view.setImageResource(R.drawable.wechat_login_result_image)
        }
    }

    /**
     * Sends the login request only when the layout is active and a page, its dialogConfig and a
     * ticket are all present; otherwise nothing happens.
     */
    private fun submitQrcodeLogin() {
        if (this.loginActive) {
            this.pageView?.let { page ->
                this.qrcodeUrl?.let { ticket -> page.dialogConfig?.scheduleTicketLogin(ticket, this.agreePrivacy) }
            }
        }
    }

    /**
     * Edits the existing params in place and reassigns them so the view requests layout. A view
     * without params is left as is, and null is returned.
     */
    private fun setViewSize(view: View, width: Int, height: Int): ViewGroup.LayoutParams? {
        (view.layoutParams)?.let { layoutParams ->
            layoutParams.width = width
            layoutParams.height = height
            view.layoutParams = layoutParams
        }
        return view.layoutParams
    }

    /**
     * Unlike showLoadFailure, the result view is shown with no image rather than the fail image.
     */
    private fun setUIByQueryFailed(msg: String?) {
        this.qrcodeUrl = null
        resetResultViews()
        this.mumuSdkWechatResultView?.let { view ->
            ViewHelper.setVisibilitySafe(view, 0)
            view.setImageDrawable(null)
        }
        ViewHelper.setVisibilitySafe(this.mumuSdkWechatRefreshView, 0)
        ToastUtil.showTips(getContext(), msg)
    }

    private fun setUIByQueryOverdue(msg: String?) {
        hideLoading()
        this.mumuSdkWechatResultView?.let { view ->
            ViewHelper.setVisibilitySafe(view, 0)
            view.setImageDrawable(null)
        }
        ViewHelper.setVisibilitySafe(this.mumuSdkWechatRefreshView, 0)
        ToastUtil.showTips(getContext(), msg)
    }

    /**
     * With no page set, only the reset happens and no QR code is requested.
     */
    private fun getWechatQrcodeToLogin() {
        resetResultViews()
        this.pageView?.let { page ->
            val presenter: LoginPresenter? = page.presenter
            presenter?.getWechatQrcodeToLogin()
        }
    }

    private fun showQueryFailed(msg: String?) {
        this.qrcodeUrl = null
        var message = msg
        // A null or empty message falls back to the login_wechat_fail string.
        if (message == null || message.length == 0) {
            message = getContext()?.getString(R.string.login_wechat_fail)
        }
        setUIByQueryFailed(message)
    }

    fun deactivate() {
        this.loginActive = false
    }

    /**
     * A non-empty stored ticket is resubmitted without fetching a new code; otherwise a new QR
     * code is requested. For example, after showLoadFailure cleared the ticket, activate fetches
     * again.
     */
    fun activate(baseLoginPageView: BaseLoginPage, agreePrivacyAgain: Boolean) {
        this.loginActive = true
        this.pageView = baseLoginPageView
        this.agreePrivacy = agreePrivacyAgain
        val currentQrcode: CharSequence? = this.qrcodeUrl
        resetResultViews()
        if (currentQrcode != null && currentQrcode.length != 0) {
            submitQrcodeLogin()
        } else {
            getWechatQrcodeToLogin()
        }
    }

    /**
     * A null result fails with the default message. Code 3015 shows the result icon and asks the
     * dialog to jump pages, and 3016 or 3018 fail with the reply's message. 3017 resubmits the
     * stored ticket. Any other code shows the result icon when data is present and fails
     * otherwise.
     */
    fun handleLoginResult(result: WechatLoginResult?) {
        if (result == null) {
            InstallTracker.trackEventWithAppVersion("login_wechat_auth_fail")
            InstallTracker.trackEventWithAppVersion("login_wechat_fail")
            InstallTracker.trackEventWithAppVersion("login_fail")
            showQueryFailed(null)
        } else {
            val code = result.code
            if (code == 3015) {
                InstallTracker.trackEventWithAppVersion("login_wechat_auth_success")
                showResultIcon()
                this.pageView?.let { page ->
                    page.dialogConfig?.jumpPage(3, 4)
                }
            } else if (code != 3016 && code != 3018) {
                if (code == 3017) {
                    submitQrcodeLogin()
                } else {
                    if (result.data == null) {
                        InstallTracker.trackEventWithAppVersion("login_wechat_auth_fail")
                        InstallTracker.trackEventWithAppVersion("login_wechat_fail")
                        InstallTracker.trackEventWithAppVersion("login_fail")
                        showQueryFailed(result.msg)
                    } else {
                        showResultIcon()
                    }
                }
            } else {
                InstallTracker.trackEventWithAppVersion("login_wechat_auth_fail")
                InstallTracker.trackEventWithAppVersion("login_wechat_fail")
                InstallTracker.trackEventWithAppVersion("login_fail")
                showQueryFailed(result.msg)
            }
        }
    }

    fun handleQrcodeResult(result: WechatQrcodeResult?) {
        var failReason: String? = null
        var failCode = -1
        val loadSuccess: Boolean
        // A reply without data counts as a failure. Its msg and code go to the sensor event, while
        // a null reply reports a null reason and code -1.
        if (result == null || result.data == null) {
            if (result != null) {
                failReason = result.msg
                failCode = result.code
            }
            InstallTracker.trackEventWithAppVersion("login_wechat_fail")
            InstallTracker.trackEventWithAppVersion("login_fail")
            showLoadFailure(failReason)
            loadSuccess = false
        } else {
            showQrcode(result)
            loadSuccess = true
        }
        // Sent on both paths: one property on success, and the reason and code as well on failure.
        SensorTrackHelper.trackEvent(
            "ObtainWechatVerificationCode",
            if (loadSuccess) SensorTrackHelper.buildSinglePropJson("is_load_success", true)
            else SensorTrackHelper.buildTriplePropJson("is_load_success", false, "load_failure_reason", failReason, "load_failure_code", failCode)
        )
    }

    /**
     * Stores the page without activating, so loginActive and the privacy flag are unchanged.
     */
    fun setLoginPageView(loginPageView: BaseLoginPage) {
        this.pageView = loginPageView
    }
}
