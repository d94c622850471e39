/*
 * Supplies a RecyclerView with at most maxCount recommended-app cards of one app type, sized so
 * that maxCount cards fill the parent's inner width. The first holder creation computes itemWidth,
 * itemHeight and spacing from the parent captured in the constructor. Every Holder then applies
 * that size to its layout params, and SpacingItemDecoration reads spacing as a right offset.
 * setAppList supplies the data, bind fills a card, and click and view tracking go through the
 * Holder's Trackable methods.
 */
package com.obbedex.store.appList;

import android.graphics.Rect;
import android.support.v4.app.i;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.R;
import com.obbedex.store.base.AppNavigator;
import com.obbedex.store.base.ButtonClickListener;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.AppList;
import com.obbedex.store.track.Trackable;
import com.obbedex.store.track.Tracker;
import com.obbedex.store.util.AppViewBinder;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.LabelView;

import java.util.HashMap;

public class RecommendAppAdapter extends RecyclerView.Adapter {

    i fragment;
    private AppList appList;
    private String appType;
    private int maxCount;
    ViewGroup parent;
    int sidePadding;

    /**
     * A value of -1 marks the size as not yet computed; createHolder fills in all three values
     * once and reuses them for every later holder.
     */
    int itemWidth = -1;
    int itemHeight = -1;
    float spacing = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((Holder) holder, position);
    }

    public RecommendAppAdapter(i fragment, ViewGroup parent, String appType, int maxCount, int sidePadding) {
        this.fragment = fragment;
        this.parent = parent;
        this.appType = appType;
        this.maxCount = maxCount;
        this.sidePadding = sidePadding;
    }

    @Override
    public int getItemCount() {
        // A null list yields no items; otherwise the count is capped, e.g. 12 apps with maxCount 4
        // gives 4, so bindHolder only sees positions inside the list.
        return appList == null ? 0 : Math.min(appList.getAppList().size(), maxCount);
    }

    public Holder createHolder(ViewGroup parent, int viewType) {
        // Measures the constructor's parent, not the argument, so that view must already be laid
        // out; its getWidth is 0 before layout, which would skew every size derived here.
        if (itemWidth == -1) {
            int viewWidth = this.parent.getWidth()
                    - this.parent.getPaddingLeft()
                    - this.parent.getPaddingRight()
                    - sidePadding * 2;
            int normalWidth = parent.getResources().getDimensionPixelOffset(R.dimen.width_app_list_recommend_item);
            int normalCount = maxCount;
            int computedWidth = computeItemWidth(viewWidth, normalWidth, normalCount);
            if (computedWidth == -1) {
                computedWidth = normalWidth;
            }
            itemWidth = computedWidth;
            // height to width ratio of an item
            float ratio = 1.317F;
            itemHeight = (int) (itemWidth * ratio);
            // Example: viewWidth 1000, itemWidth 300 and count 3 give itemHeight 395 and spacing
            // (1000 - 900) / 2 = 50 per gap.
            spacing = (viewWidth - itemWidth * normalCount) / (float) (normalCount - 1);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_app_list, parent, false);
        return new Holder(view);
    }

    public void bindHolder(Holder holder, int position) {
        holder.bind((AppData) appList.getAppList().get(position), position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the data; no change is notified here, so the caller must trigger a refresh for
     * the RecyclerView to pick up the new count.
     */
    public void setAppList(AppList appList) {
        this.appList = appList;
    }

    // Shrinks the item width until the leftover space splits evenly into the gaps;
    // gives -1 if it does not split evenly while the gaps are already wide enough.
    private int computeItemWidth(int viewWidth, int itemWidth, int count) {
        int leftWidth = viewWidth - itemWidth * count;
        // Example: viewWidth 1001, width 300 and count 3 leave 101, which is odd over 2 gaps, and
        // 50 is below 300/5 = 60, so it retries with 299; that leaves 104, which splits evenly, so
        // it returns 299.
        if (leftWidth % (count - 1) > 0) {
            if (leftWidth / (count - 1) < itemWidth / 5) {
                return computeItemWidth(viewWidth, itemWidth - 1, count);
            }
        } else {
            return itemWidth;
        }
        return -1;
    }

    class Holder extends RecyclerView.ViewHolder implements Trackable {

        @BindView(R.id.iv_icon)
        ImageView mIconIv;
        @BindView(R.id.tv_name)
        TextView mNameTv;
        @BindView(R.id.label_view)
        LabelView mLabelView;
        @BindView(R.id.tv_desc)
        TextView mDescTv;
        @BindView(R.id.app_btn)
        AppButton mAppButton;

        AppData appData;
        int position;

        /**
         * One listener is shared by the icon, name and button. After the base class handles the
         * click, it opens the detail page with the holder's current appData and 1-based position,
         * so it always reflects the last bind.
         */
        ButtonClickListener clickListener = new ButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AppNavigator.openAppDetail(
                        v.getContext(),
                        appData,
                        "小编推荐" + appType, getTrackPosition());
            }
        };

        Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The cast holds because the view was inflated against the RecyclerView parent. Sizing
            // here relies on createHolder having computed itemWidth and itemHeight before
            // constructing the holder.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            mIconIv.setOnClickListener(clickListener);
            mNameTv.setOnClickListener(clickListener);
            mAppButton.setOnClickListener(clickListener);
            clickListener.attachView(this.itemView);
        }

        void bind(AppData appData, int position) {
            this.appData = appData;
            this.position = position;
            AppViewBinder.loadIcon(fragment, appData, mIconIv);
            mNameTv.setText(appData.getName());
            AppViewBinder.bindLabel(appData, mLabelView);
            mDescTv.setText(appData.getSlogan());
            mAppButton.setAppData(appData);
            // Called last so that the appData and position returned by this holder's Trackable
            // methods are already current.
            Tracker.trackView(itemView, this);
        }


        @Override
        public AppData getTrackApp() {
            return appData;
        }

        @Override
        public int getTrackPosition() {
            // Adapter positions start at 0, but tracking reports them from 1; for example,
            // position 0 is reported as 1.
            return position + 1;
        }

        @Override
        public HashMap<String, String> getTrackParams() {
            HashMap<String, String> params = new HashMap<>();
            params.put("应用类型", appType);
            return params;
        }

        @Override
        public String getModuleName() {
            return "小编推荐";
        }
    }

    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Views for which the parent's lookup gives a value below 7 get the shared spacing as
            // their right offset; all other views get no offset.
            if (parent.b(view).e() < 7) {
                outRect.set(0, 0, (int) spacing, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
