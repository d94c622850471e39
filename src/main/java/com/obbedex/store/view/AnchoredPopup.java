/*
 * Shows a list in a PopupWindow that drops down below a fixed anchor view, and leaves building the
 * list to subclasses. Each call to show builds a fresh content view through createListView and
 * wraps it with createPopup. It then wires item clicks to the onItemClick hook followed by a
 * dismiss, and routes any dismissal to onDismissed. Subclasses can override createPopup, showAt
 * and both hooks to change styling, placement and reactions.
 */
package com.obbedex.store.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obbedex.store.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public abstract class AnchoredPopup {
    View anchor;
    int width;
    int xOffset;
    int yOffset;

    /**
     * Shorthand for a popup with no horizontal offset from the anchor.
     */
    public AnchoredPopup(View anchor, int width, int y) {
        this(anchor, width, 0, y);
    }

    public AnchoredPopup(View anchor, int width, int x, int y) {
        this.anchor = anchor;
        this.width = width;
        this.xOffset = x;
        this.yOffset = y;
    }

    protected PopupWindow createPopup(View contentView) {
        // The caller fixes the width, and the height wraps the list content.
        PopupWindow popup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        return popup;
    }

    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected void onDismissed() {
    }

    public PopupWindow show(View view) {
        View listView = createListView(view.getContext());
        // The view from createListView must be, or contain, a ListView with this id, because the
        // item click listener is attached to it.
        ListView lv = (ListView) listView.findViewById(R.id.channel_menu_list);

        PopupWindow popupWindow = createPopup(listView);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The subclass hook runs before the dismiss, so it still sees the popup open.
                AnchoredPopup.this.onItemClick(parent, view, position, id);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        showAt(popupWindow);
        popupWindow.setOnDismissListener(this::onDismissed);
        return popupWindow;
    }

    protected void showAt(PopupWindow popupWindow) {
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    protected abstract View createListView(Context context);
}
