package app.apk

import java.lang.reflect.Method

/**
 * Reads android.os.SystemProperties via reflection (OEM / AOSP property bag).
 *
 * The hidden `get(String, String)` method is resolved once (first call), then cached as @Volatile
 * so later threads see a safe published reference.
 */
object SystemPropertyReader {

    @Volatile
    private var getMethodCache: Method? = null

    fun getProperty(key: String?, defaultValue: String?): String? {
        var value = defaultValue
        try {
            // The lock is taken only until the method is cached; @Volatile makes the cached Method
            // visible to other threads.
            if (getMethodCache == null) {
                synchronized(SystemPropertyReader::class.java) {
                    if (getMethodCache == null) {
                        val clazz = Class.forName("android.os.SystemProperties")
                        getMethodCache = clazz.getDeclaredMethod(
                            "get",
                            String::class.java,
                            String::class.java
                        )
                    }
                }
            }
            val getMethod = getMethodCache!!
            // A null result fails the String cast. That failure, like any reflection failure, is
            // caught and [defaultValue] is returned.
            value = getMethod.invoke(null, key, defaultValue) as String
        } catch (reflective: Throwable) {
            reflective.printStackTrace()
        }
        return value
    }
}
