/*
 * Builds a drop-down popup listing countries and calls a listener with the country the user taps.
 * The static factory inflates the content, fills a RecyclerView through CountryAdapter and links
 * the list to VerticalScrollBarBg. That custom track has a thumb that follows the list's scroll
 * position and can also be dragged to scroll the list. show and dismiss turn an optional arrow
 * view to 180 degrees and back to 0, so the arrow reflects whether the list is open.
 * updateCountries later swaps the list through the same adapter.
 */
package com.obbedex.store.user.realNameVerify;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.user.login.UiScale;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.List;

public class RealNameVerifyAreaPopup extends PopupWindow {
    private RecyclerView recyclerView;
    private View arrowView;

    private RealNameVerifyAreaPopup(int width, int height) {
        super(width, height);
    }

    public static RealNameVerifyAreaPopup create(
            Context context,
            int width, int height,
            List<RealNameVerifySetting.VerifyCountry> countries,
            View arrowView,
            OnCountrySelectedListener onCountrySelectedListener) {
        // A null context yields no popup, so callers must check the result before calling show.
        if (context == null) return null;
        Resources resources = context.getResources();
        RealNameVerifyAreaPopup popup = new RealNameVerifyAreaPopup(width, height);
        // Inflated with no parent; the window size comes from the width and height passed to the
        // popup.
        View root = LayoutInflater.from(context).inflate(R.layout.cu_mumu_real_name_and_verify_area_window, null);
        // setup recycler view
        RecyclerView recyclerView = root.findViewById(R.id.real_name_verify_area_recycler_view);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            int hPadding = UiScale.scaleInt(20);
            int vPadding = UiScale.scaleInt(10);
            recyclerView.setPadding(hPadding, vPadding, hPadding, vPadding);
            CountryAdapter adapter = new CountryAdapter(onCountrySelectedListener);
            adapter.setCountries(countries);
            recyclerView.setAdapter(adapter);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setVerticalFadingEdgeEnabled(true);
            // Kept on the popup so updateCountries can reach the adapter; it stays null if the
            // layout has no list.
            popup.recyclerView = recyclerView;
        }
        // setup custom scrollbar
        int thumbWidth = UiScale.scaleInt(4);
        int thumbHeight = UiScale.scaleInt(60);
        int scrollbarVMargin = UiScale.scaleInt(10);
        int scrollbarWidthPadding = UiScale.scaleInt(4);
        VerticalScrollBarBg scrollBar = root.findViewById(R.id.real_name_verify_area_window_scroll_bar);
        if (scrollBar != null) {
            ViewGroup.LayoutParams layoutParams = scrollBar.getLayoutParams();
            // The bar is sized only under ConstraintLayout params. Otherwise createThumb is never
            // called, the thumb stays null, and the scroll bar ignores hover, touch and scroll
            // events.
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                // At scale 1 the bar is 4 + 2 × 4 = 12 px wide with an end margin of 10 − 4 = 6.
                // The centred 4 px thumb then sits 4 px inside the bar, so its outer edge is 10 px
                // from the end, matching the 10 px top and bottom margins.
                layoutParams.width = thumbWidth + scrollbarWidthPadding * 2;
                ConstraintLayout.LayoutParams cl = (ConstraintLayout.LayoutParams) layoutParams;
                int end = scrollbarVMargin - scrollbarWidthPadding;
                cl.setMarginEnd(end);
                cl.topMargin = scrollbarVMargin;
                cl.bottomMargin = scrollbarVMargin;
                scrollBar.setLayoutParams(cl);
                scrollBar.createThumb(thumbWidth, thumbHeight);
            }
            if (recyclerView != null) {
                scrollBar.setRecyclerView(recyclerView);
            }
        }
        // end view init
        popup.setContentView(root);
        Drawable background = ResourcesCompat.getDrawable(
                resources, R.drawable.cu_mumu_bg_real_name_and_verify_area, null);
        popup.setBackgroundDrawable(background);
        // Outside touches and, because the popup is focusable, the back key dismiss it, which runs
        // the dismiss override and resets the arrow.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        if (Build.VERSION.SDK_INT >= 28) {
            popup.setElevation(4);
        }
        popup.arrowView = arrowView;
        return popup;
    }

    private void showDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    public void show(View anchor) {
        if (anchor == null) return;
        // Showing is posted to the anchor's message queue so it runs after the current pass, while
        // the arrow turns at once.
        anchor.post(() -> showDropDown(anchor));
        if (arrowView != null) {
            arrowView.setRotation(180);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (arrowView != null) {
            arrowView.setRotation(0);
        }
    }

    public void updateCountries(List<RealNameVerifySetting.VerifyCountry> countries) {
        if (recyclerView == null) return;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // An adapter of another type is left untouched; otherwise the new list replaces the old
        // one and every row is rebound.
        if (adapter instanceof CountryAdapter) {
            ((CountryAdapter) adapter).setCountries(countries);
        }

    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(RealNameVerifySetting.VerifyCountry country);
    }


    /**
     * Holds the list by reference as given and builds one kind of row, a TextView made in code. A
     * null list counts as empty.
     */
    private static class CountryAdapter extends RecyclerView.Adapter {
        private final OnCountrySelectedListener onCountrySelectedListener;
        private List<RealNameVerifySetting.VerifyCountry> countries;

        public CountryAdapter(OnCountrySelectedListener onCountrySelectedListener) {
            this.onCountrySelectedListener = onCountrySelectedListener;
        }

        /**
         * notifyDataSetChanged rebinds all rows, so any change to the list, including a shorter
         * one, shows on the next layout.
         */
        public void setCountries(List<RealNameVerifySetting.VerifyCountry> countries) {
            this.countries = countries;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (countries == null) {
                return 0;
            }
            return countries.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // position comes from getItemCount, so it lies within the current list.
            if (holder instanceof CountryViewHolder) {
                ((CountryViewHolder) holder).bind(countries.get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The same listener goes to every holder, and each holder decides which country to
            // report.
            return new CountryViewHolder(new TextView(parent.getContext()),
                    parent.getResources(), onCountrySelectedListener);
        }
    }

    /**
     * Styles its TextView once at creation. bind only changes the text and the country remembered
     * for clicks, so a recycled row reports the country it now shows.
     */
    private static class CountryViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private RealNameVerifySetting.VerifyCountry country;

        public CountryViewHolder(TextView itemView, Resources resources, OnCountrySelectedListener onCountrySelectedListener) {
            super(itemView);
            textView = itemView;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            itemView.setMinHeight(UiScale.scaleInt(44));
            itemView.setBackgroundResource(R.drawable.cu_mumu_bg_real_name_and_verify_area_item_bg);
            int padding = UiScale.scaleInt(10);
            itemView.setPadding(padding, padding, padding, padding);
            // Text size is set in pixels from UiScale, so the system font scale does not change
            // it.
            TextStrokeUtils.setMediumStroke(itemView);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScale.scaleInt(16));
            if (resources != null) {
                itemView.setTextColor(ResourcesCompat.getColor(resources, R.color.mumu_gray_17, null));
            }
            itemView.setOnClickListener(v -> onItemClick(onCountrySelectedListener, v));
        }

        private void onItemClick(OnCountrySelectedListener onCountrySelectedListener, View v) {
            // Rows clicked before bind, or built without a listener, report nothing to the
            // listener, but the click is tracked on both branches.
            if (country != null && onCountrySelectedListener != null) {
                onCountrySelectedListener.onCountrySelected(country);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            } else {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }

        public void bind(RealNameVerifySetting.VerifyCountry country) {
            this.country = country;
            if (textView != null) {
                textView.setText(country.getName());
            }
        }
    }

    /**
     * Draws a scrollbar track holding one thumb view. The thumb is highlighted on hover or press
     * and moves with the list through the scroll listener set in setRecyclerView. When dragged, it
     * scrolls the list by the matching share of its range. createThumb must run first, because
     * every handler does nothing until the thumb exists.
     */
    public static class VerticalScrollBarBg extends FrameLayout {
        private View thumb;
        private Drawable thumbSelected;
        private Drawable thumbNormal;
        private RecyclerView recyclerView;
        /**
         * lastTouchY and scrollRange carry state from ACTION_DOWN to the ACTION_MOVE events that
         * follow in the same drag.
         */
        private float lastTouchY = 0;
        private float scrollRange;

        public VerticalScrollBarBg(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Each drawable is built from a color resource on first use and then cached, so repeated
         * hover events reuse it.
         */
        private void setThumbSelected(boolean selected) {
            if (thumb == null) return;
            try {
                if (selected) {
                    if (thumbSelected == null) {
                        thumbSelected = AppButton.createGradientFromRes(
                                getResources(), R.color.text_color_000000_60, Color.WHITE,
                                UiScale.scaleInt(2));
                    }
                    thumb.setBackground(thumbSelected);
                } else {
                    if (thumbNormal == null) {
                        thumbNormal = AppButton.createGradientFromRes(
                                getResources(), R.color.text_color_000000_40, Color.WHITE,
                                UiScale.scaleInt(2));
                    }
                    thumb.setBackground(thumbNormal);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void createThumb(int width, int height) {
            try {
                Context context = getContext();
                thumb = new View(context);
                LayoutParams layoutParams = new LayoutParams(width, height);
                // The thumb starts at the top, centred across the track; later moves come from
                // setY, not from gravity.
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                thumb.setLayoutParams(layoutParams);
                this.addView(thumb);
                setThumbSelected(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected boolean dispatchHoverEvent(MotionEvent event) {
            if (event == null || thumb == null) {
                return super.dispatchHoverEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER ||
                    event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                float y = event.getY();
                float hoverMax = thumb.getY() + thumb.getHeight();
                // The hit test checks y only: the thumb counts as hovered while the pointer is
                // between its top and bottom edges.
                boolean selected = y >= thumb.getY() && y <= hoverMax;
                setThumbSelected(selected);
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                setThumbSelected(false);
            }
            // Both paths pass the event on to the default dispatch, so hover is only observed here
            // and never consumed.
            return super.dispatchHoverEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int height = getHeight();
            // A drag needs a list, a measured height and a thumb.
            if (event == null || recyclerView == null || height <= 0 || thumb == null) {
                return super.onTouchEvent(event);
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float y = event.getY();
                    float hoverMax = thumb.getY() + thumb.getHeight();
                    boolean touch = y >= thumb.getY() && y <= hoverMax;
                    // A press off the thumb goes to default handling instead of starting a drag.
                    if (!touch) return super.onTouchEvent(event);
                    setThumbSelected(true);
                    lastTouchY = event.getY();
                    // The scrollable range is sampled once per drag and reused for every move.
                    scrollRange = recyclerView.computeVerticalScrollRange()
                            - recyclerView.computeVerticalScrollExtent();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float y = event.getY();
                    float deltaY = y - lastTouchY;
                    // The finger delta becomes a fraction of the free track (height minus thumb
                    // height), applied to the scrollable range (content range minus extent). For
                    // example, a 30 px drag on a 300 px free track is 10%, and with a scrollable
                    // range of 3000 px the list scrolls 300 px.
                    float track = height - thumb.getHeight();
                    float percent = track > 0 ? deltaY / track : 0;
                    lastTouchY = y;
                    // Adding 0.5 before the cast rounds a positive delta to the nearest pixel.
                    int scrollDelta = (int) (scrollRange * percent + 0.5f);
                    // Read before scrollBy, whose scroll listener already moves the thumb.
                    float thumbY = thumb.getY();
                    recyclerView.scrollBy(0, scrollDelta);
                    if (thumb != null) {
                        // The thumb follows the finger by the same pixel delta from where it
                        // stood before scrollBy. It is clamped to the range 0 to height minus
                        // thumb height.
                        float adjustedThumbY = thumbY + percent * track;
                        SentryLogcatAdapter.i("zzzzzzzzzzzzzzzzzzzz", "onTouchEvent: " + thumbY + " " + (percent * height));
                        int overY = (int) (height - thumb.getHeight());
                        if (adjustedThumbY < 0) {
                            adjustedThumbY = 0;
                        } else if (adjustedThumbY > overY) {
                            adjustedThumbY = overY;
                        }
                        thumb.setY(adjustedThumbY);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    setThumbSelected(false);
                }
                // Every event that reaches this branch is consumed, except a press off the thumb.
                return true;
            }
        }

        public void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            if (this.recyclerView != null) {
                // A listener is added on each call, so calling this twice leaves two listeners on
                // the list.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        try {
                            int extent = recyclerView.computeVerticalScrollExtent();
                            int range = recyclerView.computeVerticalScrollRange();
                            int offset = recyclerView.computeVerticalScrollOffset();
                            // A denominator of zero or less means the list fits without scrolling,
                            // and the thumb stays where it is.
                            int denominator = range - extent;
                            if (denominator <= 0) return;
                            // For example, offset 500 with range 3000 and extent 1000 gives 500 /
                            // 2000 = 0.25. With a 300 px track and a 60 px thumb the free space is
                            // 240, so the thumb goes to y = 60.
                            float percent = offset / (float) denominator;
                            if (thumb != null) {
                                float max = getHeight() - thumb.getHeight();
                                percent = percent * max;
                                if (percent < 0) percent = 0;
                                else if (percent > max) percent = max;
                                thumb.setY(percent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
