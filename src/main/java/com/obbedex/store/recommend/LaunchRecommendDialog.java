/*
 * Shows a full-screen, transparent dialog listing recommended apps in a grid, all pre-selected,
 * with a select-all box, a skip button and a confirm button. showWithApps stores the list before
 * showing so that onCreateView can build the adapter from it. AppSelectAdapter keeps the
 * selection, and this class keeps the select-all box in step with it. Confirm hands the chosen
 * apps to the presenter set through setPresenter, and openAppManage opens the app manager and
 * closes the dialog.
 */
package com.obbedex.store.recommend;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import androidx.fragment.app.FragmentManager;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.view.ToastUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import java.util.List;

import app.recommend.FirstLaunchView;

import home.presenter.FirstLaunchPresenter;

public class LaunchRecommendDialog extends RxDialogFragment implements FirstLaunchView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    app.recommend.FirstLaunchPresenter presenter;
    GridView gridView;
    CheckBox selectAllBox;
    Button skipButton;
    Button confirmButton;
    List recommendList;

    public void assignPresenter(app.recommend.FirstLaunchPresenter newPresenter) {
        presenter = newPresenter;
    }

    public void showWithApps(FragmentManager fm, List apps) {
        try {
            // Stored before show because onCreateView, run later by the fragment manager, reads
            // it. Failures from show are printed and swallowed.
            recommendList = apps;
            super.show(fm, "launch_recommend");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSelectAdapter adapter = (AppSelectAdapter) gridView.getAdapter();
        // Until showApps sets an adapter there is no selection to sync.
        if (adapter == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            return;
        }
        if (buttonView == selectAllBox) {
            // notifyDataSetChanged rebinds the visible rows so their checkboxes match the new
            // list.
            adapter.selectAll(isChecked);
            adapter.notifyDataSetChanged();
        } else if (isChecked) {
            // When the last unchecked row is checked, the select-all box is ticked with its
            // listener detached, so selectAll does not run again.
            if (adapter.getSelectedItems().size() == adapter.getCount()) {
                selectAllBox.setOnCheckedChangeListener(null);
                selectAllBox.setChecked(true);
                selectAllBox.setOnCheckedChangeListener(this);
            }
        } else {
            // The listener is detached because through it, unticking would call selectAll(false)
            // and clear every other row. With 5 apps all selected, unchecking one leaves 4
            // selected and the box simply unticked.
            selectAllBox.setOnCheckedChangeListener(null);
            selectAllBox.setChecked(false);
            selectAllBox.setOnCheckedChangeListener(this);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn:
                AppSelectAdapter adapter = (AppSelectAdapter) gridView.getAdapter();
                if (adapter != null) {
                    List selectedItems = adapter.getSelectedItems();
                    int selectCount = selectedItems.size();
                    if (selectCount > 0) {
                        // The last argument tells the presenter whether every recommended app was
                        // chosen. With none chosen, a toast asks for a selection and the dialog
                        // stays open.
                        presenter.recommendApps(selectedItems, recommendList, selectCount == adapter.getCount());
                    } else {
                        ToastUtil.showInfoToast(getContext(), getString(R.string.select_for_download));
                    }
                }
                break;
            case R.id.skip_btn:
                dismiss();
                InstallTracker.sendEvent("选择首次启动推荐", ImmutableMap.of("动作", "关闭"));
                SensorTrackHelper.trackResourceClickFrom("跳过首次启动推荐");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppRecommendTheme);
        // The new presenter is not kept here, because the presenter field is filled only through
        // setPresenter.
        new FirstLaunchPresenter(this, StoreManager.getAppComponent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_launch_recommend, container, false);
        gridView = root.findViewById(R.id.grid_view);
        selectAllBox = root.findViewById(R.id.select_box);
        skipButton = root.findViewById(R.id.skip_btn);
        confirmButton = root.findViewById(R.id.confirm_btn);
        selectAllBox.setOnCheckedChangeListener(this);
        skipButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Runs after gridView is found, so showApps can set its adapter. An empty or null list
        // leaves the grid without one.
        showApps(recommendList);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Window size and background need the live dialog window, so they are set on resume.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void openAppManage() {
        AppDetailNavigator.gotoAppManage(getActivity(), null);
        dismiss();
    }

    @Override
    public void setPresenter(Object newPresenter) {
        assignPresenter((app.recommend.FirstLaunchPresenter) newPresenter);
    }

    public void showApps(List apps) {
        if (apps != null && apps.size() > 0) {
            AppSelectAdapter adapter = new AppSelectAdapter(this);
            adapter.setOnItemCheckedListener(this);
            adapter.setItems(apps);
            // Every app starts selected. The tracking below reports 1-based positions, and its
            // exceptions are caught so they cannot stop the dialog from showing.
            adapter.selectAll(true);
            gridView.setAdapter(adapter);
            try {
                InstallTracker.trackEvent("首次启动推荐");
                SensorTrackHelper.trackEventName("ShowLaunchRecommend");
                for (int idx = 0; idx < apps.size(); idx++) {
                    SensorTrackHelper.trackResourceShowAtPosition("首次启动推荐", idx + 1, (AppData) apps.get(idx));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
