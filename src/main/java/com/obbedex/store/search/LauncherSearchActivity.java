/*
 * Hosts the launcher search screen. onCreate sizes the window, adds a LauncherSearchFragment built
 * from the hint query parameter of the launching Uri, and registers a receiver that closes the
 * screen when the advertise-show broadcast arrives. Result code 1 is set up front. After
 * recreation the activity instead hands back the keyword saved by the fragment and finishes. The
 * fragment pushes its text in through setKeyword, onSaveInstanceState stores it, and the next
 * onCreate reads it back.
 */
package com.obbedex.store.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.obbedex.store.R;
import com.obbedex.store.WebViewHandler;
import com.obbedex.store.base.BaseActivity;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.DeviceInfoManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.HashMap;
import java.util.Map;

import app.tracking2.ScreenProvider;

public class LauncherSearchActivity extends BaseActivity implements ScreenProvider {

    private String keyword;

    /** 监听广告展示广播，收到时关闭搜索页 */
    private final BroadcastReceiver advertiseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action delivered to this receiver is ignored.
            if ("com.obbedex.launcher.action.ADVERTISE_SHOW".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    public String getScreenTitle() {
        return "桌面搜索";
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    @Override
    public Map getTrackProperties() {
        // Device parameters form the base map, and a non-empty hint query parameter from the
        // launching Uri is added on top, e.g. ?hint=games yields a hint entry of games.
        HashMap map = DeviceInfoManager.buildDeviceParams();
        Uri data = getIntent().getData();
        if (data != null) {
            String hint = data.getQueryParameter("hint");
            if (hint != null && !TextUtils.isEmpty(hint)) {
                map.put("hint", hint);
            }
        }
        return map;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SentryLogcatAdapter.e("LauncherSearch","LauncherSearchActivity: onCreate");
        // Result code 1 is reported even when no keyword comes back.
        setResult(1);

        // A non-null bundle means the activity is being recreated: a saved non-empty keyword goes
        // back to the caller as an extra under the same key, and the activity finishes. A null
        // saved keyword reads back as the empty default and adds no extra. The rest of onCreate
        // still runs, so the receiver registered below is still matched by onDestroy.
        if (savedInstanceState != null) {
            String s = savedInstanceState.getString("param_launcher_keyword", "");
            if (s != null && !s.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("param_launcher_keyword", s);
                setResult(1, intent);
            }
            finish();
        }

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        SearchWindowHelper.initLayout(this);

        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.root_view);
        // Top padding of one status bar height keeps the fragment below the transparent status bar
        // set above.
        int pad = ActivityUtil.getStatusBarHeight(this);
        root.setPadding(0, pad, 0, 0);
        setContentView(root);

        LauncherSearchFragment fragment = new LauncherSearchFragment();
        Bundle args = buildFragmentArguments(getIntent());
        fragment.setArguments(args);
        ActivityUtil.addFragment(getSupportFragmentManager(), fragment, root.getId(), false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbedex.launcher.action.ADVERTISE_SHOW");
        registerReceiver(advertiseReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(advertiseReceiver);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        WebViewHandler.releaseAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, 2131099856));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment's onSaveInstanceState runs inside super.onSaveInstanceState and calls
        // setKeyword first, so this stores the latest search text.
        outState.putString("param_launcher_keyword", keyword);
    }

    /**
     * Returns null when the intent has no Uri, which leaves the fragment without arguments. A Uri
     * without a hint parameter yields a bundle holding a null hint, which the fragment skips.
     */
    private Bundle buildFragmentArguments(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String hint = data.getQueryParameter("hint");
            Bundle args = new Bundle();
            args.putString("hint", hint);
            return args;
        }
        return null;
    }

    public boolean showsTitleBar() {
        return false;
    }
}
