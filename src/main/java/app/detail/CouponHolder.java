/*
 * Binds one coupon to a row inflated from coupon_item and reacts to taps and pointer hover on it.
 * bind writes the app's name and icon onto the shared Coupon and sets the claim button's state. A
 * tap on the claim button asks WelfareManager for the coupon code, with this holder acting as
 * login listener and log info; a tap elsewhere on the row opens a CouponDialog. Both paths send
 * analytics events. onLoginSuccess repeats the claim request, and hover enter and exit on the row
 * or the button switch the row background.
 */
package app.detail;

import app.tracking.AppInstallTracker;
import app.install.track.SensorTrackHelper;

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
import com.obbedex.store.user.login.LoginListener;
import com.obbedex.store.user.login.LoginNotifier;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.welfare.WelfareManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class CouponHolder implements View.OnClickListener, LoginListener, LogInfo {
    View root;
    AppDetailFragment fragment;
    TextView titleView;
    TextView nameView;
    TextView claimButton;
    TextView descView;
    int position;
    Coupon coupon;
    AppData appData;

    @Override
    public void onClick(View v) {
        // Tracking reports a 1-based position, so the row at position 0 is logged as 1.
        int index = this.position + 1;
        // An unbound holder still gives tracking a value, the empty name.
        String name = coupon != null ? coupon.getName() : "";

        String action;
        // Failures while claiming, opening the dialog or tracking are caught and printed, so the
        // auto-track call after the block still runs.
        try {
            // The row and the claim button share this listener, and the clicked view decides
            // between claiming and viewing.
            if (v == claimButton) {
                action = "领取代金券";
                // Claiming needs a bound coupon. The holder is passed in both its LoginListener
                // and LogInfo roles, and onLoginSuccess issues this same request again.
                if (coupon != null) {
                    // 领取代金券
                    WelfareManager.Companion.getInstance().getCouponCode(claimButton, coupon, CouponHolder.this, null, this); // 领取
                    AppInstallTracker.sendEvent(action, ImmutableMap.of(
                            "名字", name,
                            "所在", "游戏详情",
                            "位置", Integer.toString(index)
                    ));
                }
            } else {
                action = "代金券";
                // false opens the dialog for viewing, with auto_pick off.
                showCouponDialog(false); // 查看
                AppInstallTracker.sendEvent("点击代金券", ImmutableMap.of( // 点击
                        "名字", name,
                        "所在", "游戏详情",
                        "位置", Integer.toString(index)
                ));
            }
            // Records the click a second time under the action name chosen in the branch above.
            SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildTriplePropJson(
                    "name", name,
                    "at", "游戏详情",
                    "position", index
            ), action);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Requires a bound coupon. The dialog receives the coupon both in its arguments bundle and
     * through setCoupon. It is shown on the fragment manager of the activity that hosts the row.
     */
    public void showCouponDialog(boolean pick) {
        if (pick && !coupon.isUserPickCoupon()) {
            pick = true;
        }
        CouponDialog dialog = new CouponDialog(CouponHolder.this);
        Bundle bundle = new Bundle();
        bundle.putInt("gift_id", coupon.getCouponId());
        bundle.putParcelable("gift", coupon);
        bundle.putBoolean("auto_pick", pick);
        dialog.setArguments(bundle);
        dialog.setCoupon(coupon);
        dialog.showDialog(ActivityUtil.getActivity(root.getContext()).getSupportFragmentManager());
    }

    /**
     * Both hover callbacks return false, so the event is not consumed and normal hover handling
     * still runs.
     */
    private boolean onHoverRoot(View v, MotionEvent event) {
        handleHover(event);
        return false;
    }

    private boolean onHoverButton(View v, MotionEvent event) {
        handleHover(event);
        return false;
    }

    /**
     * Keeps the hover background while either the row or the claim button is still hovered, so
     * moving the pointer from the row onto the button keeps the hover look.
     */
    private void updateBackground() {
        if (root != null && claimButton != null) {
            try {
                if (!root.isHovered() && !claimButton.isHovered()) {
                    root.setBackgroundResource(R.drawable.coupon_background);
                } else {
                    root.setBackgroundResource(R.drawable.coupon_background_hover);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleHover(MotionEvent event) {
        if (root == null || event == null) {
            return;
        }
        final int action = event.getAction();
        // Entering applies the hover background at once. Exit is posted to run later, so that the
        // isHovered checks in updateBackground see the state after the pointer has moved to the
        // other view.
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            root.setBackgroundResource(R.drawable.coupon_background_hover);
        } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
            root.post(CouponHolder.this::updateBackground);
        }
    }

    CouponHolder(LayoutInflater inflater, ViewGroup parent, AppDetailFragment fragment) {
        root = inflater.inflate(R.layout.coupon_item, parent, false);
        titleView = root.findViewById(R.id.coupon_name);
        nameView = root.findViewById(R.id.coupon_content);
        claimButton = root.findViewById(R.id.coupon_claim);
        descView = root.findViewById(R.id.coupon_desc);

        root.setOnHoverListener(this::onHoverRoot);
        root.setOnClickListener(this);

        claimButton.setOnHoverListener(this::onHoverButton);
        claimButton.setOnClickListener(this);

        // The tag lets code that holds only the row view get back to this holder.
        root.setTag(this);
        this.fragment = fragment;

        TextStrokeUtils.setLightStroke(descView);
        TextStrokeUtils.setLightStroke(nameView);
    }

    /**
     * appData and coupon must be non-null, since both are dereferenced without checks. The app
     * name and icon are written onto the Coupon object itself, so the dialog and claim request
     * opened later carry them.
     */
    void bind(AppData appData, Coupon coupon, int position) {
        this.appData = appData;
        this.coupon = coupon;
        this.position = position;
        coupon.setAppName(this.appData.getOriginName());
        coupon.setIcon(this.appData.getIcon());
        AppViewUtils.setCouponDiscountText(coupon, titleView);
        nameView.setText(coupon.getContent());
        descView.setText(coupon.getName());

        // A coupon the user already picked disables the button and greys it with the unusable
        // label. Otherwise the button is enabled with the blue get label.
        if (coupon.isUserPickCoupon()) {
            claimButton.setEnabled(false);
            claimButton.setText(R.string.gift_unusable_desc);
            claimButton.setTextColor(claimButton.getResources().getColor(R.color.light_grey_07));
        } else {
            claimButton.setEnabled(true);
            claimButton.setText(R.string.detail_get);
            claimButton.setTextColor(claimButton.getResources().getColor(R.color.text_blue));
        }
    }

    @Override
    public void onLoginSuccess(UserProfile userProfile) {
        // Repeats the claim request after login, but only if a coupon is bound.
        if (coupon != null) {
            WelfareManager.Companion.getInstance().getCouponCode(claimButton, coupon, CouponHolder.this, null, this); // 领取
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
        // The detail-entry label is fixed; the other two log values come from LogDefaults.
        return "应用详情";
    }

    @Override
    public String getLogDetailId() {
        return LogDefaults.getDefaultDetailId(this);
    }
}
