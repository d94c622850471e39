/*
 * Binds one app entry of a RecyclerView list to a card with an icon, a title and an action button,
 * and reports the card's exposure through ExposureViewHolder. The constructor inflates and styles
 * the card before any data exists, so appData is an empty AppData until bindData replaces it. One
 * click handler serves both the button and the whole card. It passes the click through
 * TrackedAppClickHandler, then opens the app detail screen with the bound app, the module name and
 * tracking parameters built from this holder. bindData ends with refreshExposure, so a rebind
 * registers exposure again whenever the exposure name changes.
 */
package com.obbedex.store.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.install.track.InstallTracker;

import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.TextStrokeUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AppViewHolder extends ExposureViewHolder {
    private ImageView iconView;
    private TextView titleView;
    private AppButton actionButton;
    private int position;
    private final String moduleName;
    private AppData appData;
    private final String entry;

    public AppViewHolder(LayoutInflater inflater, ViewGroup root, String moduleName, String entry) {
        super(inflater.inflate(R.layout.app_view_item, root, false));
        // Starts non-null so that a click before bindData still has an AppData to hand to the
        // detail screen.
        appData = new AppData();
        // initView runs before moduleName and entry are assigned; that is harmless because the
        // click handler reads those fields only when a click happens, after construction has
        // finished.
        initView(itemView);
        this.moduleName = moduleName;
        this.entry = entry;
    }

    private void initView(View rootView) {
        if (rootView == null) {
            return;
        }
        final Resources resources = rootView.getResources();
        if (resources != null) {
            ViewHelper.setCornerWithColorAndElevation(rootView, resources, ResourcesCompat.getColor(resources, R.color.app_card_bg, null), 4.0f);
        }
        iconView = rootView.findViewById(R.id.app_view_icon);
        if (iconView != null) {
            ViewHelper.setRoundOutlineRes(iconView, R.dimen.app_card_icon_corner);
        }
        titleView = rootView.findViewById(R.id.app_view_title);
        if (titleView != null) {
            TextStrokeUtils.setLightStroke(titleView);
        }
        actionButton = rootView.findViewById(R.id.app_view_button);
        // The handler reads the appData field at click time, so it always opens the most recently
        // bound app rather than the one present when the listener was made.
        final View.OnClickListener onClickListener = new TrackedAppClickHandler(this) {
            @Override
            public String getLogDetailCallEntry() {
                return entry;
            }

            @Override
            public void onItemViewClick(View view) {
                super.onItemViewClick(view);
                final HashMap trackParams = InstallTracker.buildTrackParams(AppViewHolder.this);
                AppDetailNavigator.gotoAppDetailByDataWithExtras(view.getContext(), appData, AppViewHolder.this.getModuleName(), trackParams);
            }
        };
        if (actionButton != null) {
            actionButton.setOnClickListener(onClickListener);
        }
        rootView.setOnClickListener(onClickListener);
    }

    @Override
    public JSONObject addExtraProperties(JSONObject data) {
        // Extra track properties come only from a MainActivity host; under any other context this
        // returns null instead of the given data.
        final Context activity = itemView.getContext();
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).addExtraTrackProperties(data);
        }
        return null;
    }

    public void bindData(AppData app, int listPosition) {
        // A null app leaves the previous binding and its exposure registration untouched.
        if (app == null) {
            return;
        }
        appData = app;
        position = listPosition;
        final Context context = itemView.getContext();
        if (iconView != null) {
            AppViewUtils.loadAppIcon(context, app, iconView);
        }
        if (titleView != null) {
            titleView.setText(app.getName());
        }
        if (actionButton != null) {
            actionButton.setAppData(app);
        }
        // Called after appData and position change, because the exposure name is built from the
        // module, the list position and the app id.
        refreshExposure();
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public AppData getTrackApp() {
        return appData;
    }

    @Override
    public HashMap getTrackParams() {
        // A fresh empty map is returned on each call.
        return new HashMap<>(0);
    }

    @Override
    public int getListPosition() {
        // The stored position is zero-based and the reported one is one-based. For example,
        // listPosition 0 reports 1, which gives an exposure name such as "Module - 1 - 42".
        return position + 1;
    }

}
