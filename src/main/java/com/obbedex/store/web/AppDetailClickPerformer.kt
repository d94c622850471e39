/*
 * Supplies the log detail id, detail call entry and app call entry for a tracked app click, taking
 * the call entry from the web fragment and the other two from LogDefaults.
 */
package com.obbedex.store.web

import com.obbedex.store.base.TrackedAppClickHandler
import com.obbedex.store.user.login.LogDefaults

class AppDetailClickPerformer(appDetail: AppDetailTrackable,
                              private val fragment: FullWebFragment) : TrackedAppClickHandler(appDetail) {
    /**
     * Default detail id from LogDefaults, computed from this handler.
     */
    override fun getLogDetailId(): String = LogDefaults.getDefaultDetailId(this)

    /**
     * Read from the fragment on each call, not cached, so it follows whatever entry the fragment
     * reports at that moment.
     */
    override fun getLogDetailCallEntry(): String = fragment.getDetailCallEntry()

    override fun getLogAppCallEntry(): String = LogDefaults.getDefaultAppCallEntry(this)
}
