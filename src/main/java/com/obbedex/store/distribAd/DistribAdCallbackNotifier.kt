/*
 * A suspending wrapper that calls onFinished on the callback and returns null when there is no
 * callback.
 */
package com.obbedex.store.distribAd

import kotlinx.coroutines.CoroutineScope

private class DistribAdCallbackNotifier(private val distribAdCallback: AdDispatcher.DistribAdCallback?) {
    suspend operator fun invoke(scope: CoroutineScope): Unit? {
        return distribAdCallback?.onFinished()
    }
}
