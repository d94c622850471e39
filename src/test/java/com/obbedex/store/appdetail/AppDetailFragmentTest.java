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
import com.obbedex.store.StandInApplication;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.user.login.LoginDialog;
import java.net.URL;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J18-J23: the app detail page from a deep link, its sections, claims and media dialogs (needs the store stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = StandInApplication.class)
public class AppDetailFragmentTest {
    static final int PORT = Integer.getInteger("store.stub.port", 18080);
    private MainActivity activity;

    private View open(String link) throws Exception {
        if (activity == null) {
            activity = (MainActivity) Start.launch(link);
        } else {
            AppDetailNavigator.gotoUri(activity, Uri.parse(link), null, null);
        }
        Start.idle(3000);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(top), top instanceof AppDetailFragment && top.isVisible());
        return top.getView();
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static View row(View page, int flowId, int index) {
        return ((ViewGroup) page.findViewById(flowId)).getChildAt(index);
    }

    private static String get(String path) throws Exception {
        try (Scanner s = new Scanner(new URL("http://127.0.0.1:" + PORT + path).openStream()).useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void deepLinkOpensTheDetailWithItsTabAndChannel() throws Exception {
        View page = open("mumu://store/appdetail/1001?tab=1");
        assertEquals("星落传说", text(page, R.id.tv_title));
        assertEquals(1, ((ViewPager) page.findViewById(R.id.view_pager)).getCurrentItem()); // tab=1: articles

        page = open("mumu://store/appdetail/1003?tab=3");   // 7 servers on its default channel: the timeline tab
        assertEquals("赤壁风云", text(page, R.id.tv_title));
        ViewPager pager = page.findViewById(R.id.view_pager);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.tab_layout)).getChildCount());

        page = open("mumu://store/appdetail/1003?channel_id=3");   // 4 servers on this channel: no timeline tab
        assertTrue(text(page.findViewById(R.id.channel_button), R.id.appButton).contains("九游服"));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.tab_layout)).getChildCount());   // 攻略, 资讯
    }

    @Test
    public void infoPageShowsTheSectionsOfTheDetailData() throws Exception {
        View page = open("mumu://store/appdetail/1001");
        assertEquals("S20服-风起", text(row(page, R.id.app_detail_navigator_layout_tags, 0), R.id.title));
        assertEquals("星落传说周年庆 登录领限定皮肤", text(row(page, R.id.app_detail_navigator_layout_activities, 0), R.id.name));
        assertEquals("满30元可用", text(row(page, R.id.app_detail_navigator_layout_coupons, 0), R.id.name));
        assertEquals("新手礼包", text(row(page, R.id.app_detail_navigator_layout_gifts, 0), R.id.title));
        assertEquals(5, ((ViewGroup) page.findViewById(R.id.app_detail_navigator_layout_screenshot_list)).getChildCount());
        ViewGroup related = page.findViewById(R.id.app_detail_navigator_layout_related_flow);
        for (int i = 0; i < related.getChildCount(); i++) {
            assertFalse(text(related.getChildAt(i), R.id.app_view_title).equals("星落传说")); // the app itself is left out
        }
    }

    @Test
    public void couponAndGiftClaimsAskForSignInThenClaimAtTheStandIn() throws Exception {
        View page = open("mumu://store/appdetail/1001");
        row(page, R.id.app_detail_navigator_layout_coupons, 0).findViewById(R.id.action).performClick();
        Start.idle(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().dismiss();

        String token = StoreManager.getLoginInfo().loginWithMobile("13900000818", "1234").blockingFirst().getToken();
        Start.idle(500);
        row(page, R.id.app_detail_navigator_layout_coupons, 0).findViewById(R.id.action).performClick();
        row(page, R.id.app_detail_navigator_layout_gifts, 0).findViewById(R.id.action).performClick();
        Start.idle(2000);
        assertEquals(activity.getString(R.string.used), text(row(page, R.id.app_detail_navigator_layout_coupons, 0), R.id.action));
        assertTrue(get("/api/account/my_coupons?mumu-token=" + token).contains("满30减5"));
        assertTrue(get("/api/account/my_gifts?mumu-token=" + token).contains("新手礼包"));
    }

    @Test
    public void couponRowOpensItsDialog() throws Exception {
        View page = open("mumu://store/appdetail/1001");
        row(page, R.id.app_detail_navigator_layout_coupons, 1).performClick();
        row(page, R.id.app_detail_navigator_layout_gifts, 1).performClick();
        Start.idle(500);
        String shown = "";
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CouponDialog) shown += text(f.getView(), 2131363011); // its description
            if (f instanceof GiftDialog) shown += "+gift";
        }
        assertEquals("仅限《星落传说》官方服使用+gift", shown);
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
        PlayerView player = find(video.getDialog().getWindow().getDecorView(), PlayerView.class);
        assertEquals("http://127.0.0.1:" + PORT + "/static/video/com.starfall.legend.mp4",
                player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }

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
