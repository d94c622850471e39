package app.deviceinfo

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * MD5 digests of device identifiers (OAID, uid) for reports, as hex text.
 */
object HashUtil {

    /**
     * @param lowerCase true gives lower-case hex digits, false upper-case
     */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun hash(data: ByteArray, lowerCase: Boolean): String {
        val digest = MessageDigest.getInstance("MD5").digest(data)
        val hex = StringBuilder(digest.size * 2)
        for (b in digest) {
            hex.append(String.format(if (lowerCase) "%02x" else "%02X", b.toInt() and 0xff))
        }
        return hex.toString()
    }
}
