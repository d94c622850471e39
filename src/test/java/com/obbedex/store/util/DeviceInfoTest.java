/*
 * Checks where the app's start gets the device UUID and product. It reads them from the player
 * host's HTTP API, or from ROM system properties when the virtual-address property is on. It also
 * checks how a failing player host is retried and how host-PC browser requests and recommendation
 * reports are sent. Each test picks an Application subclass through @Config: Fresh resets leftover
 * state before the real onCreate, and PlayerDown and Rom chain their hosts() setup, so Rom also
 * runs the failing HTTP server. Static fields carry what these hosts received back to the test
 * methods.
 */
package com.obbedex.store.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mobidroid.DataTracker;
import com.netease.mobidroid.DataTrackerTest;
import com.obbedex.app.common.core.rom.RomHelper;
import com.obbedex.store.Start;
import com.obbedex.store.StoreApplication;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import service.NemuService;

/** The device info that the app's start reads from the emulator's player API or its ROM API, and the host PC's browser. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /** A player host that fails every call (a host program that is down), counting the calls. */
    static final AtomicInteger failedCalls = new AtomicInteger();
    /**
     * Set by PlayerDown.hosts and stopped in pointBack. It is null when no test started it.
     */
    static HttpServer downPlayer;
    /** What the app sent the ROM's "nemuinit" service (a host program). */
    static final List<String> toShell = new CopyOnWriteArrayList<>();

    /** The app's start, with the device info that an earlier test left in the process cleared first. */
    public static class Fresh extends StoreApplication {
        @Override
        public void onCreate() {
            Start.pointAtStandIn();
            Start.freshEventBus();
            // The UUID is static, so it is blanked before the start, and the tests read an empty
            // UUID as not read yet.
            DeviceInfoManager.deviceUuid = "";
            // Host setup runs before super.onCreate, so the start already sees the properties,
            // service and server.
            hosts();
            super.onCreate();
        }

        /**
         * Empty here, so Fresh adds no host of its own.
         */
        void hosts() {
        }
    }

    /** The player host is down. */
    public static class PlayerDown extends Fresh {
        @Override
        void hosts() {
            // Reset on each start because the counter is static and outlives a test.
            failedCalls.set(0);
            try {
                // Port 0 lets the OS choose a free port, which is read back below for the host
                // URL.
                downPlayer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            downPlayer.createContext("/", exchange -> {
                failedCalls.incrementAndGet();
                // Status 500 with length -1 sends no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            downPlayer.start();
            System.setProperty("store.player.host", "http://127.0.0.1:" + downPlayer.getAddress().getPort());
        }
    }

    /** The ROM offers the virtual address (its API), its nemud.* properties and the nemuinit service. */
    public static class Rom extends PlayerDown {
        @Override
        void hosts() {
            toShell.clear();
            // With use_vaddress on, the start takes the nemud.* values. The Rom test shows this by
            // reading them while never calling the player host.
            ShadowSystemProperties.override("persist.tab_manager.use_vaddress", "true");
            ShadowSystemProperties.override("nemud.player_uuid", "00000000-0000-4000-8000-0000000000a5");
            ShadowSystemProperties.override("nemud.player_product", "rom-product");
            // The binder stub records each message as type, a space, then the message.
            ShadowServiceManager.addBinderService("nemuinit", NemuService.class, new NemuService.Stub() {
                @Override
                public void sendMessage(String type, String message) {
                    toShell.add(type + " " + message);
                }
            });
            // Calling super last also starts the failing player server, so any player call would
            // show up in failedCalls.
            super.hosts();
        }
    }

    @After
    public void pointBack() {
        Start.pointAtStandIn();
        // Stops the server without delay and clears the field so the next test starts without it.
        if (downPlayer != null) downPlayer.stop(0);
        downPlayer = null;
    }

    static void await(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 60 rounds of 500 ms idling, about 30 s. It returns without failing so the
        // assertions after it report the cause.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) Start.idle(500);
    }

    @Test
    @Config(application = Fresh.class)
    public void theStartReadsTheDeviceInfoFromThePlayerApi() throws Exception {
        Start.launch(null);
        await(() -> !DeviceInfoManager.deviceUuid.isEmpty());
        assertEquals("5f0c1d2e-3a4b-4c5d-8e6f-708192a3b4c5", DeviceInfoManager.deviceUuid);   // stand-in's data.json "device"
        assertEquals("player", DeviceInfoManager.deviceProduct);
        // buildDeviceParams passes the same UUID on under the key UUID.
        assertEquals("5f0c1d2e-3a4b-4c5d-8e6f-708192a3b4c5", DeviceInfoManager.buildDeviceParams().get("UUID"));
    }

    @Test
    @Config(application = PlayerDown.class)
    public void aPlayerApiThatFailsIsAskedElevenTimesThenLeft() throws Exception {
        Start.launch(null);
        // Once 11 calls have arrived, 2 more seconds of idling show that no twelfth call follows.
        await(() -> failedCalls.get() >= 11);
        Start.idle(2000);
        assertEquals("the first call and 10 retries", 11, failedCalls.get());
        // With every call failing, the UUID stays blank.
        assertEquals("", DeviceInfoManager.deviceUuid);
    }

    @Test
    @Config(application = Rom.class)
    public void theRomApiWinsWhenTheVirtualAddressIsOnAndTakesTheHostPcUrls() throws Exception {
        Start.launch("mumu://store/open_pc_browser?url=http%3A%2F%2Fexample.org%2Fw5");
        await(() -> !DeviceInfoManager.deviceUuid.isEmpty() && !toShell.isEmpty());
        assertEquals("00000000-0000-4000-8000-0000000000a5", DeviceInfoManager.deviceUuid);
        assertEquals("rom-product", DeviceInfoManager.deviceProduct);
        assertEquals("the player API is not asked", 0, failedCalls.get());
        // The message type is rom_to_shell, and its JSON carries type open_url with the decoded
        // URL as body.
        assertTrue(toShell.get(0), toShell.get(0).startsWith("rom_to_shell ")
                && toShell.get(0).contains("\"type\":\"open_url\",\"body\":\"http://example.org/w5\""));
    }

    @Test
    @Config(application = Rom.class)
    public void romHelperSendsUnderTheSenderOfEachCall() throws Exception {
        // Two calls with different senders. Only the second message is checked, and it must carry
        // the second sender.
        RomHelper.withSender("nemu-app-center").openPCBrowser("http://example.org/a");
        RomHelper.withSender("nemu-android-launcher").openPCBrowser("http://example.org/b");
        await(() -> toShell.stream().anyMatch(m -> m.contains("example.org/b")));
        assertTrue(toShell.toString(), toShell.stream().anyMatch(m -> m.contains(
                "\"sender\":\"nemu-android-launcher\",\"type\":\"open_url\",\"body\":\"http://example.org/b\"")));
    }

    @Test
    public void aRecommendationReportsTheAppsNameNotItsFile() throws Exception {
        for (int reporter = 0; reporter < 2; reporter++) {
            AppData app = new AppData();
            // Round 0 gives ids from 800000 and round 1 from 900000, each plus a clock part below
            // 100000, so the wait can tell this round's event from the last one.
            app.setAppId(800000 + reporter * 100000 + (int) (System.nanoTime() % 100000));
            app.setName("推荐的游戏");
            PkgData pkg = new PkgData();
            pkg.setAppId(app.getAppId());
            pkg.setAppData(app);
            pkg.setFilePath("/sdcard/Download/game.apk");
            // Round 0 reports through DeviceInfoHelper and round 1 through DeviceInfoManager, and
            // both must send the name.
            if (reporter == 0) {
                DeviceInfoHelper.reportAppRecommend(pkg);
            } else {
                DeviceInfoManager.reportRecommendApp(pkg);
            }
            // Flushing sends the queued events so the last recorded event can be read.
            DataTracker.getInstance().flush();
            JSONObject attributes = new JSONObject();
            // Up to 20 reads until the last event carries this round's app_id. The name check
            // follows either way.
            for (int i = 0; i < 20 && !String.valueOf(app.getAppId()).equals(attributes.optString("app_id")); i++) {
                attributes = DataTrackerTest.last("da_tracker:RecommendAssistant").getJSONObject("attributes");
            }
            // The app's name, not the APK path, must appear as store_app_name.
            assertEquals("推荐的游戏", attributes.getString("store_app_name"));
        }
    }
}
