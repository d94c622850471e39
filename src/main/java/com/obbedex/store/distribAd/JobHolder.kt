package com.obbedex.store.distribAd

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

private object JobHolder : () -> CompletableJob {
    /**
     * Nothing is cached here, because each invoke builds a new SupervisorJob.
     */
    override fun invoke(): CompletableJob {
        return SupervisorJob()
    }
}
