/*
 * Reads and rewrites the text, color and size of the current activity's TextViews for visual A/B
 * tests. Views are found by walking the window's root view and are keyed by PageNames.getViewId.
 * viewMap serves configs and var changes, and pendingViewMap serves applyVisualJson. Before each
 * batch of changes, restoreStyles puts back the styles recorded in styleBackup, and backupStyle
 * records a view's first-seen style, so batches replace each other instead of stacking. Snapshots
 * add the page id and a list of visible TextViews with layer, position and current properties, and
 * onRelease restores saved styles on the main thread and empties all three maps.
 */
package app.abtest;

import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.util.PageNames;

import com.netease.mobidroid.TrackerConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbTestVisualHandler extends BaseHandler {
    /**
     * View id to TextView, rebuilt on each applyVisualJson call.
     */
    private Map pendingViewMap;
    /**
     * View id to the TextStyle the view had before its first change since the last restore.
     */
    private Map styleBackup;
    /**
     * View id to TextView, filled by snapshots and rebuilt for each applied config; var changes
     * use it as it stands, without rebuilding.
     */
    private Map viewMap;

    /**
     * Holds a TextView's text, color and pixel size so restoreStyles can put them back.
     */
    private static class TextStyle {
        String text;
        int textColor;
        float textSize;

        private TextStyle() {
        }
    }

    public AbTestVisualHandler(PageContext pageContext) {
        super(pageContext);
        this.viewMap = new HashMap();
        this.styleBackup = new HashMap();
        this.pendingViewMap = new HashMap();
    }

    /**
     * Depth-first walk that appends one entry per visible TextView and also records that view in
     * viewMap. It uses the same shared, ever-growing layer counter as
     * ClickableViewHandler.collectClickableViews. Visibility is checked per view, so the children
     * of a hidden group are still visited.
     */
    private void collectTextViews(View view, int[] layer, JSONArray views) {
        if ((view instanceof TextView) && view.getVisibility() == View.VISIBLE) {
            try {
                TextView textView = (TextView) view;
                String viewId = PageNames.getViewId(this.context.activity, textView);
                this.viewMap.put(viewId, textView);
                JSONObject viewJson = new JSONObject();
                viewJson.put("viewId", viewId);
                viewJson.put("layer", layer[0]);
                JSONObject position = new JSONObject();
                position.put("width", textView.getMeasuredWidth());
                position.put("height", textView.getMeasuredHeight());
                int[] location = new int[2];
                textView.getLocationOnScreen(location);
                position.put("left", location[0]);
                position.put("top", location[1]);
                viewJson.put("position", position);
                JSONObject property = new JSONObject();
                property.put("text", textView.getText().toString());
                // Written as rgba(r,g,b,a) with every channel in 0–255, the form parseColor reads
                // back.
                property.put("textColor", toRgbaString(textView.getCurrentTextColor()));
                // Pixel size as a float; applyViewProperties reads it back with optInt and sets it
                // in pixels, so a size of 42.5 comes back as 42.
                property.put("fontSize", textView.getTextSize());
                viewJson.put("property", property);
                views.put(viewJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            layer[0] = layer[0] + 1;
            // children of stacking layouts may overlap, so each one is moved to a higher layer
            boolean stacking = (viewGroup instanceof FrameLayout) || (viewGroup instanceof RelativeLayout);
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (child != null) {
                    if (stacking) {
                        layer[0] = layer[0] + i;
                    }
                    collectTextViews(child, layer, views);
                }
            }
        }
    }

    /**
     * The config is applied on the main thread first. TrackerConfig.getInstance().setLiveMode(true) follows 250 ms later;
     * buildSnapshot reads it with isLiveMode() and resets it with setLiveMode(false).
     */
    private void scheduleConfig(final JSONObject config) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AbTestVisualHandler.this.applyConfigViews(config);
            }
        });
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TrackerConfig.getInstance().setLiveMode(true);
            }
        }, 250L);
    }

    /**
     * TextView changes are posted to the main thread because Android only allows view updates
     * there; errors inside are only logged.
     */
    private void postVarsToUi(final JSONArray views, final Map map) {
        Handler handler = this.mainHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AbTestVisualHandler.this.applyViewProperties(views, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void handleDebug(JSONObject config) {
        handleVersionList(config);
    }

    /**
     * Each snapshot restarts the layer counter at 0 from the window's root view.
     */
    private void collectViews(JSONArray views) {
        collectTextViews(this.context.activity.getWindow().getDecorView().getRootView(), new int[]{0}, views);
    }

    /**
     * Clearing first means views that have left the page no longer receive changes.
     */
    private void collectViewMap(Map map) {
        map.clear();
        mapViews(map, this.context.activity.getWindow().getDecorView().getRootView());
    }

    /**
     * Only views found in map get their style back; backups for views that are absent are
     * discarded with the rest when the backup is cleared.
     */
    private void restoreStyles(Map map) {
        for (String viewId : (Set<String>) this.styleBackup.keySet()) {
            if (map.containsKey(viewId)) {
                View view = (View) map.get(viewId);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    TextStyle textStyle = (TextStyle) this.styleBackup.get(viewId);
                    textView.setText(textStyle.text);
                    textView.setTextColor(textStyle.textColor);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textStyle.textSize);
                }
            }
        }
        this.styleBackup.clear();
    }

    /**
     * Keeps only the first style seen per view id, so several changes to one view within a batch
     * still restore to the style it had before the batch.
     */
    private void backupStyle(View view) {
        String viewId = PageNames.getViewId(this.context.activity, view);
        if (!this.styleBackup.containsKey(viewId) && (view instanceof TextView)) {
            TextView textView = (TextView) view;
            TextStyle textStyle = new TextStyle();
            textStyle.text = textView.getText().toString();
            textStyle.textColor = textView.getCurrentTextColor();
            textStyle.textSize = textView.getTextSize();
            this.styleBackup.put(viewId, textStyle);
        }
    }

    /**
     * An empty pageUniqueId applies the config on any page; otherwise it applies only when
     * PageNames matches the current page. A missing views array throws, and the whole config is
     * then skipped.
     */
    private void applyConfigViews(JSONObject config) {
        try {
            if (this.context.activity == null) {
                return;
            }
            String pageUniqueId = config.optString("pageUniqueId");
            if (TextUtils.isEmpty(pageUniqueId) || PageNames.isCurrentPage(pageUniqueId, this.context.activity)) {
                JSONArray views = config.getJSONArray("views");
                collectViewMap(this.viewMap);
                applyViewProperties(views, this.viewMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores earlier changes first. Then, for each entry whose viewId maps to a TextView, it
     * backs up the style and sets only the properties that are given: an empty text or color, or a
     * fontSize of 0, leaves that property as it is. Entries whose ids are not found are skipped.
     */
    private void applyViewProperties(JSONArray views, Map map) throws JSONException {
        restoreStyles(map);
        for (int i = 0; i < views.length(); i++) {
            JSONObject viewJson = views.getJSONObject(i);
            String viewId = viewJson.optString("viewId");
            JSONObject property = viewJson.optJSONObject("property");
            View view = (View) map.get(viewId);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                backupStyle(textView);
                String text = property.optString("text");
                String textColor = property.optString("textColor");
                int fontSize = property.optInt("fontSize");
                if (!TextUtils.isEmpty(text)) {
                    textView.setText(text);
                }
                if (!TextUtils.isEmpty(textColor)) {
                    // A malformed color parses to 0, which sets the text fully transparent.
                    textView.setTextColor(parseColor(textColor));
                }
                if (fontSize != 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                }
            }
        }
    }

    /**
     * Unlike collectTextViews, maps every TextView whatever its visibility and builds no JSON.
     */
    private void mapViews(Map map, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            map.put(PageNames.getViewId(this.context.activity, textView), textView);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (child != null) {
                    mapViews(map, child);
                }
            }
        }
    }

    /**
     * Expects a JSON array of view entries shaped like a config's views. It runs on the caller's
     * thread, unlike config and var changes, which are posted to the main thread.
     */
    protected void applyVisualJson(String visualJson) {
        if (TextUtils.isEmpty(visualJson) || this.context.activity == null) {
            return;
        }
        try {
            collectViewMap(this.pendingViewMap);
            applyViewProperties(new JSONArray(visualJson), this.pendingViewMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the base step found no activity or screenshot, there is no payload object,
     * getJSONObject throws, and no views are added.
     */
    @Override
    public void buildSnapshot() {
        super.buildSnapshot();
        try {
            JSONObject payload = this.message.getJSONObject("payload");
            payload.put("pageUniqueId", PageNames.getPageUniqueId(this.context.activity));
            // The live flag, set 250 ms after a config, is reported once as version true and then
            // reset.
            if (TrackerConfig.getInstance().isLiveMode()) {
                payload.put("version", true);
                TrackerConfig.getInstance().setLiveMode(false);
            }
            JSONArray views = new JSONArray();
            collectViews(views);
            payload.put("views", views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base step stores the version and schedules the switch dialog; varValue, when present,
     * must be a JSON array of view entries, and invalid JSON throws before anything is posted.
     */
    @Override
    protected void onVarChanged(JSONObject version) {
        super.onVarChanged(version);
        try {
            String varValue = version.optString("varValue");
            // An empty varValue posts null, which still restores the saved styles before
            // applyViewProperties fails on the null array.
            JSONArray views = !TextUtils.isEmpty(varValue) ? new JSONArray(varValue) : null;
            postVarsToUi(views, this.viewMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConfigReceived(JSONObject config) {
        if (config == null) {
            return;
        }
        // "config" is passed to TrackerConfig.setDynamicProperties and scheduled for the views, "debug" is handled as a
        // version list, and any other value is ignored.
        String remoteDebugType = TrackerConfig.getInstance().getVisualAction();
        if (TextUtils.isEmpty(remoteDebugType)) {
            return;
        }
        if ("config".equals(remoteDebugType)) {
            TrackerConfig.getInstance().setDynamicProperties(config);
            scheduleConfig(config);
        } else if ("debug".equals(remoteDebugType)) {
            handleDebug(config);
        }
    }

    /**
     * The whole release is posted to the main thread, so it runs after config and var work already
     * queued there without delay.
     */
    @Override
    protected void onRelease() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no remote debug type set, only pendingViewMap views are restored; otherwise
                // viewMap entries are merged in and replace pending ones that share an id.
                if (TextUtils.isEmpty(TrackerConfig.getInstance().getRemoteDebugType())) {
                    AbTestVisualHandler.this.restoreStyles(AbTestVisualHandler.this.pendingViewMap);
                } else {
                    Map map = new HashMap(AbTestVisualHandler.this.pendingViewMap);
                    map.putAll(AbTestVisualHandler.this.viewMap);
                    AbTestVisualHandler.this.restoreStyles(map);
                }
                AbTestVisualHandler.this.pendingViewMap.clear();
                AbTestVisualHandler.this.viewMap.clear();
                AbTestVisualHandler.this.styleBackup.clear();
                AbTestVisualHandler.super.onRelease();
            }
        });
    }
}
