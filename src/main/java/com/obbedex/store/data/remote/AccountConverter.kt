/*
 * Bridges Retrofit callbacks to coroutines. The factory claims only methods returning Deferred and
 * gives each a BodyCallAdapter. Its adapt links one CompletableDeferred to one enqueued Call both
 * ways: the callback completes the Deferred, and a cancelled Deferred cancels the Call.
 */
package com.obbedex.store.data.remote

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Call adapter for the Moshi services (moshiApi, adminApi): a method declared as Deferred<T>
 * enqueues its call and completes with the decoded body, or fails with HttpException for a non-2xx
 * reply or with the call's own error. Cancelling the Deferred cancels the call.
 */
object AccountConverter {

    @JvmField
    val factory: CallAdapter.Factory = object : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null tells Retrofit this factory does not handle the type, so it tries the
            // next registered factory.
            if (getRawType(returnType) != Deferred::class.java) {
                return null
            }
            require(returnType is ParameterizedType) { "Deferred return type must be parameterized as Deferred<Foo>" }
            // The upper bound of the single type argument becomes the type the body converter
            // decodes to; for Deferred<out User> it is User.
            return BodyCallAdapter<Any>(getParameterUpperBound(0, returnType))
        }
    }

    private class BodyCallAdapter<T : Any>(private val responseType: Type) : CallAdapter<T, Deferred<T>> {
        override fun responseType(): Type = responseType

        override fun adapt(call: Call<T>): Deferred<T> {
            val deferred = CompletableDeferred<T>()
            // The handler runs on every completion, success and failure included, so the
            // isCancelled check limits cancel to the case where the Deferred was cancelled.
            deferred.invokeOnCompletion {
                if (deferred.isCancelled) {
                    call.cancel()
                }
            }
            call.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    deferred.completeExceptionally(t)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        deferred.complete(body)
                    } else if (response.isSuccessful) {
                        // A 2xx reply without a body, such as 204 No Content, fails with this
                        // exception instead of completing with null, since T is non-null.
                        deferred.completeExceptionally(KotlinNullPointerException("Response body was null"))
                    } else {
                        deferred.completeExceptionally(HttpException(response))
                    }
                }
            })
            return deferred
        }
    }
}
