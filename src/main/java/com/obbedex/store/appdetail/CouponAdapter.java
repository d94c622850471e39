/*
 * Lists an app's coupons in an adapter view, with one Holder per row showing the coupon value, its
 * content and a get button. The button state follows whether the user has already picked the
 * coupon. The fields have no setters here and must be assigned before getView runs, because it
 * uses inflater and appData. Tapping the get button opens CouponDialog with automatic picking
 * after making sure the user is logged in, through LoginDialog if needed. Tapping the rest of the
 * row opens the dialog for viewing only, and each tap sends a tracking event.
 */
package com.obbedex.store.appdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableMap;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.UserProfile;
import app.install.track.InstallTracker;
import com.obbedex.store.user.LoginDialog;
import com.obbedex.store.util.ActivityUtil;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    AppData appData;
    List<Coupon> coupons;

    LayoutInflater inflater;

    @Override
    public int getCount() {
        // A null list shows zero rows, so getView is never asked for a position.
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Holder holder;
        // New rows get a fresh Holder stored in the view tag; recycled rows take their Holder back
        // from that tag.
        if (convertView == null) {
            holder = new Holder(inflater, parent);
            view = holder.itemView;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        // Rebinding runs on every call, because a recycled row may still hold another coupon and
        // another position.
        holder.bind(appData, coupons.get(position), position);
        return view;
    }

    static class Holder implements View.OnClickListener, LoginDialog.LoginSuccessListener {
        AppData appData;
        Coupon coupon;

        View itemView;
        @BindView(R.id.tv_name)
        TextView mNameTv;
        @BindView(R.id.tv_content)
        TextView mContentTv;
        @BindView(R.id.tv_get)
        TextView mGetTv;
        int position;

        Holder(LayoutInflater inflater, ViewGroup parent) {
            this.itemView = inflater.inflate(R.layout.item_coupon, parent, false);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            mGetTv.setOnClickListener(this);
            itemView.setTag(this);
        }

        void bind(AppData appData, Coupon coupon, int position) {
            this.appData = appData;
            this.coupon = coupon;
            this.position = position;

            // Writes the app's id and name into the Coupon object itself, so the same object later
            // handed to CouponDialog carries them.
            this.coupon.setAppId(this.appData.getAppId());
            this.coupon.setAppName(this.appData.getName());

            mNameTv.setText(itemView.getResources().getString(R.string.some_cash, coupon.getValue()));
            mContentTv.setText(coupon.getContent());
            // A picked coupon gets a disabled button with the already-got text; an unpicked one is
            // enabled with the get text.
            if (coupon.isUserPickCoupon()) {
                mGetTv.setEnabled(false);
                mGetTv.setText(R.string.already_get);
            } else {
                mGetTv.setEnabled(true);
                mGetTv.setText(R.string.get);
            }
        }

        @Override
        public void onClick(View view) {
            // position is zero-based but the tracked value is one-based, so the first row is
            // reported as "1".
            int pos = position + 1;
            if (view == mGetTv) {
                // Logged-in users go straight to the dialog. Others get a LoginDialog with this
                // Holder as listener, and onLoginSucceeded then opens the dialog with get set to
                // true.
                if (StoreManager.getLoginInfo().isLoggedIn()) {
                    showCouponDialog(true);
                } else {
                    LoginDialog dialog = new LoginDialog();
                    dialog.setLoginListener(this);
                    dialog.showLoginDialog(ActivityUtil.getActivity(itemView.getContext()).getSupportFragmentManager());
                }
                InstallTracker.sendEvent("领取代金券", ImmutableMap.of("名字",coupon.getName(),"所在","游戏详情","位置",Integer.toString(pos)));
            } else {
                showCouponDialog(false);
                InstallTracker.sendEvent("点击代金券",ImmutableMap.of("名字",coupon.getName(),"所在","游戏详情","位置",Integer.toString(pos)));
            }
        }

        public void showCouponDialog(boolean get) {
            // For example, the get button on an already picked coupon gives false, so the dialog
            // opens without picking again.
            get = get && !coupon.isUserPickCoupon();
            CouponDialog dialog = new CouponDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("gift_id", coupon.getCouponId());
            bundle.putParcelable("gift",coupon);
            // true when the dialog is opened from the get button for a coupon not yet picked,
            // false otherwise.
            bundle.putBoolean("auto_pick", get);
            dialog.setArguments(bundle);
            dialog.setCoupon(coupon);
            dialog.showDialog(ActivityUtil.getActivity(itemView.getContext()).getSupportFragmentManager());
        }

        @Override
        public void onLoginSucceeded(UserProfile profile) {
            showCouponDialog(true);
        }
    }
}
