/*
 * Robolectric tests of AppActionHandler, the click listener behind AppButton, covering downloads
 * held behind a dialog or the assistant and covering appointment requests. button launches a deep
 * link and polls the window for the AppButton of a package. slowMirror serves a file slowly on a
 * free local port so the download lasts long enough to post its notification. waitForDownload runs
 * services and idles until the button's state leaves 3. The assertions read the handler fields
 * mDownloadReceiver and mMakeAppointmentObserver directly.
 */
package com.obbedex.store.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.InstallationReceiver;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.appointment.AppointmentFragment;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.AppButtonTest;
import com.obbedex.store.welfare.WelfareFragmentTest;
import engine.dialog.EngineGuideDialog;
import fake.com.android.providers.downloads.DownloadProvider;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** pkg/recommend/install holds a download behind the engine guide dialog (action 2) or the recommend assistant (action 1); the download notification follows. */
@RunWith(RobolectricTestRunner.class)
public class AppActionHandlerTest {

    static AppButton button(String link, String pkg) throws Exception {
        Activity activity = Start.launch(link);
        List<AppButton> found = new ArrayList<>();
        // Polls up to 60 times at 500 ms, collecting every AppButton under the decor view, until
        // one of them has the package on its channel.
        for (int i = 0; i < 60 && found.stream().noneMatch(b -> pkg.equals(b.getChannel().getPkgName())); i++) {
            Start.idle(500);
            found.clear();
            AppButtonTest.buttons(activity.getWindow().getDecorView(), found);
        }
        // get throws if no button matched after polling.
        return found.stream().filter(b -> pkg.equals(b.getChannel().getPkgName())).findFirst().get();
    }

    /** A slow mirror of one file, 64 KB every 100 ms, so the download lasts. */
    static HttpServer slowMirror(String path, int chunks) throws Exception {
        // Port 0 picks a free port, which callers read back through getAddress.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext(path, ex -> {
            // The length is sent up front: 40 chunks give 2,621,440 bytes.
            ex.sendResponseHeaders(200, chunks * 65536L);
            try (OutputStream os = ex.getResponseBody()) {
                // Writes zeros 64 KB at a time with a 100 ms pause, so 40 chunks take about 4 s.
                for (int i = 0; i < chunks; i++) { os.write(new byte[65536]); Thread.sleep(100); }
            } catch (Exception e) { }
        });
        // The caller owns the returned server and stops it.
        slow.start();
        return slow;
    }

    static void waitForDownload(AppButton button) throws Exception {
        // Stops early as soon as the state value is anything other than 3.
        for (int i = 0; i < 60 && button.getChannel().getStateValue() == 3; i++) {
            Start.runServices();
            Start.idle(500);
        }
    }

    @Test
    public void guideDialogAndAssistantHoldTheDownloadUntilTheUserGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        AppButton racer = button("mumu://store/search/racer", "com.nebula.racer");
        racer.performClick();
        // Waits up to 30 s for EngineGuideDialog.
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() instanceof EngineGuideDialog); i++) Start.idle(500);
        EngineGuideDialog dialog = (EngineGuideDialog) ShadowDialog.getLatestDialog();
        assertEquals("开启高帧率模式", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, racer.getChannel().getStateValue()); // nothing downloads while the guide shows
        HttpServer slow = slowMirror("/racer.apk", 40);
        // The download URL is pointed at the slow mirror before continuing, so the download that
        // starts is the slow one.
        racer.getChannel().setDownloadUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/racer.apk");
        dialog.findViewById(R.id.tv_continue).performClick();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Looks up the notification under id Integer.MAX_VALUE, polling in 200 ms steps.
        for (int i = 0; i < 60 && shadowOf(nm).getNotification(Integer.MAX_VALUE) == null; i++) {
            Start.runServices();
            Start.idle(200);
        }
        assertNotNull(shadowOf(nm).getNotification(Integer.MAX_VALUE)); // AppStoreModel's download notification
        // stop(0) shuts the mirror down without waiting.
        slow.stop(0);

        AppButton sword = button("mumu://store/search/sword", "com.jade.sword");
        sword.performClick();
        AppActionHandler handler = (AppActionHandler) sword.getOnClickListener();
        // A non-null mDownloadReceiver shows the handler is waiting for a broadcast.
        for (int i = 0; i < 60 && handler.mDownloadReceiver == null; i++) Start.idle(500); // the answer came: it waits for the assistant
        assertEquals(3, sword.getChannel().getStateValue()); // the assistant app has the word now
        // The broadcast names the package, sets from=recommend-assistant and targets
        // InstallationReceiver explicitly.
        app.sendBroadcast(new Intent("com.obbedex.action.OPERATE_APP").putExtra("pkg", "com.jade.sword")
                .putExtra("from", "recommend-assistant").setComponent(new ComponentName(app, InstallationReceiver.class)));
        waitForDownload(sword);
        // The state must have moved off 3.
        assertNotEquals3(sword);
    }

    /** A button that leaves the window while its appointment request is out must not block later appointments. */
    @Test
    public void appointingWorksAgainAfterAButtonLeftDuringTheRequest() throws Exception {
        WelfareFragmentTest.signIn();
        Activity activity = Start.launch("mumu://store/appointment");
        Start.idle(3000);
        RecyclerView list = WelfareFragmentTest.find(activity, AppointmentFragment.class).getView().findViewById(R.id.recycler_view);
        // Position 1 holds the first game.
        AppButton action = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action);
        AppActionHandler handler = (AppActionHandler) action.getOnClickListener();
        action.performClick();
        // The observer of the request now in flight.
        AppActionHandler.AppointObserver inFlight = handler.mMakeAppointmentObserver;
        assertNotNull(inFlight);
        handler.unscrible(); // what AppButton does when it leaves the window
        action.performClick();
        // A new observer shows that unscrible kept the first request from blocking the second
        // click.
        assertNotSame("the second click sends its own request", inFlight, handler.mMakeAppointmentObserver);
        // Idles so both requests can finish before the test ends.
        Start.idle(2000);
    }

    static void assertNotEquals3(AppButton button) {
        // The button's text serves as the failure message.
        org.junit.Assert.assertNotEquals(button.getText().toString(), 3, button.getChannel().getStateValue());
    }
}
