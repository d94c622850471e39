/*
 * Shows the settings screen in a floating fragment. onCreateView inflates the layout, binds the
 * view fields and then calls initViews, which needs those fields already set. initViews ties the
 * auto-play checkbox to the boolean preference "auto_play" and wires the clear-cache and help
 * rows. Clearing the cache runs ClearCacheTask: it empties the app cache directory on a worker
 * thread, then sends an in-process broadcast asking for a text-only toast. Every click handler
 * first does its own action and then passes the view to the auto-track helper.
 */
package com.obbedex.store.user.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.base.BaseFloatFragment;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.util.AccountPrefs;
import com.obbedex.store.util.FileUtils;
import com.obbedex.store.util.TextStrokeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class SettingFragment extends BaseFloatFragment<Object> implements CompoundButton.OnCheckedChangeListener {

    /**
     * These view fields are set in onCreateView from layout ids and stay null until then;
     * initViews uses them without null checks.
     */
    CheckBox autoPlayCheckBox;
    TextView clearCacheView;
    TextView helpView;
    TextView versionView;
    RadioGroup radioGroup;

    private void clearCache() {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        new ClearCacheTask().execute();
    }

    private void openHelpPage() {
        Context context = getContext();
        // getContext returns null once the fragment is detached; in that case nothing is opened.
        if (context != null) {
            String url = "https://help.example/2023set/";
            AppDetailNavigator.gotoFullWebWithType(context, true, url, true, 2);
        }
    }

    private void initViews() {
        // The drawable is given explicit square bounds of dp13 because setCompoundDrawables draws
        // using the drawable's current bounds, and without setBounds it would have zero size.
        Drawable checkBoxLeftDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.check_selector, null);
        if (checkBoxLeftDrawable != null) {
            int checkBoxWidth = getResources().getDimensionPixelSize(R.dimen.dp13);
            checkBoxLeftDrawable.setBounds(0,0, checkBoxWidth, checkBoxWidth);
            autoPlayCheckBox.setCompoundDrawables(checkBoxLeftDrawable, null, null, null);
        }

        // The stored value, default true, is applied before the listener is attached, so
        // setChecked does not fire onCheckedChanged and write the same value back or log a
        // tracking event.
        boolean autoPlay = AccountPrefs.getSettingsPrefs(StoreManager.getApplication()).getBoolean("auto_play", true);
        autoPlayCheckBox.setChecked(autoPlay);
        autoPlayCheckBox.setOnCheckedChangeListener(this);
        clearCacheView.setOnClickListener(this::onClearCacheClick);
        helpView.setOnClickListener(this::onHelpClick);
        versionView.setText(getString(R.string.about) + "9.1.4");

        // The image-quality radio group is still bound but always hidden here.
        radioGroup.setVisibility(View.GONE);
    }

    private void applyTextStyles(View view) {
        // One try block covers all four labels, so the first exception is printed and the labels
        // after it are left without stroke styling.
        try {
            TextView aboutView = view.findViewById(R.id.tv_about);
            TextStrokeUtils.setMediumStroke(aboutView);
            TextView privacyView = view.findViewById(R.id.tv_privacy);
            TextStrokeUtils.setMediumStroke(privacyView);
            TextView truncationView = view.findViewById(R.id.tv_clear_cache_label);
            TextStrokeUtils.setMediumStroke(truncationView);
            TextView resolutionView = view.findViewById(R.id.tv_auto_play_label);
            TextStrokeUtils.setMediumStroke(resolutionView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClearCacheClick(View view) {
        clearCache();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onHelpClick(View view) {
        openHelpPage();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.settings);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the auto-play box writes the preference, but any button that reaches this listener
        // is still tracked; apply() saves asynchronously.
        if (buttonView == autoPlayCheckBox) {
            AccountPrefs.getSettingsPrefs(StoreManager.getApplication()).edit().putBoolean("auto_play", isChecked).apply();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.settings_fragment_layout, container, false);

        autoPlayCheckBox = view.findViewById(R.id.cb_auto_play);
        clearCacheView = view.findViewById(R.id.tv_clear_cache);
        helpView = view.findViewById(R.id.tv_help);
        versionView = view.findViewById(R.id.tv_version_display);
        radioGroup = view.findViewById(R.id.rg_image_quality);

        initViews();
        applyTextStyles(view);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The class is static and reads only the application context, so it holds no reference to the
     * fragment and can finish after the fragment's view is gone.
     */
    static class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a background thread, so deleting a large cache directory does not block the UI.
         */
        protected Void doInBackground(Void... params) {
            Context context = StoreManager.getApplication();
            // 清除cache目录下文件
            FileUtils.deleteContents(context.getCacheDir());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once deletion has finished.
            super.onPostExecute(result);
            Context context = StoreManager.getApplication();

            // LocalBroadcastManager delivers only inside this process; a receiver registered for
            // "ACTION_TOAST" must read the same "text" and "only_text" extra keys.
            Intent intent = new Intent("ACTION_TOAST");
            intent.putExtra("text", context.getString(R.string.toast_clean_up));
            intent.putExtra("only_text", true);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
