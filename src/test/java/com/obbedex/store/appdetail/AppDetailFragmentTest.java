/*
 * Robolectric tests that open app detail pages through deep links and check what they show: title,
 * selected tab and tab count, info sections, coupon and gift claims, media dialogs, a download
 * started from the link, and the article strip. Each test reaches its page through open, which
 * launches MainActivity on the first call and sends later links through AppDetailNavigator into
 * the same activity, then polls the main looper with run until the page is ready. Server-side
 * results are read by get as plain text from the local HTTP server on PORT, so that server must be
 * running and its data must match the titles and counts asserted here.
 */
package com.obbedex.store.appdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerView;
import androidx.viewpager.widget.ViewPager;
import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.user.login.LoginDialog;
import java.net.URL;
import java.util.Scanner;
import android.os.Looper;
import java.time.Duration;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import app.article.ArticleAdapter;
import fake.com.android.providers.downloads.DownloadProvider;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The app detail page from a deep link, its sections, claims and media dialogs (needs the store stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppDetailFragmentTest {
    /**
     * Port of the local HTTP server; the system property store.stub.port overrides it, otherwise
     * 18080.
     */
    static final int PORT = Integer.getInteger("store.stub.port", 18080);
    /**
     * Kept between calls to open within one test so that later links reuse the activity; JUnit
     * builds a new test instance per test, so each test starts with null.
     */
    private MainActivity activity;

    private View open(String link) throws Exception {
        // Default readiness: the page counts as loaded once the related-apps flow has at least one
        // child.
        return open(link, p -> ((ViewGroup) p.findViewById(R.id.app_detail_navigator_layout_related_flow)).getChildCount() > 0);
    }

    /** Opens the link, then polls up to 30 s until the page shows its app and ready holds (the detail, its articles and related apps load in turn). */
    private View open(String link, Predicate<View> ready) throws Exception {
        // The first link starts the activity and later ones navigate inside it, so the page found
        // below can replace an earlier detail page.
        if (activity == null) {
            activity = (MainActivity) Start.launch(link);
        } else {
            AppDetailNavigator.gotoUri(activity, Uri.parse(link), null, null);
        }
        // The app id is the link's last path segment, e.g. 1003 from .../appdetail/1003?tab=3; the
        // query plays no part.
        int id = Integer.parseInt(Uri.parse(link).getLastPathSegment());
        Fragment top = null;
        // 60 rounds of 500 ms give the 30 s limit.
        for (int i = 0; i < 60; i++) {
            run(500);
            // Whatever fragment is on top of the container; early rounds can still see the
            // previous page.
            top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            try {
                // Matching the app id stops a second open call from accepting the page left by the
                // first. getTrackApp or the ready check can throw until the data and views exist,
                // and that counts as not ready.
                if (top instanceof AppDetailFragment && top.isVisible() && ((AppDetailFragment) top).getTrackApp().getAppId() == id
                        && ready.test(top.getView())) break;
            } catch (RuntimeException notYet) {
                // a view or the data not there yet
            }
        }
        // After polling, only type and visibility are asserted; a ready condition that never held
        // shows up in the caller's own assertions.
        assertTrue(String.valueOf(top), top instanceof AppDetailFragment && top.isVisible());
        return top.getView();
    }

    /** Runs the main looper for ms as a device does: its clock moves on in frames, so layouts and posted delays run. */
    static void run(long ms) throws InterruptedException {
        // Wall time and looper time both advance. Each 16 ms sleep lets background threads such as
        // network calls make progress, and idleFor moves the looper clock by 16 ms so their posted
        // results and delayed runnables run.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(16)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static String text(View root, int id) {
        // Throws if the view is missing or not a TextView; open's polling treats that exception as
        // not yet ready.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static ViewPager pager(View page) {
        return page.findViewById(R.id.view_pager);
    }

    private static int tabs(View page) {
        return ((ViewGroup) page.findViewById(R.id.tab_layout)).getChildCount();
    }

    /**
     * The child at index of a flow layout, or null past its end.
     */
    private static View row(View page, int flowId, int index) {
        return ((ViewGroup) page.findViewById(flowId)).getChildAt(index);
    }

    private static String get(String path) throws Exception {
        // The \\A delimiter makes next() return the whole response body as one token; an empty
        // body makes next throw.
        try (Scanner s = new Scanner(new URL("http://127.0.0.1:" + PORT + path).openStream()).useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void deepLinkOpensTheDetailWithItsTabAndChannel() throws Exception {
        // The ready check waits for the pager to reach tab 1, not just for the page.
        View page = open("mumu://store/appdetail/1001?tab=1", p -> pager(p).getCurrentItem() == 1);
        assertEquals("星落传说", text(page, R.id.tv_title));
        assertEquals(1, ((ViewPager) page.findViewById(R.id.view_pager)).getCurrentItem()); // tab=1: articles

        // For app 1003, tab=3 lands on pager index 2, which is asserted below as the adapter's
        // last item.
        page = open("mumu://store/appdetail/1003?tab=3", p -> tabs(p) == 3 && pager(p).getCurrentItem() == 2);   // 7 servers on its default channel: the timeline tab
        assertEquals("赤壁风云", text(page, R.id.tv_title));
        ViewPager pager = page.findViewById(R.id.view_pager);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.tab_layout)).getChildCount());

        // The app id is the same as in the previous link, so matching the id alone would accept
        // the earlier page; waiting for the channel button's label tells the new data from the
        // old.
        page = open("mumu://store/appdetail/1003?channel_id=3", p -> tabs(p) == 2 && text(p.findViewById(R.id.channel_button), R.id.appButton).contains("九游服"));   // 4 servers on this channel: no timeline tab
        assertTrue(text(page.findViewById(R.id.channel_button), R.id.appButton).contains("九游服"));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.tab_layout)).getChildCount());   // 攻略, 资讯
    }

    @Test
    public void infoPageShowsTheSectionsOfTheDetailData() throws Exception {
        // Uses the default readiness, so every section asserted below must already be laid out
        // once related apps show.
        View page = open("mumu://store/appdetail/1001");
        assertEquals("S20服-风起", text(row(page, R.id.app_detail_navigator_layout_tags, 0), R.id.title));
        assertEquals("星落传说周年庆 登录领限定皮肤", text(row(page, R.id.app_detail_navigator_layout_activities, 0), R.id.name));
        assertEquals("满30元可用", text(row(page, R.id.app_detail_navigator_layout_coupons, 0), R.id.name));
        assertEquals("新手礼包", text(row(page, R.id.app_detail_navigator_layout_gifts, 0), R.id.title));
        // Five children in the screenshot list; the video test below clicks the first of them.
        assertEquals(5, ((ViewGroup) page.findViewById(R.id.app_detail_navigator_layout_screenshot_list)).getChildCount());
        ViewGroup related = page.findViewById(R.id.app_detail_navigator_layout_related_flow);
        // Each related card's title is compared, whatever the number of cards.
        for (int i = 0; i < related.getChildCount(); i++) {
            assertFalse(text(related.getChildAt(i), R.id.app_view_title).equals("星落传说")); // the app itself is left out
        }
        // The five headings are joined with spaces so that a failure shows all of them at once.
        assertEquals("开服表 精彩活动 福利 游戏截图 资讯", text(page, R.id.app_detail_navigator_layout_tags_title) + " " // the section headings
                + text(page, R.id.app_detail_navigator_layout_activities_title) + " " + text(page, R.id.app_detail_navigator_layout_coupons_title) + " "
                + text(page, R.id.app_detail_navigator_layout_screenshot_title) + " " + text(page, R.id.app_detail_navigator_layout_articles_title));
    }

    /** A link to an app that the server does not know (4000): the detail page opens and leaves again. */
    @Test
    public void aMissingAppLeavesTheDetailPage() throws Exception {
        // Launched without a link; the detail page is opened only after the listener is
        // registered, so its arrival is not missed.
        activity = (MainActivity) Start.launch(null);
        java.util.List<Fragment> opened = new java.util.ArrayList<>();
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        // Records each back-stack change that leaves a detail page on top, which proves the page
        // opened before it left.
        fm.addOnBackStackChangedListener(() -> {
            if (fm.findFragmentById(R.id.fragment_container) instanceof AppDetailFragment) opened.add(fm.findFragmentById(R.id.fragment_container));
        });
        AppDetailNavigator.gotoUri(activity, Uri.parse("mumu://store/appdetail/9999"), null, null);
        // Polls until a detail page has been seen and the back stack is empty again, for at most
        // 60 rounds of 500 ms.
        for (int i = 0; i < 60 && (opened.isEmpty() || fm.getBackStackEntryCount() > 0); i++) run(500);
        assertFalse(opened.isEmpty());
        // An empty back stack means the page removed itself.
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void couponAndGiftClaimsAskForSignInThenClaimAtTheStandIn() throws Exception {
        View page = open("mumu://store/appdetail/1001");
        // The first claim is made while signed out.
        row(page, R.id.app_detail_navigator_layout_coupons, 0).findViewById(R.id.action).performClick();
        Start.idle(500);
        // While signed out, the claim button shows LoginDialog instead of claiming.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // 139 followed by eight digits: 10000000 plus a value below 89999999 stays at most
        // 99999998, so the server most likely sees a new account with no earlier claims.
        String phone = "139" + (10000000 + new java.util.Random().nextInt(89999999));   // a new user each run
        // Signs in synchronously; the token is kept so the account's claims can be read back from
        // the server.
        String token = StoreManager.getLoginInfo().loginWithMobile(phone, "1234").blockingFirst().getToken();
        Start.idle(500);
        row(page, R.id.app_detail_navigator_layout_coupons, 0).findViewById(R.id.action).performClick();
        row(page, R.id.app_detail_navigator_layout_gifts, 0).findViewById(R.id.action).performClick();
        // Both action labels are joined and compared in one go, coupon first, then gift.
        String claimed = activity.getString(R.string.used) + activity.getString(R.string.gift_rare);   // 已使用, 查看礼包
        // Waits up to 30 s for both action labels to change.
        for (int i = 0; i < 60 && !claimed.equals(text(row(page, R.id.app_detail_navigator_layout_coupons, 0), R.id.action)
                + text(row(page, R.id.app_detail_navigator_layout_gifts, 0), R.id.action)); i++) {
            run(500);
        }
        assertEquals(claimed, text(row(page, R.id.app_detail_navigator_layout_coupons, 0), R.id.action)
                + text(row(page, R.id.app_detail_navigator_layout_gifts, 0), R.id.action));
        // The server's account lists confirm the claims were stored, not only shown.
        assertTrue(get("/api/account/my_coupons?mumu-token=" + token).contains("满30减5"));
        assertTrue(get("/api/account/my_gifts?mumu-token=" + token).contains("新手礼包"));
    }

    @Test
    public void couponClaimedInItsDialogShowsClaimedOnThePageToo() throws Exception {
        // Uses app 1008; its first coupon is the one checked on the server below.
        View page = open("mumu://store/appdetail/1008");
        String token = StoreManager.getLoginInfo().loginWithMobile("138" + (10000000 + new java.util.Random().nextInt(89999999)), "1234").blockingFirst().getToken();
        // Clicking the row itself, not its action button, opens CouponDialog.
        row(page, R.id.app_detail_navigator_layout_coupons, 0).performClick();
        run(500);
        CouponDialog dialog = null;
        // The dialog is found among the activity's fragments; if there are several, the last
        // CouponDialog wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CouponDialog) dialog = (CouponDialog) f;
        }
        View claim = dialog.getView().findViewById(2131363021);
        claim.performClick();
        // The claim view becomes disabled once the claim completes, which ends the wait.
        for (int i = 0; i < 60 && claim.isEnabled(); i++) {
            run(500);
        }
        assertFalse(claim.isEnabled());
        // The page row shows the claim as well, without the page being reopened.
        assertEquals(activity.getString(R.string.used), text(row(page, R.id.app_detail_navigator_layout_coupons, 0), R.id.action));
        assertTrue(get("/api/account/my_coupons?mumu-token=" + token).contains("满6减3"));
    }

    @Test
    public void couponRowOpensItsDialog() throws Exception {
        View page = open("mumu://store/appdetail/1001");
        // The second row of each section, index 1, is clicked.
        row(page, R.id.app_detail_navigator_layout_coupons, 1).performClick();
        row(page, R.id.app_detail_navigator_layout_gifts, 1).performClick();
        Start.idle(500);
        String shown = "";
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Text is appended in fragment order, so the expected string assumes CouponDialog
            // comes before GiftDialog.
            if (f instanceof CouponDialog) shown += text(f.getView(), 2131363011); // its description
            if (f instanceof GiftDialog) shown += "+gift";
        }
        assertEquals("仅限《星落传说》官方服使用+gift", shown);
    }

    @Test
    public void longDescriptionFoldsToFiveLinesAndItsButtonUnfoldsIt() throws Exception {
        // Default readiness; the fold state is read straight afterwards.
        View page = open("mumu://store/appdetail/1014");   // its intro runs to 7 lines
        TextView desc = page.findViewById(R.id.app_detail_navigator_layout_description_text);
        View fold = page.findViewById(R.id.app_detail_navigator_layout_description_fold);
        assertEquals(View.VISIBLE, fold.getVisibility());
        // Max lines and label are joined so one assertion checks both.
        assertEquals("5 展开", desc.getMaxLines() + " " + text(fold, R.id.label));
        fold.performClick();
        // When unfolded, max lines is Integer.MAX_VALUE, so there is no line limit.
        assertEquals(Integer.MAX_VALUE + " 收起", desc.getMaxLines() + " " + text(fold, R.id.label));
    }

    @Test
    public void videoShotPlaysTheStandInsVideo() throws Exception {
        View page = open("mumu://store/appdetail/1001");
        ((ViewGroup) page.findViewById(R.id.app_detail_navigator_layout_screenshot_list)).getChildAt(0).performClick();
        Start.idle(500);
        VideoDialogFragment video = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoDialogFragment) video = (VideoDialogFragment) f;
        }
        // The player is searched for in the dialog window's view tree, not in the page.
        PlayerView player = find(video.getDialog().getWindow().getDecorView(), PlayerView.class);
        // The media item's URI must point to the file on the local server at PORT.
        assertEquals("http://127.0.0.1:" + PORT + "/static/video/com.starfall.legend.mp4",
                player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void downloadOneStartsTheInstallButtonsDownload() throws Exception {
        // Registers DownloadProvider under com.obbedex.store.downloads so the download started
        // below has a provider to use.
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        // Server-side serve count for this file before the test; the check is relative because
        // earlier runs may have fetched the file.
        long before = served("com.iron.squad-77.apk");
        // download=1 on the link starts the install button's download.
        open("mumu://store/appdetail/1006?download=1");
        // Each round runs pending services through Start.runServices and idles 500 ms, up to 120
        // rounds, until the count grows.
        for (int i = 0; i < 120 && served("com.iron.squad-77.apk") <= before; i++) {
            Start.runServices();
            Start.idle(500);
        }
        assertTrue(served("com.iron.squad-77.apk") > before);
    }

    private static long served(String file) throws Exception {
        // Reads /__stats as JSON; optLong returns 0 for a file that has never been served.
        return new JSONObject(get("/__stats")).getJSONObject("downloads").optLong(file);
    }

    @Test
    public void articleIdSelectsItsArticleOnTheArticleTab() throws Exception {
        // Ready only once the article adapter's selected id is 8.
        View page = open("mumu://store/appdetail/1003?article_id=8", p -> selectedArticle(p) == 8);
        assertEquals(8, selectedArticle(page));   // 赤壁风云限时活动介绍, the third of the app's articles
        assertEquals(1, pager(page).getCurrentItem());
        WebView web = page.findViewById(R.id.webView);
        // The web view must have loaded article 8's page from the local server.
        assertEquals("http://127.0.0.1:" + PORT + "/web/article/8", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void articleStripLoadsTheNextPageAfterItsLastCard() throws Exception {
        // Waits for at least five cards on tab 1 of app 1008.
        RecyclerView strip = strip(open("mumu://store/appdetail/1008?tab=1", p -> strip(p).getAdapter().getItemCount() >= 5));
        strip.scrollToPosition(4);   // binding the last of the 5 cards asks for the cards after it
        // Polls until the strip holds 7 cards.
        for (int i = 0; i < 60 && strip.getAdapter().getItemCount() < 7; i++) {
            run(500);
        }
        assertEquals(7, strip.getAdapter().getItemCount());
        // Article 57 at index 6 shows that the two new cards were appended after the first five.
        assertEquals(6, ((ArticleAdapter) strip.getAdapter()).indexOfArticle(57));   // the 2 after article 55, in order
    }

    private static RecyclerView strip(View page) {
        return page.findViewById(R.id.recyclerView);
    }

    private static int selectedArticle(View page) {
        // The cast throws if the strip has no ArticleAdapter yet, and open's polling treats that
        // as not ready.
        return ((ArticleAdapter) strip(page).getAdapter()).getSelectedId();
    }

    /**
     * Depth-first search of the view tree that returns the first view of the type in child order,
     * or null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
