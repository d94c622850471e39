/*
 * Routes feedback requests either to a web page or to a receiver in another package, and shares
 * login data with that receiver through broadcasts. openFeedbackOrLogin shows a login dialog for
 * signed-out users and otherwise calls launchFeedbackUrl, which asks the API for a feedback
 * address on a main-thread coroutine scope and falls back to sendFeedback when there is none or
 * the call fails. sendFeedback gathers the user id, VIP level and encrypted token from
 * StoreManager and hands them to sendFeedbackToPc. That method either broadcasts a JSON command
 * or, when the device version is below the threshold, opens a fixed browser page. Every path
 * catches its own exceptions and only prints them.
 */
package com.obbedex.store.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.install.track.SensorTrackHelper
import com.bluelinelabs.logansquare.LoganSquare
import com.obbedex.store.StoreManager
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.remote.ApiClient
import com.obbedex.store.data.user.UserLoginInfo
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

object FeedbackHelper {

    private const val ACTION_ON_QUERY_LOGIN_INFO = "action_on_query_login_info"
    private const val ACTION_INTENT_LOGIN_CLIENT = "action_intent_login_client"
    private const val ACTION_SEND_COMMAND_TO_WINDOWS = "nemu.intent.action.SEND_COMMAND_TO_WINDOWS"

    private const val PARAM_FROM_ACTION = "param_from_action"
    private const val PARAM_FROM_PACKAGE = "param_from_package"
    private const val PARAM_LOGIN_INFO = "param_login_info"

    private const val version = "3.8.29"

    private const val commandKey = "command"
    private const val extraKey = "extra"
    private const val cmd = "feedback"

    private val callType: String
        get() = "remotecall"

    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later
     * launchFeedbackUrl calls still run.
     */
    private val scope by lazy { CoroutineScope(Dispatchers.Main + job) }
    private val job by lazy { SupervisorJob() }

    private const val NemuVAMgrPathEntry = "https://adl.vendor.example/d/g/mmwb/c/sdkhelp"

    private val actionKey: String
        get() = "action"
    private val commandKeyAlias: String
        get() = commandKey
    private val extraKeyAlias: String
        get() = extraKey
    private val tokenFromPc: String
        get() = "mumu_token"
    private val accountIdFromPc: String
        get() = "platform_user_id"

    @JvmStatic
    fun sendFeedback(context: Context?, fbEntry: String?) {
        if (context == null) return

        // With no login info nothing is sent; missing profile fields fall back to user id 0 and
        // VIP level -1.
        val info = StoreManager.getLoginInfo() ?: return

        val platformUserId = info.profile?.platformUserId ?: 0
        val vipLevel = info.userInfo?.vipInfo?.level ?: -1

        var encryptToken: String? = null
        // A failed encryption is only printed, and the feedback still goes out with a null token.
        try {

            val token: String? = info.profile?.token
            if(token!=null){
                encryptToken = EncryptionUtils.encrypt(token)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        sendFeedbackToPc(context, fbEntry, platformUserId, encryptToken, vipLevel)
    }

    @JvmStatic fun launchFeedbackUrl(context: Context?, fbEntry: String?) {
        scope.launch {
            try {
                val resp = ApiClient.moshiApi.tryGetFeedbackUrl()?.await()
                val data = resp?.data

                val info = StoreManager.getLoginInfo().userInfo
                val vipLevel = info?.vipInfo?.level ?: -1

                // A null response or null data takes the local path and is tracked with a fixed
                // feedback type label instead of the server's.
                if (data != null) {
                    val uri = Uri.parse(data.feedbackUrl)
                    val feedbackType = data.feedbackType
                    AppDetailNavigator.gotoUri(context, uri, fbEntry, null)
                    SensorTrackHelper.trackFeedbackEntryClick(fbEntry, vipLevel, feedbackType)
                } else {
                    sendFeedback(context, fbEntry)
                    SensorTrackHelper.trackFeedbackEntryClick(fbEntry, vipLevel, "模拟器外壳")
                }
            } catch (e: Exception) {
                e.printStackTrace()

                // On an exception the local path still runs, but no click is tracked.
                sendFeedback(context, fbEntry)
            }
        }
    }

    @JvmStatic
    fun sendFeedbackToPc(
        context: Context?,
        fbEntry: String?,
        accountId: Int,
        token: String?,
        vipLevel: Int,
    ) {
        if (context == null) return
        try {
            // The JSON command goes out only when the device version is at least version, since
            // equal counts as newer; otherwise the fixed help page opens in a browser.
            if (isDeviceNewerThan(version, true)) {

                val data = JSONObject()
                data.put("fb_entry", fbEntry)
                data.put(accountIdFromPc, accountId)
                data.put(tokenFromPc, token)
                data.put("vip_level", vipLevel)

                // The four feedback fields are serialized first, so extra becomes a JSON string
                // nested inside the outer object; org.json drops keys put with null, so a null
                // token or entry is absent from it.
                val extra = data.toString()


                // The same object is cleared and reused as the envelope, leaving only action,
                // command and extra, e.g.
                // {"action":"remotecall","command":"feedback","extra":"{...}"}.
                data.remove("fb_entry")
                data.remove(accountIdFromPc)
                data.remove(tokenFromPc)
                data.remove("vip_level")


                data.put(actionKey, callType)
                data.put(commandKeyAlias, cmd)
                data.put(extraKeyAlias, extra)

                sendCommandToWindows(context, data)
            } else {

                AppDetailNavigator.openInBrowser(context, NemuVAMgrPathEntry)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openFeedbackOrLogin(context: Context?, fbEntry: String?) {
        val info = StoreManager.getLoginInfo() ?: return
        try {
            // Signed-in users go straight to the feedback URL lookup; others get the login dialog,
            // built with the context and the feedback entry.
            if (info.isLoggedIn() == true) {

                launchFeedbackUrl(context, fbEntry)
            } else {
                DialogUtils.showLoginDialog(
                    context,
                    LoginResultListener(context, fbEntry),
                    LogEntryAdapter(fbEntry)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when the device's own version is newer than version. Dot-separated parts
     * compare as integers: "3.10.0" vs "3.8.29" is true, "3.8" vs "3.8.29" is false, and "3.8.0"
     * vs "3.8" is true. Null, empty or non-numeric input yields newIfEquals.
     */
    @JvmStatic
    fun isDeviceNewerThan(
        version: String?,
        newIfEquals: Boolean,
    ): Boolean {
        val currentVersion = DeviceInfoManager.deviceVersion
        if (version.isNullOrEmpty()) {
            return newIfEquals
        }
        if (currentVersion.isNullOrEmpty()) {
            return newIfEquals
        }

        try {
            val currentParts = currentVersion.split(".")
            val versionParts = version.split(".")


            // Only the shared leading parts are compared one by one, and the first differing
            // number decides.
            val minLength = currentParts.size.coerceAtMost(versionParts.size)

            for (i in 0 until minLength) {
                val currentNum = currentParts[i].toInt()
                val versionNum = versionParts[i].toInt()

                if (currentNum > versionNum) {
                    return true
                } else if (currentNum < versionNum) {
                    return false
                }
            }


            // With equal leading parts the longer version counts as newer, even if its extra parts
            // are zero.
            if (currentParts.size > versionParts.size) {
                return true
            } else if (currentParts.size < versionParts.size) {
                return false
            } else {

                return newIfEquals
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return newIfEquals
    }

    @JvmStatic
    fun sendLoginInfoToPc(context: Context?) {
        SentryLogcatAdapter.e("MuMuUtils", "prepareSendLoginInfoToPc: ")
        if (context == null) return
        try {
            val loginInfoJson = buildLoginInfoJson()
            // The broadcast is limited to one package and carries this app's package name and the
            // serialized login info, which is empty when none is available.
            val intent = Intent().apply {
                setPackage("com.vendor.nemu_vapi_android.nemu")
                action = ACTION_INTENT_LOGIN_CLIENT
                putExtra(PARAM_FROM_ACTION, ACTION_ON_QUERY_LOGIN_INFO)
                putExtra(PARAM_FROM_PACKAGE, "com.obbedex.store")
                putExtra(PARAM_LOGIN_INFO, loginInfoJson)
            }
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun buildLoginInfoJson(): String {
        // Returns an empty string when there is no login info, when fromProfile yields null or
        // when LoganSquare serialization throws.
        return StoreManager.getLoginInfo()?.let { loginInfo ->
            try {
                UserLoginInfo.fromProfile(loginInfo.profile, loginInfo.userInfo)?.let {
                    LoganSquare.mapperFor(UserLoginInfo::class.java).serialize(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }.orEmpty()
    }

    private fun sendCommandToWindows(context: Context?, data: JSONObject?) {
        if (data == null) return

        // Uses the application context when available, else the given one; a null context sends
        // nothing.
        try {
            (context?.applicationContext ?: context)?.let { appContext ->
                val intent = Intent().apply {
                    action = ACTION_SEND_COMMAND_TO_WINDOWS
                    // The whole envelope travels as one string extra, so the receiver has to parse
                    // it as JSON.
                    putExtra("command_content", data.toString())
                    setPackage("com.vendor.nemu_vapi_android.nemu")
                }
                appContext.sendBroadcast(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
