/*
 * Fetches the discover page's card groups through StoreApi and passes them to MainDiscoverView.
 * The constructor registers the presenter with the view.
 */
package recommend.card;

import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 发现页的 Presenter
 */
public class MainDiscoverPresenterImpl implements MainDiscoverPresenter {
    private final MainDiscoverView view;
    private final StoreApi repository;

    public MainDiscoverPresenterImpl(MainDiscoverView view, StoreApi repository) {
        this.view = view;
        this.repository = repository;
        view.setPresenter(this);
    }

    @Override
    public void getMainDiscoverData() {
        // The request runs on the io scheduler and results arrive on the main thread. The
        // subscription ends at the fragment's DESTROY_VIEW event.
        repository.getMainDiscoverData()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiErrorObserver<List>() {
                    @Override
                    public void onNext(List list) {
                        view.setCardData(list);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Failure is reported as null data after ApiErrorObserver's own error
                        // handling, so the view gets both outcomes through setCardData.
                        view.setCardData(null);
                    }
                });
    }
}
