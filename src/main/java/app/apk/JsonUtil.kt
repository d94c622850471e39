/*
 * Converts objects and lists to and from JSON with Moshi, building a fresh Moshi instance on every
 * call. Serialising adds StoreResponseAdapterFactory and MoshiJsonAdapter, while list parsing adds
 * only MoshiJsonAdapter.
 */
package app.apk

import adapters.StoreResponseAdapterFactory
import com.obbedex.app.common.utils.MoshiJsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

object JsonUtil {

    @JvmStatic
    fun toJson(value: Any?): String? {
        if (value == null) {
            return null
        }
        return Moshi.Builder().add(StoreResponseAdapterFactory())
            .add(MoshiJsonAdapter)
            .build()
            .adapter(value.javaClass).toJson(value)
    }

    @JvmStatic
    fun toJsonList(value: Any?): String? {
        if (value == null) {
            return null
        }
        // The adapter is requested for the raw List type, so each element is written according to
        // its runtime class.
        return Moshi.Builder().add(StoreResponseAdapterFactory())
            .add(MoshiJsonAdapter)
            .build()
            .adapter<Any>(List::class.java)
            .toJson(value)
    }

    @JvmStatic
    fun <T> fromJsonList(content: String?, clazz: Class<T>): List<T>? {
        if (content == null || content.isEmpty()) {
            return null
        }
        // Any parse failure, such as malformed JSON or an element of the wrong shape, yields null,
        // just as empty input does.
        return try {
            val type = Types.newParameterizedType(List::class.java, clazz)
            val adapter =
                Moshi.Builder().add(MoshiJsonAdapter).build().adapter<List<T>>(type)
            adapter.fromJson(content)
        } catch (exception: Exception) {
            null
        }
    }
}
