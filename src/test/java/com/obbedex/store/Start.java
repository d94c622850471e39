package com.obbedex.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a user would: the store server's stand-in comes up (unless one already
 * listens), the app is pointed at it, the launcher intent starts the Application and then MainActivity (or a deep
 * link opens), the main looper idles until the screen has loaded, and the visible view tree is printed.
 * <pre>mvn -q test-compile exec:java [-Dexec.args="mumu://store/... [screen.png]"]</pre>
 */
public class Start {
    static final int PORT = Integer.getInteger("store.stub.port", 18080);

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        for (String arg : args) {
            System.setProperty(arg.endsWith(".png") ? "start.png" : "start.link", arg);
        }
        Process server = null;
        if (!listening()) {
            server = new ProcessBuilder("python3", "stubs/server/store_server.py", "--port", String.valueOf(PORT))
                    .redirectErrorStream(true).redirectOutput(new File("target/store-stub.log")).start();
            for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(100);
        }
        pointAtStandIn();
        // native graphics draws the PNG; on Arm it needs -Dnativeruntime.version=1.0.20 (1.0.19 has no aarch64 library)
        Result result = new JUnitCore().run(System.getProperty("start.png") != null ? PngHost.class : Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        if (server != null) server.destroy();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's one setting for its base URLs, pointed at the stand-in on this machine. */
    public static void pointAtStandIn() {
        String base = "http://127.0.0.1:" + PORT;
        System.setProperty("store.api.url", base + "/api/");
        System.setProperty("store.admin.url", base + "/api/");
        System.setProperty("store.player.host", base);
    }

    static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Idles the main looper while the app's background requests come back. */
    public static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final java.util.Map<Class<?>, android.app.Service> services = new java.util.HashMap<>();
    static int startIds;

    /** Runs the services the app started since the last call, as the system does: one live instance per class. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(i.getComponent().getClassName());
            android.app.Service s = services.get(type);
            if (s == null || s.getApplication() != RuntimeEnvironment.getApplication() || shadowOf(s).isStoppedBySelf()) {
                if (s != null && s.getApplication() == RuntimeEnvironment.getApplication()) s.onDestroy();
                services.put(type, s = Robolectric.buildService(type, i).create().get());
            }
            s.onStartCommand(i, 0, ++startIds);
        }
    }

    /** A new process starts with a new EventBus (the last test's may hold a main-thread poster that the looper reset stalled). */
    public static void freshEventBus() {
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the services that the app starts until the installer reports the APK file of that name installed (about 30 s at most). */
    public static boolean awaitInstalled(String apkName) throws Exception {
        for (int i = 0; i < 60; i++) {
            runServices();
            idle(500);
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("ACTION_INSTALL_SUCCESS".equals(intent.getAction()) && intent.getStringExtra("apk_path").endsWith("/" + apkName)) return true;
            }
        }
        return false;
    }

    /** The launcher intent, or a VIEW intent for a deep link, resolved through the manifest. */
    public static Activity launch(String link) throws Exception {
        Intent intent = link == null
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String activity = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
                .activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(activity);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void print(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.append(indent).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ", out);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {
        @Test
        public void start() throws Exception {
            pointAtStandIn();
            org.robolectric.Robolectric.setupContentProvider(fake.com.android.providers.downloads.DownloadProvider.class, "com.obbedex.store.downloads");
            Activity activity = launch(System.getProperty("start.link"));
            for (long left = Long.getLong("start.idle", 4000); left > 0; left -= 500) { // the services the app starts run too
                runServices();
                idle(500);
            }
            View decor = activity.getWindow().getDecorView();
            StringBuilder out = new StringBuilder();
            print(decor, "", out);
            System.out.println(out);
            String png = System.getProperty("start.png");
            if (png != null) {
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (FileOutputStream file = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                }
            }
        }
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class PngHost extends Host {
    }
}
