/*
 * Shows a package's icon, name and QR code image in a content-sized dialog. The QR image comes
 * from the given PkgData when it has one. Otherwise initViews asks the app component for the app's
 * source data and loads the QR code of the package entry with the same id. That request is
 * observed on the main thread and bound to the hosting BaseActivity's lifecycle, so the context
 * passed in must be a BaseActivity.
 */
package com.obbedex.store.widget

import android.content.Context
import android.view.ViewGroup
import com.obbedex.store.R
import com.obbedex.store.StoreManager
import com.obbedex.store.base.BaseActivity
import com.obbedex.store.base.BaseViewBindingDialog
import com.obbedex.store.data.AppData
import com.obbedex.store.data.PkgData
import com.obbedex.store.data.remote.ApiErrorObserver
import com.obbedex.store.databinding.DialogQrcodeBinding
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.ImageLoader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import util.setOnThrottledClickListener

open class QrCodeDialog(
    private val mContext: Context,
    private val mPkgData: PkgData
) : BaseViewBindingDialog(mContext, DialogQrcodeBinding::inflate) {

    companion object {
        @JvmStatic
        fun create(context: Context, pkgData: PkgData): QrCodeDialog {
            // Builds and shows the dialog at once, then returns the shown instance.
            return QrCodeDialog(context, pkgData).apply {
                show()
            }
        }
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Reports true for every package.
     */
    override fun isCancelableDialog(): Boolean {
        return true
    }

    override fun initViews() {
        (mBinding as DialogQrcodeBinding).apply {
            // The icon gets rounded corners from R.dimen.icon_round_corner before its image is
            // loaded.
            ViewHelper.setRoundOutlineRes(icon, R.dimen.icon_round_corner)
            ImageLoader.loadImage(mPkgData.appData.icon, icon)

            name.text = mPkgData.appData.name
            // A non-empty qrcode on the package is loaded straight into qrcode, with no
            // request.
            if (!mPkgData.qrcode.isNullOrEmpty()) {
                ImageLoader.loadImage(mPkgData.qrcode, qrcode)
            } else {
                // No QR image cached on this package; look it up from the app's package list.
                (StoreManager.getAppComponent()
                    .getAppsBySource(mPkgData.appId, mPkgData.pkgName, false) as Observable<AppData>)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose((mContext as BaseActivity).bindToLifecycle<AppData>())
                    .subscribe(object : ApiErrorObserver<AppData>() {
                        override fun onNext(appData: AppData) {
                            // Only an entry whose id equals this package's id is used. When
                            // nothing matches or channelsPackageInfo is null, the qrcode view is
                            // left unchanged. Entries are cast to PkgData, so an entry of any
                            // other type throws.
                            appData.channelsPackageInfo?.firstOrNull { (it as PkgData).id == mPkgData.id }?.let {
                                ImageLoader.loadImage((it as PkgData).qrcode, qrcode)
                            }
                        }
                    })
            }

            // Close only dismisses, with no callback.
            close.setOnThrottledClickListener{
                dismiss()
            }
        }
    }

}
