/*
 * Drives the welfare tab and its all-activities and all-gifts pages against the server at
 * store.api.url. The checks cover section order, paging, claims of coupons and gifts, and the hot
 * gift card's rebinding. The tall screen from @Config lets all four sections be laid out together,
 * which the findViewById lookups on their rows need. find, signIn and get are public static and
 * are reused by FullWebFragmentTest.
 */
package com.obbedex.store.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.appdetail.GiftDialog;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.WelfareGiftData;
import com.obbedex.store.data.WelfareGiftGroupData;
import com.obbedex.store.user.login.LoginDialog;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import welfare.coupon.ui.WelfareGiftSectionHolder;

/** The welfare tab, its all-activities and all-gifts pages, and claims (needs the store stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class WelfareFragmentTest {
    /**
     * Searches only the activity's top-level fragment manager, not child fragments. It returns the
     * first fragment of the type, or fails with an AssertionError naming the type.
     */
    public static <T extends Fragment> T find(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * nanoTime gives a new user name on each call. blockingFirst returns only once login has
     * emitted, so later calls see the profile.
     */
    public static void signIn() {
        StoreManager.getLoginInfo().loginWithPassword("welfare-" + System.nanoTime(), "pw").blockingFirst();
    }

    /**
     * Plain GET of store.api.url plus path, such as account/my_coupons. When a profile exists, its
     * token goes in the mumu-token header so per-user lists come back. Scanner with the \A
     * delimiter reads the whole body as one token, and next() throws on an empty body.
     */
    public static String get(String path) throws Exception {
        URLConnection c = new URL(System.getProperty("store.api.url") + path).openConnection();
        if (StoreManager.getLoginInfo().getProfile() != null) {
            c.setRequestProperty("mumu-token", StoreManager.getLoginInfo().getProfile().getToken());
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The app's tips go to the launcher as a broadcast. */
    static boolean tipShown(String text) {
        // Matches SHOW_TOAST broadcasts that have at least one extra. It compares by substring of
        // the Bundle's string form, so the text only has to appear somewhere in the extras.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("nemu.intent.action.SHOW_TOAST".equals(i.getAction()) && i.getExtras().keySet().size() > 0
                    && String.valueOf(i.getExtras()).contains(text)) return true;
        }
        return false;
    }

    /** Clicks the "more" view of the section, lets the page load, scrolls to its end so the next page loads. */
    static RecyclerView openAll(Activity activity, int moreId, Class<? extends Fragment> page) throws Exception {
        // Idles 2.5 s for the first page, then scrolls to the last row so the list asks for the
        // next page, and idles again. The new page's list is found by the same
        // download_manager_history_rv id.
        activity.findViewById(moreId).performClick();
        Start.idle(2500);
        RecyclerView list = find(activity, page).getView().findViewById(R.id.download_manager_history_rv);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Start.idle(2500);
        return list;
    }

    @Test
    public void welfareTabShowsSectionsInOrderAndOpensAllPages() throws Exception {
        Activity activity = Start.launch("mumu://store/welfare");
        Start.idle(4000);
        RecyclerView page = find(activity, WelfareFragment.class).getView().findViewById(R.id.download_manager_history_rv);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) types.add(page.getAdapter().getItemViewType(i));
        // One row per section, with view types 1 to 4 in order. This is why the hot gifts section
        // sits at position 3.
        assertEquals("activities, coupons, banner, hot gifts", List.of(1, 2, 3, 4), types);
        // findViewById returns the first tv_tag in the tree, which is the first activity card's.
        assertEquals("an activity card's tag", "进行中", ((TextView) page.findViewById(R.id.tv_tag)).getText().toString());

        // 12 activities in pages of 10 by last id: header + 12 + footer
        RecyclerView acts = openAll(activity, R.id.tv_more, WelfareActivityFragment.class);
        assertEquals(14, acts.getAdapter().getItemCount());
        // Going back closes the all-activities page before the gifts section's more view is
        // clicked.
        activity.onBackPressed();
        Start.idle(500);
        // gifts of 14 apps in pages of 10
        RecyclerView gifts = openAll(activity, R.id.new_more, WelfareGiftFragment.class);
        // 16 is 1 header, 14 groups and 1 footer. The scroll must therefore have loaded a second
        // page of 4 after the first 10.
        assertEquals(16, gifts.getAdapter().getItemCount());
    }

    @Test
    public void claimsAskForSignInThenReachTheStandInAndShowClaimed() throws Exception {
        Activity activity = Start.launch("mumu://store/welfare");
        Start.idle(4000);
        TextView claim = activity.findViewById(R.id.gameCardBtnTv);
        claim.performClick();
        Start.idle(300);
        // A signed-out click must open the sign-in dialog. It is dismissed before the signed-in
        // try.
        assertTrue("signed out: the sign-in dialog", ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().dismiss();

        signIn();
        claim.performClick();
        Start.idle(2000);
        // After signing in, the same view is clicked again. Its label must read
        // welfare_coupon_claimed, and my_coupons, fetched with the new token, must show the pick.
        assertEquals(activity.getString(R.string.welfare_coupon_claimed), claim.getText().toString());
        assertTrue(get("account/my_coupons").contains("\"user_pick_coupon\": 1"));

        // the first hot gift needs its app installed: refused with a tip, nothing claimed
        activity.findViewById(R.id.first_status).performClick();
        Start.idle(1000);
        assertTrue(tipShown(activity.getString(R.string.install_and_pick_coupon)));
        // my_gifts must hold no gift_id at all, so no gift was claimed.
        assertFalse(get("account/my_gifts").contains("\"gift_id\""));
        // the second: claimed, its code copied
        activity.findViewById(R.id.second_status).performClick();
        Start.idle(2000);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String code = String.valueOf(clip.getPrimaryClip().getItemAt(0).getText());
        // The code copied to the clipboard must start with G and appear in my_gifts. The slot then
        // reads reveal_code.
        assertTrue(code, code.startsWith("G"));
        assertTrue(get("account/my_gifts").contains(code));
        assertEquals(activity.getString(R.string.reveal_code), ((TextView) activity.findViewById(R.id.second_status)).getText().toString());

        // the claimed coupon (星落传说's first) shows as claimed on the game's detail page too
        AppDetailNavigator.gotoUri(activity, Uri.parse("mumu://store/appdetail/1001"), null, null);
        TextView action = null;
        for (int i = 0; i < 60 && (action == null || !activity.getString(R.string.used).contentEquals(action.getText())); i++) {
            Start.idle(500);
            ViewGroup coupons = activity.findViewById(R.id.app_detail_navigator_layout_coupons);
            action = coupons == null || coupons.getChildCount() == 0 ? null : coupons.getChildAt(0).findViewById(R.id.action);
        }
        assertEquals(activity.getString(R.string.used), String.valueOf(action.getText()));
    }

    @Test
    public void recycledHotGiftCardShowsOnlyItsOwnGifts() throws Exception {
        Activity activity = Start.launch("mumu://store/welfare");
        Start.idle(4000);
        RecyclerView page = find(activity, WelfareFragment.class).getView().findViewById(R.id.download_manager_history_rv);
        // the hot gifts again, the second app's group with one gift
        WelfareGiftData data = (WelfareGiftData) StoreManager.getAppComponent().getWelfareHotGifts().blockingFirst();
        List<?> gifts = ((WelfareGiftGroupData) data.getGiftsInfo().get(1)).getGifts();
        // Keeps only the first gift of group 1. clear on a subList throws
        // UnsupportedOperationException if getGifts returns an unmodifiable list.
        gifts.subList(1, gifts.size()).clear();
        WelfareGiftSectionHolder section = (WelfareGiftSectionHolder) page.findViewHolderForAdapterPosition(3);
        section.bind(data);
        RecyclerView grid = section.itemView.findViewById(R.id.new_recycler);
        RecyclerView.Adapter cards = grid.getAdapter();
        // One holder of view type 0 is created and rebound by hand, as the grid does when it
        // recycles a card.
        RecyclerView.ViewHolder card = cards.createViewHolder(grid, 0);
        // one card recycled: two gifts, then one, then two again
        cards.bindViewHolder(card, 0);
        cards.bindViewHolder(card, 1);
        // After binding the one-gift group, the empty second slot is clicked. No GiftDialog may be
        // among the fragments afterwards.
        card.itemView.findViewById(R.id.second_item_layout).performClick();
        Start.idle(500);
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            assertFalse("the empty second slot opens no gift", f instanceof GiftDialog);
        }
        cards.bindViewHolder(card, 0);
        // Rebinding group 0 must show second_name again, so a slot hidden for the one-gift group
        // does not stay hidden.
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.second_name).getVisibility());
    }

    /** The rows a list's notifications account for: the header, then each insert. */
    static class NotifiedRows extends RecyclerView.AdapterDataObserver {
        /**
         * Starts at 1 for the header row, which no insert announces. Each insert adds its
         * itemCount, so inserts of 10 and then 1 leave 12.
         */
        int count = 1;

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            count += itemCount;
        }
    }

    @Test
    public void firstPageOfAllActivitiesAndAllGiftsNotifiesItsFooterRow() {
        // The adapters are built with a null argument and no RecyclerView, and only their
        // notifications are compared with getItemCount. Every row but the header, footer included,
        // must therefore have been announced by an insert.
        WelfareActivityAdapter acts = new WelfareActivityAdapter(null);
        WelfareGiftAdapter gifts = new WelfareGiftAdapter(null);
        NotifiedRows actRows = new NotifiedRows();
        NotifiedRows giftRows = new NotifiedRows();
        acts.registerAdapterDataObserver(actRows);
        gifts.registerAdapterDataObserver(giftRows);
        acts.appendActivities((List) StoreManager.getAppComponent().getWelfareActivities(0, 10).blockingFirst(), false);
        gifts.appendGifts((List) StoreManager.getAppComponent().getWelfareGifts(0, 10).blockingFirst(), false);
        assertEquals(acts.getItemCount(), actRows.count);
        assertEquals(gifts.getItemCount(), giftRows.count);
    }
}
