/*
 * Base activity that turns the whole window grayscale when the store config asks for it, and shows
 * a tip when a permission request is denied. onCreate runs initGrayConfig. That sets the gray
 * state at once from StoreConfigManager.isMournDay and registers a callback, and each StoreConfig
 * the callback receives goes through applyStoreConfig into setGrayMode. The isGrayMode field
 * records the last requested state. getViewModel gives subclasses view models scoped to this
 * activity by default.
 */
package com.obbedex.store.base;

import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.obbedex.app.common.base.BaseViewModel;
import com.obbedex.store.R;
import com.obbedex.store.config.StoreConfigManager;
import com.obbedex.store.data.StoreConfig;
import com.obbedex.store.view.ToastHelper;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import kotlin.Unit;

public class BaseActivity extends RxAppCompatActivity {

    /**
     * Last state passed to setGrayMode. It starts false, which matches a window that has no color
     * filter yet.
     */
    private boolean isGrayMode = false;

    /**
     * Adapts the Kotlin callback of fetchHomeTabConfig. A Unit result carries no value, so null is
     * returned.
     */
    private Unit onConfigChanged(StoreConfig config) {
        applyStoreConfig(config);
        return null;
    }

    private void makeViewGray() {
        Log.d("BaseActivity", "makeViewGray: ");
        try {
            Paint paint = new Paint();
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 removes all color, so each pixel is drawn as its gray level.
            matrix.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            // A hardware layer drawn with this paint applies the filter to the decor view and
            // everything drawn inside it.
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }  

    private void makeViewNormal() {  
        Log.d("BaseActivity", "makeViewNormal: ");
        try {  
            Paint paint = new Paint();
            // A new ColorMatrix is the identity, so this filter leaves colors unchanged and
            // replaces the gray filter.
            ColorMatrix matrix = new ColorMatrix();  
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }  

    public void setGrayMode(boolean gray) {
        // Gray is reapplied on every true call, even when the window is already gray. The normal
        // filter is applied only when switching from gray back to normal.
        if (gray != isGrayMode || gray) {  
            isGrayMode = gray;
            if (gray) {
                makeViewGray();  
            } else {  
                makeViewNormal();  
            }
        }
    }

    public BaseViewModel getViewModel(Class clz, ViewModelStoreOwner owner) {
        // A null owner scopes the view model to this activity. The provider returns the same
        // instance for the same owner and class.
        if (owner == null) {
            owner = this;
        }
        return (BaseViewModel) new ViewModelProvider(owner).get(clz);
    }

    public void initGrayConfig() {
        // The state set from isMournDay on the next line applies right away. Configs delivered
        // through the callback can then override it.
        StoreConfigManager.fetchHomeTabConfig(config -> onConfigChanged(config));
        setGrayMode(StoreConfigManager.isMournDay());
    }

    public void applyStoreConfig(StoreConfig config) {
        if (config == null) {
            // A null config leaves the current gray state unchanged.
            return;
        }
        setGrayMode(config.isMemorialDaySwitch());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGrayConfig();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StoreConfigManager.fetchHomeTabConfig(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only the first permission's result is checked.
        if (requestCode == 1) {
            // 请求被中断时结果数组为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastHelper.showTips(this, getString(R.string.permissions_tip));
            }
        }

    }


}
