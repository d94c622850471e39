/*
 * Gathers device identifiers and a user-agent string, caching each in a private field of this
 * singleton so later calls skip the system lookups. The IMEI, OAID and user agent are cached only
 * once a non-empty value is found, so a failed lookup is retried on the next call. getHashedOaid
 * chains getOaid into encodeString, and getUserAgent builds on getSanitizedUserAgent, which falls
 * back to buildSystemUserAgent. Exceptions are printed and turned into empty, null or default
 * results rather than thrown.
 */
package device

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import app.apk.SystemPropertyReader
import app.deviceinfo.HashUtil

object ChannelInfo {

    /**
     * Empty means not yet resolved; getImei only ever stores a non-empty id here.
     */
    private var imei: String = ""

    private var userAgent: String = ""

    private var oaid: String? = null

    /**
     * Recomputed from getOaid while null or empty.
     */
    private var hashedOaid: String? = null

    @JvmStatic
    fun getImei(context: Context?): String {

        // The cached value wins even when a different context is passed.
        if (imei.isNotEmpty()) {
            return imei
        }

        if (context == null) {
            return ""
        }

        try {

            // A missing service, or one that is not a TelephonyManager, yields "" without caching
            // anything.
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE)
                .let { it as? TelephonyManager } ?: return ""

            // On API 26+ the imei getter is tried first, and its exceptions are caught here so
            // that deviceId is still tried afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    val id = telephony.imei
                    if (id != null && id.isNotEmpty()) {
                        imei = id
                        return id
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Used on older APIs, or when imei gave null, empty or threw; an exception here falls
            // to the outer catch and "" is returned.
            val deviceId = telephony.deviceId
            if (deviceId != null && deviceId.isNotEmpty()) {
                imei = deviceId
                return deviceId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getOaid(): String? {
        try {
            // Re-reads the sys.oaid property on every call until it returns a non-empty value; a
            // null result is stored and returned as is.
            if (oaid.isNullOrEmpty()) {
                oaid = SystemPropertyReader.getProperty("sys.oaid", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return oaid
    }

    private fun getSanitizedUserAgent(): String? {
        var agent: String? = ""
        try {
            agent = System.getProperty("http.agent")
            // Keep printable ASCII characters and escape all others
            if (agent != null) {
                val builder = StringBuilder()
                agent.forEach { ch ->
                    if (ch.code > 0x1f && ch.code < 0x7f) {
                        builder.append(ch)
                    } else {
                        // escape unicode
                        val hexStr = String.format("\\u%04x", ch.code)
                        builder.append(hexStr)
                    }
                }
                agent = builder.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // agent starts as "", so an exception thrown before it is reassigned also ends in the
        // fallback.
        if (agent.isNullOrEmpty()) {
            agent = buildSystemUserAgent()
        }
        return agent
    }

    @JvmStatic
    fun getUserAgent(): String {
        // Only a successfully built string is cached; the catch path returns a fixed fallback
        // without storing it.
        if (userAgent.isNotEmpty()) {
            return userAgent
        }
        try {
            val agent = getSanitizedUserAgent()
            val builder = StringBuilder(64)
            // Without a base agent the result starts directly with the store and okhttp tokens,
            // with no leading space.
            if (!agent.isNullOrEmpty()) {
                builder.append(agent).append(' ')
            }
            userAgent = builder
                .append("MuMuStore").append('/').append("9.1.8")
                .append(" ")
                .append("okhttp").append('/').append("4.12.0")
                .toString()
            return userAgent
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "MuMuStore/0.0 okhttp/0.0"
    }

    /**
     * Produces the form "Dalvik/<vm version> (Linux; U; Android 11; <model> Build/<id>)" and
     * returns null only if building throws.
     */
    private fun buildSystemUserAgent(): String? {
        try {
            val builder = StringBuilder(64)
            builder.append("Dalvik/").append(System.getProperty("java.vm.version"))
                .append(" (Linux; U; Android ")
                .append(
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // On API 30+ RELEASE_OR_CODENAME is used; an empty version string becomes
                        // "1.0".
                        Build.VERSION.RELEASE_OR_CODENAME
                    } else {
                        Build.VERSION.RELEASE
                    }).ifEmpty { "1.0" }
                )

            // add the model for the release build
            val model = Build.MODEL
            // The model is added only on release builds, whose codename is "REL".
            if ("REL" == Build.VERSION.CODENAME && !model.isNullOrEmpty()) {
                builder.append("; ").append(model)
            }
            val id = Build.ID
            if (!id.isNullOrEmpty()) {
                builder.append(" Build/").append(id)
            }
            builder.append(")")
            return builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun encodeString(text: String?): String? {
        try {
            // Null or empty text gives null; otherwise the UTF-8 bytes go to HashUtil.hash and its
            // result is returned.
            return if (text.isNullOrEmpty()) null else text.toByteArray(Charsets.UTF_8).let {
                HashUtil.hash(it, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info, upper-cased; any null along the chain
     * or any exception gives null, and nothing is cached.
     */
    @SuppressLint("MissingPermission")
    fun getMacAddress(context: Context?): String? {
        return try {
            context?.applicationContext
                ?.getSystemService(Context.WIFI_SERVICE)
                ?.let { it as? WifiManager }
                ?.connectionInfo
                ?.macAddress
                ?.uppercase()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getHashedOaid(): String? {
        try {
            // Null or empty results are not kept, so each call retries getOaid until it yields a
            // value to hash.
            if (hashedOaid.isNullOrEmpty()) {
                hashedOaid = encodeString(getOaid())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hashedOaid
    }
}
