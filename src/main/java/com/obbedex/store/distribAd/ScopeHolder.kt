/*
 * Each call builds a new IO scope under AdDispatcher.job, so cancelling that job cancels this
 * scope's coroutines.
 */
package com.obbedex.store.distribAd

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

private object ScopeHolder : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        return CoroutineScope(
                Dispatchers.IO + AdDispatcher.job
        )
    }
}
