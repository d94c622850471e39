/*
 * Holds one page context and one BaseHandler chosen by the tracker's remote debug mode, and
 * forwards snapshot, config, var, debug-event and version calls to that handler. The forwarding
 * calls do nothing while the handler is null. applyVisualJson is different: it creates an
 * AbTestVisualHandler when no handler exists and otherwise casts the current one. release runs the
 * handler's onRelease and then clears both fields, so later forwarding calls do nothing.
 */
package app.abtest;

import android.app.Activity;

import analytics.internal.DialogHelper;

import com.netease.mobidroid.TrackerConfig;

import org.json.JSONObject;

public class AbTestManager {
    private BaseHandler handler;
    private PageContext context;

    public AbTestManager(PageContext pageContext) {
        this.context = pageContext;
        initHandler();
    }

    /**
     * The mode comes from TrackerConfig.getInstance().getRemoteDebugType(). Any other value leaves handler null, and calls that forward
     * to it then do nothing.
     */
    private void initHandler() {
        String mode = TrackerConfig.getInstance().getRemoteDebugType();
        if ("abtest".equals(mode)) {
            this.handler = new AbTestHandler(this.context);
        } else if ("abtest_visual".equals(mode)) {
            this.handler = new AbTestVisualHandler(this.context);
        } else if ("visual".equals(mode)) {
            this.handler = new ClickableViewHandler(this.context);
        }
    }

    public PageContext getContext() {
        return this.context;
    }

    public String getSnapshot() {
        BaseHandler baseHandler = this.handler;
        if (baseHandler != null) {
            return baseHandler.getSnapshot();
        }
        return null;
    }

    /**
     * Creates a visual handler on demand, so visual JSON can be applied even when the debug mode
     * selected no handler.
     */
    public void applyVisualJson(String visualJson) {
        if (this.handler == null) {
            this.handler = new AbTestVisualHandler(this.context);
        }
        ((AbTestVisualHandler) this.handler).applyVisualJson(visualJson);
    }

    public void onVarChanged(JSONObject version) {
        BaseHandler baseHandler = this.handler;
        if (baseHandler != null) {
            baseHandler.onVarChanged(version);
        }
    }

    public void onConfigReceived(JSONObject config) {
        BaseHandler baseHandler = this.handler;
        if (baseHandler != null) {
            baseHandler.onConfigReceived(config);
        }
    }

    /**
     * onRelease runs before the fields are cleared; the visual handler posts its release work to
     * the main thread, and that work keeps the handler's own context.
     */
    public void release() {
        BaseHandler baseHandler = this.handler;
        if (baseHandler != null) {
            baseHandler.onRelease();
        }
        this.handler = null;
        this.context = null;
    }

    public void sendDebugEvent(String json) {
        BaseHandler baseHandler = this.handler;
        if (baseHandler != null) {
            baseHandler.sendDebugEvent(json);
        }
    }

    /**
     * Shows the connect-failed dialog on the page's activity when one is attached; nothing is
     * dismissed here.
     */
    public void dismissOverlay() {
        Activity activity = this.context.activity;
        if (activity != null) {
            DialogHelper.showConnectFailedDialog(activity);
        }
    }

    /**
     * Passes skipVarChange false, so the change also goes through onVarChanged and its delayed
     * dialog.
     */
    public void sendVersionChange(JSONObject version) {
        BaseHandler baseHandler = this.handler;
        if (baseHandler != null) {
            baseHandler.sendVersionChange(version, false);
        }
    }
}
