/*
 * Shows one gift in a dialog and lets the user claim its code. Arguments read in onCreate supply
 * the gift and an optional auto-claim flag. onCreateView binds the gift into its views and may
 * fire the claim at once. Claims go to WelfareManager with the held gift and the LogInfo given at
 * construction. While the view exists, the dialog listens on the default EventBus: a posted Gift
 * with the same id updates the pick state and code, and a posted UserProfile repeats the claim.
 */
package com.obbedex.store.appdetail;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.welfare.WelfareManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import org.greenrobot.eventbus.ThreadMode;

/**
 * View fields are null until onCreateView, so bindGift and updateClaimButton depend on it having
 * run.
 */
public class GiftDialog extends RxDialogFragment implements View.OnClickListener {
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
    TextView nameView;
    TextView infoView;
    TextView detailView;
    TextView claimButton;
    ImageView closeButton;
    int appId;
    int giftId;
    Gift gift;
    int widthPx;
    int marginPx;
    /**
     * True only on first creation when the arguments ask for it; cleared once the automatic click
     * fires.
     */
    boolean autoPick;
    /**
     * Handed unchanged to every claim; null when built with the no-argument constructor.
     */
    private final LogInfo logInfo;

    /**
     * For fragment restore and callers without a log entry; claims then report no entry.
     */
    public GiftDialog() {
        this(null);
    }

    public GiftDialog(LogInfo logInfo) {
        this.logInfo = logInfo;
    }

    /**
     * Looks up each styled view by id and stores none of them; one view gets the medium stroke and
     * the rest get the light one.
     */
    private void styleTextViews(View container) {
        TextStrokeUtils.setLightStroke((TextView)container.findViewById(2131362969));
        TextStrokeUtils.setLightStroke((TextView)container.findViewById(2131363031));
        TextStrokeUtils.setLightStroke((TextView)container.findViewById(2131363012));
        TextStrokeUtils.setLightStroke((TextView)container.findViewById(2131363015));
        TextStrokeUtils.setLightStroke((TextView)container.findViewById(2131362714));
        TextStrokeUtils.setMediumStroke((TextView)container.findViewById(2131363014));
    }

    /**
     * When the gift is picked, the detail view shows the gift's code and the button gets another
     * label. Otherwise both show fixed resource texts. The button stays enabled in both states,
     * and nothing changes while gift is null.
     */
    private void updateClaimButton() {
        if (this.gift != null) {
            if (this.gift.isUserPickGift()) {
                this.detailView.setText(this.gift.getCode());
                this.claimButton.setText(2131755105);
            } else {
                this.detailView.setText(2131755099);
                this.claimButton.setText(2131755220);
            }
        }

    }

    /**
     * Claims with the held gift; the user argument is not passed on.
     */
    public void claimGift(UserProfile user) {
        WelfareManager.Companion.getInstance().getGiftCode(this.claimButton, this.gift, null, null, this.logInfo);
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    /**
     * Errors from show are printed and swallowed; the tag is the same one CouponDialog uses.
     */
    public void showDialog(FragmentManager mgr) {
        try {
            super.show(mgr, "gift_dialog");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the held gift and fills the icon, title, status, name and intro views, then the
     * detail text and button for the current pick state.
     */
    public void bindGift(Gift gift) {
        this.gift = gift;
        ImageLoadUtil.loadImageForFragment(this, gift.getIcon(), this.iconView);
        AppViewUtils.bindGiftTitle(gift, this.titleView);
        AppViewUtils.setGiftStatusText(gift, this.subtitleView);
        this.nameView.setText(gift.getName());
        this.infoView.setText(gift.getIntro());
        this.updateClaimButton();
    }

    /**
     * The close button dismisses allowing state loss, so it does not fail after the host has saved
     * its state. The claim needs the bound claim button and a held gift. Auto-track runs for every
     * click.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case 2131362395:
                this.dismissAllowingStateLoss();
                break;
            case 2131363021:
                if (v == this.claimButton && this.gift != null) {
                    WelfareManager.Companion.getInstance().getGiftCode(this.claimButton, this.gift, null, null, this.logInfo);
                    // The same claim is reported to two analytics systems with the gift name and
                    // location.
                    InstallTracker.sendEvent("领取礼物", ImmutableMap.of("名字", this.gift.getName(), "所在", "详情弹窗"));
                    SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildPairPropJson("at", "详情弹窗", "name", this.gift.getName()), "领取礼物");
                }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = this.getResources();
        this.widthPx = resources.getDimensionPixelSize(2131166337);
        this.marginPx = resources.getDimensionPixelSize(2131165632);
        this.setStyle(2131820783, 2131820783);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.appId = bundle.getInt("app_id");
            this.giftId = bundle.getInt("gift_id");
            this.gift = (Gift)bundle.getParcelable("gift");
            // A restored fragment has a saved state, so it never claims again by itself.
            this.autoPick = savedInstanceState == null && bundle.getBoolean("auto_pick");
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View servicesView = inflater.inflate(2131558464, container, false);
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // Transparent window background, so only the layout's own background is drawn.
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        this.iconView = (ImageView)servicesView.findViewById(2131362398);
        this.titleView = (TextView)servicesView.findViewById(2131363031);
        this.subtitleView = (TextView)servicesView.findViewById(2131363047);
        this.nameView = (TextView)servicesView.findViewById(2131363011);
        this.infoView = (TextView)servicesView.findViewById(2131363014);
        this.detailView = (TextView)servicesView.findViewById(2131363022);
        this.claimButton = (TextView)servicesView.findViewById(2131363021);
        this.closeButton = (ImageView)servicesView.findViewById(2131362395);
        this.styleTextViews(servicesView);
        this.claimButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        if (this.gift != null) {
            this.bindGift(this.gift);
        }

        // Cleared before the click so the claim fires once; binding above ensures onClick sees the
        // gift.
        if (this.autoPick) {
            this.autoPick = false;
            this.claimButton.performClick();
        }

        // Unregistering first means a second onCreateView on the same instance does not register
        // twice.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        return servicesView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEvent(UserProfile user) {
        this.claimGift(user);
    }

    public void onResume() {
        super.onResume();
        // Width fixed to widthPx, height wraps content, reapplied on each resume.
        this.getDialog().getWindow().setLayout(this.widthPx, -2);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEvent(Gift event) {
        // Matches by gift id and copies only the pick flag and code before refreshing the detail
        // and button.
        if (event != null && this.gift != null) {
            if (event.getGiftId() == this.gift.getGiftId()) {
                this.gift.setUserPickGift(event.getUserPickGift());
                this.gift.setCode(event.getCode());
                this.updateClaimButton();
            }

        }
    }
}
