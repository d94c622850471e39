/*
 * Binds one gift card on the app detail screen and routes taps either to a gift-code claim or to a
 * gift dialog, in the same way as the coupon card holder. The constructor inflates the card, sends
 * clicks from both the card and its action button to this holder, and tags the root view with it.
 * bind copies app data into the gift and picks the button's label and background by whether the
 * user has already picked the gift. onClick, showGiftDialog and onLoginSuccess then read the
 * stored gift and position. This card has no hover handling.
 */
package app.detail;

import android.content.res.Resources;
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
import com.obbedex.store.user.login.LoginNotifier;
import com.obbedex.store.user.login.LoginListener;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.welfare.WelfareManager;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * appData, gift and position are set by bind and read later by the click, dialog and login
 * callbacks. position is reported plus one.
 */
class GiftViewHolder implements View.OnClickListener, LoginListener, LogInfo {
    AppData appData;
    Gift gift;
    int position;
    View rootView;
    TextView titleView;
    TextView actionButton;
    TextView nameView;
    AppDetailFragment mDetailFragment;

    GiftViewHolder(LayoutInflater inflater, ViewGroup parent, AppDetailFragment fragment) {
        View inflate = inflater.inflate(R.layout.gift_item_layout, parent, false);
        this.rootView = inflate;
        this.titleView = inflate.findViewById(R.id.title);
        this.nameView = this.rootView.findViewById(R.id.name);
        this.actionButton = this.rootView.findViewById(R.id.action);
        this.rootView.setOnClickListener(this);
        this.actionButton.setOnClickListener(this);
        // Tagging the root with the holder lets code that only holds the view reach this holder
        // through getTag.
        this.rootView.setTag(this);
        this.mDetailFragment = fragment;
        TextStrokeUtils.setBoldStroke(this.titleView);
    }

    void bind(AppData appData, Gift gift, int position) {
        this.appData = appData;
        this.gift = gift;
        this.position = position;
        // Each copy from appData into the gift is guarded separately. A null appData therefore
        // leaves the gift's id, icon and app name unchanged and does not throw.
        AppData currentAppData = this.appData;
        if (currentAppData != null) {
            gift.setAppId(currentAppData.getAppId());
        }
        AppData detailAppData = this.appData;
        // The app icon is copied only when it is non-empty, so an empty app icon never replaces
        // the gift's own icon.
        if (!(detailAppData == null || TextUtils.isEmpty(this.appData.getIcon()))) {
            this.gift.setIcon(this.appData.getIcon());
        }
        AppData nameAppData = this.appData;
        if (nameAppData != null) {
            this.gift.setAppName(nameAppData.getName());
        }
        this.titleView.setText(gift.getName());
        this.nameView.setText(gift.getContent());
        // The corner radius falls back to 0 when the button has no resources. Picked and normal
        // gifts each get their own label and a state drawable built from two gradients: one for
        // enabled and pressed, one for disabled. The early return keeps the normal style from
        // overwriting the picked one.
        if (this.actionButton != null) {
            Resources resources = this.actionButton.getResources();
            int dimensionPixelSize = resources != null ? resources.getDimensionPixelSize(R.dimen.auth_button_corner) : 0;
            if (gift.isUserPickGift()) {
                this.actionButton.setText(R.string.gift_rare);
                this.actionButton.setBackground(AppButton.createStateDrawable(AppButton.createGradientFromRes(resources, R.color.gift_rare_background_enable, R.color.gift_rare_background_press, (float) dimensionPixelSize), AppButton.createGradientFromRes(resources, R.color.gift_rare_background_disable, -1, (float) dimensionPixelSize)));
                return;
            }
            this.actionButton.setText(R.string.gift_normal);
            this.actionButton.setBackground(AppButton.createStateDrawable(AppButton.createGradientFromRes(resources, R.color.gift_normal_background_enable, R.color.gift_normal_background_press, (float) dimensionPixelSize), AppButton.createGradientFromRes(resources, R.color.gift_normal_background_disable, -1, (float) dimensionPixelSize)));
        }
    }

    /**
     * The value stored under auto_pick always equals autoPick. false stays false through the if;
     * true stays true whether or not the gift was picked. The dialog receives the gift through its
     * bundle, with the id from getGiftId under gift_id, and also through setGift. It is shown on
     * the fragment manager of the activity found from the card's context, so a gift must already
     * be bound.
     */
    public void showGiftDialog(boolean autoPick) {
        boolean autoPickArg = true;
        if (!autoPick || this.gift.isUserPickGift()) {
            autoPickArg = autoPick;
        }
        GiftDialog giftDialog = new GiftDialog(this);
        Bundle arguments = new Bundle();
        arguments.putInt("gift_id", this.gift.getGiftId());
        arguments.putParcelable("gift", this.gift);
        arguments.putBoolean("auto_pick", autoPickArg);
        giftDialog.setArguments(arguments);
        giftDialog.setGift(this.gift);
        giftDialog.showDialog(ActivityUtil.findActivity(this.rootView.getContext()).getSupportFragmentManager());
    }

    @Override
    public void onLoginSuccess(UserProfile userProfile) {
        // Makes the same getGiftCode call as the button branch of onClick but sends no analytics
        // events. It does nothing if no gift has been bound.
        if (this.gift != null) {
            WelfareManager.Companion.getInstance().getGiftCode(this.actionButton, this.gift, this, null, this);
        }
    }

    @Override
    public String getLogAppCallEntry() {
        return LogDefaults.getDefaultAppCallEntry(this);
    }

    @Override
    public String getLogDetailCallEntry() {
        return "应用详情";
    }

    @Override
    public String getLogDetailId() {
        return LogDefaults.getDefaultDetailId(this);
    }

    @Override
    public void onClick(View view) {
        // Reported positions are one-based: a card bound at position 0 is sent as "1". The name
        // becomes an empty string when no gift is bound.
        int reportedPosition = this.position + 1;
        Gift currentGift = this.gift;
        String name = currentGift != null ? currentGift.getName() : "";
        String clickAt = "礼物";
        try {
            // A tap on the button claims the gift and sends the claim event. A tap elsewhere on
            // the card opens the dialog without auto pick. With a null gift nothing is claimed or
            // sent, but clickAt still takes the claim label.
            if (view == this.actionButton) {
                clickAt = "领取礼物";
                if (this.gift != null) {
                    WelfareManager.Companion.getInstance().getGiftCode(this.actionButton, this.gift, this, null, this);
                    InstallTracker.sendEvent("领取礼物", ImmutableMap.of("名字", name, "所在", "游戏详情", "位置", Integer.toString(reportedPosition)));
                }
            } else {
                showGiftDialog(false);
                InstallTracker.sendEvent("点击礼物", ImmutableMap.of("名字", name, "所在", "游戏详情", "位置", Integer.toString(reportedPosition)));
            }
            // This tracker call runs after either branch, with clickAt marking which one ran.
            // Exceptions from the calls above are printed and skipped.
            SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildTriplePropJson("name", name, "at", "游戏详情", "position", reportedPosition), clickAt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so view-click tracking runs even if the handling above failed.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onLoginCancel() {
        // On a cancelled login, passes this holder to LoginNotifier.notifyListener and makes no
        // claim.
        LoginNotifier.notifyListener(this);
    }
}
