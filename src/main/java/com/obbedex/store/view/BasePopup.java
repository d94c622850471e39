/*
 * Builds a list-backed PopupWindow shown as a drop-down under a stored anchor view. A subclass
 * supplies the content in createListView. showPopup then wraps that content in a window and routes
 * list item clicks to the onItemClick hook before dismissing the window. It shows the window
 * through showAt and reports dismissal through onPopupDismissed. Each showPopup call builds a new
 * content view and a new window.
 */
package com.obbedex.store.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obbedex.store.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public abstract class BasePopup {
   /**
    * View the popup drops down from. It is fixed at construction and used for positioning, not the
    * view passed to showPopup.
    */
   View anchorView;
   int popupWidth;
   int offsetX;
   int offsetY;

   /**
    * Shortcut that keeps the popup aligned horizontally with the anchor by using an offsetX of 0.
    */
   public BasePopup(View anchorView, int popupWidth, int offsetY) {
      this(anchorView, popupWidth, 0, offsetY);
   }

   public BasePopup(View anchorView, int popupWidth, int offsetX, int offsetY) {
      this.anchorView = anchorView;
      this.popupWidth = popupWidth;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   protected abstract View createListView(Context context);

   protected PopupWindow createPopupWindow(View content) {
      // -2 is WRAP_CONTENT, so the width is fixed to popupWidth while the height follows the list.
      PopupWindow window = new PopupWindow(content, this.popupWidth, -2);
      window.setOutsideTouchable(true);
      window.setFocusable(true);
      // A transparent background drawable, together with the outside-touchable and focusable
      // flags, lets touches outside the window and the back key close it.
      window.setBackgroundDrawable(new ColorDrawable(0));
      return window;
   }

   protected void onItemClick(AdapterView parent, View view, int position, long id) {
   }

   protected void onPopupDismissed() {
   }

   /**
    * The argument only supplies the Context for building the content; the position comes from the
    * anchorView field.
    */
   public PopupWindow showPopup(View anchor) {
      View content = this.createListView(anchor.getContext());
      // The content returned by createListView must hold a ListView with this id, or the listener
      // call below fails on null.
      ListView listView = (ListView)content.findViewById(R.id.channel_list);
      PopupWindow popup = this.createPopupWindow(content);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The subclass hook runs before the dismiss, so it sees the list while the window is
            // still showing; the dismiss then fires onPopupDismissed.
            BasePopup.this.onItemClick(parent, view, position, id);
            if (popup.isShowing()) {
               popup.dismiss();
            }

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
         }
      });
      this.showAt(popup);
      popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
         public void onDismiss() {
            BasePopup.this.onPopupDismissed();
         }
      });
      return popup;
   }

   protected void showAt(PopupWindow window) {
      window.showAsDropDown(this.anchorView, this.offsetX, this.offsetY);
   }
}
