package adapters

import com.obbedex.store.data.remote.JsonResponse
import com.obbedex.store.data.remote.JsonResponseJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Moshi factory for the store's response envelope: JsonResponse<T> is read by
 * JsonResponseJsonAdapter with T resolved from the declared type. Other types are left to the
 * next factory.
 */
class StoreResponseAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty() || Types.getRawType(type) != JsonResponse::class.java) {
            return null
        }
        val dataType = (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
        return JsonResponseJsonAdapter<Any>(moshi, arrayOf(dataType))
    }
}
