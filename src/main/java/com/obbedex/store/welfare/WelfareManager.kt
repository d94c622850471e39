package com.obbedex.store.welfare

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import cards.CouponCardHolder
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
import app.tracking.EventTracker

// 福利页管理器（领取优惠券、领取礼包、复制兑换码等统一封装）
class WelfareManager {

    companion object {
        /**
         * No locking: the first access must come from a single thread, or more than one instance
         * could be built.
         */
        private val instanceHolder = lazy(LazyThreadSafetyMode.NONE) { WelfareManager() }

        val instance by instanceHolder
    }

    fun copyCode(code: String) {
        Log.d("WelfareManager", "copyCode: ")
        val context = StoreManager.getApp()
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

    private fun requestCouponCode(
        coupon: Coupon,
        deviceUuid: String,
        callback: CouponCardHolder.Callback?,
        logEntry: String?
    ) {
        // The response only supplies the code; every other field shown on the card stays as in the
        // passed coupon.
        StoreManager.getAppComponent().pickCoupon(coupon.couponId, deviceUuid)
            .observeOn(A1.a_2.b())
            .subscribe(CouponCodeCallback(coupon, callback, logEntry))
    }

    internal class CouponCodeCallback(
        private val coupon: Coupon,
        private val callback: CouponCardHolder.Callback?,
        private val logEntry: String?
    ) : ApiErrorObserver<Coupon>() {
        /**
         * State and code are written before the callback, so the card redraws as picked and with
         * its code.
         */
        override fun onNext(coupons: Coupon) {
            Log.d("WelfareManager", "getCouponCodeFinally: end")
            coupon.userPickCoupon = 1
            coupon.code = coupons.code
            callback?.onCoupon(coupon)
            W2.c_2.c().k(coupon)
            val context = StoreManager.getApp()
            ToastHelper.showWarningToast(
                context,
                context.getString(R.string.coupon)
            )
            EventTracker.reportCoupon(coupon, true, logEntry)
        }

        override fun onError(e: Throwable) {
            // Base error handling runs first; the tracking report below is sent as a failure in
            // every case.
            super.onError(e)
            if (e is ApiError) {
                // 3506 is handled as "already picked": the coupon is marked picked but gets no
                // code.
                if (e.code == 3506) {
                    coupon.userPickCoupon = 1//处理重复领取的情况
                    W2.c_2.c().k(coupon)
                }
            }
            EventTracker.reportCoupon(coupon, false, logEntry)
        }

    }

    fun getCouponCode(
        view: View?,
        coupon: Coupon?,
        listener: LoginListener?,
        callback: CouponCardHolder.Callback?,
        logInfo: LogInfo?
    ) {
        // A null coupon returns silently, with nothing shown or reported.
        if (coupon == null) return
        val login = StoreManager.getLoginInfo().isLoggedIn
        if (login) {
            val pkgName = coupon.pkgName
            var context: Context? = null
            if (view != null) {
                context = view.context
            }
            // The install check applies only when the coupon names a package. With no view, the
            // context passed here is null.
            if (pkgName != null && coupon.isInstallRequired && !PackageUtils.isInstalled(context, pkgName)) {//如果需要安装又没安装，则不领取优惠券
                Log.d("WelfareManager", "getCouponCode: not installed")
                // The tip needs a context, but the failure is reported even when it can't be
                // shown.
                if (context != null) {
                    ToastHelper.showTips(context, context.getString(R.string.install_and_pick_coupon))
                }
                EventTracker.reportCoupon(
                    coupon,
                    false,
                    if (logInfo != null) logInfo.logDetailCallEntry else null
                )
                return
            }
            val deviceUuid = DeviceInfoManager.sUuid
            requestCouponCode(
                coupon,
                deviceUuid,
                callback,
                if (logInfo != null) logInfo.logDetailCallEntry else null
            )
        } else {
            // Logged-out users get the login dialog and no request is made.
            DialogUtils.showLoginDialogFromView(view, listener, logInfo)
        }
    }

    private fun requestGiftCode(
        gift: Gift,
        deviceUuid: String?,
        callback: CouponCardHolder.Callback?,
        logEntry: String?
    ) {
        StoreManager.getAppComponent().getRedeemCode(gift.giftId, deviceUuid)
            .observeOn(A1.a_2.b())
            .subscribe(GiftCodeCallback(gift, callback, this, logEntry))
    }

    internal class GiftCodeCallback(
        private val gift: Gift,
        private val callback: CouponCardHolder.Callback?,
        private val manager: WelfareManager,
        private val logEntry: String?
    ) : ApiErrorObserver<Gift>() {
        override fun onNext(gifts: Gift) {
            Log.d("WelfareManager", "getGiftCodeFinally: end")
            // Marked picked only once the code has arrived, so a failed request leaves the gift
            // pickable.
            gift.userPickGift = 1//在这里面改变状态能保障Gift拿到后再改变咯
            gift.code = gifts.code
            callback?.onGift(gift)
            W2.c_2.c().k(gift)
            // Copies the code just taken from the response, right after storing it on the gift.
            manager.copyCode(gift.code)
            EventTracker.reportGift(gift, true, false, logEntry)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // Both the success and the failure report pass false as the third flag; only the local
            // copy path passes true.
            EventTracker.reportGift(gift, false, false, logEntry)
        }

    }

    fun getGiftCode(
        view: View?,
        gift: Gift?,
        listener: LoginListener?,
        callback: CouponCardHolder.Callback?,
        logInfo: LogInfo?
    ) {
        if (gift == null) return
        val login = StoreManager.getLoginInfo().isLoggedIn
        if (login) {
            // A picked gift with a non-null, non-empty code is copied locally, with no request; a
            // picked gift without a code is requested again.
            if (gift.isUserPickGift && !TextUtils.isEmpty(gift.code)) {//已领取待使用时且code不为空时直接复制兑换码
                Log.d("WelfareManager", "getGiftCode: copy code")
                val code = gift.code
                copyCode(code)
                // Reported as a success, with the third flag true for a copy that needed no
                // request.
                EventTracker.reportGift(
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
            // Same check as for coupons. A null package name skips it.
            if (pkgName != null && gift.isInstallRequire && !PackageUtils.isInstalled(context, pkgName)) {//如果需要安装又没安装，则不领取礼物
                if (context != null) {
                    ToastHelper.showTips(context, context.getString(R.string.install_and_pick_coupon))//不需要分化是优惠券或是礼包了
                }
                EventTracker.reportGift(
                    gift,
                    false,
                    false,
                    if (logInfo != null) logInfo.logDetailCallEntry else null
                )
                return
            }
            val deviceUuid = DeviceInfoManager.sUuid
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
