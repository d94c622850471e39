/*
 * Builds a channel picker for an app entry: clicking a view opens a popup list of package
 * channels, and picking one can update the shown entry and always goes to the listener if one is
 * set. The type argument selects either a plain list popup backed by an AppListAdapter or an
 * expandable variant with its own adapter, popup styling and a rotating switch. Both popup classes
 * are inner classes and share the menu's adapter, handler and listener fields, so every list they
 * build shows what setItems or setItemsWithSelection last supplied. setItems does not touch the
 * switch; updateSwitchState recomputes it from the item count.
 */
package com.obbedex.store.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import channel.ExpandableChannelAdapter;
import app.tracking.AppInstallTracker;
import app.install.track.SensorTrackHelper;

import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.AppListAdapter;
import com.obbedex.store.data.PkgData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class ChannelMenu {

    /**
     * Only these two values create an adapter and a popup; any other type leaves both null.
     */
    private static final int CHANNEL_TYPE_POPUP = 1;
    private static final int CHANNEL_TYPE_EXPANDABLE = 2;

    Fragment fragment;
    AppListAdapter adapter;
    AnchoredPopup popup;
    AppListAdapter.AppViewHolder handler;
    ChannelSelectListener listener;

    public ChannelMenu(Fragment fragment, View actionBar, View anchor, View moreView, int width, int type) {
        this.fragment = fragment;
        if (type == CHANNEL_TYPE_POPUP) {
            adapter = new AppListAdapter(this.fragment);
        } else if (type == CHANNEL_TYPE_EXPANDABLE) {
            adapter = new ExpandableChannelAdapter(this.fragment);
        }
        // The holder binds the selected package into the action bar view and turns the switch icon
        // that the expandable popup uses.
        handler = new AppListAdapter.AppViewHolder(this.fragment, actionBar);

        Resources resources = fragment.requireContext().getResources();
        if (type == CHANNEL_TYPE_POPUP) {
            // Popups open below the anchor with no horizontal shift and a vertical offset read
            // from a dimension resource, and the two types read different dimensions.
            popup = new ChannelListPopup(anchor, moreView, width, 0, resources.getDimensionPixelSize(2131165786));
        } else if (type == CHANNEL_TYPE_EXPANDABLE) {
            popup = new ExpandableChannelPopup(anchor, moreView, width, 0, resources.getDimensionPixelSize(2131165386));
        }
    }

    class ChannelListPopup extends AnchoredPopup implements View.OnClickListener {

        public ChannelListPopup(View anchor, View moreView, int width, int xOffset, int yOffset) {
            super(anchor, width, xOffset, yOffset);
            // Clicking moreView opens the popup, but the popup is placed relative to anchor, not
            // the clicked view.
            moreView.setOnClickListener(this);
        }

        @Override
        protected ListView createListView(Context context) {
            Resources resources = context.getResources();
            ListView listView = new ListView(context);
            listView.setId(2131362445);
            listView.setBackgroundResource(2131230887);
            listView.setDivider(new ColorDrawable(resources.getColor(2131099876)));
            listView.setDividerHeight(resources.getDimensionPixelSize(2131166347));
            // The shared adapter is attached to each newly built list, so every opening shows the
            // current items.
            listView.setAdapter(adapter);

            AppInstallTracker.reportEvent("展开渠道列表");
            SensorTrackHelper.trackEventName("ShowChannelList");

            return listView;
        }

        @Override
        public void onClick(View v) {
            show(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            // Items are PkgData. Only channel type 0 becomes the bound and selected package, while
            // every pick still goes to the listener, so types 1 and 2 can act without changing the
            // selection.
            PkgData pd = (PkgData) parent.getAdapter().getItem(position);
            if (pd.getChannelType() == 0) {
                handler.bindPkg(pd);
                adapter.setSelectedPkg(pd);
            }
            if (listener != null) {
                listener.onSelect(pd);
            }
        }
    }

    class ExpandableChannelPopup extends ChannelListPopup {

        public ExpandableChannelPopup(View anchor, View moreView, int width, int xOffset, int yOffset) {
            super(anchor, moreView, width, xOffset, yOffset);
        }

        /**
         * Set only by updateSwitchState(). It is true when there is at most one item, and then clicks
         * do not open the popup.
         */
        private boolean forceCollapse;

        @Override
        protected PopupWindow createPopup(View contentView) {
            // Unlike the base popup, the background comes from a drawable resource and the window
            // gets an elevation of 4 pixels.
            PopupWindow popup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(ResourcesCompat.getDrawable(contentView.getResources(), 2131230851, null));
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setElevation(4);
            return popup;
        }

        @Override
        protected void onDismissed() {
            // Returns the switch to its closed rotation after any dismissal, whether by an item
            // click or an outside touch.
            if (handler != null) {
                handler.rotateSwitch(false);
            }
        }

        @Override
        protected ListView createListView(Context context) {
            Resources resources = context.getResources();
            ListView listView = new ListView(context);
            listView.setId(2131362445);
            listView.setBackgroundResource(2131230851);
            listView.setDividerHeight(0);
            // One dimension pads all four sides of the list.
            int margin = resources.getDimensionPixelSize(2131165336);
            listView.setPadding(margin, margin, margin, margin);
            listView.setAdapter(adapter);

            AppInstallTracker.reportEvent("展开渠道列表");
            SensorTrackHelper.trackEventName("ShowChannelList");
            return listView;
        }

        @Override
        public void onClick(View v) {
            // With at most one item the click is only tracked, and neither the popup nor the
            // switch rotation changes.
            if (forceCollapse) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            show(v);
            // Turns the switch to its open rotation; onDismissed turns it back.
            if (handler != null) {
                handler.rotateSwitch(true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Reacts to a picked channel on an AppButton. Type 0 sets it as the button's channel, type 1
     * shows a tip, type 2 opens a fixed web page, and any other type does nothing.
     */
    public static class ChannelActionHandler implements ChannelSelectListener {
        AppButton button;

        public ChannelActionHandler(AppButton button) {
            this.button = button;
        }

        @Override
        public void onSelect(PkgData pkgData) {
            if (pkgData.getChannelType() == 0) {
                button.setChannel(pkgData);
            } else if (pkgData.getChannelType() == 1) {
                ToastHelper.showTips(button.getContext(), "跳转本地安装");
            } else if (pkgData.getChannelType() == 2) {
                AppDetailNavigator.gotoUri(button.getContext(), Uri.parse("https://vendor.example/20200921/25905_906035.html"), null, null);
            }
        }
    }

    public void setListener(ChannelSelectListener listener) {
        this.listener = listener;
    }

    public boolean hasMultipleItems() {
        // Returns false for zero or one item and true for two or more, and also true when no
        // adapter exists.
        return !(adapter != null && adapter.getCount() <= 1);
    }

    public void setItems(List<PkgData> pkgList) {
        adapter.setItems(pkgList);
    }

    public void setItemsWithSelection(List<PkgData> pkgList, PkgData selectedPkg) {
        adapter.setItemsWithSelection(pkgList, selectedPkg);
    }

    /**
     * Applies the same selection as a type-0 item click, but does not notify the listener.
     */
    public void selectItem(PkgData pkg) {
        handler.bindPkg(pkg);
        adapter.setSelectedPkg(pkg);
    }

    /**
     * Does not flip any state. It recomputes the switch visibility and the forceCollapse flag from the
     * item count, so calling it twice gives the same result.
     */
    public void updateSwitchState() {
        boolean multiple = hasMultipleItems();
        if (handler != null) {
            handler.setSwitchVisible(multiple);
        }
        // Only the expandable popup has a collapse flag, so for the plain list only the switch
        // visibility changes. For example, with one item the switch hides and clicks on moreView
        // are ignored.
        if (popup instanceof ExpandableChannelPopup) {
            ((ExpandableChannelPopup) popup).forceCollapse = !multiple;
        }
    }

    public interface ChannelSelectListener {
        void onSelect(PkgData pkgData);
    }
}
