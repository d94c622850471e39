/*
 * Loads one page of welfare gifts through StoreApi and delivers it to the view on the main thread.
 * The constructor registers itself as the view's presenter. Each request stops delivering once the
 * fragment's view is destroyed.
 */
package com.obbedex.store.welfare;

import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.remote.ApiErrorObserver;

import java.util.ArrayList;
import java.util.List;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class WelfareGiftsPresenterImpl implements WelfareGiftsPresenter {
    WelfareGiftsView view;
    StoreApi apiService;

    public WelfareGiftsPresenterImpl(WelfareGiftsView view, StoreApi apiService) {
        this.view = view;
        this.apiService = apiService;
        this.view.setPresenter(this);
    }

    @Override
    public void loadGifts(int page){
        // pages hold 10 items; a shorter page is the last one
        apiService.getWelfareGifts(page, 10).observeOn(AndroidSchedulers.mainThread())
            .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new ApiErrorObserver(){
            @Override
            public void onError(Throwable e){
                super.onError(e);
                // Any error shows an empty list marked as the last page, so paging stops.
                view.showGifts(new ArrayList(), true);
            }

            public void handleList(List list){
                // A null list counts as zero items. For example, 4 items means the last page,
                // while exactly 10 means more may follow.
                int size = list == null ? 0 : list.size();
                view.showGifts(list, size < 10);
            }

            @Override
            public void onNext(Object o){
                handleList((List) o);
            }
        });
    }

}
