package com.obbedex.store.web

import com.obbedex.store.user.login.LogDefaults
import com.obbedex.store.user.login.LogInfo

/**
 * Reports the detail call entry and detail id that the page passed with its login request.
 */
class LogEntryCallback(private val detailCallEntry: String,
                       private val detailId: String?) : LogInfo {
    override fun getLogDetailCallEntry(): String = detailCallEntry

    override fun getLogDetailId(): String? = detailId

    override fun getLogAppCallEntry(): String = LogDefaults.getDefaultAppCallEntry(this)
}
