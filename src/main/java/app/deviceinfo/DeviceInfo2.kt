/*
 * Reads and caches two device strings: a telephony device identifier and an HTTP User-Agent. Each
 * public getter returns its field once that field is non-empty. An empty result is never stored,
 * so the lookup runs again on the next call. getUserAgent builds on getSafeHttpAgent, which falls
 * back to buildUserAgent when the system http.agent property is missing or empty. Exceptions are
 * caught and printed, and the caller gets an empty or default string instead.
 */
package app.deviceinfo

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

object DeviceInfo2 {

    /**
     * Cache for getImei. Empty means nothing has been found yet.
     */
    private var imei: String = ""
    /**
     * Cache for getUserAgent, filled only after a successful build.
     */
    private var userAgent: String = ""

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getImei(context: Context?): String {
        if (imei.isNotEmpty()){
            return imei
        }
        if (context == null) return ""
        try {
            // If the service is missing or is not a TelephonyManager, the method returns an empty
            // string.
            var telephonyManager = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?:return ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This inner catch keeps a failing imei read on API 26 and later from skipping the
                // deviceId fallback below.
                try {
                    var imei = telephonyManager.imei
                    if (!imei.isNullOrEmpty()){
                        // The local imei shadows the field, so this.imei is needed to write the
                        // cache.
                        this.imei = imei
                        return this.imei
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }

            }
            // Reached on releases before API 26, or when imei was empty or threw.
            var deviceId = telephonyManager.deviceId
            if (!deviceId.isNullOrEmpty()){
                imei = deviceId
                return imei
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return ""
    }

    // Escapes every character outside printable ASCII as \uXXXX
    private fun getSafeHttpAgent(): String? {
        var userAgent: String? = ""
        try {
            userAgent = System.getProperty("http.agent")
            if (userAgent != null) {
                var sb = StringBuilder()
                for (c in userAgent) {
                    if (c.code > 0x1f && c.code < 127) {
                        sb.append(c)
                    } else {
                        var escaped = String.format("\\u%04x", c.code)
                        sb.append(escaped)
                    }
                }
                userAgent = sb.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The property may be unset (null) or empty, in which case a locally built agent is used
        // instead. That agent can itself be null.
        if (userAgent.isNullOrEmpty()){
            userAgent = buildUserAgent()
        }
        return userAgent
    }


    private fun buildUserAgent(): String? {
        try {
            // An empty release string becomes "1.0".
            var version = Build.VERSION.RELEASE.ifEmpty { "1.0" }
            // On API 30 and later, RELEASE_OR_CODENAME replaces the version, with the same "1.0"
            // fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                version = Build.VERSION.RELEASE_OR_CODENAME
                if (version.isEmpty()) version = "1.0"
            }
            var builder = StringBuilder(64)
            builder.append("Dalvik/")
            builder.append(System.getProperty("java.vm.version"))
            builder.append(" (Linux; U; Android ")
            builder.append(version)
            var model = Build.MODEL
            // The model is appended only when CODENAME is "REL". The result has the shape
            // Dalvik/<vm> (Linux; U; Android <version>; <model> Build/<id>).
            if ("REL" == Build.VERSION.CODENAME) {
                if (model != null && model.isNotEmpty()) {
                    builder.append("; ")
                    builder.append(model)
                }
            }
            var id = Build.ID
            if (id != null && id.isNotEmpty()) {
                builder.append(" Build/")
                builder.append(id)
            }
            builder.append(")")
            return builder.toString()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }


    @JvmStatic
    fun getUserAgent(): String{
        // Once a value is cached, later calls skip the rebuild.
        if (userAgent.isNotEmpty()){
            return userAgent
        }
        try {
            var httpAgent = getSafeHttpAgent()
            var builder = StringBuilder(64)
            // If there is no base agent, the result starts directly with the app token and has no
            // leading space.
            if (!httpAgent.isNullOrEmpty()){
                builder.append(httpAgent)
                builder.append(" ")
            }
            builder.append("MuMuStore")
            builder.append("/")
            builder.append("9.1.4")
            builder.append(" ")
            builder.append("okhttp")
            builder.append("/")
            builder.append("4.12.0")
            userAgent = builder.toString()
            return userAgent
        }catch (e: Exception){
            e.printStackTrace()
        }
        // This fallback is returned only after an exception, and it is not cached.
        return "MuMuStore/0.0 okhttp/0.0"
    }
}
