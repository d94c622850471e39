/*
 * A ViewPager that ignores touch, so pages change only through code, and that sizes its height to
 * the current page.
 */
package com.obbedex.store.appdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class AppDetailViewPager extends ViewPager {
    public AppDetailViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPageListener();
    }

    private void initPageListener() {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Forces onMeasure to run again so the height follows the newly selected page.
                requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts touches, so swipes pass to the children.
        return false;
    }

    // Sizes the pager to the measured height of the page tagged with the current item.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentItem = getCurrentItem();
        int maxHeightLocked = -1;

        int viewChildCount = getChildCount();
        for (int index = 0; index < viewChildCount; index++) {
            View child = getChildAt(index);
            // Each child is measured with unbounded height to get its natural height.
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            Object tagValue = child.getTag(2131362584);
            // The tag is expected to hold the page index as an Integer; children without it are
            // skipped.
            if ((tagValue instanceof Integer) && (Integer) tagValue == currentItem) {
                maxHeightLocked = child.getMeasuredHeight();
            }
        }

        // Example: current item 2 with a child tagged 2 measuring 600 px gives an exact 600 px
        // height; if no child matches or its height is 0, the parent's spec is kept.
        if (maxHeightLocked > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeightLocked, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the pager never handles touch itself.
        return false;
    }
}
