/*
 * Sends exposure tracking calls for one package, reading its entry from AdDispatcher.distribAdMap
 * under that map's lock.
 */
package com.obbedex.store.distribAd

import com.obbedex.store.data.remote.ApiClient

import kotlinx.coroutines.CoroutineScope

private class DistribAdTracker(private val packageName: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val distribAdData = synchronized(AdDispatcher.distribAdMap) { AdDispatcher.distribAdMap[packageName] } ?: return
            // A missing entry or URL list just returns, and errors are printed instead of thrown.
            val exposureTrackUrls = distribAdData.exposureTrackUrls ?: return
            for (url in exposureTrackUrls) {
                ApiClient.api.trackDistribAdUrl(url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
