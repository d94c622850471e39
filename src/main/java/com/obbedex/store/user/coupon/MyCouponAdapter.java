/*
 * Shows the user's coupons in a RecyclerView as a title row, one row per coupon, then a footer
 * that requests the next page. Every position comes from the coupons list: position 0 is the
 * header, the last position is the footer, and coupon i sits at position i + 1. The footer's
 * onLoadMore sets loading and passes the last coupon's id to the load-more listener. appendCoupons
 * adds a page and clears loading, and setNoMore sets the other flag the footer is given. Tapping a
 * row whose coupon is not invalid opens a CouponDialog for it.
 */
package com.obbedex.store.user.coupon;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.g;
import com.obbedex.store.R;
import com.obbedex.store.appdetail.CouponDialog;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.e.ActivityUtils;
import com.obbedex.store.e.AppViewBinder;
import com.obbedex.store.e.ImageLoader;
import com.obbedex.store.track.Tracker;
import com.obbedex.store.view.FooterHolder;
import com.obbedex.store.view.TitleHolder;

import java.util.ArrayList;
import java.util.List;

public class MyCouponAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType returns these values and onCreateViewHolder switches on them, so the three
     * must stay distinct.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_ITEM = 2;
    private final int TYPE_FOOTER = 3;

    ImageContext imageContext;
    /**
     * Starts empty and grows only through appendCoupons; the null checks below still cover a null
     * list.
     */
    List<Coupon> coupons = new ArrayList<>();
    LoadMoreContract.LoadMoreListener loadMoreListener;
    /**
     * True from the footer's load request until the next appendCoupons call; the footer receives
     * it with noMore when rebound.
     */
    boolean loading;
    boolean noMore;

    public MyCouponAdapter(ImageContext imageContext, LoadMoreContract.LoadMoreListener loadMoreListener) {
        this.imageContext = imageContext;
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_FOOTER:
                return new FooterHolder(inflater, parent) {

                    @Override
                    public void onLoadMore() {
                        super.onLoadMore();
                        loading = true;
                        // The next page starts after the id of the last loaded coupon
                        int count = coupons == null ? 0 : coupons.size();
                        // An empty list sends 0 as the starting id.
                        int lastId = count == 0 ? 0 : coupons.get(count - 1).getId();
                        loadMoreListener.loadMore(lastId);
                    }
                };
            case TYPE_HEADER:
                return new TitleHolder(inflater, parent, R.string.my_coupon);
            default:
                // Reached by TYPE_ITEM and by any unlisted type value.
                return new MyCouponHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header takes position 0, so position 1 binds coupons.get(0). Title holders get
        // nothing bound here.
        if (holder instanceof MyCouponHolder) {
            ((MyCouponHolder) holder).bind(coupons.get(position - 1));
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).setState(loading, noMore);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With 3 coupons and a footerCount of 1, getItemCount is 5: position 4 is the footer and
        // positions 1 to 3 are coupons.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list yields only the header row.
        return coupons == null ? 1 : coupons.size() + 1 + FooterHolder.footerCount(coupons);
    }

    public void appendCoupons(List<Coupon> coupons) {
        // Only clears the flag and adds the items; no notify method is called here.
        loading = false;
        this.coupons.addAll(coupons);
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public boolean getNoMore() {
        return noMore;
    }

    class MyCouponHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tv_name)
        TextView mNameTv;

        @BindView(R.id.tv_content)
        TextView mContentTv;

        @BindView(R.id.tv_time)
        TextView mTimeTv;

        @BindView(R.id.btn_view)
        TextView mViewBtn;

        @BindView(R.id.iv_icon)
        ImageView mIconIv;

        Coupon coupon;

        MyCouponHolder(LayoutInflater inflater, ViewGroup parent) {
            // Inflates without attaching, because the RecyclerView adds the row itself.
            super(inflater.inflate(R.layout.item_my_gift, parent, false));
            ButterKnife.bind(this, itemView);
            // The button, icon and name share one listener, so a tap on any of them runs onClick.
            mViewBtn.setOnClickListener(this);
            mIconIv.setOnClickListener(this);
            mNameTv.setOnClickListener(this);
        }

        void bind(Coupon coupon) {
            this.coupon = coupon;
            // Every bind sets the coupon's status to 1, including rebinds after scrolling.
            coupon.setStatus(1);

            ImageLoader.load(imageContext, coupon.getIconUrl(), mIconIv);
            // For app name "Foo" and coupon name "Bar" this shows "Foo(Bar)".
            mNameTv.setText(String.format("%s(%s)", coupon.getAppName(), coupon.getName()));
            mContentTv.setText(coupon.getContent());
            AppViewBinder.bindTime(coupon, mTimeTv);

            boolean used = coupon.isInvalid();
            // The invalid branch overwrites the time text that bindTime just set.
            if (!used) {
                mViewBtn.setText(R.string.view_it);
                mViewBtn.setBackgroundResource(R.drawable.bg_app_state_normal);
            } else {
                Resources resources = itemView.getResources();
                mTimeTv.setText(resources.getString(R.string.this_thing_is_invalidated, resources.getString(R.string.cash_coupon)));
                mViewBtn.setText(R.string.invalidated);
            }
            mViewBtn.setEnabled(!used);
        }

        @Override
        public void onClick(View v) {
            // The icon and name stay clickable even when the button is disabled, so this check is
            // what blocks invalid coupons.
            if (coupon.isInvalid()) return;
            Bundle args = new Bundle();
            args.putParcelable("gift", coupon);
            CouponDialog couponDialog = new CouponDialog();
            couponDialog.g(args);
            couponDialog.show(ActivityUtils.getActivity(v.getContext()).f());
            // Passes the coupon's name and app name, among other values, to Tracker.track.
            Tracker.track("点击我的代金券",
                    g.a("礼包名字", coupon.getName(), "应用名字", coupon.getAppName(), "位置", Integer
                            .toString(f())));
        }
    }

}
