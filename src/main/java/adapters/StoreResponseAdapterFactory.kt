package adapters

import com.obbedex.store.data.remote.ApiError
import com.obbedex.store.data.remote.JsonResponse
import com.obbedex.store.data.remote.JsonResponseJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Moshi factory for the store's response envelope: JsonResponse<T> is read by
 * JsonResponseJsonAdapter with T resolved from the declared type; a non-zero code fails as ApiError. Other types are left to the
 * next factory.
 */
class StoreResponseAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty() || Types.getRawType(type) != JsonResponse::class.java) {
            return null
        }
        val dataType = (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
        val envelope = JsonResponseJsonAdapter<Any>(moshi, arrayOf(dataType))
        // A failing code becomes ApiError with the code and msg, as MResponseConverter does for the Rx services.
        return object : JsonAdapter<JsonResponse<Any>>() {
            override fun fromJson(reader: JsonReader): JsonResponse<Any>? {
                val json = reader.readJsonValue() as? Map<*, *>
                val code = (json?.get("code") as? Number)?.toInt() ?: 0
                if (code != 0) throw ApiError(code, json?.get("msg")?.toString() ?: "")
                return envelope.fromJsonValue(json)
            }

            override fun toJson(writer: JsonWriter, value: JsonResponse<Any>?) = envelope.toJson(writer, value)
        }
    }
}
