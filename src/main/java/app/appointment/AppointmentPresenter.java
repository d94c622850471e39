package app.appointment;

import app.install.track.SensorTrackHelper;
import app.install.track.InstallTracker;

import lifecycle.FragmentEvent;
import schedulers.MainThreadScheduler;

import com.obbedex.store.base.DataSource;
import com.obbedex.store.data.remote.ApiSubscriber;
import com.obbedex.store.data.remote.AppDataObserver;

import java.util.List;

/**
 * Presenter for the appointment list. It registers itself with the view on construction.
 */
public class AppointmentPresenter implements AppointmentContract {

    DataSource model;
    AppointmentView popup;

    public AppointmentPresenter(AppointmentView popup, DataSource model){
        this.popup = popup;
        this.model = model;
        this.popup.setPresenter(this);
    }

    @Override
    public void loadAppointments(int page) {
        // The page size of 10 must stay equal to the limit checked in onLoaded.
        model.getAppointments(page, 10)
                .observeOn(MainThreadScheduler.get())
                .compose(popup.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ApiSubscriber(){

                    public void onLoaded(List list) {
                        // A null list counts as 0 rows and is therefore treated as the last page.
                        int size = list == null ? 0 : list.size();
                        // a page with fewer than 10 rows is the last one
                        popup.showAppointments(list, size < 10);
                    }

                    @Override
                    public void onNext(Object o) {
                        onLoaded((List) o);
                    }
                });
    }

    @Override
    public void markAutoDownload(int id) {
        // There is no main-thread hop or lifecycle binding here. Tracking runs only on completion,
        // not on error.
        model.markAutoDownload(id)
                .subscribe(new AppDataObserver(){

                    @Override
                    public void onComplete() {
                        super.onComplete();

                        InstallTracker.trackEvent("勾选预约自动下载");
                        SensorTrackHelper.trackResourceClickFrom("勾选预约自动下载");

                        disposable.dispose();
                    }


                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                    }
                });
    }


}
