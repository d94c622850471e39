/*
 * Base for the debug handlers: it builds snapshot messages from a screenshot file, sends JSON
 * messages through the page's Handler, and applies version changes to TrackerConfig. message is
 * one JSONObject reused across snapshots; buildSnapshot sets its type and payload, subclasses add
 * to that payload, and getSnapshot serializes it. A version change is sent as a message and stored
 * with setUserProperties. Unless it is skipped, the change also goes through onVarChanged, which
 * broadcasts a local intent and shows the switch dialog 200 ms later. mainHandler is bound to the
 * main looper, so posted work runs there whichever thread calls in.
 */
package app.abtest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64OutputStream;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.internal.DialogHelper;

import com.netease.mobidroid.TrackerConfig;
import com.netease.mobidroid.DataTracker;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseHandler {
    protected PageContext context;
    protected Handler mainHandler;
    /**
     * Reused across snapshots, so keys left by an earlier snapshot remain when a later one returns
     * early.
     */
    protected JSONObject message;

    public BaseHandler(PageContext pageContext) {
        JSONObject json = new JSONObject();
        this.message = json;
        this.context = pageContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Decodes context.imagePath and adds it as Base64 JPEG at quality 50, together with its pixel
     * size. Returns null when the file cannot be decoded, and returns the payload with whatever
     * keys were added if encoding fails. Once decoded, the bitmap is always recycled.
     */
    private JSONObject addScreenshot(JSONObject payload) {
        Bitmap bitmap = BitmapFactory.decodeFile(this.context.imagePath);
        if (bitmap == null) {
            return null;
        }
        try {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // 2 is Base64.NO_WRAP, so the encoded string has no line breaks.
                Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 2);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, base64OutputStream);
                // Closing flushes the encoder's final bytes before the buffer is read.
                base64OutputStream.close();
                payload.put("screenshot", byteArrayOutputStream.toString());
                payload.put("imageWidth", bitmap.getWidth());
                payload.put("imageHeight", bitmap.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return payload;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Hands the text to the page's Handler as message what 13; with no handler the message is
     * dropped.
     */
    private void sendMessage(String text) {
        Handler handler = this.context.handler;
        if (handler != null) {
            handler.obtainMessage(13, text).sendToTarget();
        }
    }

    /**
     * Broadcasts inside the app through LocalBroadcastManager using DataTracker's context, then
     * shows the version dialog only when an activity is attached.
     */
    private void notifyVarVersionChanged(final JSONObject version) {
        LocalBroadcastManager.getInstance(DataTracker.getInstance().getContext()).sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED"));
        Activity activity = this.context.activity;
        if (activity != null) {
            DialogHelper.showVersionSwitchDialog(activity, version);
        }
    }

    /**
     * Channels are 0–255 each; for example, opaque red 0xFFFF0000 gives rgba(255,0,0,255), which
     * parseColor maps back to the same int.
     */
    protected String toRgbaString(int color) {
        int alpha = Color.alpha(color);
        StringBuilder sb = new StringBuilder("rgba(");
        sb.append(Color.red(color));
        sb.append(",");
        sb.append(Color.green(color));
        sb.append(",");
        sb.append(Color.blue(color));
        sb.append(",");
        sb.append(alpha);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Builds first, so the returned text is the current message, or the previous one if building
     * stopped early.
     */
    public String getSnapshot() {
        buildSnapshot();
        return this.message.toString();
    }

    /**
     * A null screenshot is put as payload, and org.json treats that as removing the key.
     */
    public void buildSnapshot() {
        if (this.context.activity == null) {
            return;
        }
        try {
            JSONObject screenshot = addScreenshot(new JSONObject());
            this.message.put("type", "snapshot_response");
            this.message.put("payload", screenshot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onVarChanged(final JSONObject version) {
        TrackerConfig.getInstance().setUserProperties(version);
        // Runs 200 ms later on the main thread, after TrackerConfig.setUserProperties has already been called.
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseHandler.this.notifyVarVersionChanged(version);
            }
        }, 200L);
    }

    /**
     * config must carry a versionList array; a missing key throws before anything is stored.
     */
    protected void handleVersionList(JSONObject config) {
        try {
            JSONArray versionList = config.getJSONArray("versionList");
            TrackerConfig.getInstance().setEventBlacklist(versionList);
            // Only the first entry is sent, and with skipVarChange true, so no var change follows. An empty
            // list throws here, after TrackerConfig.setEventBlacklist has run.
            sendVersionChange(versionList.getJSONObject(0), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onConfigReceived(JSONObject config) {
    }

    /**
     * Clears the ready callback registered on TrackerConfig.
     */
    protected void onRelease() {
        TrackerConfig.getInstance().setReadyCallback(null);
    }

    /**
     * Reads rgba(r,g,b,a) as written by toRgbaString, with alpha last; for example,
     * rgba(0,128,255,255) gives opaque 0xFF0080FF. Any parse failure, including spaces around
     * numbers or fewer than four parts, returns 0.
     */
    protected int parseColor(String rgba) {
        int argb = 0;
        try {
            String[] parts = rgba.replace("rgba(", "").replace(")", "").split(",");
            argb = Color.argb(Integer.valueOf(parts[3]).intValue(), Integer.valueOf(parts[0]).intValue(), Integer.valueOf(parts[1]).intValue(), Integer.valueOf(parts[2]).intValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return argb;
    }

    /**
     * Returns the object {type, payload} as text and leaves out payload when it is null.
     */
    protected String buildMessage(String type, Object payload) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            if (payload != null) {
                json.put("payload", payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    protected void sendDebugEvent(String json) {
        try {
            // json must be a JSON object text, otherwise nothing is sent.
            sendMessage(buildMessage("debug", new JSONObject(json)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With skipVarChange false the change also goes through onVarChanged, which calls TrackerConfig.setUserProperties a second time.
     */
    protected void sendVersionChange(JSONObject version, boolean skipVarChange) {
        // The message is sent before the version is stored.
        sendMessage(buildMessage("version_change", version));
        TrackerConfig.getInstance().setUserProperties(version);
        if (skipVarChange) {
            return;
        }
        onVarChanged(version);
    }
}
