/*
 * Presenter for the welfare page that fetches data from StoreApi and hands it to WelfareView.
 * onRefresh loads the whole page, and onLoadMore loads the hot-gift list. Both streams are
 * composed with the view's bindToLifecycle, subscribed on the io scheduler and delivered on the
 * main thread. Errors go to ApiErrorObserver's handling. Before showing them, onLoadMore copies
 * each group's icon and originName onto every gift in that group.
 */
package com.obbedex.store.welfare

import com.obbedex.store.base.StoreApi
import com.obbedex.store.data.WelfareGiftData
import com.obbedex.store.data.WelfareGiftGroupData
import com.obbedex.store.data.WelfarePageData
import com.obbedex.store.data.remote.ApiErrorObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

//福利页的Presenter
class WelfarePresenter(
    val view: WelfareView,
    mSource: StoreApi
) : WelfareListener {
    private val dataSource: StoreApi = mSource

    /**
     * The result of getWelfareData is cast to an Observable before it is composed with the view's
     * lifecycle binding.
     */
    override fun onRefresh() {
        (dataSource.getWelfareData() as Observable<WelfarePageData>)
            .compose(view.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : ApiErrorObserver<WelfarePageData>() {
                override fun onNext(data: WelfarePageData) {
                    view.showPage(data, true)
                }
            })
    }

    override fun onLoadMore() {
        (dataSource.getWelfareHotGifts() as Observable<WelfareGiftData>)
            .compose(view.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : ApiErrorObserver<WelfareGiftData>() {
                override fun onNext(data: WelfareGiftData) {
                    // A null giftsInfo skips the enrichment, but showGift is still called with the
                    // data.
                    val gifts = data.giftsInfo as List<WelfareGiftGroupData>?
                    if (gifts != null) {
                        for (gift in gifts) {
                            //赋值应用名称和图标路径
                            val icon = gift.icon
                            val appName = gift.originName
                            // Groups whose gifts list is null are skipped, so only items that
                            // exist receive the group's icon and name.
                            if (gift.gifts != null) {
                                for (item in gift.gifts!!) {
                                    item.icon = icon
                                    item.appName = appName
                                }
                            }
                        }
                    }
                    view.showGift(data)
                }
            })
    }

}
