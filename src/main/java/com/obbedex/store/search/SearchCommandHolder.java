/*
 * Renders a search command card with an image, a title and a validity period, and opens the card's
 * URL when tapped. The constructor inflates the card, and initView wires a click that records the
 * resource click and navigates with AppDetailNavigator.gotoUri. bind stores the SearchMixData that
 * the click reads later. The nested scaled variant sizes its views from a scale factor and
 * replaces the click with one that launches a VIEW intent and finishes the hosting activity.
 */
package com.obbedex.store.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.install.track.SensorTrackHelper;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.BaseActivity;
import com.obbedex.store.data.AppData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.view.ExposureViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import com.obbedex.store.data.search.SearchMixData;

public class SearchCommandHolder extends ExposureViewHolder {

    private final String moduleName;

    private int position;

    /**
     * The last bound item; click handlers read it at tap time, so a tap always uses the most
     * recent bind.
     */
    protected SearchMixData item;
    protected ImageView icon;
    protected TextView title;
    protected TextView time;

    /**
     * Every size derives from scale, e.g. scale 16 gives a 160 by 90 px icon and 18 px title text.
     */
    public static class ScaledSearchCommandHolder extends SearchCommandHolder {

        public ScaledSearchCommandHolder(LayoutInflater inflater, ViewGroup parent, String module, float scale) {
            super(inflater, parent, module);
            applyScale(itemView, parent.getResources(), scale);
        }

        /**
         * Clears the background and padding, then sizes the icon, title and time from scale; pixel
         * sizes are rounded by adding 0.5 before truncating.
         */
        private void applyScale(View view, Resources res, float scale) {
            if (view == null) {
                return;
            }

            view.setBackground(null);
            view.setPadding(0, 0, 0, 0);
            float titleTextSize = 1.125f * scale;
            // The title's start margin is one scale unit and the time's top margin is half of one,
            // e.g. scale 16 gives 16 and 8 px.
            int titleMargin = (int) (1.0f * scale + 0.5f);
            int timeTopMargin = (int) (0.5f * scale + 0.5f);

            if (icon != null && res != null) {
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                if (params != null) {
                    params.width = (int) (10.0f * scale + 0.5f);
                    params.height = (int) (5.625f * scale + 0.5f);
                    icon.setLayoutParams(params);
                }
            }
            if (title != null && res != null) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                title.setTextColor(ResourcesCompat.getColor(res, 2131100171, null));
                ViewGroup.LayoutParams params = title.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMarginStart(titleMargin);
                    title.setLayoutParams(params);
                }
            }
            if (time != null && res != null) {
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
                time.setTextColor(ResourcesCompat.getColor(res, 2131100185, null));
                ViewGroup.LayoutParams params = time.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
                    layoutParams.setMarginStart(titleMargin);
                    layoutParams.topMargin = timeTopMargin;
                    time.setLayoutParams(params);
                }
            }

            // Replaces the listener set in initView, so this variant opens links directly instead
            // of going through the navigator.
            view.setOnClickListener(v -> openLinkAndFinish(v));
        }

        /**
         * Opens the item's URL with an ACTION_VIEW intent from the hosting BaseActivity and then
         * finishes that activity; exceptions are printed. The auto-track call after the loop runs
         * on every path, including the early exits.
         */
        private void openLinkAndFinish(View view) {
            do {
                try {
                    final SearchMixData data = item;
                    if (data == null) {
                        break;
                    }
                    String link = data.getUrl();
                    Context context = view.getContext();
                    if (link == null || context == null) {
                        break;
                    }
                    Uri uri = Uri.parse(link);
                    if (uri == null) {
                        break;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    BaseActivity activity = ActivityUtil.getBaseActivity(context);
                    activity.startActivity(intent);
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (false);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

    }

    public SearchCommandHolder(LayoutInflater inflater, ViewGroup parent, String module) {
        super(inflater.inflate(2131558549, parent, false));
        this.moduleName = module;

        // Runs after inflation so itemView exists; the subclass adjusts the views afterwards.
        initView(itemView);
    }

    private void initView(View view) {
        if (view == null) {
            return;
        }
        icon = view.findViewById(R.id.card_command_icon);
        if (icon != null) {
            ViewHelper.setRoundOutlineRes(icon, 2131165614);
        }
        title = view.findViewById(R.id.card_command_title);
        TextStrokeUtils.setMediumStroke(title);
        time = view.findViewById(R.id.card_command_time);

        // Tracking fires only when the link parses and comes before navigation; a missing item,
        // link or context skips both, while the auto-track call still runs.
        view.setOnClickListener(v -> {
            do {
                final SearchMixData data = item;
                if (data == null) {
                    break;
                }
                String link = data.getUrl();
                Context context = v.getContext();
                if (link == null || context == null) {
                    break;
                }
                try {
                    Uri uri = Uri.parse(link);
                    if (uri != null) {
                        SensorTrackHelper.trackResourceClickWithTrack(null, getModuleName(), SearchCommandHolder.this);
                        AppDetailNavigator.gotoUri(context, uri, getModuleName(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public JSONObject addExtraProperties(JSONObject properties) {
        // Adds the item name and a fixed title only when both properties and item are present,
        // then delegates to the superclass.
        if (properties != null && item != null) {
            try {
                properties.put("name", item.getTitle());
                properties.put("title", "搜索口令");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.addExtraProperties(properties);
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    /**
     * Command cards carry no app and no extra tracking parameters.
     */
    @Override
    public AppData getTrackApp() {
        return null;
    }

    @Override
    public HashMap getTrackParams() {
        return new HashMap(0);
    }

    @Override
    public int getListPosition() {
        return position + 1;
    }

    /**
     * Stores the item and position even when data is null, so a tap after a null bind does
     * nothing.
     */
    public void bind(SearchMixData data, int position) {
        do {
            item = data;
            this.position = position;
            if (data == null) {
                break;
            }
            Context context = itemView.getContext();

            // The icon hides when the item has no image URL.
            if (icon != null) {
                String url = data.getImageUrl();
                if (url != null && context != null) {
                    ViewHelper.setVisibilitySafe(icon, View.VISIBLE);
                    ImageLoadUtil.loadImage(url, icon);
                } else {
                    ViewHelper.setVisibilitySafe(icon, View.GONE);
                }
            }
            if (title != null) {
                title.setText(data.getTitle());
            }
            if (time != null) {
                time.setText(formatActivityTime(data));
            }
        } while (false);
    }

    /**
     * Formats epoch milliseconds as year-month-day hour:minute in the default locale and time
     * zone; returns null if formatting throws.
     */
    public String formatTime(long accurateInSeconds) {
        String timeText = null;
        try {
            Locale locale = Locale.getDefault();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
            Date date = new Date(accurateInSeconds);
            timeText = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeText;
    }

    public String formatActivityTime(SearchMixData item) {
        if (item == null) {
            return null;
        } else {
            // The valid-from and valid-to values are treated as seconds and multiplied by the long
            // 1000 to get milliseconds, e.g. 1 becomes 1000 ms.
            return "活动时间：" + formatTime(1000L * item.getValidTimeFrom()) + " - " + formatTime(1000L * item.getValidTimeTo());
        }
    }

}
