/*
 * Static helpers share cached search-layout state across the app. initLayout reads the display's
 * size range, real size and metrics, builds a SearchLayoutCalculator the first time only, and then
 * recalculates its SearchBarDimens on every call. It stores maxItemHeight as both cached
 * dimensions, which stay -1 until initLayout has run. computeRect derives per-cell sizes from the
 * display size range, and sendBadge broadcasts a badge count.
 */
package com.obbedex.store.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;

import com.obbedex.store.StoreManager;

public abstract class SearchWindowHelper {
    public static int cachedWidth = -1;
    public static int cachedHeight = -1;
    public static SearchLayoutCalculator cachedLayout;

    static Rect computeRect(final Activity activity, final SearchBarDimens dimens, final int type) {
        activity.getResources();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point small = new Point();
        Point large = new Point();
        display.getCurrentSizeRange(small, large);

        int numOfRows = (int) dimens.rowDivisor;
        int numOfCols = (int) dimens.columnDivisor;
        int maxHeight = large.y;
        int minHeight = small.y;

        if (type == 0) {
            Rect cellRect = dimens.getCellRect(0);
            // Type 0 takes the larger height of the size range as the usable width and the smaller
            // height as the usable height. For example, 2000 minus left and right insets of 40
            // each gives 1920.
            int widthOfRect = maxHeight - cellRect.left - cellRect.right;
            int heightOfRect = minHeight - cellRect.top - cellRect.bottom;
            Rect rect = new Rect();
            // Only left and top are filled, holding the divided width and height; right and bottom
            // stay 0.
            rect.set(dimens.divideByCount(widthOfRect, numOfRows), dimens.divideBySize(heightOfRect, numOfCols), 0, 0);
            return rect;
        } else if (type == 1) {
            Rect cellRect = dimens.getCellRect(1);
            int widthOfRect = minHeight - cellRect.left - cellRect.right;
            int heightOfRect = maxHeight - cellRect.top - cellRect.bottom;
            Rect rect = new Rect();
            rect.set(dimens.divideByCount(widthOfRect, numOfRows), dimens.divideBySize(heightOfRect, numOfCols), 0, 0);
            return rect;
        }

        // Any type other than 0 or 1 yields null.
        return null;
    }

    public static void initLayout(final Activity activity) {
        Point small = new Point();
        Point large = new Point();
        Point real = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getCurrentSizeRange(small, large);
        display.getRealSize(real);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Taking min and max across both axes makes these values independent of the current
        // orientation.
        int minWidth = Math.min(small.x, small.y);
        int largeWidth = Math.max(large.x, large.y);
        int reaWidth = real.x;
        int reaHeight = real.y;
        int pixelWidth = metrics.widthPixels;
        int pixelHeight = metrics.heightPixels;
        // The calculator keeps the values from the first call; later calls only feed current sizes
        // to recalculate.
        if (cachedLayout == null) {
            cachedLayout = new SearchLayoutCalculator(activity, activity.getResources(),
                    minWidth, largeWidth, reaWidth, reaHeight, pixelWidth, pixelHeight);
        }

        SearchBarDimens dimens = cachedLayout.getDimens();
        dimens.recalculate(activity.getResources(), reaWidth, reaHeight, pixelWidth, pixelHeight);
        // Width and height are both set to maxItemHeight, so cached cells are square.
        cachedWidth = cachedHeight = dimens.maxItemHeight;
    }

    public static void sendBadge(final int badge) {
        Intent intent = new Intent("com.obbedex.launcher.action.ACTION_BADGE");
        // setPackage limits delivery to that one package, which reads the extras "package" and
        // "num".
        intent.setPackage("com.obbedex.launcher");
        intent.putExtra("package", "com.obbedex.store");
        intent.putExtra("num", badge);
        StoreManager.getApplication().sendBroadcast(intent);
    }
}
