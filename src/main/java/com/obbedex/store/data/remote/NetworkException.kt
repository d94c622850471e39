/*
 * Turns network failures into a NetworkException whose message is user-facing text from app
 * resources. fromThrowable maps a caught throwable by its type, and fromResponse maps an HTTP
 * response by its status code.
 */
package com.obbedex.store.data.remote

import app.apk.AppLog
import com.obbedex.store.R
import com.obbedex.store.StoreManager
import com.squareup.moshi.JsonDataException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class NetworkException(message: String) : Exception(message) {
    companion object {
        fun fromThrowable(throwable: Throwable): NetworkException {
            // Every throwable is logged before mapping, whichever branch applies.
            AppLog.logError("api error:" + throwable.message)
            val context = StoreManager.getApplication()
            // Branches are checked in order; connection failures and timeouts share the same
            // network_error text.
            return when {
                // 解析异常（如：JSON 解析错误）
                throwable is JsonDataException -> {
                    NetworkException(context.getString(R.string.network_dataerror))
                }

                // 无网络连接
                throwable is UnknownHostException || throwable is ConnectException -> {
                    NetworkException(context.getString(R.string.network_error))
                }

                // 请求超时
                throwable is SocketTimeoutException -> {
                    NetworkException(context.getString(R.string.network_error))
                }

                // 其他未知异常
                else -> {
                    // Unrecognized throwables keep their own message and fall back to
                    // network_unknown only when that message is null.
                    NetworkException(throwable.message ?: context.getString(R.string.network_unknown))
                }
            }
        }

        fun fromResponse(response: Response<*>): NetworkException {
            val context = StoreManager.getApplication()
            // Only 403, 404 and 500 get dedicated text; any other code uses the response's reason
            // phrase, or network_unknown when that phrase is empty.
            return when (response.code()) {
                // 403错误特殊处理
                403 -> NetworkException(context.getString(R.string.http_error_403))
                // 404错误特殊处理
                404 -> NetworkException(context.getString(R.string.http_error_404))
                // 500错误特殊处理
                500 -> NetworkException(context.getString(R.string.http_error_500))
                // 其他错误
                else -> NetworkException(response.message().ifEmpty { context.getString(R.string.network_unknown) })
            }
        }
    }
}
