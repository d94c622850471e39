/*
 * Robolectric tests of the reserved-games page and its reservation dialogs, run against the local
 * server. Signing in, finding fragments and reading server endpoints come from
 * WelfareFragmentTest's helpers. Each test opens the page by deep link or shows a dialog, idles
 * the looper, and checks either the adapter's item count or the server's account lists after
 * clicking.
 */
package com.obbedex.store.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.welfare.WelfareFragmentTest;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reserved-games page, reserving and cancelling from its app button, the auto-download dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class AppointmentFragmentTest {
    @Test
    public void reservedGamesPageReservesAndCancels() throws Exception {
        // Signs in before launch so reservations go to an account whose lists can be read back.
        WelfareFragmentTest.signIn();
        Activity activity = Start.launch("mumu://store/appointment");
        Start.idle(3000);
        AppointmentFragment page = WelfareFragmentTest.find(activity, AppointmentFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // Asks the server for the first page directly: last_id -1, limit 10.
        String games = WelfareFragmentTest.get("game/load_more_reservation_apps/?last_id=-1&limit=10");
        // Counts games by splitting on the app_id key: n occurrences give n+1 parts, so subtract
        // one.
        int count = games.split("\"app_id\"").length - 1;
        assertEquals("header + the stand-in's reservation games + footer", count + 2, list.getAdapter().getItemCount());

        // Position 1 is the first game, after the header.
        AppointmentAdapter.AppointmentViewHolder row = (AppointmentAdapter.AppointmentViewHolder) list.findViewHolderForAdapterPosition(1);
        // Expected JSON fragment, matching the server's space after the colon.
        String appId = "\"app_id\": " + row.appData.getAppId();
        row.itemView.findViewById(R.id.action).performClick();
        Start.idle(2000);
        assertTrue(WelfareFragmentTest.get("account/my_reservations/").contains(appId));
        assertTrue("a new reservation also asks for auto-download", WelfareFragmentTest.get("account/reserve_download_pkgs/").contains(appId));

        row.itemView.findViewById(R.id.action).performClick(); // reserved already: the cancel dialog first
        Start.idle(500);
        // The cancel dialog is found by its class name used as the tag.
        CancelAppointmentDialog dialog = (CancelAppointmentDialog) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(CancelAppointmentDialog.class.getName());
        dialog.getView().findViewById(R.id.cancel_button).performClick();
        Start.idle(2000);
        assertFalse(WelfareFragmentTest.get("account/my_reservations/").contains(appId));
    }

    @Test
    public void laterPagesAreKeptAndAVisibilityChangeDoesNotReload() throws Exception {
        Activity activity = Start.launch("mumu://store/appointment");
        Start.idle(3000);
        AppointmentFragment page = WelfareFragmentTest.find(activity, AppointmentFragment.class);
        AppointmentAdapter adapter = (AppointmentAdapter) ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter();
        int shown = adapter.getItemCount();
        // Makes the page visible again, which must not trigger a reload.
        page.setUserVisibleHint(true);
        Start.idle(1500);
        assertEquals("the first page is not loaded again", shown, adapter.getItemCount());

        // a full page (10 rows) is not the last one: the page after it is kept
        page.showBookings(new ArrayList<>(Collections.nCopies(10, adapter.items.get(0))), false);
        // Follows a full page of 10 copies of the first item (last false) with 2 items (last
        // true); keeping both gives 12 more rows.
        page.showBookings(new ArrayList<>(adapter.items.subList(0, 2)), true);
        assertEquals(shown + 12, adapter.getItemCount());
    }

    @Test
    public void aRebuiltViewLoadsTheListAgain() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch("mumu://store/appointment");
        Start.idle(3000);
        AppointmentFragment page = WelfareFragmentTest.find(activity, AppointmentFragment.class);
        int shown = ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
        // Detaching and attaching rebuilds the view on the same fragment, and the reloaded list
        // must have the same count.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow(); // the view goes, the fragment stays
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        Start.idle(1500);
        assertEquals(shown, ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void autoDownloadDialogMarksTheGameWhenTicked() throws Exception {
        WelfareFragmentTest.signIn();
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        Start.idle(1000);
        // The dialog is built directly, with app_id 1001 in its arguments, instead of being opened
        // from a button.
        AppointConfirmDialog dialog = new AppointConfirmDialog();
        Bundle args = new Bundle();
        args.putInt("app_id", 1001);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "confirm");
        Start.idle(300);
        ((CheckBox) dialog.getView().findViewById(R.id.auto_download_check)).setChecked(true);
        // Confirms with the box ticked.
        dialog.getView().findViewById(R.id.confirm).performClick();
        Start.idle(1500);
        // The game must appear in the server's auto-download list.
        assertTrue(WelfareFragmentTest.get("account/reserve_download_pkgs/").contains("\"app_id\": 1001"));
    }
}
