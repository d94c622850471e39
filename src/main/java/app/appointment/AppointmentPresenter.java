/*
 * Loads pages of appointment rows from the store API into a BookedView, and records tracking
 * events once automatic download is marked for an item. The constructor links presenter and view
 * both ways. After that, the view can call loadPage and markAutoDownload. Each page request asks
 * for 10 rows. Its result is handled on the main thread and is dropped once the fragment's view is
 * destroyed.
 */
package app.appointment;

import app.install.track.SensorTrackHelper;
import app.install.track.InstallTracker;

import booking.BookedPresenter;
import booking.BookedView;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.data.remote.DisposingObserver;

import java.util.List;

public class AppointmentPresenter implements BookedPresenter {

    StoreApi model;
    BookedView popup;

    public AppointmentPresenter(BookedView popup, StoreApi model){
        this.popup = popup;
        this.model = model;
        // Hands this presenter to the view so the view can request pages and marks through it.
        this.popup.setPresenter(this);
    }

    @Override
    public void loadPage(int page) {
        // Asks for 10 rows of the given page. observeOn moves the result to the main thread.
        // bindUntilEvent stops delivery after DESTROY_VIEW, so showBookings is never called on a
        // torn-down view.
        model.getAppointments(page, 10)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(popup.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ApiErrorObserver(){

                    public void onLoaded(List list) {
                        // A null list counts as 0 rows, so it is shown as the last page. A full
                        // page of exactly 10 rows is reported as not last even if nothing follows,
                        // so the next request may come back empty.
                        int size = list == null ? 0 : list.size();
                        // a page with fewer than 10 rows is the last one
                        popup.showBookings(list, size < 10);
                    }

                    @Override
                    public void onNext(Object o) {
                        onLoaded((List) o);
                    }
                });
    }

    @Override
    public void markAutoDownload(int id) {
        model.markAutoDownload(id)
                .subscribe(new DisposingObserver(){

                    @Override
                    public void onComplete() {
                        // The tracking calls sit in onComplete, so they run only when the mark
                        // request completes without error.
                        super.onComplete();

                        InstallTracker.trackEvent("勾选预约自动下载");
                        SensorTrackHelper.trackResourceClickFrom("勾选预约自动下载");
                    }


                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                    }
                });
    }


}
