/*
 * Mutable holder for the current activity, screenshot file path and message handler that the
 * handlers share.
 */
package app.abtest;

import android.app.Activity;
import android.os.Handler;

public class PageContext {
    public Activity activity;
    public String imagePath;
    public Handler handler;
}
