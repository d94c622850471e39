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
     * A list counts if it has an item click listener. An AutoCompleteTextView always counts.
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
     * iArr is one counter shared by the whole walk, so it never goes down. Each group adds 1, and
     * in frame and relative layouts child i adds i more. For example, a root FrameLayout with
     * three leaf children gives the root layer 0 and the children layers 1, 2 and 4.
     */
    private void collectClickableViews(View view, int[] iArr, JSONArray jSONArray) {
        if (isClickable(view)) {
            try {
                View clickableView = view;
                String viewId = PageNames.getViewId(this.context.activity, clickableView);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("viewId", viewId);
                jSONObject.put("layer", iArr[0]);
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("width", clickableView.getMeasuredWidth());
                jSONObject2.put("height", clickableView.getMeasuredHeight());
                int[] iArr2 = new int[2];
                clickableView.getLocationOnScreen(iArr2);
                jSONObject2.put("left", iArr2[0]);
                jSONObject2.put("top", iArr2[1]);
                jSONObject.put("position", jSONObject2);
                jSONArray.put(jSONObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            iArr[0] = iArr[0] + 1;
            // children of stacking layouts may overlap, so each one is moved to a higher layer
            boolean stacking = (viewGroup instanceof FrameLayout) || (viewGroup instanceof RelativeLayout);
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt != null) {
                    if (stacking) {
                        iArr[0] = iArr[0] + i;
                    }
                    collectClickableViews(childAt, iArr, jSONArray);
                }
            }
        }
    }

    private void collectViews(JSONArray jSONArray) {
        collectClickableViews(this.context.activity.getWindow().getDecorView().getRootView(), new int[]{0}, jSONArray);
    }

    @Override
    public void buildSnapshot() {
        super.buildSnapshot();
        try {
            JSONObject jSONObject = this.message.getJSONObject("payload");
            jSONObject.put("pageUniqueId", PageNames.getPageUniqueId(this.context.activity));
            JSONArray jSONArray = new JSONArray();
            collectViews(jSONArray);
            jSONObject.put("views", jSONArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
