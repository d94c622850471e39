/*
 * Converts objects to JSON and parses JSON arrays with Moshi, building a new Moshi instance on
 * every call. toJson picks its adapter from the object's runtime class, toJsonList uses the raw
 * List type, and fromJsonList uses List parameterized by the given element class. The writers also
 * register ExtraJsonAdapters, but the reader registers only MoshiJsonAdapter.factory. Null input
 * returns null, and so does a failed parse.
 */
package app.json

import adapters.ExtraJsonAdapters
import com.obbedex.app.common.utils.MoshiJsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

object JsonUtils {

    @JvmStatic
    fun toJson(obj: Any?): String? {
        if (obj == null){
            return null
        }
        var moshi = Moshi.Builder().add(ExtraJsonAdapters())
            .add(MoshiJsonAdapter.factory)
            .build()
        // The runtime class is used, so the object's generic type arguments are not available to
        // the adapter.
        var type = obj::class.java
        var adapter = moshi.adapter<Any>(type)
        return adapter.toJson(obj)
    }

    @JvmStatic
    fun toJsonList(obj: Any?): String? {
        if (obj == null){
            return null
        }
        // This builder registers ExtraJsonAdapters and MoshiJsonAdapter.factory, and
        // serializes through the raw List type.
        var moshi = Moshi.Builder().add(ExtraJsonAdapters())
            .add(MoshiJsonAdapter.factory)
            .build()
        var type = List::class.java
        var adapter = moshi.adapter<Any>(type)
        return adapter.toJson(obj)
    }

    @JvmStatic
    fun fromJsonList(json: String?, clazz: Class<*>): List<*>?{
        // Null or empty JSON returns null without being parsed.
        if (json.isNullOrEmpty()){
            return null
        }
        var moshi = Moshi.Builder().add(MoshiJsonAdapter.factory).build()
        var type = Types.newParameterizedType(List::class.java, clazz)
        var adapter = moshi.adapter<List<*>>(type)
        try{
            return adapter.fromJson(json)
        }catch (e: java.lang.Exception){

            return null
        }
    }
}
