package com.obbedex.store.user;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.obbedex.store.StandInApplication.class)
public class ZzExploreTest {
    static void dump(String what, View v) {
        StringBuilder sb = new StringBuilder();
        Start.print(v, "", sb);
        System.out.println("=== " + what + "\n" + sb);
    }
    static void dumpTop(String what, Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("=== " + what + " dialog=" + d + " showing=" + (d != null && d.isShowing()));
        if (d != null && d.isShowing()) dump(what + " dialog", d.getWindow().getDecorView());
        else dump(what, a.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    @Test
    public void explore() throws Exception {
        StoreManager.getLoginInfo().loginWithPassword("user99", "secret").blockingFirst();
        Activity a = Start.launch("mumu://store/my_appointment");
        UserTabTest.step(3000);
        dumpTop("J41", a);
        try { com.obbedex.store.base.AppDetailNavigator.gotoSetting(a); UserTabTest.step(1500); dumpTop("J40", a); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { com.obbedex.store.util.DialogUtils.showUserCenterDialog(a); UserTabTest.step(1500); dumpTop("J39", a); ShadowDialog.getLatestDialog().dismiss(); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { com.obbedex.store.util.DialogUtils.verifyRealName(a, false, "个人中心", ok -> System.out.println("REALNAME " + ok)); UserTabTest.step(2000); dumpTop("J38", a); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { com.obbedex.store.util.DialogUtils.showForgetPasswordDialog(a, true, "https://service.example/password_reset?account=1", () -> {}); UserTabTest.step(1500); dumpTop("J44", a); } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
