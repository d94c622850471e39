/*
 * Makes the pager's height follow its current page. Every page selection requests a new layout.
 * onMeasure then measures each child with unlimited height and fixes the pager's height to the
 * child whose R.id.my_pos tag equals the current item index. Both touch handlers return false, so
 * the pager neither intercepts nor handles touches, and pages change only through code.
 */
package com.obbedex.store.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obbedex.store.R;

/**
 * 支持wrap_content的ViewPager
 *
 * 1. 监听页面切换动作，调用requestLayout方法
 * 2. 在onMeasure方法中修改测量高度
 *
 * 需要设置View的tag，用R.id.my_pos来标识View的在ViewPager中的位置
 */
public class WrapHeightViewPager extends ViewPager {
    public WrapHeightViewPager(Context context) {
        this(context, null);
    }

    public WrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPageChangeListener();
    }

    /**
     * onMeasure runs again only after a layout request, so without this listener the height would
     * stay at the first page's size.
     */
    private void addPageChangeListener() {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                WrapHeightViewPager.this.requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currItem = getCurrentItem();
        // -1 marks that no match was found. If no child carries the current index, or the match
        // measures 0, the incoming height spec is used unchanged.
        int newHeight = -1;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED height spec lets each child report its full natural height rather
            // than one clipped to the pager. Children without a tag are measured too.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            Object pos = child.getTag(R.id.my_pos);

            if (pos instanceof Integer) {
                int index = (int) pos;

                // With current item 2 and children tagged 1, 2 and 3 measuring 300, 500 and 400,
                // newHeight becomes 500, and the pager is measured with an EXACTLY 500 height.
                if (index == currItem) {
                    newHeight = child.getMeasuredHeight();
                }
            }
        }

        if (newHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent bypasses ViewPager's drag handling entirely.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
