/*
 * Routes login failures to listeners: each report posts a LoginError on the default EventBus and
 * then notifies LoginServerManager, while clearState and reportFatal also change the stored login
 * info.
 */
package com.obbedex.store.data.remote

import com.obbedex.store.StoreManager
import event.LoginError
import login.LoginServerManager
import org.greenrobot.eventbus.EventBus

object ErrorReporter {
    fun logEvent(code: Int, msg: String) {
        try {
            EventBus.getDefault().post(LoginError(msg, code))
            LoginServerManager.notifyLoginFailed(code, msg)
        }catch (e: Exception){ e.printStackTrace()
        }
    }


    fun clearState(){
        StoreManager.getLoginInfo().clearSession(false)
    }

    fun reportFatal(code: Int, msg: String) {
        try {
            StoreManager.getLoginInfo().forceLogout()
            // The posted code is always LOGIN_EXPIRED; the caller's code reaches only
            // LoginServerManager.
            EventBus.getDefault().post(LoginError(msg, ApiError.LOGIN_EXPIRED))
            LoginServerManager.notifyLoginFailed(code, msg)
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

}
