/*
 * Claims coupons and gift redeem codes for the signed-in user and copies codes to the clipboard.
 * getCouponCode and getGiftCode run the same gate: a null item does nothing, a signed-out user
 * gets the login dialog, and an item that needs an app that is not installed is refused with a
 * tip. Only after that gate passes is the network request made. Its observer then changes the
 * caller's Coupon or Gift object in place, notifies the listener, posts the object on EventBus and
 * reports the outcome to tracking. The manager is a shared singleton that holds no mutable state
 * of its own.
 */
package com.obbedex.store.welfare

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.obbedex.store.R
import com.obbedex.store.StoreManager
import com.obbedex.store.data.Coupon
import com.obbedex.store.data.Gift
import com.obbedex.store.data.remote.ApiError
import com.obbedex.store.data.remote.ApiErrorObserver
import com.obbedex.store.user.login.LogInfo
import com.obbedex.store.user.login.LoginListener
import com.obbedex.store.util.DeviceInfoManager
import com.obbedex.store.util.DialogUtils
import com.obbedex.store.util.PackageUtils
import com.obbedex.store.view.ToastHelper
import app.install.track.SensorTrackHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import welfare.coupon.ui.CouponSectionHolder

// 福利页管理器（领取优惠券、领取礼包、复制兑换码等统一封装）
class WelfareManager {

    companion object {
        /**
         * The instance is built on the first read of instance, and NONE mode does no locking
         * around that first build.
         */
        private val instanceHolder = lazy(LazyThreadSafetyMode.NONE) { WelfareManager() }

        val instance by instanceHolder
    }

    /**
     * The clipboard label comes from a string resource. The success toast is shown only when
     * setPrimaryClip returns. If it throws, the error is logged and swallowed, so the caller gets
     * no signal either way.
     */
    fun copyCode(code: String) {
        Log.d("WelfareManager", "copyCode: ")
        val context = StoreManager.getApplication()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText(context.getString(R.string.code), code)
        try {
            clipboard.setPrimaryClip(clip)
            ToastHelper.showNormalToast(
                context,
                context.getString(R.string.copy_success)
            )
        } catch (exception: Throwable) {
            Log.d("WelfareManager", "copyCode: fail")
            exception.printStackTrace()
        }

    }

    /**
     * The response is observed on the main thread so that the callback can touch views and show
     * toasts.
     */
    private fun requestCouponCode(
        coupon: Coupon,
        deviceUuid: String,
        callback: CouponSectionHolder.CouponListener?,
        logEntry: String?
    ) {
        StoreManager.getAppComponent().pickCoupon(coupon.couponId, deviceUuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CouponCodeCallback(coupon, callback, logEntry))
    }

    /**
     * Mutates the Coupon it was built with rather than handing back the response. Only the code is
     * copied from the server reply.
     */
    internal class CouponCodeCallback(
        private val coupon: Coupon,
        private val callback: CouponSectionHolder.CouponListener?,
        private val logEntry: String?
    ) : ApiErrorObserver<Coupon>() {
        override fun onNext(response: Coupon) {
            Log.d("WelfareManager", "getCouponCodeFinally: end")
            // The coupon is marked as picked and given its code before the listener and EventBus
            // see it, so every receiver observes the updated object.
            coupon.userPickCoupon = 1
            coupon.code = response.code
            callback?.onCouponReceived(coupon)
            EventBus.getDefault().post(coupon)
            val context = StoreManager.getApplication()
            ToastHelper.showWarningToast(
                context,
                context.getString(R.string.coupon)
            )
            SensorTrackHelper.trackCouponPick(coupon, true, logEntry)
        }

        /**
         * A failure is always tracked as a failed pick. For ApiError code 3506 the coupon is still
         * marked as picked and broadcast, so the UI shows it as taken even though tracking records
         * a failure.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            if (e is ApiError) {
                if (e.code == 3506) {
                    coupon.userPickCoupon = 1//处理重复领取的情况
                    EventBus.getDefault().post(coupon)
                }
            }
            SensorTrackHelper.trackCouponPick(coupon, false, logEntry)
        }

    }

    /**
     * The optional view supplies the context for the install check and the tip, and it also
     * anchors the login dialog. Without a view the install check still runs with a null context,
     * but no tip can be shown.
     */
    fun getCouponCode(
        view: View?,
        coupon: Coupon?,
        listener: LoginListener?,
        callback: CouponSectionHolder.CouponListener?,
        logInfo: LogInfo?
    ) {
        if (coupon == null) return
        val login = StoreManager.getLoginInfo().isLoggedIn
        if (login) {
            val pkgName = coupon.pkgName
            var context: Context? = null
            if (view != null) {
                context = view.context
            }
            // When pkgName is null, the install requirement is not checked at all and the request
            // goes ahead.
            if (pkgName != null && coupon.isInstallRequired && !PackageUtils.isInstalled(context, pkgName)) {//如果需要安装又没安装，则不领取优惠券
                Log.d("WelfareManager", "getCouponCode: not installed")
                if (context != null) {
                    ToastHelper.showTips(context, context.getString(R.string.install_and_pick_coupon))
                }
                SensorTrackHelper.trackCouponPick(
                    coupon,
                    false,
                    if (logInfo != null) logInfo.logDetailCallEntry else null
                )
                return
            }
            val deviceUuid = DeviceInfoManager.deviceUuid
            requestCouponCode(
                coupon,
                deviceUuid,
                callback,
                if (logInfo != null) logInfo.logDetailCallEntry else null
            )
        } else {
            DialogUtils.showLoginDialogFromView(view, listener, logInfo)
        }
    }

    /**
     * Passes this manager into the callback so that a newly claimed code can be copied straight
     * away.
     */
    private fun requestGiftCode(
        gift: Gift,
        deviceUuid: String?,
        callback: CouponSectionHolder.CouponListener?,
        logEntry: String?
    ) {
        StoreManager.getAppComponent().getRedeemCode(gift.giftId, deviceUuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GiftCodeCallback(gift, callback, this, logEntry))
    }

    internal class GiftCodeCallback(
        private val gift: Gift,
        private val callback: CouponSectionHolder.CouponListener?,
        private val manager: WelfareManager,
        private val logEntry: String?
    ) : ApiErrorObserver<Gift>() {
        override fun onNext(response: Gift) {
            Log.d("WelfareManager", "getGiftCodeFinally: end")
            gift.userPickGift = 1//在这里面改变状态能保障Gift拿到后再改变咯
            gift.code = response.code
            callback?.onGiftReceived(gift)
            EventBus.getDefault().post(gift)
            // Copying happens right after the claim. The third tracking argument is false here and
            // true only in the direct-copy path of getGiftCode.
            manager.copyCode(gift.code)
            SensorTrackHelper.trackGiftEvent(gift, true, false, logEntry)
        }

        /**
         * On failure the gift object is left unchanged; only the failed attempt is tracked.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            SensorTrackHelper.trackGiftEvent(gift, false, false, logEntry)
        }

    }

    fun getGiftCode(
        view: View?,
        gift: Gift?,
        listener: LoginListener?,
        callback: CouponSectionHolder.CouponListener?,
        logInfo: LogInfo?
    ) {
        if (gift == null) return
        val login = StoreManager.getLoginInfo().isLoggedIn
        if (login) {
            // This check runs before the install check. A gift already claimed with code "ABC" is
            // therefore copied again even if its app has since been uninstalled, and no request is
            // sent.
            if (gift.isUserPickGift && !TextUtils.isEmpty(gift.code)) {//已领取待使用时且code不为空时直接复制兑换码
                Log.d("WelfareManager", "getGiftCode: copy code")
                val code = gift.code
                copyCode(code)
                SensorTrackHelper.trackGiftEvent(
                    gift,
                    true,
                    true,
                    if (logInfo != null) logInfo.logDetailCallEntry else null
                )
                return
            }
            val pkgName = gift.pkgName
            var context: Context? = null
            if (view != null) {
                context = view.context
            }
            // Same rule as for coupons, but it reads isInstallRequire. The tip uses the coupon
            // string for both kinds of item.
            if (pkgName != null && gift.isInstallRequire && !PackageUtils.isInstalled(context, pkgName)) {//如果需要安装又没安装，则不领取礼物
                if (context != null) {
                    ToastHelper.showTips(context, context.getString(R.string.install_and_pick_coupon))//不需要分化是优惠券或是礼包了
                }
                SensorTrackHelper.trackGiftEvent(
                    gift,
                    false,
                    false,
                    if (logInfo != null) logInfo.logDetailCallEntry else null
                )
                return
            }
            val deviceUuid = DeviceInfoManager.deviceUuid
            requestGiftCode(
                gift,
                deviceUuid,
                callback,
                if (logInfo != null) logInfo.logDetailCallEntry else null
            )
        } else {
            DialogUtils.showLoginDialogFromView(view, listener, logInfo)
        }
    }

}
