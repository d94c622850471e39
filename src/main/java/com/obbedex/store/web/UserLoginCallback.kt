package com.obbedex.store.web

import android.util.Log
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
        fragment.mWebView?.quickCallJs("onCookiesResult", null, "")
    }
}
