/*
 * Actions the bookings screen asks for: load a page, or turn on auto-download for one booking.
 */
package booking;

public interface BookedPresenter {
    void loadPage(int page);
    void markAutoDownload(int id);
}
