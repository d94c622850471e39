/*
 * Binds one coupon card on the app detail screen and turns taps on it into either a coupon-code
 * claim or a coupon dialog. The constructor inflates the card, sends clicks and hover events from
 * both the card and its action button to this holder, and tags the root view with it. bind must
 * run before any tap is handled, because onClick, showCouponDialog and onLoginSuccess all read the
 * coupon and position that bind stores. Hover events switch the card between a plain border and a
 * hover border. The holder is also the login listener and log-info source that is passed along
 * with each claim request.
 */
package app.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.R;
import com.obbedex.store.appdetail.AppDetailFragment;
import com.obbedex.store.appdetail.CouponDialog;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.LogDefaults;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.user.login.LoginNotifier;
import com.obbedex.store.user.login.LoginListener;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.welfare.WelfareManager;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Every field except the views is set by bind. The click, dialog and login callbacks read these
 * fields later. position is stored as given and is reported plus one.
 */
class CouponViewHolder implements View.OnClickListener, LoginListener, LogInfo {
    AppData appData;
    Coupon coupon;
    AppDetailFragment fragment;
    int position;
    View rootView;
    TextView titleView;
    TextView actionButton;
    TextView nameView;
    TextView descriptionView;

    CouponViewHolder(LayoutInflater inflater, ViewGroup parent, AppDetailFragment fragment) {
        View inflate = inflater.inflate(R.layout.coupon_item_layout, parent, false);
        this.rootView = inflate;
        this.titleView = inflate.findViewById(R.id.title);
        this.nameView = this.rootView.findViewById(R.id.name);
        this.actionButton = this.rootView.findViewById(R.id.action);
        this.descriptionView = this.rootView.findViewById(R.id.tips);
        // Both hover listeners call updateHoverBackground, so entering either the card or its
        // button sets the hover border on the whole card.
        this.rootView.setOnHoverListener((view, motionEvent) -> onRootHover(view, motionEvent));
        this.rootView.setOnClickListener(this);
        this.actionButton.setOnHoverListener((view, motionEvent) -> onButtonHover(view, motionEvent));
        this.actionButton.setOnClickListener(this);
        // Tagging the root with the holder lets code that only holds the view reach this holder
        // through getTag.
        this.rootView.setTag(this);
        this.fragment = fragment;
        TextStrokeUtils.setMediumStroke(this.descriptionView);
        TextStrokeUtils.setMediumStroke(this.nameView);
    }

    private boolean onRootHover(View v, MotionEvent e) {
        updateHoverBackground(e);
        // Returning false leaves the event unconsumed, so the view still runs its own hover
        // handling.
        return false;
    }

    private boolean onButtonHover(View v, MotionEvent e) {
        updateHoverBackground(e);
        return false;
    }

    /**
     * Chooses the background from the current hovered flags of both views. If the pointer has left
     * the card but is over the button, or the reverse, the hover border stays. Only when neither
     * view is hovered does the plain border come back.
     */
    private void resetBackground() {
        View v = this.rootView;
        if (v == null || this.actionButton == null) {
            return;
        }
        try {
            if (!v.isHovered() && !this.actionButton.isHovered()) {
                this.rootView.setBackgroundResource(R.drawable.card_rect_border);
            } else {
                this.rootView.setBackgroundResource(R.drawable.card_rect_border_hover);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateHoverBackground(MotionEvent e) {
        if (this.rootView == null || e == null) {
            return;
        }
        int action = e.getAction();
        // 9 = ACTION_HOVER_ENTER, 10 = ACTION_HOVER_EXIT
        if (action == 9) {
            this.rootView.setBackgroundResource(R.drawable.card_rect_border_hover);
        } else if (action == 10) {
            // On exit the reset is posted, not run, because the view's hover listener runs before
            // that view clears its own hovered flag. Deferring lets resetBackground read the
            // updated flags of both the card and the button.
            this.rootView.post(() -> resetBackground());
        }
    }

    @Override
    public void onLoginSuccess(UserProfile userProfile) {
        if (this.coupon != null) {
            WelfareManager.Companion.getInstance().getCouponCode(this.actionButton, this.coupon, this, null, this);
        }
    }

    void bind(AppData appData, Coupon coupon, int position) {
        this.appData = appData;
        this.coupon = coupon;
        this.position = position;
        // Writes the app id and app name into the passed coupon object itself, so any later code
        // holding that coupon sees them.
        coupon.setAppId(appData.getAppId());
        this.coupon.setAppName(this.appData.getName());
        AppViewUtils.setCouponDiscountText(coupon, this.titleView);
        this.nameView.setText(coupon.getContent());
        this.descriptionView.setText(coupon.getName());
        // A coupon the user has already picked gets a disabled button with the used label and
        // color, and bind returns early. Otherwise the button is re-enabled and restyled, which
        // undoes the used look if this holder is bound again after showing a picked coupon.
        if (coupon.isUserPickCoupon()) {
            this.actionButton.setEnabled(false);
            this.actionButton.setText(R.string.used);
            this.actionButton.setTextColor(this.actionButton.getResources().getColor(R.color.coupon_action_used));
            return;
        }
        this.actionButton.setEnabled(true);
        this.actionButton.setText(R.string.coupon);
        this.actionButton.setTextColor(this.actionButton.getResources().getColor(R.color.coupon_action_normal));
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

    /**
     * The value stored under auto_pick always equals autoPick. false passes through the if as
     * false; true with a picked coupon copies true; true with an unpicked coupon keeps the initial
     * true. The dialog gets the coupon both in its arguments bundle and through setCoupon, and is
     * shown on the fragment manager of the activity found from the card's context. A coupon must
     * already be bound.
     */
    public void showCouponDialog(boolean autoPick) {
        boolean autoPickArg = true;
        if (!autoPick || this.coupon.isUserPickCoupon()) {
            autoPickArg = autoPick;
        }
        CouponDialog couponDialog = new CouponDialog(this);
        Bundle arguments = new Bundle();
        arguments.putInt("gift_id", this.coupon.getCouponId());
        arguments.putParcelable("gift", this.coupon);
        arguments.putBoolean("auto_pick", autoPickArg);
        couponDialog.setArguments(arguments);
        couponDialog.setCoupon(this.coupon);
        couponDialog.showDialog(ActivityUtil.findActivity(this.rootView.getContext()).getSupportFragmentManager());
    }

    @Override
    public void onClick(View view) {
        // Reported positions are one-based: a card bound at position 0 is sent as "1". The name
        // falls back to an empty string when no coupon is bound.
        int reportedPosition = this.position + 1;
        Coupon currentCoupon = this.coupon;
        String name = currentCoupon != null ? currentCoupon.getName() : "";
        String clickAt = "代金券";
        try {
            // A tap on the button claims the coupon and sends the claim event. A tap anywhere else
            // on the card opens the dialog without auto pick. With a null coupon the button branch
            // sends no event, yet clickAt still switches to the claim label used below.
            if (view == this.actionButton) {
                clickAt = "领取代金券";
                if (this.coupon != null) {
                    WelfareManager.Companion.getInstance().getCouponCode(this.actionButton, this.coupon, this, null, this);
                    InstallTracker.sendEvent("领取代金券", ImmutableMap.of("名字", name, "所在", "游戏详情", "位置", Integer.toString(reportedPosition)));
                }
            } else {
                showCouponDialog(false);
                InstallTracker.sendEvent("点击代金券", ImmutableMap.of("名字", name, "所在", "游戏详情", "位置", Integer.toString(reportedPosition)));
            }
            // This tracker call runs after either branch, and clickAt tells the two apart. Any
            // exception from these calls is printed and skipped, so a failing call does not crash
            // the click.
            SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildTriplePropJson("name", name, "at", "游戏详情", "position", reportedPosition), clickAt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try so that view-click tracking runs even when the handling above
        // threw.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onLoginCancel() {
        LoginNotifier.notifyListener(this);
    }
}
