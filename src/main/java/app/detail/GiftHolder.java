/*
 * Binds one gift to a row inflated from gift_item. bind copies the app's name, primary package
 * name and icon onto the Gift and styles the claim button by whether the user has already picked
 * it. A tap on the claim button asks WelfareManager for the gift code, with this holder as login
 * listener and log info. A tap elsewhere opens a GiftDialog. Both paths send analytics events, and
 * onLoginSuccess repeats the claim request.
 */
package app.detail;

import app.tracking.AppInstallTracker;
import app.tracking.EventTracker;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.R;
import com.obbedex.store.appdetail.AppDetailFragment;
import com.obbedex.store.appdetail.GiftDialog;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.LogDefaults;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.user.login.LoginListener;
import com.obbedex.store.user.login.LoginNotifier;
import com.obbedex.store.util.ActivityUtils;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.welfare.WelfareManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class GiftHolder implements View.OnClickListener, LoginListener, LogInfo {
    View root;
    AppDetailFragment fragment;
    TextView titleView;
    TextView nameView;
    TextView claimButton;
    int position;
    Gift gift;
    AppData appData;

    /**
     * Requires a bound gift. The dialog gets the gift both in its arguments bundle, with auto_pick
     * as passed, and through setGift. It is shown on the hosting activity's fragment manager.
     */
    public void showGiftDialog(boolean pick) {
        if (pick && !gift.isUserPickGift()) {
            pick = true;
        }
        GiftDialog dialog = new GiftDialog(GiftHolder.this);
        Bundle bundle = new Bundle();
        bundle.putInt("gift_id", gift.getGiftId());
        bundle.putParcelable("gift", gift);
        bundle.putBoolean("auto_pick", pick);
        dialog.setArguments(bundle);
        dialog.setGift(gift);
        dialog.show(ActivityUtils.getActivity(root.getContext()).getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        // Tracking uses a 1-based position, so row 0 is logged as 1; an unbound holder tracks an
        // empty name.
        int index = this.position + 1;
        String name = gift != null ? gift.getName() : "";

        String action;
        // Exceptions from claiming, the dialog or tracking are caught and printed, so the
        // auto-track call below still runs.
        try {
            // The row and the claim button share this listener, and the clicked view picks the
            // branch.
            if (v == claimButton) {
                action = "领取礼物";
                if (gift != null) {
                    // Runs only with a bound gift; onLoginSuccess sends this same request again.
                    WelfareManager.Companion.getInstance().getGiftCode(claimButton, gift, GiftHolder.this, null, this); // 领取
                    AppInstallTracker.sendEvent(action, ImmutableMap.of(
                            "名字", name,
                            "所在", "游戏详情",
                            "位置", Integer.toString(index)
                    ));
                }
            } else {
                action = "礼物";
                showGiftDialog(false); // 查看
                AppInstallTracker.sendEvent("点击礼物", ImmutableMap.of( // 点击
                        "名字", name,
                        "所在", "游戏详情",
                        "位置", Integer.toString(index)
                ));
            }
            // Records the click again through EventTracker, under the action name set in the
            // branch.
            EventTracker.trackEvent(EventTracker.buildParams(
                    "name", name,
                    "at", "游戏详情",
                    "position", index
            ), action);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    GiftHolder(LayoutInflater inflater, ViewGroup parent, AppDetailFragment fragment) {
        root = inflater.inflate(R.layout.gift_item, parent, false);
        titleView = (TextView) root.findViewById(R.id.coupon_name);
        nameView = (TextView) root.findViewById(R.id.coupon_content);
        claimButton = (TextView) root.findViewById(R.id.coupon_claim);
        root.setOnClickListener(this);
        claimButton.setOnClickListener(this);
        // The tag lets code that holds only the row view get back to this holder.
        root.setTag(this);
        this.fragment = fragment;

        TextStrokeUtils.setMediumStroke(titleView);
    }

    /**
     * Unlike the coupon row, a null appData is tolerated, and the gift's app name, package and
     * icon are then left unset. t itself must be non-null.
     */
    void bind(AppData appData, Gift t, int p) {
        this.appData = appData;
        gift = t;
        position = p;
        if (this.appData != null)
            t.setAppName(this.appData.getOriginName());
        // The package name is copied only when the primary package exists and has a non-empty
        // name; otherwise the gift keeps its current value.
        if (this.appData != null && this.appData.getPrimaryPkgData() != null && !TextUtils.isEmpty(this.appData.getPrimaryPkgData().getPkgName())) {
            gift.setPkgName(this.appData.getPrimaryPkgData().getPkgName());
        }
        if (this.appData != null)
            gift.setIcon(this.appData.getIcon());
        titleView.setText(t.getName());
        nameView.setText(t.getContent());

        if (this.claimButton != null) {
            Resources res = this.claimButton.getResources();
            int radius;
            // The corner radius falls back to 0 when the button has no resources.
            if (res != null) {
                radius = res.getDimensionPixelSize(R.dimen.button_corner_radius);
            } else {
                radius = 0;
            }

            // An already-picked gift relabels the button for viewing and uses the open-button
            // colours; an unpicked one shows the get label with the app-info colours. Each
            // background is a state drawable built from two gradients with the same radius. bind
            // does not change the button's enabled state.
            if (t.isUserPickGift()) {
                claimButton.setText(R.string.view_gift);

                StateListDrawable outerState = AppButton.createStateDrawable(
                        AppButton.createGradient(res, R.color.open_button_bg, R.color.open_button_disabled_bg, radius),
                        AppButton.createGradient(res, R.color.open_button_text, Color.WHITE, radius)
                );
                claimButton.setBackground(outerState);
            } else {
                claimButton.setText(R.string.get_gift);
                StateListDrawable outerState = AppButton.createStateDrawable(
                        AppButton.createGradient(res, R.color.app_info_button_bg, R.color.app_info_button_disabled_bg, radius),
                        AppButton.createGradient(res, R.color.app_info_button_text, Color.WHITE, radius)
                );
                claimButton.setBackground(outerState);
            }
        }
    }

    @Override
    public void onLoginSuccess(UserProfile userProfile) {
        // Repeats the claim request after login, but only if a gift is bound.
        if (gift != null) {
            WelfareManager.Companion.getInstance().getGiftCode(claimButton, gift, GiftHolder.this, null, this); // 领取
        }
    }

    @Override
    public void onLoginCancel() {
        LoginNotifier.notifyListener(this);
    }

    @Override
    public String getLogAppCallEntry() {
        return LogDefaults.getDefaultAppCallEntry(this);
    }

    @Override
    public String getLogDetailCallEntry() {
        // The detail-entry label is fixed; the other log values come from LogDefaults.
        return "应用详情";
    }

    @Override
    public String getLogDetailId() {
        return LogDefaults.getDefaultDetailId(this);
    }
}
