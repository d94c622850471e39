package com.obbedex.store.appList

import com.obbedex.store.base.StoreApi
import com.obbedex.store.data.AppData
import com.obbedex.store.data.remote.ApiErrorObserver
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class AppListPresenter(
    private val api: StoreApi?,
    private val view: AppListView?,
    private val appType: String,
    private val tagId: Int
) : PositionListener {
    override fun onPositionChanged(position: Int) {
        // With no data source or view the request is silently skipped.
        if (api == null || view == null) {
            return
        }
        // Position is passed as the page index with a fixed page size of 32, sorted by "hot"; the
        // tag goes in as the only tag id.
        (api.searchApps(appType, tagId, 0, 0, "hot", position, 32) as Observable<List<AppData>>)
            .observeOn(AndroidSchedulers.mainThread())
            .compose<List<AppData>>(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : ApiErrorObserver<List<AppData>>() {
                override fun onNext(list: List<AppData>) {
                    // A page shorter than the requested 32 items is the last one
                    view.showApps(list, position, list.size < 32)
                }
            })
    }
}
