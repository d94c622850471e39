package com.obbedex.store.appList

import com.obbedex.store.base.DataSource
import com.obbedex.store.data.AppData
import com.obbedex.store.data.remote.ApiSubscriber
import lifecycle.ViewLifecycleEvent
import scheduler.MainThreadScheduler

class AppListPresenter(
    private val api: DataSource?,
    private val view: AppListView?,
    private val appType: String,
    private val tagId: Int
) : PositionListener {
    override fun onPositionChanged(position: Int) {
        // With no data source or view the request is silently skipped.
        if (api == null || view == null) {
            return
        }
        // Position is passed as the page index with a fixed page size of 32, sorted by "hot".
        api.getAppListByTag(appType, tagId, "hot", position, 32)
            .observeOn(MainThreadScheduler.mainThread())
            .compose<List<AppData>>(view.bindUntilEvent(ViewLifecycleEvent.DESTROY_VIEW))
            .subscribe(object : ApiSubscriber<List<AppData>>() {
                override fun onNext(list: List<AppData>) {
                    // A page shorter than the requested 32 items is the last one
                    view.showApps(list, position, list.size < 32)
                }
            })
    }
}
