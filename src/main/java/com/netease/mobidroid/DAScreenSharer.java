/*
 * Mirrors the device screen to the visual editor through MediaProjection. A virtual display draws
 * into a one-image ImageReader. Each frame, at most one per 300 ms, is cropped to the screen size,
 * saved as a JPEG under the app's external files "screenshots" directory, and its path is passed
 * to the connected visualizer. onNewIntent reuses a live projection or starts a looper thread and
 * asks for capture permission. onActivityResult then builds the storage directory and virtual
 * display, registers a stop callback, finishes, and runs the ready callback. The projection and
 * the stopped flag are static, so a later instance can see the earlier grant.
 */
package com.netease.mobidroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.RestrictTo;

import analytics.internal.DialogHelper;
import internal.LayoutIds;

import app.util.Logger;

import com.netease.mobidroid.floatwindow.FloatWindowHelper;
import com.netease.mobidroid.visualization.CrawlerControl;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Use the MediaProjection APIs (available in Android 5.0 or higher)
 * to capture the screen and send the image to the visual editor.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DAScreenSharer extends Activity {

  private static int screenshotCount;
  /**
   * Set in onActivityResult before capture starts. saveBitmap builds every file path from it.
   */
  private static String screenshotDir;
  /**
   * True after the projection stops or storage setup fails. Together with a non-null projection it
   * decides whether onNewIntent reuses the grant or asks again.
   */
  private static boolean projectionStopped;

  public static MediaProjection mediaProjection;

  private MediaProjectionManager projectionManager;
  /**
   * Belongs to the background looper thread made in onNewIntent. Virtual-display events, frame
   * callbacks and stop cleanup all run on it.
   */
  private Handler handler;
  private ImageReader imageReader;
  private Display display;
  private VirtualDisplay virtualDisplay;

  private int screenWidth;
  private int screenHeight;
  private int densityDpi;

  /**
   * Starts at -1 so the first frame always passes the 300 ms check.
   */
  private long lastCaptureTime = -1;

  private void invokeStartCallback() {
    // Runs the ready callback stored in TrackerConfig, such as the one the debug splash screen
    // sets to return to the host app.
    DataTracker.TaskCallback callback = TrackerConfig.getInstance().getReadyCallback();
    if (callback != null) {
      callback.onComplete();
    }
  }

  private void refreshVisualizer() {
    DataTracker tracker = DataTracker.getInstance();
    CrawlerControl visualizer = tracker.getVisualizer();
    if (visualizer != null && visualizer.isConnected()) {
      visualizer.reset();
    }
  }

  private class ProjectionCallback extends MediaProjection.Callback {

    @Override
    public void onStop() {
      Logger.logDebug("DA.ScreenSharer", "stopping projection.");
      // Cleanup is posted to the capture thread so it does not race a frame being read there.
      // Quitting the looper comes last, and quitSafely still lets already-queued messages run.
      handler.post(new Runnable() {
        @Override
        public void run() {
          projectionStopped = true;
          if (virtualDisplay != null) {
            virtualDisplay.release();
          }
          if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
          }
          mediaProjection.unregisterCallback(ProjectionCallback.this);
          handler.getLooper().quitSafely();
        }
      });
    }
  }

  private class FrameListener implements ImageReader.OnImageAvailableListener { //ImageReader作为截屏数据的读取入口

    /**
     * The finally block closes the stream and recycles the bitmap even when writing fails, so
     * callers must not use the bitmap afterwards.
     */
    private String saveBitmap(Bitmap bitmap) throws FileNotFoundException {
      FileOutputStream fos = null;
      String filePath = screenshotDir + "/myscreen_" + screenshotCount + ".jpg";
      try {
        fos = new FileOutputStream(filePath);
        // The file stream is wrapped by Sentry's file instrumentation, and the JPEG is written at
        // quality 100 through the wrapper.
        fos = SentryFileOutputStream.Factory
            .create(fos, filePath);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      } finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        if (!bitmap.isRecycled()) {
          bitmap.recycle();
        }

      }
      return filePath;

    }

    private boolean isVisualizationActive() {
      DataTracker tracker = DataTracker.getInstance();
      CrawlerControl visualizer = tracker.getVisualizer();
      return visualizer != null && visualizer.isConnected();
    }

    private void dispatchFrame(String data) {
      // The capture time is updated even when no visualizer is connected, so the throttle counts
      // saved frames, not sent ones.
      lastCaptureTime = System.currentTimeMillis();
      DataTracker tracker = DataTracker.getInstance();
      CrawlerControl visualizer = tracker.getVisualizer();
      if (isVisualizationActive()) {
        visualizer.sendSnapshot(data);
      }
    }

    private Bitmap imageToBitmap(Image image) { //Image信息解析成图依次读取
      final Image.Plane[] planes = image.getPlanes();
      final ByteBuffer rgbaBuffer = planes[0].getBuffer();
      final int pixelStride = planes[0].getPixelStride();
      // Rows can be wider than the screen. For example, width 1080 with pixel stride 4 and row
      // stride 4352 gives 32 padding bytes. The bitmap is then 1080 + 32/4 = 1088 pixels wide, so
      // the buffer copies cleanly, and it is cropped back to 1080.
      final int rowPadding = planes[0].getRowStride() - pixelStride * screenWidth;
      final Bitmap bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride,
          screenHeight, Bitmap.Config.ARGB_8888);
      bitmap.copyPixelsFromBuffer(rgbaBuffer);
      Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
      // createBitmap can return the same bitmap when the crop covers all of it, so the source is
      // recycled only when it is a separate object.
      if (cropped != bitmap) {
        bitmap.recycle();
      }
      return cropped;
    }

    private boolean shouldCapture() {
      // For example, a frame 250 ms after the last capture is dropped, not delayed. The first
      // frame passes because the start value is -1.
      long timelag = System.currentTimeMillis() - lastCaptureTime;
      return timelag >= 300;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
      Image image = null;
      try {
        // The image is taken before the throttle check so the finally block closes it in every
        // case. With maxImages set to 1, an unclosed image would stop new frames.
        image = reader.acquireLatestImage();
        if (!shouldCapture()) {
          return;
        }
        if (image != null) {
          Bitmap bitmap = imageToBitmap(image);
          String filePath = saveBitmap(bitmap);
          dispatchFrame(filePath);
          Logger.logWarning("DA.ScreenSharer", "Screen captured and dispatched.");
        }
      } catch (Exception e) {
        Logger.logErrorWithThrowable("DA.ScreenSharer", "Error onImageAvailable ", e);
      } finally {
        if (image != null) {
          image.close();
        }
      }
    }
  }

  private void createVirtualDisplay() {

    Point size = new Point();
    // The real size includes system bars, so the capture covers the whole physical screen.
    display 	.getRealSize(size);

    screenWidth = size.x;
    screenHeight = size.y;

    // One buffered image keeps memory low. acquireLatestImage then always gets the newest frame.
    imageReader = ImageReader
        .newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);

    virtualDisplay = mediaProjection.createVirtualDisplay(
        "da_screencap",
        screenWidth, screenHeight, densityDpi,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
        imageReader.getSurface(),
        null,
        handler
    );

    // The listener runs on the capture thread, not the main thread.
    imageReader.setOnImageAvailableListener(new FrameListener(), handler);

  }

  private void onProjectionReady() {
    invokeStartCallback();
    refreshVisualizer();
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, DAScreenSharer.class);
    // NEW_TASK lets a non-Activity context start this activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private void requestCapturePermission() {

    Intent screenCaptureIntent = projectionManager.createScreenCaptureIntent();
    // Request code 100 is the only one onActivityResult accepts.
    startActivityForResult(screenCaptureIntent, 100);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode != 100) {
      return;
    }
    // The manager gives null when the user declines, and then nothing further is set up.
    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
    if (mediaProjection == null) {
      return;
    }
    // A missing or uncreatable storage directory stops the projection and marks it stopped, so the
    // next onNewIntent asks for permission again.
    File externalFilesDir = getExternalFilesDir(null);
    if (externalFilesDir != null) {
      screenshotDir = externalFilesDir.getAbsolutePath() + "/screenshots";

      File storeDirectory = new File(screenshotDir);
      if (!storeDirectory.exists()) {
        boolean success = storeDirectory.mkdirs();
        if (!success) {
          projectionStopped = true;
          Logger.logDebug("DA.ScreenSharer", "failed to create file storage directory.");
          mediaProjection.stop();
          finish();
          return;
        }
      }
    } else {
      projectionStopped = true;
      Logger.logDebug("DA.ScreenSharer", "failed to create file storage directory, getExternalFilesDir is null.");
      mediaProjection.stop();
      finish();
      return;
    }
    densityDpi = getResources().getDisplayMetrics().densityDpi;
    WindowManager windowManager = getWindowManager();
    display = windowManager.getDefaultDisplay();

    // The virtual display is built before the stop callback is registered and before the ready
    // callback runs, so capture is already live when callers are told it is ready.
    createVirtualDisplay(); //创建屏幕共享服务
    projectionStopped = false;
    mediaProjection.registerCallback(new ProjectionCallback(), handler);
    // The activity finishes before the ready callback, so any activity the callback starts comes
    // after this one closes.
    finish();
    onProjectionReady();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.screenSharer);

    // Without overlay permission, only a permission dialog is shown and visual mode is not started
    // here.
    if (!FloatWindowHelper.hasOverlayPermission(getApplicationContext())) {
      DialogHelper.showPermissionDialog(this);
    } else {
      DataTracker tracker = DataTracker.getInstance();
      tracker.startVisualMode();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A projection that is present and not stopped is reused: no new thread or permission request
    // is made, and the ready callback runs again.
    if (mediaProjection != null && !projectionStopped) {
      finish();
      onProjectionReady(); //如果之前申请过屏幕共享权限，并且没有停止
    } else {
      projectionManager = (MediaProjectionManager)
          getSystemService(MEDIA_PROJECTION_SERVICE);
      // The looper thread runs until ProjectionCallback quits it. The permission request below is
      // sent right after the thread starts.
      new Thread() {
        public void run() {
          Looper.prepare();
          handler = new Handler();
          Looper.loop();
        }
      }.start();
      requestCapturePermission();
    }
  }
}
