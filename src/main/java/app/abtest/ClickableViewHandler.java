/*
 * Builds snapshots for visual event setup by adding, to the base screenshot payload, the page id
 * and a list of clickable views with layer, size and screen position. A view counts when it is
 * clickable, has click listeners, is an AutoCompleteTextView, or is a list with an item click
 * listener. The walk covers the whole window from its root view and visits the children of every
 * group, whether or not the group itself is listed.
 */
package app.abtest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.util.PageNames;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickableViewHandler extends BaseHandler {
    public ClickableViewHandler(PageContext pageContext) {
        super(pageContext);
    }

    /**
     * Visibility is not checked, so hidden clickable views are listed too.
     */
    private boolean isClickable(View view) {
        if (view instanceof AbsListView) {
            AbsListView absListView = (AbsListView) view;
            if (absListView.getOnItemClickListener() != null) {
                return true;
            }
        }
        return view.isClickable() || view.hasOnClickListeners() || (view instanceof AutoCompleteTextView);
    }

    /**
     * layer is one counter shared by the whole walk, so it never goes down. Each group adds 1, and
     * in frame and relative layouts child i adds i more. For example, a root FrameLayout with
     * three leaf children gives the root layer 0 and the children layers 1, 2 and 4.
     */
    private void collectClickableViews(View view, int[] layer, JSONArray views) {
        if (isClickable(view)) {
            try {
                // Measured size and on-screen location are read as they stand at the time of the
                // walk.
                String viewId = PageNames.getViewId(this.context.activity, view);
                JSONObject viewJson = new JSONObject();
                viewJson.put("viewId", viewId);
                viewJson.put("layer", layer[0]);
                JSONObject position = new JSONObject();
                position.put("width", view.getMeasuredWidth());
                position.put("height", view.getMeasuredHeight());
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                position.put("left", location[0]);
                position.put("top", location[1]);
                viewJson.put("position", position);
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
                    collectClickableViews(child, layer, views);
                }
            }
        }
    }

    private void collectViews(JSONArray views) {
        // Each snapshot restarts the layer counter at 0 from the window's root view.
        collectClickableViews(this.context.activity.getWindow().getDecorView().getRootView(), new int[]{0}, views);
    }

    @Override
    public void buildSnapshot() {
        super.buildSnapshot();
        try {
            // Throws when the base step added no payload, and then no views are added.
            JSONObject payload = this.message.getJSONObject("payload");
            payload.put("pageUniqueId", PageNames.getPageUniqueId(this.context.activity));
            JSONArray views = new JSONArray();
            collectViews(views);
            payload.put("views", views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
