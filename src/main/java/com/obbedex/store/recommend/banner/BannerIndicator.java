package com.obbedex.store.recommend.banner;

import android.content.Context;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obbedex.store.R;

/**
 * 指示器
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class BannerIndicator extends RecyclerView {

    public BannerIndicator(Context context) {
        super(context);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 选中项加粗放大，其余项恢复普通样式
     */
    public void setSelectedItem(int position) {
        // Treats position as an index among the child views currently attached, not an adapter
        // position. A position outside 0..count-1 leaves every child in the normal style. The
        // adapter must be a BannerAdapter, or the cast throws.
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            ((BannerAdapter) getAdapter()).setSelectedPosition(position);
            BannerAdapter.BannerViewHolder holder = (BannerAdapter.BannerViewHolder) getChildViewHolder(v);
            if (i == position) {
                holder.textView.setTextColor(getContext().getResources().getColor(R.color.white));
                holder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // getDimension already returns pixels, so the unit must stay PX. Using SP would
                // scale the size a second time.
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.t_20px));
            } else {
                holder.textView.setTextColor(getContext().getResources().getColor(R.color.white_c_65));
                holder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.t_16px));
            }
        }
    }
}
