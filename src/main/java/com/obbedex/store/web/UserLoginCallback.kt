package com.obbedex.store.web

import android.util.Log
import com.obbedex.store.StoreManager
import com.obbedex.store.base.LoginCallback

class UserLoginCallback(private val fragment: FullWebFragment) : LoginCallback {
    override fun onLoginCancel() {
        fragment.mWebView?.quickCallJs("onLoginCancel", null, "")
    }

    override fun onSetCookiesFailure() {
        fragment.mWebView?.quickCallJs("onCookiesResult", null, "")
    }

    override fun onSetCookiesFinish() {
        Log.d("FullWebFragment", "onSetCookiesFinish: ")
        // When logged in, the cookies reach the page by the posted CardEvent, so onCookiesResult
        // is not sent here. Cancel and failure always notify the page.
        if (StoreManager.getLoginInfo().isLoggedIn()) {
            return
        }
        fragment.mWebView?.quickCallJs("onCookiesResult", null, "")
    }
}
