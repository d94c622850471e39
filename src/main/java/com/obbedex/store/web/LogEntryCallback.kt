package com.obbedex.store.web

import com.obbedex.store.user.login.LogDefaults
import com.obbedex.store.user.login.LogInfo
import kotlin.jvm.internal.Ref

/**
 * Reads both refs on every call, so values set on them after construction are the ones reported.
 */
class LogEntryCallback(private val detailCallEntryRef: Ref.ObjectRef<String>,
                       private val detailIdRef: Ref.ObjectRef<String>) : LogInfo {
    override fun getLogDetailCallEntry(): String = detailCallEntryRef.element

    override fun getLogDetailId(): String = detailIdRef.element

    override fun getLogAppCallEntry(): String = LogDefaults.getDefaultAppCallEntry(this)
}
