/*
 * View side of the bookings screen, which receives each loaded page of bookings.
 */
package booking;

import com.obbedex.store.base.BaseView;

import java.util.List;

public interface BookedView extends BaseView {
    /**
     * 展示预约数据
     *
     * @param bookings 预约数据
     */
    void showBookings(List bookings, boolean isLastPage);
}
