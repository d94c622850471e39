/*
 * Shows one app as a card in a list and reports it for exposure and click tracking. The
 * constructor inflates the card layout, and initView styles the background, icon and title and
 * attaches one click handler to both the card and its action button. bindData later fills the
 * views from an AppData and records the list position. The tracking overrides read the same
 * appData, position and module name fields, so clicks and exposure reports always describe the app
 * that was bound last.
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

import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.TextStrokeUtils;

import app.tracking.AppInstallTracker;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * App卡片列表子项适配器视图容器
 */
public class AppCardHolder extends ExposureViewHolder {
    /** App卡片图标 */
    private ImageView icon;
    /** App卡片标题 */
    private TextView title;
    /** 在列表中的位置 */
    private int position;
    /**
     * Starts as an empty AppData and is only replaced by a non-null bind, so getTrackApp and the
     * click handler never see null, even before the first bind.
     */
    private AppData appData = new AppData();
    private final String moduleName;
    private final String logEntry;
    private AppButton actionButton;

    /**
     * 构造App卡片列表适配器视图容器
     *
     * @param inflater  布局填充器
     * @param viewGroup 父视图
     */
    public AppCardHolder(LayoutInflater inflater, ViewGroup viewGroup,
                         String moduleName, String logEntry) {
        super(inflater.inflate(R.layout.app_card_item, viewGroup, false));
        // initView runs before moduleName and logEntry are assigned. This works because the click
        // handler reads those fields only when a click happens, not when the handler is built.
        initView(itemView);
        this.moduleName = moduleName;
        this.logEntry = logEntry;
    }

    /**
     * 初始化视图容器
     *
     * @param view 容器依附视图
     */
    private void initView(View view) {
        if (view == null) {
            return;
        }
        Resources resources = view.getResources();
        if (resources != null) {
            Resources.Theme theme = null;
            // With a null theme, the color is resolved from the resources alone.
            int backgroundColor = ResourcesCompat.getColor(resources, R.color.app_card_bg, theme);
            ViewHelper.setCornerWithColorAndElevation(view, resources, backgroundColor, 4.0F);
        }
        icon = view.findViewById(R.id.app_card_icon);
        if (icon != null) {
            ViewHelper.setRoundOutlineRes(icon, R.dimen.app_card_icon_corner);
        }
        title = view.findViewById(R.id.app_card_title);
        if (title != null) {
            TextStrokeUtils.setLightStroke(title);
        }
        actionButton = view.findViewById(R.id.app_card_button);
        // One handler serves both the card and its button, so tapping either one opens the same
        // detail page with the same tracking data.
        TrackedAppClickHandler clickHandler = new TrackedAppClickHandler(this) {

            @Override
            public void onItemViewClick(View v) {
                // The base click handling runs first. Then tracking parameters are built from this
                // holder, and the detail page is opened with the currently bound appData and this
                // holder's module name.
                super.onItemViewClick(v);
                final HashMap params = AppInstallTracker.buildTrackParams(AppCardHolder.this);
                AppDetailNavigator.gotoAppDetailByDataWithExtras(v.getContext(),
                    appData, getModuleName(), params);
            }

            @Override
            public String getLogDetailCallEntry() {
                return logEntry;
            }
        };
        if (actionButton != null) {
            actionButton.setOnClickListener(clickHandler);
        }
        view.setOnClickListener(clickHandler);
    }

    @Override
    public JSONObject addExtraProperties(JSONObject jsonObject) {
        // Extra properties come only from a MainActivity host; any other context makes this return
        // null instead of the passed object.
        final Context context = itemView.getContext();
        if (context instanceof MainActivity) {
            return ((MainActivity) context).addExtraTrackProperties(jsonObject);
        }
        return null;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public HashMap getTrackParams() {
        return new HashMap(0);
    }

    @Override
    public AppData getTrackApp() {
        return appData;
    }

    @Override
    public int getListPosition() {
        // The stored position is zero-based and the reported one is one-based, so the first item
        // (position 0) reports 1.
        return position + 1;
    }

    /**
     * 绑定App卡片
     *
     * @param appData App数据集
     */
    public void bindData(AppData appData, int position) {
        // A null app leaves the previous data, position and views untouched, so tracking keeps
        // reporting the earlier app.
        if (appData == null) {
            return;
        }
        this.appData = appData;
        this.position = position;
        final Context context = itemView.getContext();
        if (icon != null) {
            AppViewUtils.loadAppIcon(context, appData, icon);
        }
        if (title != null) {
            title.setText(appData.getName());
        }
        if (actionButton != null) {
            actionButton.setAppData(appData);
        }
        // Called on every non-null bind, after the fields read through getTrackApp and
        // getListPosition are updated.
        refreshExposure();
    }
}
