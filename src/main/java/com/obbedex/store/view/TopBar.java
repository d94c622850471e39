/*
 * Top bar with a back button, tabs, a manage button, a search field with clear and submit buttons,
 * user and management badge icons, a banner image and a search hint icon. onFinishInflate binds
 * the child views by id, and one onClick, switching on the view id, handles the bar and several
 * children. EventBus events update the search hint and both badges on the main thread, but only
 * between the owner's registerEventBus and unregisterEventBus calls. Tab text is made bold when a
 * tab is selected and plain otherwise, at a fixed size.
 */
package com.obbedex.store.view;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import listener.ClickHandler;

import viewhelper.ClickDebounce;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.ImmutableMap;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;
import com.obbedex.store.data.userinfo.UserinfoIcon;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.TextStrokeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.HotSearchEvent;
import event.RefreshEvent;
import event.StateEvent;

public class TopBar extends ConstraintLayout implements View.OnClickListener, TabLayout.OnTabSelectedListener, TextWatcher {
   private ImageView backButton;
   private TabLayout tabLayout;
   private ImageView manageButton;
   private FrameLayout clearButton;
   private SearchBar searchBar;
   /**
    * Gates user badge updates from both events; while false the user icon stays hidden.
    */
   private boolean showUserBadge = true;
   private ImageView userIcon;
   private ImageView managementIcon;
   private BadgeDrawable userBadge;
   private BadgeDrawable managementBadge;
   private ImageView bannerImage;
   private Banner banner = null;
   private ImageView hintIcon;
   /**
    * Left padding of the search field while it holds text.
    */
   private int textPaddingLeft = 0;
   /**
    * Left padding of the search field while it shows the hint next to the hint icon.
    */
   private int hintPaddingLeft = 0;
   /**
    * Red-dot flag from the last UserinfoIcon event, used as a fallback when the refresh count is
    * 0.
    */
   private boolean hasUserIcon = false;
   /**
    * Time of the last back click that was acted on, used to ignore repeated back clicks.
    */
   private long lastBackClickTime = 0L;

   public TopBar(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Inner padding is 10% of the size, rounded, and counts are capped at 99. For example, a size
    * of 40 gives a padding of 4.
    */
   private BadgeDrawable createBadge(int size, boolean showDot) {
      BadgeDrawable badge = new BadgeDrawable();
      badge.setInnerPadding(Math.round((float)size * 0.1F));
      badge.setMaxCount(99);
      badge.setSize(size);
      badge.setShowDot(showDot);
      return badge;
   }

   /**
    * Runs from onFinishInflate, so the children already exist. hintIcon may be missing and is
    * null-checked here, but the other views are used without checks.
    */
   private void initViews() {
      Resources resources = this.getResources();
      this.textPaddingLeft = resources.getDimensionPixelSize(2131165386);
      this.hintPaddingLeft = resources.getDimensionPixelSize(2131165301);
      this.backButton = (ImageView)this.findViewById(2131362063);
      this.backButton.setOnClickListener(this);
      this.tabLayout = (TabLayout)this.findViewById(2131362906);
      this.tabLayout.addOnTabSelectedListener(this);
      this.manageButton = (ImageView)this.findViewById(2131362400);
      this.manageButton.setOnClickListener(this);
      this.userIcon = (ImageView)this.findViewById(2131363063);
      this.managementIcon = (ImageView)this.findViewById(2131362460);
      this.bannerImage = (ImageView)this.findViewById(2131362988);
      View searchContainer = this.findViewById(2131362427);
      this.searchBar = (SearchBar)searchContainer.findViewById(2131362797);
      this.hintIcon = (ImageView)this.findViewById(2131362802);
      if (this.hintIcon != null) {
         ViewHelper.setRoundOutlineRes(this.hintIcon, 2131165613);
      }

      this.clearButton = (FrameLayout)searchContainer.findViewById(2131362394);
      this.clearButton.setOnClickListener(this);
      this.searchBar.addTextChangedListener(this);
      ((TextView)searchContainer.findViewById(2131362409)).setOnClickListener(this);
      // On displays narrower than 1280 pixels, both badge icons shrink to a smaller square size.
      // Their layout params are changed in place, so requestLayout is needed for the change to
      // show.
      if (resources.getDisplayMetrics().widthPixels < 1280) {
         int iconSize = resources.getDimensionPixelSize(2131165234);
         ViewGroup.LayoutParams layoutParams = this.managementIcon.getLayoutParams();
         layoutParams.height = iconSize;
         layoutParams.width = iconSize;
         this.managementIcon.requestLayout();
         layoutParams = this.userIcon.getLayoutParams();
         layoutParams.height = iconSize;
         layoutParams.width = iconSize;
         this.userIcon.requestLayout();
      }

      // The bar itself also routes clicks to onClick, which only tracks them unless its id matches
      // a case.
      this.setOnClickListener(this);
   }

   /**
    * With no banner, the click is only tracked. Otherwise the banner title goes to both trackers
    * and its URL opens. Any exception from parsing or navigation is printed, and the click is
    * still tracked.
    */
   private void onBannerClick(View view) {
      Banner current = this.banner;
      if (current == null) {
         SensorsDataAutoTrackHelper.trackViewOnClick(view);
         return;
      }

      try {
         String link = current.getUrl();
         if (link != null) {
            Uri uri = Uri.parse(link);
            if (uri != null) {
               InstallTracker.sendEvent("点击导航栏标签", ImmutableMap.of("标题", this.banner.getTitle()));
               SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildSinglePropJson("name", this.banner.getTitle()), "导航栏标签");
               AppDetailNavigator.gotoUri(this.getContext(), uri, "导航栏标签", null);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      SensorsDataAutoTrackHelper.trackViewOnClick(view);
   }

   /**
    * Logs the click as position 0 of the search hint resource, then opens the app's detail page.
    * Failures are printed, and the click is still tracked.
    */
   private void onSearchHintClick(AppData data, View view) {
      try {
         SensorTrackHelper.trackResourceClickAtPosition(data, "search_hint_icon", 0);
         AppDetailNavigator.gotoAppDetailByDataWithExtras(this.getContext(), data, "search_hint_icon", null);
      } catch (Exception e) {
         e.printStackTrace();
      }

      SensorsDataAutoTrackHelper.trackViewOnClick(view);
   }

   /**
    * The badge is created lazily on the first positive count, sized to the icon's height and
    * without the dot style. A count of 0 or less hides the icon. For example, count 0 with no
    * badge yet leaves no badge and the icon gone.
    */
   private void setManagementBadgeCount(int count) {
      BadgeDrawable badge = this.managementBadge;
      if (badge == null && count > 0) {
         this.managementBadge = this.createBadge(this.managementIcon.getLayoutParams().height, false);
      }

      badge = this.managementBadge;
      if (badge != null) {
         badge.setCount(count);
         this.managementIcon.setImageDrawable(this.managementBadge);
      }

      ImageView icon = this.managementIcon;
      byte visibility;
      if (count <= 0) {
         visibility = View.GONE;
      } else {
         visibility = View.VISIBLE;
      }

      icon.setVisibility(visibility);
   }

   /**
    * The badge is created on the first positive count as a dot badge. The icon is visible only for
    * a positive count. For example, a count of 5 shows a single dot.
    */
   private void setUserBadgeCount(int count) {
      BadgeDrawable badge = this.userBadge;
      if (badge == null && count > 0) {
         this.userBadge = this.createBadge(this.userIcon.getLayoutParams().height, true);
      }

      byte visibility = View.GONE;
      badge = this.userBadge;
      if (badge != null) {
         // The user badge only shows a dot, so the count is clamped to 0 or 1
         byte dotCount;
         if (count <= 0) {
            dotCount = 0;
         } else {
            dotCount = 1;
         }

         badge.setCount(dotCount);
         this.userIcon.setImageDrawable(this.userBadge);
      }

      ImageView icon = this.userIcon;
      if (count > 0) {
         visibility = View.VISIBLE;
      }

      icon.setVisibility(visibility);
   }

   /**
    * Styles the first TextView child of the tab's view. Selected tabs get fake bold, a medium
    * stroke is applied when the stroke width is 0 or less, and the size is set in pixels only when
    * it differs. A null tab or a tab without a text child is left unchanged.
    */
   private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
      ViewGroup tabView;
      try {
         if (tab != null) {
            tabView = tab.view;
         } else {
            tabView = null;
         }
      } catch (ClassCastException e) {
         e.printStackTrace();
         tabView = null;
      }

      if (tabView != null) {
         int childCount = tabView.getChildCount();
         int index = 0;

         TextView textView;
         for(textView = null; index < childCount; ++index) {
            View child = tabView.getChildAt(index);
            if (child instanceof TextView) {
               textView = (TextView)child;
               break;
            }
         }

         if (textView != null) {
            Resources resources = textView.getResources();
            Paint paint = textView.getPaint();
            if (paint != null) {
               if (selected && !paint.isFakeBoldText()) {
                  paint.setFakeBoldText(true);
               } else if (!selected && paint.isFakeBoldText()) {
                  paint.setFakeBoldText(false);
               }

               float strokeWidth = paint.getStrokeWidth();
               if (strokeWidth <= 0.0F) {
                  TextStrokeUtils.setMediumStroke(textView);
               }
            }

            if (resources != null) {
               int targetSize = resources.getDimensionPixelSize(2131166212);
               float textSize = textView.getTextSize();
               float targetSizeFloat = (float)targetSize;
               if (textSize != targetSizeFloat) {
                  textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSizeFloat);
               }
            }
         }
      }

   }

   public void addTabListener(TabLayout.OnTabSelectedListener listener) {
      this.tabLayout.addOnTabSelectedListener(listener);
   }

   /**
    * Newlines are removed before checking the length, so text made only of "\n" counts as empty.
    * Empty text hides the clear button, shows the hint icon and uses the hint padding; non-empty
    * text does the reverse.
    */
   public void afterTextChanged(Editable editable) {
      Log.d("SearchBar2", "afterTextChanged: s = " + editable.length());
      String text = editable.toString().replace("\n", "");
      FrameLayout clear = this.clearButton;
      byte visibility;
      if (text.length() < 1) {
         visibility = View.GONE;
      } else {
         visibility = View.VISIBLE;
      }

      clear.setVisibility(visibility);
      if (text.length() > 0) {
         this.hintIcon.setVisibility(View.GONE);
         this.searchBar.setPadding(this.textPaddingLeft, 0, 0, 0);
      } else {
         this.hintIcon.setVisibility(View.VISIBLE);
         this.searchBar.setPadding(this.hintPaddingLeft, 0, 0, 0);
      }

   }

   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   /**
    * Returning true marks the event as handled and skips the default dispatch, so the Tab key does
    * not move focus.
    */
   public boolean dispatchKeyEvent(KeyEvent event) {
      // Tab key events are swallowed
      return event != null && event.getKeyCode() == KeyEvent.KEYCODE_TAB ? true : super.dispatchKeyEvent(event);
   }

   public SearchBar getSearchBar() {
      return this.searchBar;
   }

   public void onClick(View view) {
      StateEvent stateEvent;
      switch (view.getId()) {
         case 2131362063:
            // Ignore back clicks that follow each other within 500 ms
            long now = System.currentTimeMillis();
            if (now - this.lastBackClickTime < 500L) {
               SensorsDataAutoTrackHelper.trackViewOnClick(view);
               return;
            }

            this.lastBackClickTime = now;
            // The back press goes to the activity that ActivityUtil resolves from this view's
            // context.
            ActivityUtil.getActivity(this.getContext()).onBackPressed();
            break;
         case 2131362394:
            this.searchBar.setText("");
            // Focus is requested in a posted runnable, so it runs after the current click and
            // text-change work has finished.
            this.searchBar.post(new Runnable() {
               public void run() {
                  TopBar.this.searchBar.requestFocus();
               }
            });
            // Clears the search results shown by the search field's presenter.
            this.searchBar.presenter.loadEmptyList();
            break;
         case 2131362400:
            AppDetailNavigator.gotoAppManage(this.getContext(), null);
            break;
         case 2131362409:
            // The search is submitted first, then the current text is searched, in that order.
            this.searchBar.submitSearch();
            this.searchBar.searchCurrentText();
            break;
         case 2131362987:
            // Broadcasts a StateEvent with visible set to false to any subscribers.
            stateEvent = new StateEvent();
            stateEvent.setVisible(false);
            EventBus.getDefault().post(stateEvent);
      }

      // Each click is tracked once: the early back return tracks on its own, and every other path
      // reaches this line.
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(HotSearchEvent event) {
      // Acts only when the event holds an app with a non-empty icon. The image load is skipped for
      // a missing context or a destroyed activity, but the click listener and hint text are still
      // set. The hint padding is applied only while the field is empty.
      if (event != null) {
         AppData data = event.getItem();
         if (data != null) {
            if (!TextUtils.isEmpty(data.getIcon())) {
               if (this.hintIcon != null) {
                  try {
                     Context context = this.getContext();
                     if (context == null) {
                        return;
                     }

                     if (context instanceof Activity && ((Activity)context).isDestroyed()) {
                        return;
                     }

                     ImageLoadUtil.loadImageSafe(this.getContext(), data.getIcon(), this.hintIcon);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  this.hintIcon.setOnClickListener(view -> this.onSearchHintClick(data, view));
               }

               if (this.searchBar != null) {
                  if (TextUtils.isEmpty(this.searchBar.getText())) {
                     this.searchBar.setPadding(this.hintPaddingLeft, 0, 0, 0);
                  }

                  this.searchBar.setHint(data.getName());
               }
            }
         }
      }

   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(RefreshEvent event) {
      this.setBadge(event);
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(UserinfoIcon icon) {
      if (this.showUserBadge) {
         this.hasUserIcon = icon.getShowReddot() == 1;
         if (RefreshEvent.getCount() == 0) {
            int count;
            if (this.hasUserIcon) {
               count = 1;
            } else {
               count = 0;
            }

            this.setUserBadgeCount(count);
         }

      }
   }

   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Posts a RefreshEvent of type 7 each time the bar is attached to a window.
      EventBus.getDefault().post(new RefreshEvent(7));
   }

   protected void onFinishInflate() {
      super.onFinishInflate();
      this.initViews();
   }

   public void onTabReselected(TabLayout.Tab tab) {
   }

   public void onTabSelected(TabLayout.Tab tab) {
      this.updateTabStyle(tab, true);
      SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
   }

   public void onTabUnselected(TabLayout.Tab tab) {
      this.updateTabStyle(tab, false);
   }

   public void onTextChanged(CharSequence text, int start, int before, int count) {
   }

   /**
    * Exceptions from EventBus, such as registering the same object twice, are printed instead of
    * thrown.
    */
   public void registerEventBus() {
      try {
         EventBus.getDefault().register(this);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Type 8 sets the management badge to the management count, or 0 when it is hidden, plus the
    * user count unless that is hidden. For example, 3 and 2 give 5, or 2 when management is
    * hidden. Type 16 shows the refresh count on the user badge, falling back to 1 when the count
    * is 0 and a red dot is flagged. Other types do nothing.
    */
   public void setBadge(RefreshEvent event) {
      int type = event.type;
      if (type != 8) {
         if (type == 16 && this.showUserBadge) {
            int count = RefreshEvent.getCount();
            if (count == 0 && this.hasUserIcon) {
               count = 1;
            }

            this.setUserBadgeCount(count);
         }

      } else {
         int managementCount;
         if (RefreshEvent.managementHidden) {
            managementCount = 0;
         } else {
            managementCount = RefreshEvent.managementCount;
         }

         int total = managementCount;
         if (!RefreshEvent.userHidden) {
            total = managementCount + RefreshEvent.userCount;
         }

         this.setManagementBadgeCount(total);
      }
   }

   /**
    * The banner is stored even when the banner image view is missing. A null banner hides the
    * image. The click listener is attached in both cases, and onBannerClick checks for null.
    */
   public void setBanner(Banner banner) {
      this.banner = banner;
      if (this.bannerImage == null) {
         return;
      }

      short visibility;
      if (banner != null) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      this.bannerImage.setVisibility(visibility);
      Context context = this.getContext();
      if (context != null && banner != null) {
         ImageLoadUtil.loadSimple(context, banner.getImageUrl(), this.bannerImage);
      }

      this.bannerImage.setOnClickListener(view -> this.onBannerClick(view));
      if (this.getResources() != null) {
         try {
            this.bannerImage.setBackgroundResource(2131230912);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Swaps the back button's image and enabled state together.
    */
   public void setFollowState(boolean enabled) {
      ImageView button = this.backButton;
      int imageRes;
      if (enabled) {
         imageRes = 2131231069;
      } else {
         imageRes = 2131231070;
      }

      button.setImageResource(imageRes);
      this.backButton.setEnabled(enabled);
   }

   public void setManageHoverListener(ClickHandler listener) {
      ClickDebounce.attach(this.manageButton, listener);
   }

   /**
    * Turning badges off hides the user icon at once. Turning them on shows nothing until the next
    * badge update.
    */
   public void setShowUserBadge(boolean show) {
      this.showUserBadge = show;
      if (!show) {
         this.userIcon.setVisibility(View.GONE);
      }

   }

   /**
    * While the manage button is selected, every tab is styled as unselected. Otherwise each tab
    * gets back the style of its own selected state; a missing tab in that branch would throw.
    */
   public void setTabsSelected(boolean selected) {
      this.manageButton.setSelected(selected);
      int tabCount = this.tabLayout.getTabCount();
      int index = 0;
      if (selected) {
         while(index < tabCount) {
            this.updateTabStyle(this.tabLayout.getTabAt(index), false);
            ++index;
         }
      } else {
         while(index < tabCount) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(index);
            this.updateTabStyle(tab, tab.isSelected());
            ++index;
         }
      }

   }

   /**
    * Tab 0 is styled as selected right away. Tooltips are cleared in a posted runnable after the
    * pager builds the tabs.
    */
   public void setupWithViewPager(ViewPager pager) {
      TabLayout tabs = this.tabLayout;
      if (tabs != null) {
         tabs.setupWithViewPager(pager);
         if (this.tabLayout.getTabCount() > 0) {
            this.updateTabStyle(this.tabLayout.getTabAt(0), true);
         }

         this.tabLayout.post(new Runnable() {
            public void run() {
               TopBar.this.disableTooltips();
            }
         });
      }

   }

   /**
    * setTooltipText exists only from API 26, so older devices skip it. Any failure is printed.
    */
   private void disableTooltips() {
      try {
         int tabCount = this.tabLayout.getTabCount();

         for(int index = 0; index < tabCount; ++index) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(index);
            if (tab != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               tab.view.setTooltipText(null);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void unregisterEventBus() {
      try {
         EventBus.getDefault().unregister(this);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
