/*
 * Tints surface-coloured backgrounds according to elevation, using theme attributes read once in
 * the constructor. applyOverlay blends only when the overlay is enabled and the colour, ignoring
 * alpha, equals the theme's surface colour. blendOverlay layers the overlay colour at the alpha
 * from calculateOverlayAlpha, then restores the input's alpha.
 */
package app.ui.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

// 按海拔在表面颜色上叠加覆盖层颜色
public class ElevationOverlay {

    private final boolean enabled;
    private final int overlayColor;
    private final int backgroundColor;
    private final float density;

    public ElevationOverlay(Context context) {
        // The overlay is off unless the theme enables it, and unresolved colours fall back to
        // transparent.
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, Color.TRANSPARENT);
        this.backgroundColor = MaterialColors.getColor(context, R.attr.colorSurface, Color.TRANSPARENT);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.density = metrics.density;
    }

    /**
     * 判断颜色（忽略透明度）是否为背景颜色。
     */
    private boolean isBackgroundColor(int color) {
        int colorWithoutAlpha = ColorUtils.setAlphaComponent(color, 255);
        return (colorWithoutAlpha == this.backgroundColor);
    }

    /**
     * 根据海拔 z 计算覆盖层透明度。
     */
    public float calculateOverlayAlpha(float elevation) {
        // Zero or negative elevation, or a non-positive density, gives no overlay.
        boolean noElevation = (this.density <= 0.0f || elevation <= 0.0f);
        if (noElevation) {
            return 0.0f;
        } else {
            // Elevation is converted to dp, then alpha = (4.5·ln(1+dp) + 2) / 100, capped at 1.
            // For example, 8 px at density 2 is 4 dp; ln 5 ≈ 1.609, giving (7.24 + 2) / 100 ≈
            // 0.092.
            float relativeElevation = elevation / this.density;
            return Math.min(((4.5f * (float) Math.log1p(relativeElevation)) + 2.0f) / 100.0f, 1.0f);
        }
    }

    /**
     * 在原始颜色上叠加覆盖层颜色。
     */
    public int blendOverlay(int color, float elevation) {
        float overlayAlpha = calculateOverlayAlpha(elevation);
        int alpha = Color.alpha(color);
        // Blending uses the opaque colour, and the original alpha is put back afterwards, so
        // translucent inputs keep their transparency.
        int rgbColor = ColorUtils.setAlphaComponent(color, 255);
        int overlayResult = MaterialColors.layer(rgbColor, this.overlayColor, overlayAlpha);
        return ColorUtils.setAlphaComponent(overlayResult, alpha);
    }

    /**
     * 应用海拔覆盖层。
     */
    public int applyOverlay(int color, float elevation) {
        boolean shouldApply = (this.enabled && isBackgroundColor(color));
        return shouldApply ? blendOverlay(color, elevation) : color;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
