package com.obbedex.store.distribAd

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.r0_2

private object JobHolder : () -> CompletableJob {
    /**
     * Nothing is cached here, because each invoke calls r0_2.b() again.
     */
    override fun invoke(): CompletableJob {
        return r0_2.b()
    }
}
