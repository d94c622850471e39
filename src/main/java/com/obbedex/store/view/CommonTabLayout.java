/*
 * A horizontal LinearLayout that hosts tabs, keeps a single selected tab, tells registered
 * listeners about selection changes and draws a full-width underline beneath its children. The
 * constructor reads the text size, colors, left margin and indicator size from attributes;
 * createTab and createHoverTab then apply them to each new tab. A tab is first created and then
 * added with appendTab or addTab. Clicking it or calling select routes through selectTab, which
 * updates title styles, the selected state of child views and the listener callbacks. HoverTab
 * swaps in a layout with a dot that marks selection, and it recolors its title while the pointer
 * hovers over it.
 */
package com.obbedex.store.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obbedex.store.R;
import com.obbedex.store.StyleableAttrs;
import com.obbedex.store.util.TextStrokeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {
    /**
     * When false, createTab hides each tab's badge view; the constructor sets it to true before
     * the attributes may override it.
     */
    boolean badgeEnabled;
    Drawable tabBackground;
    /**
     * Null until a tab is selected, and null again after the selected tab is removed.
     */
    Tab selectedTab;
    Paint linePaint;
    int tabTextSize;
    /**
     * A zero width or height leaves the badge at its layout size (see createTab).
     */
    int indicatorWidth;
    int indicatorHeight;
    int selectedTextColor;
    int textColor;
    int indicatorColor;
    /**
     * Applied only to tabs added after the first child, so the first tab sits flush at the start.
     */
    int tabMarginLeft;
    int highlightColor;
    /**
     * Read from a dimension resource rather than from the view's attributes.
     */
    int underlineHeight;
    /**
     * Listeners are called from the last registered to the first.
     */
    private final ArrayList listeners;

    /**
     * Wraps one inflated tab item view with its title and badge; index stays -1 until addTab
     * places the tab.
     */
    public class Tab implements View.OnClickListener {
        View tabView;
        int index = -1;
        TextView titleView;
        View badgeView;

        public int getIndex() {
            return index;
        }

        public void setIndicatorSize(int width, int height) {
            // The cast requires the badge's layout params to be LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) badgeView.getLayoutParams();
            params.width = width;
            params.height = height;
            badgeView.setLayoutParams(params);
        }

        public void select() {
            // Selection goes through the layout, so calling select on the tab that is already
            // selected fires onTabReselected instead of onTabSelected.
            handleTabClick(CommonTabLayout.this, this);
        }

        public Tab setTitle(int stringId) {
            titleView.setText(stringId);
            return this;
        }

        /**
         * A plain tab marks selection with a bold title.
         */
        public void setSelectedStyle(boolean bold) {
            if (bold) {
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                return;
            }
            titleView.setTypeface(Typeface.DEFAULT);
        }

        public void onClick(View view) {
            select();

            // The click is reported to the Sensors Data auto-track helper after the selection has
            // been handled.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private Tab() {
            // Inflated with attachToRoot false, so the view has layout params from this layout but
            // is only added as a child by addTab.
            tabView = LayoutInflater.from(CommonTabLayout.this.getContext()).inflate(R.layout.tab_item, CommonTabLayout.this, false);
            titleView = tabView.findViewById(R.id.tab_title);
            badgeView = tabView.findViewById(R.id.tab_badge);
            TextStrokeUtils.setLightStroke(titleView);
            tabView.setOnClickListener(this);
        }
    }

    public class HoverTab extends CommonTabLayout.Tab {
        private final View dotView;
        private ColorStateList hoverColors;

        public HoverTab() {
            // super() has already inflated tab_item and set a click listener on that view; both
            // are replaced below.
            super();
            // Replaces the view inflated by Tab with the hover-aware layout
            tabView = LayoutInflater.from(CommonTabLayout.this.getContext()).inflate(R.layout.tab_item_dot, CommonTabLayout.this, false);
            titleView = tabView.findViewById(R.id.tab_title);
            dotView = tabView.findViewById(R.id.dot);
            try {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                if (textColor != selectedTextColor) {
                    if (hoverColors == null) {
                        // ColorStateList takes the first entry that matches, so selected or
                        // hovered gives selectedTextColor, and the empty state set catches every
                        // other state with textColor.
                        final int[][] states = new int[3][];
                        final int[] colors = new int[3];
                        states[0] = new int[]{android.R.attr.state_selected};
                        colors[0] = selectedTextColor;
                        states[1] = new int[]{android.R.attr.state_hovered};
                        colors[1] = selectedTextColor;
                        states[2] = new int[0];
                        colors[2] = textColor;
                        hoverColors = new ColorStateList(states, colors);
                    }
                    titleView.setTextColor(hoverColors);
                } else {
                    titleView.setTextColor(textColor);
                }
                // The hover handler returns false, so hover events are not consumed.
                tabView.setOnHoverListener((View v, MotionEvent event) -> onHover(v, event));
            } catch (Exception e) {
                // An exception while styling is only printed; construction continues and the click
                // listener below is still set.
                e.printStackTrace();
            }
            // Needed because the listener set in Tab's constructor went to the view that this
            // constructor replaced.
            tabView.setOnClickListener(this);
        }

        private boolean onHover(View v, MotionEvent event) {
            if (event == null) {
                return false;
            }
            final int action = event.getAction();
            // Hover enter forces the selected color; hover exit restores the state list, or the
            // plain color when the two colors are equal, so the selected state colors the title
            // again.
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                if (titleView != null) {
                    titleView.setTextColor(selectedTextColor);
                }
            } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
                if (titleView != null) {
                    if (hoverColors != null) {
                        titleView.setTextColor(hoverColors);
                    } else {
                        titleView.setTextColor(textColor);
                    }
                }
            }
            return false;
        }

        @Override
        public void setSelectedStyle(boolean bold) {
            // A HoverTab marks selection with the dot rather than with bold text; INVISIBLE keeps
            // the dot's space, so the title does not shift.
            if (dotView != null) {
                dotView.setVisibility(bold ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Static bridge that lets Tab reach the private selectTab.
     */
    static void handleTabClick(CommonTabLayout tabLayout, Tab tab) {
        tabLayout.selectTab(tab);
    }

    private void notifyTabReselected(Tab tab) {
        // Walks the list backwards, so the most recently added listener hears first.
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ((TabListener) this.listeners.get(i)).onTabReselected(tab);
        }
    }

    private void notifyTabSelected(Tab tab) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ((TabListener) this.listeners.get(i)).onTabSelected(tab);
        }
    }

    private void notifyTabUnselected(Tab tab) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ((TabListener) this.listeners.get(i)).onTabUnselected(tab);
        }
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        Resources resources = context.getResources();
        // Each index passed to the getters below is a position in StyleableAttrs.CommonTabLayout.
        // Every value falls back to a resource default, except indicator width and height, which
        // default to 0, and badgeEnabled, which defaults to true.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.CommonTabLayout);
        this.tabTextSize = obtainStyledAttributes.getDimensionPixelSize(9, resources.getDimensionPixelSize(R.dimen.tab_text_size));
        this.textColor = obtainStyledAttributes.getColor(7, resources.getColor(R.color.tab_text));
        this.highlightColor = obtainStyledAttributes.getColor(8, resources.getColor(R.color.tab_text_highlight));
        this.indicatorColor = obtainStyledAttributes.getColor(0, resources.getColor(R.color.tab_indicator));
        this.tabBackground = resources.getDrawable(obtainStyledAttributes.getResourceId(1, R.drawable.tab_bg));
        this.selectedTextColor = obtainStyledAttributes.getColor(5, resources.getColor(R.color.tab_text_selected));
        this.tabMarginLeft = obtainStyledAttributes.getDimensionPixelSize(6, resources.getDimensionPixelSize(R.dimen.tab_margin_left));
        this.indicatorWidth = obtainStyledAttributes.getDimensionPixelSize(4, 0);
        this.indicatorHeight = obtainStyledAttributes.getDimensionPixelSize(2, 0);
        this.badgeEnabled = obtainStyledAttributes.getBoolean(3, true);
        // Recycling comes after the last attribute read; the underline height below is a plain
        // resource and does not need the array.
        obtainStyledAttributes.recycle();
        this.underlineHeight = resources.getDimensionPixelSize(R.dimen.tab_underline_height);
        this.linePaint = new Paint();
        // The underline is painted in the indicator color.
        this.linePaint.setColor(this.indicatorColor);
        this.linePaint.setStyle(Paint.Style.FILL);
        setOrientation(HORIZONTAL);
    }

    /**
     * Example: with A selected, selecting B unbolds A, notifies A unselected, marks B's view
     * selected, notifies B selected, then bolds B. Selecting A again while it is selected unbolds
     * it, notifies reselected and bolds it again. The tab must not be null, because selectedTab is
     * dereferenced at the end.
     */
    private void selectTab(Tab tab) {
        if (this.selectedTab != null) {
            this.selectedTab.setSelectedStyle(false);
        }
        if (this.selectedTab == tab) {
            notifyTabReselected(tab);
        } else {
            if (this.selectedTab != null) {
                notifyTabUnselected(this.selectedTab);
            }
            this.selectedTab = tab;
            setSelectedTabView(this.selectedTab.tabView);
            notifyTabSelected(this.selectedTab);
        }
        this.selectedTab.setSelectedStyle(true);
    }

    /**
     * Sets the selected state on every child, which drives the state-list title colors of all tabs
     * at once.
     */
    private void setSelectedTabView(View currentTabView) {
        for (int i = 0; i < getChildCount(); i++) {
            View tabItem = getChildAt(i);
            tabItem.setSelected(tabItem == currentTabView);
        }
    }

    public void addTabListener(TabListener listener) {
        this.listeners.add(listener);
    }

    public void appendTab(Tab tab) {
        // Only a tab appended to an empty layout is selected automatically.
        boolean select = getChildCount() == 0;
        addTab(tab, select);
    }

    public void addTab(Tab tab, boolean select) {
        // A tab view without layout params gets WRAP_CONTENT params before the margin is set.
        if (getChildCount() > 0 && this.tabMarginLeft > 0) {
            View tabView = tab.tabView;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            params.leftMargin = this.tabMarginLeft;
            tabView.setLayoutParams(params);
        }
        // The index is the child count before the add; for example, the third tab gets index 2.
        tab.index = getChildCount();
        addView(tab.tabView);
        if (select) {
            tab.select();
        }
    }

    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children so that the tabs paint over it; the bar spans the full canvas
        // width, from getHeight() minus underlineHeight down to the canvas bottom.
        canvas.drawRect(0, this.getHeight() - this.underlineHeight, canvas.getWidth(), canvas.getHeight(), this.linePaint);
        super.dispatchDraw(canvas);
    }

    public Tab getSelectedTab() {
        return this.selectedTab;
    }

    public CommonTabLayout(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CommonTabLayout(Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // The field defaults are set before initAttributes, which may then overwrite badgeEnabled
        // from the attributes.
        this.badgeEnabled = true;
        this.listeners = new ArrayList();
        initAttributes(context, attributeSet);
    }

    /**
     * Applies no badge or indicator settings; all styling happens in the HoverTab constructor.
     */
    public Tab createHoverTab() {
        return this.new HoverTab();
    }

    /**
     * The tab is only created here; the caller must still add it with appendTab or addTab.
     */
    public Tab createTab() {
        Tab tab = this.new Tab();
        tab.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.tabTextSize);
        // A state list is needed only when the two colors differ: selected gives selectedTextColor
        // and every other state gives textColor.
        if (this.textColor != this.selectedTextColor) {
            int[][] states = new int[2][];
            int[] colors = new int[2];
            states[0] = new int[]{android.R.attr.state_selected};
            colors[0] = this.selectedTextColor;
            states[1] = new int[0];
            colors[1] = this.textColor;
            ColorStateList colorStateList = new ColorStateList(states, colors);
            tab.titleView.setTextColor(colorStateList);
        } else {
            tab.titleView.setTextColor(this.textColor);
        }
        if (this.badgeEnabled) {
            // The indicator size is applied only when both dimensions are non-zero.
            if (this.indicatorHeight != 0 && this.indicatorWidth != 0) {
                tab.setIndicatorSize(this.indicatorWidth, this.indicatorHeight);
            }
        } else {
            tab.badgeView.setVisibility(GONE);
        }
        return tab;
    }

    public void removeTab(Tab tab) {
        // Removing the selected tab notifies unselected and leaves no tab selected; no other tab
        // is chosen, and the remaining tabs keep their index values.
        if (this.selectedTab == tab) {
            notifyTabUnselected(tab);
            this.selectedTab = null;
        }
        removeView(tab.tabView);
    }

    /**
     * On a change of selection, the old tab's onTabUnselected comes before the new tab's
     * onTabSelected.
     */
    public interface TabListener {
        void onTabReselected(Tab tab);

        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);
    }
}
