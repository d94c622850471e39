/*
 * Keeps one process-wide scale factor that computeScale or updateScale set, and that scaleInt,
 * scaleFloat and setScaledTextSize apply. The factor stays 1 until one of them runs.
 */
package com.obbedex.store.user.login;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.obbedex.store.util.PhoneInfoUtil;

public abstract class UiScale {
    private static float scale = 1F;

    public static int scaleInt(int size) {
        // Rounds to the nearest int for non-negative sizes; 10 at scale 1.25 gives 12.5 + 0.5,
        // cast to 13.
        return (int) (size * scale + 0.5f);
    }

    public static float scaleFloat(int size) {
        return size * scale;
    }

    public static void computeScale(int width, int height) {
        if (width <= 0 || height <= 0) {
            scale = 1F;
        } else {
            // The landscape reference is 1600x900, so 1920x1080 gives min(1.2, 1.2) = 1.2.
            // Portrait uses 900x1600 times 1.2, so 1080x1920 gives 1.44.
            if (width > height) {
                float widthScale = (float) width / 1600;
                float heightScale = (float) height / 900;
                scale = Math.min(widthScale, heightScale);
                if (scale <= 0F) {
                    scale = 1F;
                }
            } else {
                float widthScale = (float) width / 900;
                float heightScale = (float) height / 1600;
                scale = 1.2F * Math.min(widthScale, heightScale);
                if (scale <= 0F) {
                    scale = 1F;
                }
            }
        }
    }

    public static void updateScale(Context context) {
        if (context == null) {
            return;
        }
        int width = PhoneInfoUtil.getScreenWidth(context);
        int height = PhoneInfoUtil.getScreenHeight(context);
        computeScale(width, height);
    }

    public static void setScaledTextSize(TextView view, int size) {
        if (view != null) {
            // Pixel units keep the system from scaling the already scaled size again.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleInt(size));
        }
    }
}
