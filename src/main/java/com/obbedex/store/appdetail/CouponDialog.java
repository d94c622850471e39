/*
 * Shows one coupon in a dialog and lets the user claim it. The dialog reads the coupon and options
 * from its arguments in onCreate, then finds its views and binds the coupon in onCreateView. A
 * claim goes to WelfareManager with the held coupon and the LogInfo given at construction. While
 * the view exists, the dialog listens on the default EventBus: a posted Coupon with the same id
 * refreshes the pick state in place, and a posted UserProfile repeats the claim.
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
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.welfare.WelfareManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Every view field is null until onCreateView runs, so bindCoupon and updateClaimButton must not
 * be called before then.
 */
public class CouponDialog extends RxDialogFragment implements View.OnClickListener {
    TextView titleView;
    TextView subtitleView;
    TextView validityView;
    TextView priceView;
    TextView expiryView;
    TextView descriptionView;
    TextView limitView;
    TextView rangeView;
    TextView claimButton;
    ImageView closeButton;
    int appId;
    int giftId;
    Coupon coupon;
    /**
     * Dialog window width in pixels, read in onCreate and applied to the window in each onResume.
     */
    int widthPx;
    int marginPx;
    /**
     * Set only on first creation when the arguments request it, and cleared as soon as the
     * automatic claim click fires.
     */
    boolean autoPick;
    /**
     * Passed unchanged into every claim request; null when the no-argument constructor was used.
     */
    private final LogInfo logInfo;

    /**
     * For fragment restore and callers without a log entry; claims then report no entry.
     */
    public CouponDialog() {
        this(null);
    }

    public CouponDialog(LogInfo logInfo) {
        this.logInfo = logInfo;
    }

    /**
     * Uses validityView, so it must run after the field lookups in onCreateView; the other styled
     * views are found by id here and never stored.
     */
    private void styleTextViews(View container) {
        TextStrokeUtils.setMediumStroke((TextView)container.findViewById(2131362969));
        TextStrokeUtils.setMediumStroke((TextView)container.findViewById(2131363008));
        TextStrokeUtils.setMediumStroke(this.validityView);
        TextStrokeUtils.setMediumStroke((TextView)container.findViewById(2131363012));
        TextStrokeUtils.setMediumStroke((TextView)container.findViewById(2131363020));
        TextStrokeUtils.setMediumStroke((TextView)container.findViewById(2131363007));
        TextStrokeUtils.setMediumStroke((TextView)container.findViewById(2131363019));
        TextStrokeUtils.setMediumStroke((TextView)container.findViewById(2131363011));
        TextStrokeUtils.setMediumStroke((TextView)container.findViewById(2131363006));
    }

    /**
     * Has two states. If the user has picked the coupon, the button is disabled with a different
     * label and colour. Otherwise it is enabled as a claim button. With no coupon nothing changes,
     * so the button keeps its layout defaults.
     */
    private void updateClaimButton() {
        if (this.coupon != null) {
            if (this.coupon.isUserPickCoupon()) {
                this.claimButton.setText(2131755492);
                this.claimButton.setEnabled(false);
                this.claimButton.setTextColor(this.claimButton.getResources().getColor(2131099712));
            } else {
                this.claimButton.setText(2131755219);
                this.claimButton.setEnabled(true);
                this.claimButton.setTextColor(this.claimButton.getResources().getColor(2131100171));
            }
        }

    }

    /**
     * Does nothing until a coupon is set. The claim uses the held coupon and the log info.
     */
    public void claimCoupon(UserProfile user) {
        if (this.coupon != null) {
            WelfareManager.Companion.getInstance().getCouponCode(this.claimButton, this.coupon, null, null, this.logInfo);
        }

    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * Any error from show is printed and swallowed, so the caller gets no sign that the dialog did
     * not appear.
     */
    public void showDialog(FragmentManager fragmentManager) {
        try {
            super.show(fragmentManager, "gift_dialog");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the held coupon and rewrites every coupon text view, each through one AppViewUtils
     * helper, then sets the button state to match.
     */
    public void bindCoupon(Coupon coupon) {
        this.coupon = coupon;
        AppViewUtils.setCouponTitleWithSpec(coupon, this.titleView);
        AppViewUtils.setCouponValueText(coupon, this.subtitleView);
        AppViewUtils.setCouponStatusText(coupon, this.validityView);
        AppViewUtils.setCouponRemainText(coupon, this.expiryView);
        AppViewUtils.setCouponCondText(coupon, this.limitView);
        AppViewUtils.setCouponDescText(coupon, this.rangeView);
        AppViewUtils.setCouponDiscountText(coupon, this.priceView);
        String description = coupon.getIntro();
        // A null or empty intro is replaced with a fixed placeholder, so the description view is
        // never left blank.
        if (description == null || description.isEmpty()) {
            description = "无";
        }

        this.descriptionView.setText(description);
        this.updateClaimButton();
    }

    /**
     * Dispatches on view id. The claim branch also checks that the view is the bound claim button
     * and that a coupon is held. Auto-track runs for every click, including ids that match no
     * case.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case 2131362395:
                this.dismiss();
                break;
            case 2131363021:
                if (v == this.claimButton && this.coupon != null) {
                    WelfareManager.Companion.getInstance().getCouponCode(this.claimButton, this.coupon, null, null, this.logInfo);
                    // Both trackers record the same claim with the coupon name and the same
                    // location value, in two separate analytics systems.
                    InstallTracker.sendEvent("领取代金券", ImmutableMap.of("名字", this.coupon.getName(), "所在", "详情弹窗"));
                    SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildPairPropJson("name", this.coupon.getName(), "at", "详情弹窗"), "领取代金券");
                }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Runs before onCreateView, so the coupon and the autoPick flag are ready when the views are
     * bound.
     */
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
            this.coupon = (Coupon)bundle.getParcelable("gift");
            // savedInstanceState is non-null when the fragment is recreated, so a restored dialog
            // does not claim a second time.
            this.autoPick = savedInstanceState == null && bundle.getBoolean("auto_pick");
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View servicesView = inflater.inflate(2131558462, container, false);
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // Makes the window background transparent so only the inflated layout's own background
            // shows.
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        this.titleView = (TextView)servicesView.findViewById(2131363050);
        this.subtitleView = (TextView)servicesView.findViewById(2131363008);
        this.validityView = (TextView)servicesView.findViewById(2131363031);
        this.priceView = (TextView)servicesView.findViewById(2131363038);
        this.expiryView = (TextView)servicesView.findViewById(2131363049);
        this.descriptionView = (TextView)servicesView.findViewById(2131363011);
        this.limitView = (TextView)servicesView.findViewById(2131363019);
        this.rangeView = (TextView)servicesView.findViewById(2131363006);
        this.claimButton = (TextView)servicesView.findViewById(2131363021);
        this.closeButton = (ImageView)servicesView.findViewById(2131362395);
        this.styleTextViews(servicesView);
        this.claimButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        if (this.coupon != null) {
            this.bindCoupon(this.coupon);
        }

        // The flag is cleared before the click so the claim fires at most once per instance. It
        // runs after binding, so onClick already sees the coupon.
        if (this.autoPick) {
            this.autoPick = false;
            this.claimButton.performClick();
        }

        // Paired with the unregister in onDestroyView, so bus events reach the dialog only while
        // its view exists.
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
        this.claimCoupon(user);
    }

    public void onResume() {
        super.onResume();
        // Width is fixed to widthPx and height wraps content; this is set on each resume.
        this.getDialog().getWindow().setLayout(this.widthPx, -2);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEvent(Coupon coupon) {
        // Matches by coupon id. Only the pick flag and pick time are copied into the held coupon,
        // then the two texts that depend on them and the button are refreshed.
        if (coupon != null && this.coupon != null) {
            if (coupon.getCouponId() == this.coupon.getCouponId()) {
                this.coupon.setUserPickCoupon(coupon.getUserPickCoupon());
                this.coupon.setPickTimeTo(coupon.getPickTimeTo());
                AppViewUtils.setCouponRemainText(this.coupon, this.expiryView);
                AppViewUtils.setCouponDiscountText(this.coupon, this.priceView);
                this.updateClaimButton();
            }

        }
    }
}
