package com.obbedex.store.web

import android.util.Log
import com.obbedex.store.StoreManager
import com.obbedex.store.base.LoginCallback

class UserLoginCallback(private val fragment: FullWebFragment) : LoginCallback {
    override fun onLoginCancel() {
        fragment.mWebView?.quickCallJs(JsMethodLoginCancel, null, "")
    }

    override fun onSetCookiesFailure() {
        fragment.mWebView?.quickCallJs(JsMethodForLogin, null, "")
    }

    override fun onSetCookiesFinish() {
        Log.d("FullWebFragment", "onSetCookiesFinish: ")
        // When the cookies result is deferred, onCookiesResult is not sent here. Cancel and
        // failure always notify the page.
        if (StoreManager.getLoginInfo().isCookiesResultDeferred()) {
            return
        }
        fragment.mWebView?.quickCallJs(JsMethodForLogin, null, "")
    }
}
