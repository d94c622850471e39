/*
 * Lets the user pick a distribution channel for an item from a drop-down list. One shared adapter
 * feeds the list, and a view holder shows the current choice and the switch arrow. The
 * constructor's type picks the pair: type 1 uses AppChannelAdapter with ListPopup, and type 2 uses
 * ArticleChannelAdapter with PopupWindowHelper. Building the popup makes it the trigger view's
 * click listener, so a tap opens the list. Picking a channel of type 0 updates both the holder and
 * the adapter, and every pick is passed on to the optional ChannelSelectListener.
 */
package com.obbedex.store.view;

import article.ArticleChannelAdapter;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.obbedex.store.base.AppChannelAdapter;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.PkgData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class ChannelPopup {
   /**
    * Shared by every list this popup builds, so selection and items set here show in whichever
    * list is open.
    */
   AppChannelAdapter channelAdapter;
   AppChannelAdapter.ChannelViewHolder channelHelper;
   BasePopup popupHelper;
   /**
    * May stay null; item clicks then only update the selection.
    */
   ChannelPopup.ChannelSelectListener listener;
   Fragment fragment;

   /**
    * A type other than 1 or 2 leaves channelAdapter and popupHelper null. hasMultipleChannels then
    * reports true and updateSwitchState skips the collapse flag. The popup's constructor attaches
    * the click listener to trigger, while anchor sets where the list drops down.
    */
   public ChannelPopup(Fragment fragment, View holderView, View anchor, View trigger, int width, int type) {
      this.fragment = fragment;
      if (type == 1) {
         this.channelAdapter = new AppChannelAdapter(this.fragment);
      } else if (type == 2) {
         this.channelAdapter = new ArticleChannelAdapter(this.fragment);
      }

      this.channelHelper = new AppChannelAdapter.ChannelViewHolder(this.fragment, holderView);
      Resources resources = fragment.requireContext().getResources();
      if (type == 1) {
         // offsetX is 0, and offsetY is a dimension resource converted to pixels.
         this.popupHelper = new ListPopup(anchor, trigger, width, 0, resources.getDimensionPixelSize(2131165786));
      } else if (type == 2) {
         this.popupHelper = new PopupWindowHelper(anchor, trigger, width, 0, resources.getDimensionPixelSize(2131165386));
      }

   }

   public void setListener(ChannelPopup.ChannelSelectListener listener) {
      this.listener = listener;
   }

   /**
    * Replaces the adapter's items without changing its selected channel.
    */
   public void setChannels(List channels) {
      this.channelAdapter.setItems(channels);
   }

   public void updateChannels(List channels, PkgData channel) {
      this.channelAdapter.setItemsAndChannel(channels, channel);
   }

   /**
    * Applies the same two updates that a type-0 item click makes, for selections made in code.
    */
   public void selectChannel(PkgData channel) {
      this.channelHelper.updateSelection(channel);
      this.channelAdapter.setChannel(channel);
   }

   /**
    * The switch is shown only when there is more than one channel. For a type 2 popup the list is
    * also blocked from opening in that case. For example, one channel gives multiple false, which
    * hides the switch and sets forceCollapse to true.
    */
   public void updateSwitchState() {
      boolean multiple = this.hasMultipleChannels();
      AppChannelAdapter.ChannelViewHolder holder = this.channelHelper;
      if (holder != null) {
         holder.setSwitchVisible(multiple);
      }

      BasePopup popup = this.popupHelper;
      if (popup instanceof ChannelPopup.PopupWindowHelper) {
         ((ChannelPopup.PopupWindowHelper)popup).setForceCollapse(multiple ^ true);
      }

   }

   /**
    * Returns false only when an adapter exists and holds at most one item. An adapter with 0 or 1
    * items gives false, 2 items gives true, and a null adapter gives true.
    */
   public boolean hasMultipleChannels() {
      AppChannelAdapter adapter = this.channelAdapter;
      boolean multiple;
      if (adapter != null && adapter.getCount() <= 1) {
         multiple = false;
      } else {
         multiple = true;
      }

      return multiple;
   }

   /**
    * Registers itself on the trigger, so each tap builds a fresh list and window through
    * showPopup.
    */
   class ListPopup extends BasePopup implements View.OnClickListener {
      public ListPopup(View anchor, View trigger, int width, int offsetX, int offsetY) {
         super(anchor, width, offsetX, offsetY);
         trigger.setOnClickListener(this);
      }

      /**
       * Every time the list opens, an expand event is logged to both trackers, because this runs
       * once per showPopup.
       */
      protected ListView createListView(Context context) {
         Resources resources = context.getResources();
         ListView listView = new ListView(context);
         listView.setId(2131362443);
         listView.setBackgroundResource(2131230887);
         listView.setDivider(new ColorDrawable(resources.getColor(2131099876)));
         listView.setDividerHeight(resources.getDimensionPixelSize(2131166347));
         listView.setAdapter(ChannelPopup.this.channelAdapter);
         InstallTracker.trackEvent("展开渠道列表");
         SensorTrackHelper.trackEventName("ShowChannelList");
         return listView;
      }

      public void onClick(View view) {
         // The tapped trigger only supplies the context; the list still drops down from the
         // anchor.
         this.showPopup(view);
         SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }

      /**
       * Only items with channel type 0 become the shown selection; other types go to the listener
       * alone. The window is dismissed by the caller in BasePopup after this returns.
       */
      protected void onItemClick(AdapterView parent, View view, int position, long id) {
         super.onItemClick(parent, view, position, id);
         PkgData item = (PkgData)parent.getAdapter().getItem(position);
         if (item.getChannelType() == 0) {
            ChannelPopup.this.channelHelper.updateSelection(item);
            ChannelPopup.this.channelAdapter.setChannel(item);
         }

         ChannelPopup.ChannelSelectListener selectListener = ChannelPopup.this.listener;
         if (selectListener != null) {
            selectListener.onChannelSelected(item);
         }

      }
   }

   /**
    * A variant of ListPopup with a drawable background and elevation, a padded list without
    * dividers, and a switch that rotates while the list is open. setForceCollapse can block the
    * list from opening.
    */
   class PopupWindowHelper extends ChannelPopup.ListPopup {
      private boolean forceCollapse;

      public PopupWindowHelper(View anchor, View trigger, int width, int offsetX, int offsetY) {
         super(anchor, trigger, width, offsetX, offsetY);
      }

      protected PopupWindow createPopupWindow(View content) {
         // Replaces the transparent base background with a drawable and adds a 4-pixel elevation,
         // keeping the same wrap-content height and dismiss behaviour.
         PopupWindow window = new PopupWindow(content, this.popupWidth, -2);
         window.setBackgroundDrawable(ResourcesCompat.getDrawable(content.getResources(), 2131230851, (Resources.Theme)null));
         window.setOutsideTouchable(true);
         window.setFocusable(true);
         window.setElevation(4.0F);
         return window;
      }

      /**
       * Undoes the rotation set in onClick, so the switch returns to rest however the window
       * closed.
       */
      protected void onPopupDismissed() {
         AppChannelAdapter.ChannelViewHolder holder = ChannelPopup.this.channelHelper;
         if (holder != null) {
            holder.setSwitchRotated(false);
         }

      }

      protected ListView createListView(Context context) {
         Resources resources = context.getResources();
         ListView listView = new ListView(context);
         listView.setId(2131362443);
         listView.setBackgroundResource(2131230851);
         listView.setDividerHeight(0);
         int padding = resources.getDimensionPixelSize(2131165336);
         listView.setPadding(padding, padding, padding, padding);
         listView.setAdapter(ChannelPopup.this.channelAdapter);
         InstallTracker.trackEvent("展开渠道列表");
         SensorTrackHelper.trackEventName("ShowChannelList");
         return listView;
      }

      public void onClick(View view) {
         // While collapsed, a tap is only tracked: no list opens and the switch does not rotate.
         if (this.forceCollapse) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
         } else {
            this.showPopup(view);
            AppChannelAdapter.ChannelViewHolder holder = ChannelPopup.this.channelHelper;
            if (holder != null) {
               holder.setSwitchRotated(true);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
         }

      }

      public void setForceCollapse(boolean forceCollapse) {
         this.forceCollapse = forceCollapse;
      }
   }

   /**
    * Acts on a picked channel by its type. Type 0 is set on the button, type 1 shows a tip, and
    * type 2 opens a help page. Any other type does nothing.
    */
   public static class ChannelClickHandler implements ChannelPopup.ChannelSelectListener {
      AppButton button;

      public ChannelClickHandler(AppButton button) {
         this.button = button;
      }

      public void onChannelSelected(PkgData channel) {
         if (channel.getChannelType() == 0) {
            this.button.setChannel(channel);
         } else if (channel.getChannelType() == 1) {
            ToastUtil.showTips(this.button.getContext(), "跳转本地安装");
         } else if (channel.getChannelType() == 2) {
            AppDetailNavigator.gotoUri(this.button.getContext(), Uri.parse("https://help.example/install-guide.html"), null, null);
         }

      }
   }

   /**
    * Receives every picked item, including types that do not change the shown selection.
    */
   public interface ChannelSelectListener {
      void onChannelSelected(PkgData channel);
   }
}
