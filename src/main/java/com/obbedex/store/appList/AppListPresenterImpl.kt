/*
 * Requests one page of the "hot" app list for a type and tag and hands it to the view on the main
 * thread. The subscription ends when the view is destroyed.
 */
package com.obbedex.store.appList

import com.obbedex.store.base.StoreApi
import com.obbedex.store.data.remote.ApiErrorObserver
import lifecycle.LifecycleEvent
import rxschedulers.MainScheduler

class AppListPresenterImpl (
    private val appService: StoreApi?,
    private val view: AppListView2?,
    private val appType: String,
    private val tagId: Int
) : AppListPresenter2 {
    override fun loadPage(page: Int) {
        // Returns silently, with no request, when either the service or the view is null.
        appService ?: return
        view ?: return
        appService.getDownloadUrl(appType, tagId, "hot", page, PAGE_COUNT)
            .observeOn(MainScheduler.get())
            .compose(view.bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe(object : ApiErrorObserver<List<AppInfo>>() {
                override fun onNext(list: List<AppInfo>) {
                    handleList(list)
                }
                private fun handleList(list: List<AppInfo>) {
                    // The last-page flag means a short page: 20 items gives true, while exactly 32
                    // gives false even when no more exist.
                    view.renderAppList(list, page, list.size < PAGE_COUNT)
                }
            })
    }

    companion object {
        private const val PAGE_COUNT = 32
    }
}
