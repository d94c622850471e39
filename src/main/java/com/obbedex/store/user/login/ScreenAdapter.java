/*
 * Scales design pixels to the current screen through one static factor shared by every caller.
 * updateScale or updateScaleFromContext must run first; until then the factor is 1.0, and toPx,
 * toPxFloat and setScaledTextSize all read it.
 */
package com.obbedex.store.user.login;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.obbedex.store.util.PhoneInfoUtil;

public abstract class ScreenAdapter {
    /**
     * Shared by all callers and replaced on each updateScale call.
     */
    private static float scale = 1.0f;

    public static int toPx(int designPx) {
        // Adding 0.5 before truncation rounds to nearest; 13 at scale 1.2 is 15.6 + 0.5 = 16.1,
        // giving 16.
        return (int) (designPx * scale + 0.5f);
    }

    public static float toPxFloat(int designPx) {
        // Unrounded, for callers that need fractional pixels.
        return designPx * scale;
    }

    // Scale relative to a 1600x900 design size; portrait screens get an extra 1.2x.
    public static void updateScale(int screenWidth, int screenHeight) {
        // A non-positive size, such as one read before the screen is known, falls back to a factor
        // of 1.0.
        if (screenWidth <= 0 || screenHeight <= 0) {
            scale = 1.0f;
            return;
        }
        if (screenWidth > screenHeight) {
            // Landscape takes the tighter of the two axes: 1920x1080 gives min(1.2, 1.2) = 1.2,
            // and 2400x1080 gives min(1.5, 1.2) = 1.2.
            scale = Math.min(screenWidth / 1600.0f, screenHeight / 900.0f);
            scale = scale > 0 ? scale : 1.0f;
        } else {
            scale = Math.min(screenWidth / 900.0f, screenHeight / 1600.0f);
            // Portrait 1080x1920 gives min(1.2, 1.2) = 1.2, then 1.44 after the extra factor.
            scale *= 1.2f;
            scale = scale > 0 ? scale : 1.0f;
        }
    }

    public static void updateScaleFromContext(Context context) {
        // A null context leaves the previous factor in place.
        if (context == null) {
            return;
        }
        updateScale(PhoneInfoUtil.getScreenWidth(context), PhoneInfoUtil.getScreenHeight(context));
    }

    public static void setScaledTextSize(TextView textView, int textSizeSp) {
        if (textView == null) {
            return;
        }
        // The size is scaled as design pixels and applied in raw pixels, so the system font-size
        // setting does not change it.
        int textSize = toPx(textSizeSp);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
