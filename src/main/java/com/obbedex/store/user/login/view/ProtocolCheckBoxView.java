/*
 * Shows a check box next to two lines of agreement text and keeps the row at a fixed scaled width
 * of 340. Tapping anywhere on the row toggles the check box, while tapping the second text opens
 * an agreement web page instead. Both paths report the click to the analytics tracker. initViews
 * runs once from the constructor and finds the children that the getters and style setters use
 * later; each setter skips a child that was not found.
 */
package com.obbedex.store.user.login.view;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.user.login.UiScale;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ProtocolCheckBoxView extends RelativeLayout {
    private CheckBox checkBox;
    private TextView primaryText;
    private TextView secondaryText;

    public ProtocolCheckBoxView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            // Exceptions from initViews, including a failed cast of a text's layout params, are
            // logged and leave the row partly built.
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null) {
            // Only the width is forced; the height stays as the parent set it, bounded below by
            // the minimum height.
            params.width = UiScale.scaleInt(340);
        }
        super.setLayoutParams(params);
    }

    private void toggleCheck(View v) {
        if (checkBox != null) {
            checkBox.setChecked(!checkBox.isChecked());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void openProtocol(View v) {
        AppDetailNavigator.gotoUri(getContext(), Uri.parse("https://app.example/news/update/20211102/25241_983334.html"), null, null);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected void initViews() {
        // With attachToRoot true this returns the row itself, so rootLayoutParams are this view's
        // own params, and setting them goes through the override above.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.cu_mumu_loading_layout_protocol_text_box, this, true);
        int padding = UiScale.scaleInt(2);
        int textMargin = UiScale.scaleInt(5);
        ViewGroup.LayoutParams rootLayoutParams = root.getLayoutParams();
        if (rootLayoutParams == null) {
            // When no parent has supplied params yet, RelativeLayout params with a wrap-content
            // height are created so the row can still be measured.
            rootLayoutParams = new RelativeLayout.LayoutParams(UiScale.scaleInt(340), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        rootLayoutParams.width = UiScale.scaleInt(340);
        root.setLayoutParams(rootLayoutParams);
        setMinimumHeight(UiScale.scaleInt(34));
        setOnClickListener(this::toggleCheck);

        checkBox = findViewById(R.id.protocol_check_box);
        if (checkBox != null) {
            ViewGroup.LayoutParams params = checkBox.getLayoutParams();
            if (params != null) {
                params.width = params.height = UiScale.scaleInt(14);
                checkBox.setLayoutParams(params);
            }
        }

        primaryText = findViewById(R.id.protocol_primary_text);
        if (primaryText != null) {
            // The cast assumes the text sits in a parent whose params carry margins; otherwise it
            // throws, and the constructor logs the exception.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) primaryText.getLayoutParams();
            if (marginLayoutParams != null) {
                marginLayoutParams.topMargin = textMargin;
                // Only the primary text gets a start margin of 8. Both texts share the top margin
                // of 5 and the vertical padding of 2 scaled units.
                marginLayoutParams.setMarginStart(UiScale.scaleInt(8));
                primaryText.setLayoutParams(marginLayoutParams);
            }
            UiScale.setScaledTextSize(primaryText, 16);
            primaryText.setPadding(0, padding, 0, padding);
            primaryText.setText(R.string.cu_mumu_loading_layout_protocol_box_text_1);
        }

        // Found into a local first, then stored in the field that setTexts and the style setters
        // read.
        TextView secondaryText = findViewById(R.id.protocol_secondary_text);
        this.secondaryText = secondaryText;
        if (secondaryText != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) secondaryText.getLayoutParams();
            if (marginLayoutParams != null) {
                marginLayoutParams.topMargin = textMargin;
                secondaryText.setLayoutParams(marginLayoutParams);
            }
            UiScale.setScaledTextSize(secondaryText, 16);
            secondaryText.setPadding(0, padding, 0, padding);
            secondaryText.setText(R.string.cu_mumu_loading_layout_protocol_box_text_2);
            // The second text has its own listener, so a tap on it opens the page without toggling
            // the box.
            secondaryText.setOnClickListener(this::openProtocol);
        }
    }

    public boolean isChecked() {
        // isChecked and check use the check box found in initViews and, unlike the other setters,
        // have no null guard.
        return checkBox.isChecked();
    }

    public void check() {
        checkBox.setChecked(true);
    }

    public void setTexts(String primaryString, String secondaryString) {
        if (primaryText != null) {
            primaryText.setText(primaryString);
        }
        if (secondaryText != null) {
            secondaryText.setText(secondaryString);
        }
    }

    /**
     * Unlike initViews, all sizes here are raw pixels with no UiScale step, and one size is used
     * for both texts. An iconSelector of -1 keeps the current check box background.
     */
    public void setStyle(int minHeight, int iconSize, int textSize, int iconSelector) {
        Resources resources = getResources();
        if (resources == null) return;
        try {
            setMinimumHeight(minHeight);
            if (checkBox != null) {
                ViewGroup.LayoutParams iconLayoutParams = checkBox.getLayoutParams();
                if (iconLayoutParams != null) {
                    iconLayoutParams.height = iconSize;
                    iconLayoutParams.width = iconSize;
                    checkBox.setLayoutParams(iconLayoutParams);
                }
                if (iconSelector != -1) {
                    checkBox.setBackgroundResource(iconSelector);
                }
            }
            if (primaryText != null) {
                primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (secondaryText != null) {
                secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each argument is a color resource id resolved without a theme; -1 leaves that text's color
     * unchanged.
     */
    public void setTextColors(int primaryColorId, int secondaryColorId) {
        Resources resources = getResources();
        if (resources == null) return;
        if (primaryText != null && primaryColorId != -1) {
            primaryText.setTextColor(ResourcesCompat.getColor(resources, primaryColorId, null));
        }
        if (secondaryText != null && secondaryColorId != -1) {
            secondaryText.setTextColor(ResourcesCompat.getColor(resources, secondaryColorId, null));
        }
    }
}
