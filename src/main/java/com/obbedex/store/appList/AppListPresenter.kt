package com.obbedex.store.appList

import android.content.Context
import com.obbedex.store.applist.AppListContract
import com.obbedex.store.base.BaseView
import com.obbedex.store.base.StoreApi
import com.obbedex.store.data.AppData
import com.obbedex.store.data.AppListData
import com.obbedex.store.data.remote.ApiClient
import com.obbedex.store.data.remote.ApiErrorObserver
import com.obbedex.store.services.CacheService
import com.obbedex.store.services.DownloadService
import com.obbedex.store.services.Envelope.AppDetailEnvelope
import com.obbedex.store.services.Envelope.CategoryEnvelope
import com.obbedex.store.services.FetchDataService
import com.obbedex.store.services.bean.AppInfo
import com.obbedex.store.utils.Utils
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.Subscriber

class AppListPresenter(
    private val api: StoreApi?,
    private val view: AppListView?,
    private val appType: String,
    private val tagId: Int
) : PositionListener, AppListContract.Presenter {
    // The older list screens (category tabs, detail dialog) build the presenter from their view
    // alone and load through the old services stack.
    private var contractView: AppListContract.View<Any?>? = null

    // The rank list page (AppListFragment) builds it with its app type and is registered here.
    private var rankView: AppListContract.AppListView? = null

    @Suppress("UNCHECKED_CAST")
    constructor(view: AppListContract.View<*>) : this(null, null, "", 0) {
        contractView = view as AppListContract.View<Any?>
    }

    constructor(appType: String, view: AppListContract.AppListView, api: StoreApi?) : this(api, null, appType, 0) {
        rankView = view
        (view as BaseView).setPresenter(this)
    }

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

    /** Loads the rank lists and recommended apps of the app type into the rank list page. */
    override fun loadData() {
        val page = rankView ?: return
        (ApiClient.api.getAppList(appType) as Observable<AppListData>)
            .observeOn(AndroidSchedulers.mainThread())
            .compose<AppListData>((page as BaseView).bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : ApiErrorObserver<AppListData>() {
                override fun onNext(data: AppListData) {
                    page.showAppList(data)
                }
            })
    }

    /** Loads one app's detail by package name into the detail view. */
    override fun loadDetail(appId: String) {
        FetchDataService.getInstance().getAppDetail(contractSubscriber<AppDetailEnvelope> { envelope ->
            val app = envelope.app
            if (app == null) {
                contractView?.showError(envelope.message)
            } else {
                contractView?.showDetail(app)
            }
        }, appId)
    }

    /** Loads the category tabs of an app type ("app", "game" or "recommend"). */
    override fun loadRelated(appId: String) {
        FetchDataService.getInstance().getCategory(contractSubscriber<CategoryEnvelope> { envelope ->
            // A nonzero code is an error and shows the server message.
            if (envelope.code != 0) {
                contractView?.showError(envelope.message)
            } else {
                contractView?.showDetail(ArrayList(envelope.categories))
            }
        }, appId)
    }

    // A reply of the old services stack goes to onReply; a failed request shows its message.
    private fun <T> contractSubscriber(onReply: (T) -> Unit) = object : Subscriber<T>() {
        override fun onCompleted() {
        }

        override fun onError(e: Throwable) {
            contractView?.showError(e.message)
        }

        override fun onNext(reply: T) {
            onReply(reply)
        }
    }

    fun startDownload(context: Context, info: AppInfo) {
        // Sets the local path to the package's download URL before launching the download.
        info.localPath = FetchDataService.getDownloadUrl(info.packageName)
        DownloadService.launchDownload(context, info)
    }

    fun cancelDownload(context: Context, info: AppInfo) {
        DownloadService.launchInstall(context, info)
    }

    fun getAppInfo(pkg: String): AppInfo? {
        // Apps are cached under the hash string of the package name.
        return CacheService.getInstance().findApp(Utils.toHashString(pkg))
    }
}
