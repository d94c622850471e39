/*
 * Presenter for the bookings screen. It registers itself with the view on construction. loadPage
 * asks StoreApi for a page of bookings, delivers it on the main thread while the fragment view
 * exists, and passes the list with a last-page flag to showBookings. markAutoDownload sends the
 * request and, only after the server completes it, records tracking events and asks
 * BookedDownloadHandler to refresh so the newly checked booking gets scheduled.
 */
package booking;

import app.tracking.AppInstallTracker;
import app.install.track.SensorTrackHelper;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.data.remote.DisposingObserver;

import java.util.List;

public class BookedPresenterImpl implements BookedPresenter {
    BookedView view;
    StoreApi model;

    public BookedPresenterImpl(BookedView view, StoreApi model) {
        this.view = view;
        this.model = model;
        // Runs before the constructor returns, so the view holds this presenter from the start.
        view.setPresenter(this);
    }

    @Override
    public void loadPage(int page) {
        // pages hold 10 items; a shorter page is the last one
        model.getAppointments(page, 10)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ApiErrorObserver() {
                    public void onBookingsLoaded(List bookings) {
                        // A null list counts as empty. Size 0 and, for example, a list of 7 both
                        // give true, because both are under 10.
                        int size = bookings == null ? 0 : bookings.size();
                        view.showBookings(bookings, size < 10);
                    }

                    @Override
                    public void onNext(Object o) {
                        onBookingsLoaded((List) o);
                    }
                });
    }

    @Override
    public void markAutoDownload(int id) {
        model.markAutoDownload(id)
                .subscribe(new DisposingObserver() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        AppInstallTracker.reportEvent("勾选预约自动下载");
                        SensorTrackHelper.trackResourceClickFrom("勾选预约自动下载");
                        // Posts message 1 to the worker handler, which fetches the booked list
                        // again.
                        BookedDownloadHandler.requestRefresh();
                    }

                    @Override
                    public void onNext(Object autoDownload) {
                        super.onNext(autoDownload);
                    }
                });

    }
}
