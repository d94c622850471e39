/*
 * Checks the data layer that StoreManager hands out against the test server. It covers paging of
 * appointments by the last id seen, a merged detail lookup, and whether a coupon picked by a
 * freshly logged-in user shows in that user's coupon list. Each Observable is reduced to its first
 * item with a ten-second timeout, so a silent backend fails the test instead of hanging it.
 */
package com.obbedex.store.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Coupon;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 4: the app's data layer (RemoteDataSource through CompositeStoreApi, as StoreManager joins them) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompositeStoreApiTest {

    /**
     * The cast is unchecked, and the caller's target type decides T, so a wrong type fails with
     * ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    static <T> T first(io.reactivex.Observable<?> source) {
        return (T) source.timeout(10, TimeUnit.SECONDS).blockingFirst();
    }

    @Test
    public void pagesLooksUpAndReadsItsOwnWrites() {
        StoreApi api = StoreManager.getAppComponent();
        assertTrue(api instanceof CompositeStoreApi);

        List<AppData> page1 = first(api.getAppointments(0, 2));
        // The second page is keyed by the last app id of the first page, not by a page number. The
        // loop below then requires that no id repeats across the two pages.
        List<AppData> page2 = first(api.getAppointments(page1.get(1).getAppId(), 2));
        assertEquals(2, page1.size());
        assertFalse(page2.isEmpty());
        List<Integer> ids = new ArrayList<>();
        for (AppData app : page1) ids.add(app.getAppId());
        for (AppData app : page2) assertFalse(ids.contains(app.getAppId()));

        AppData detail = first(api.getAppDetailMerged(1002, null));
        assertEquals("青锋剑影", detail.getName());
        assertEquals("com.jade.sword", detail.getPrimaryPkgData().getPkgName());

        // System.nanoTime makes the user name new on each run, which is why the coupon list can be
        // asserted empty before the pick.
        first(StoreManager.getLoginInfo().loginWithPassword("data-" + System.nanoTime(), "pw"));
        List<Coupon> before = first(api.getMyCoupons(0, 10));
        assertTrue(before.isEmpty());
        first(api.pickCoupon(2, "uuid-data"));
        List<Coupon> after = first(api.getMyCoupons(0, 10));
        assertEquals(1, after.size());
        assertEquals(2, after.get(0).getCouponId());
    }
}
