/*
 * Shows an app's gifts as list rows and opens a gift dialog when one is tapped. getView reuses
 * recycled rows through the view tag, and Holder.bind copies the app's icon and name onto each
 * Gift and sets the claim button from whether the user already picked it. Tapping the row opens
 * the dialog for viewing; tapping the claim button opens it with auto_pick set, after a login
 * dialog when nobody is logged in, and both taps send a tracking event.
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
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.UserProfile;
import app.install.track.InstallTracker;
import com.obbedex.store.user.LoginDialog;
import com.obbedex.store.util.ActivityUtil;

import java.util.List;

/**
 * No constructor or setter fills these here, so the owner must set them before the list draws; a
 * null gifts list shows zero rows.
 */
public class GiftAdapter extends BaseAdapter {
    List<Gift> gifts;
    LayoutInflater inflater;

    AppData appData;

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when no recycled view is offered; otherwise the Holder kept in
        // its tag is rebound to the new position.
        if (convertView == null) {
            holder = new Holder(inflater, parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bind(appData, gifts.get(position), position);
        return convertView;
    }


    static class Holder implements View.OnClickListener, LoginDialog.LoginSuccessListener {
        View itemView;

        Gift gift;
        AppData appData;
        int position;
        @BindView(R.id.tv_name)
        TextView mNameTv;
        @BindView(R.id.tv_content)
        TextView mContentTv;
        @BindView(R.id.tv_get)
        TextView mGetTv;

        Holder(LayoutInflater inflater, ViewGroup parent) {
            itemView = inflater.inflate(R.layout.item_gift, parent, false);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            mGetTv.setOnClickListener(this);
            itemView.setTag(this);
        }

        void bind(AppData appData, Gift item, int position) {
            this.appData = appData;
            this.gift = item;
            this.position = position;
            // Writes the app icon and name into the Gift itself, so the Gift later parceled into
            // the dialog's arguments carries them.
            item.setIcon(appData.getIcon());
            item.setAppName(appData.getName());
            mNameTv.setText(item.getName());
            mContentTv.setText(item.getContent());
            // An already picked gift gets a disabled button with the already-got label, so its
            // claim click never reaches onClick.
            if (item.isUserPickGift()) {
                mGetTv.setEnabled(false);
                mGetTv.setText(R.string.already_get);
            } else {
                mGetTv.setEnabled(true);
                mGetTv.setText(R.string.get);
            }
        }

        @Override
        public void onClick(View v) {
            // Tracking reports one-based positions: the third row, position 2, is sent as 3.
            int pos = position + 1;
            if (v == mGetTv) {
                // Claiming a gift requires a logged-in user
                if (!StoreManager.getLoginInfo().isLoggedIn()) {
                    LoginDialog dialog = new LoginDialog();
                    dialog.setLoginListener(this);
                    dialog.showLoginDialog(ActivityUtil.getActivity(itemView.getContext()).getSupportFragmentManager());
                } else {
                    showGiftDialog(true);
                }
                // Sent whether or not a login is still pending; the map carries the gift name, a
                // fixed location label and the position.
                InstallTracker.sendEvent("领取礼物", ImmutableMap.of("名字", gift.getName(), "所在", "游戏详情",
                        "位置", Integer.toString(pos)));
            } else {
                showGiftDialog(false);
                InstallTracker.sendEvent("点击礼物", ImmutableMap.of("名字", gift.getName(), "所在", "游戏详情",
                        "位置", Integer.toString(pos)));
            }
        }

        /**
         * Hands the gift over both in the arguments (id, parcel and auto_pick) and directly
         * through setGift, then shows the dialog on the activity that ActivityUtil resolves from
         * the row's context.
         */
        public void showGiftDialog(boolean autoGet) {
            if (autoGet && !gift.isUserPickGift()) {
                autoGet = true;
            }
            GiftDialog giftDialog = new GiftDialog();
            Bundle args = new Bundle();
            args.putInt("gift_id", gift.getGiftId());
            args.putParcelable("gift", gift);
            args.putBoolean("auto_pick", autoGet);
            giftDialog.setArguments(args);
            giftDialog.setGift(gift);
            giftDialog.showDialog(ActivityUtil.getActivity(itemView.getContext()).getSupportFragmentManager());
        }

        @Override
        public void onLoginSucceeded(UserProfile profile) {
            showGiftDialog(true);
        }
    }
}
