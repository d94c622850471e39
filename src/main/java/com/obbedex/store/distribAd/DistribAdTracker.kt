package com.obbedex.store.distribAd

import com.obbedex.store.data.remote.ApiClient

import kotlinx.coroutines.CoroutineScope

private class DistribAdTracker(private val packageName: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Any exception ends the loop and skips the remaining URLs. It is only printed and never
        // rethrown to the caller.
        try {
            if (!AdDispatcher.distribAds.containsKey(packageName)) {
                return
            }
            val distribAdData = AdDispatcher.distribAds[packageName] ?: return
            val exposureTrackUrls = distribAdData.exposureTrackUrls ?: return
            for (url in exposureTrackUrls) {
                ApiClient.getApi().trackDistribAdUrl(url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
