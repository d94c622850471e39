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
import ext.setDebouncedClickListener
import A1.a_2

/**
 * Shows one package's icon, name and QR image.
 */
open class QrCodeDialog(
    private val mContext: Context,
    private val mPkgData: PkgData
) : BaseViewBindingDialog<DialogQrcodeBinding>(mContext, DialogQrcodeBinding::inflate) {

    companion object {
        /**
         * The dialog is already showing when create returns.
         */
        @JvmStatic
        fun create(context: Context, pkgData: PkgData): QrCodeDialog {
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

    override fun isCancelableDialog(): Boolean {
        return true
    }

    override fun initViews() {
        binding.apply {
            ViewHelper.setRoundOutlineRes(icon, R.dimen.icon_round_corner)
            ImageLoader.loadImageInView(mPkgData.appData.icon, icon)

            name.text = mPkgData.appData.name
            // A non-empty videoImageUrl on the package is loaded straight into qrcode, with no
            // request.
            if (!mPkgData.videoImageUrl.isNullOrEmpty()) {
                ImageLoader.loadImageInView(mPkgData.videoImageUrl, qrcode)
            } else {
                // No QR image cached on this package; look it up from the app's package list.
                StoreManager.getAppComponent()
                    .getAppData(mPkgData.appId, mPkgData.channelId, false)
                    .observeOn(a_2.b())
                    .compose((mContext as BaseActivity).bindToLifecycle())
                    .subscribe(object : ApiErrorObserver<AppData>() {
                        override fun onNext(appData: AppData) {
                            // The package is matched by id. If channelsPackageInfo is null or no
                            // entry matches, qrcode is left unchanged.
                            appData.channelsPackageInfo?.firstOrNull { it.id == mPkgData.id }?.let {
                                ImageLoader.loadImageInView(it.videoImageUrl, qrcode)
                            }
                        }
                    })
            }

            close.setDebouncedClickListener{
                dismiss()
            }
        }
    }

}
