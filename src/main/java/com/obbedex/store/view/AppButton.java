/*
 * A button that shows one app's download and install state and lets the user act on it.
 * refreshView picks a numeric status from the held AppData and PkgData, and applyStatus turns that
 * status into text, text color and one of the backgrounds built once in DefaultStateDrawables.
 * While attached, the button is registered on the default EventBus, so AppData and PkgData events
 * posted anywhere reach it on the main thread and refresh it when they equal the held objects.
 * setAppData must come before setChannel, because setChannel and refreshView both read appData.
 */
package com.obbedex.store.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.obbedex.store.R;
import com.obbedex.store.StyleableAttrs;
import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.miniapp.MiniAppIntentHelper;
import com.obbedex.store.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

import app.install.track.InstallTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppButton extends AppCompatButton {
    /**
     * Kept alongside the listener given to the View so that onDetachedFromWindow can notify it
     * when it is an AppActionHandler, and so callers can read it back.
     */
    View.OnClickListener onClickListener;
    private float defaultTextSize;
    /**
     * Read from styled attribute index 5. When false, attaching to a window does not call
     * refreshView, so the caller must set data or status itself.
     */
    private boolean updateOnAttach = true;
    /**
     * Read at both attach and detach to decide EventBus registration, so it should be set before
     * the button is attached.
     */
    boolean subscribe = true;
    AppData appData;
    PkgData channel;
    private int startColor;
    private int solidColor;
    private int endColor;
    /**
     * Built once in init from the colors and corner radius read from attributes; applyStatus only
     * picks among these instances and never creates new ones.
     */
    StateDrawables drawables;
    /**
     * The status last passed to applyStatus; onHoverChanged reads it to swap the queued text.
     */
    int status;
    /**
     * Zero means not yet recorded. refreshView stores the first channel state value here, and
     * reportPendingDownload compares it with the current status.
     */
    private int initialStatus;
    /**
     * Defaults to empty, which matches none of the sources checked in reportPendingDownload, so no
     * completion event is sent until a caller sets one.
     */
    private String paramFrom = "";
    private float cornerRadius;
    /**
     * Zero in either dimension means no forced size; only styles 0 and 1 in init set both.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;
    /**
     * When true, status 3 shows the channel name with an info icon instead of the plain download
     * text.
     */
    private boolean enableChannelUI = false;

    public AppButton(Context context) {
        this(context, null);
    }

    public AppButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * The hovered entry must be added before the catch-all entry: StateListDrawable uses the first
     * state set that matches, and the empty set matches every state, so the reverse order would
     * never show the hover layer. A null argument simply leaves that entry out.
     */
    public static StateListDrawable createStateDrawable(GradientDrawable normalDrawable, GradientDrawable stateDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        if (stateDrawable != null) {
            drawable.addState(new int[]{android.R.attr.state_hovered}, stateDrawable);
        }
        if (normalDrawable != null) {
            drawable.addState(new int[]{}, normalDrawable);
        }
        return drawable;
    }

    /**
     * Takes color resource ids. If either id is -1, the start color fills the whole shape;
     * otherwise the two colors blend left to right. Any failure to resolve a color returns a plain
     * empty GradientDrawable instead of throwing.
     */
    public static GradientDrawable createGradientFromRes(Resources res, int resStartId, int resEndId, float radius) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            if (resStartId == -1 || resEndId == -1) {
                drawable.setColor(res.getColor(resStartId));
            } else {
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                drawable.setColors(new int[]{res.getColor(resStartId), res.getColor(resEndId)});
            }
            // The eight values are the x and y radii of the four corners, so all corners round
            // equally.
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            return drawable;
        } catch (Exception e) {
            return new GradientDrawable();
        }
    }

    /**
     * Same shape as createGradientFromRes but takes resolved color ints; -1 in either color marks
     * the solid case. For example, startColor red with endColor -1 gives a solid red rectangle.
     * The res argument is not used.
     */
    public static GradientDrawable createGradientColors(Resources res, int startColor, int endColor, float radius) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            if (startColor == -1 || endColor == -1) {
                drawable.setColor(startColor);
            } else {
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                drawable.setColors(new int[]{startColor, endColor});
            }
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            return drawable;
        } catch (Exception e) {
            return new GradientDrawable();
        }
    }

    /**
     * Only the end id is checked for the solid case; with two colors no orientation is set, so
     * GradientDrawable keeps its default top-to-bottom direction. The outline is drawn only when
     * both the stroke width id and the stroke color id are given.
     */
    public static GradientDrawable createStrokedDrawable(Resources res, int gradientStartId, int gradientEndId, int strokeColorId, int strokeWidthId, float radius) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            if (gradientEndId == -1) {
                drawable.setColor(res.getColor(gradientStartId));
            } else {
                drawable.setColors(new int[]{res.getColor(gradientStartId), res.getColor(gradientEndId)});
            }
            if (strokeWidthId != -1 && strokeColorId != -1) {
                drawable.setStroke(res.getDimensionPixelSize(strokeWidthId), res.getColor(strokeColorId));
            }
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            return drawable;
        } catch (Exception e) {
            return new GradientDrawable();
        }
    }

    /**
     * Reads the styled attributes by index (0 start color, 1 solid color, 2 end color, 3 corner
     * radius, 4 style, 5 updateOnAttach) and then builds the state drawables from them. An
     * exception while reading attributes leaves the remaining fields at their Java defaults,
     * including defaultTextSize at 0.
     */
    private void init(Context context, AttributeSet attrs) {
        Resources res = getResources();
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.AppButton);
            // The default style 2 matches neither case below, so the size and text size then come
            // from the layout.
            int style = ta.getInt(4, 2);
            cornerRadius = ta.getDimension(3, res.getDimension(R.dimen.dialog_corner_radius));
            updateOnAttach = ta.getBoolean(5, true);
            startColor = ta.getColor(0, getResources().getColor(R.color.accent_color_start));
            endColor = ta.getColor(2, getResources().getColor(R.color.accent_color_end));
            solidColor = ta.getColor(1, getResources().getColor(2131099731));
            // Recycled as soon as all values are copied out, since the TypedArray must not be used
            // after this.
            ta.recycle();
            // Styles 0 and 1 share the text size and height and differ only in width; the fixed
            // size is applied later, when the button is attached.
            switch (style) {
                case 0:
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.app_button_listitem_text_size));
                    fixedWidth = res.getDimensionPixelSize(R.dimen.app_button_listitem_width);
                    fixedHeight = res.getDimensionPixelSize(R.dimen.app_button_listitem_height);
                    break;
                case 1:
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.app_button_listitem_text_size));
                    fixedWidth = res.getDimensionPixelSize(R.dimen.app_button_detail_width);
                    fixedHeight = res.getDimensionPixelSize(R.dimen.app_button_listitem_height);
                    break;
            }
            // Captured after the style-specific text size, so restoreTextSize returns to the
            // styled size and not to the theme default.
            defaultTextSize = getTextSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Has to run after the attribute block, because DefaultStateDrawables reads startColor,
        // endColor, solidColor and cornerRadius through the static accessors.
        drawables = new DefaultStateDrawables(res);
        setGravity(Gravity.CENTER);
        try {
            // Renders the view into an offscreen hardware layer; any failure is only logged so
            // construction still finishes.
            setLayerType(LAYER_TYPE_HARDWARE, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Dereferences both appData and channel, so it is reached only through reportPendingDownload
     * from the refreshView branch where both are non-null.
     */
    private void reportEvent(String eventid) {
        Map<String, String> pairs = new HashMap<>(3);
        pairs.put("应用名字", appData.getName());
        pairs.put("渠道名字", channel.getDisplayChannelName());
        pairs.put("包名", channel.getPkgName());
        InstallTracker.sendEvent(eventid, pairs);
    }

    private void setProgress(float percent) {
        drawables.progress.setProgress(percent);
    }

    public AppData getAppData() {
        return appData;
    }

    public PkgData getChannel() {
        return channel;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns null when the icon or resources cannot be loaded, so the caller gets no text in that
     * case.
     */
    public SpannableString withIcon(String text) {
        try {
            Resources res = getResources();
            if (res == null) return null;
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_info, null);
            if (drawable == null) return null;
            drawable.setBounds(0, 0, res.getDimensionPixelSize(R.dimen.app_button_channle_icon_width),
                    res.getDimensionPixelSize(R.dimen.app_button_channle_icon_height));
            PaddedImageSpan imageSpan = new PaddedImageSpan(drawable, 0,
                    res.getDimensionPixelSize(R.dimen.app_button_channle_padding));

            // Two leading spaces: the image span replaces the first character, and the second
            // stays as a gap between the icon and the text.
            SpannableString spannableString = new SpannableString("  " + text);
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a completion event only when the button first showed status 3 and now shows 8, and
     * only for the five listed paramFrom values. It runs on every refreshView with a channel, so
     * each refresh that still finds status 8 after an initial 3 sends the event again.
     */
    public void reportPendingDownload() {
        int currentStatus = this.getStatus();

        if (this.initialStatus == 3 && currentStatus == 8) {
            if (this.paramFrom.equals("桌面搜索推荐")) {
                this.reportEvent("桌面搜索发现完成下载");
            } else if (this.paramFrom.equals("桌面热搜榜")) {
                this.reportEvent("桌面热搜榜完成下载");
            } else if (this.paramFrom.equals("桌面搜索结果")) {
                this.reportEvent("桌面搜索结果完成下载");
            } else if (this.paramFrom.equals("桌面搜索结果跳转")) {
                this.reportEvent("桌面搜索结果跳转并完成下载");
            } else if (this.paramFrom.equals("桌面搜索轮播")) {
                this.reportEvent("桌面搜索轮播完成下载");
            }
        }
    }

    /**
     * Does nothing when defaultTextSize is 0 or below, which happens if attribute reading failed
     * in init.
     */
    public void restoreTextSize() {
        try {
            if (defaultTextSize > 0) {
                if (getTextSize() != defaultTextSize) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, this.defaultTextSize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a status to background, text color and label. percent matters only for statuses 5 and
     * 6, where it is divided by 100 to give a 0 to 1 progress fraction.
     */
    public void applyStatus(int status, int percent) {
        Drawable background;
        int textColor;
        this.status = status;

        DebugLog.logDebug("AppButton", "AppButton setStatus " + status + " " + percent + " " + appData);
        // Re-enabled on every call, so no status leaves the button disabled.
        setEnabled(true);
        switch (status) {
            case 1:
                background = drawables.open;
                textColor = drawables.textColor;
                setText(R.string.open_now);
                break;
            case 2:
                background = drawables.queued;
                textColor = drawables.accentTextColor;
                setText(R.string.download_queued);
                break;
            case 3:
                background = drawables.idle;
                textColor = drawables.textColor;
                // The formatted text needs a non-null channel; refreshView reaches status 3 only
                // from the channel branch, where that holds.
                if (this.enableChannelUI) {
                    setText(this.withIcon(String.format(this.getContext().getString(R.string.download_now_with_channel), this.channel.getDisplayChannelName())));
                } else {
                    setText(R.string.download_now);
                }
                break;
            case 4:
                background = drawables.done;
                textColor = drawables.textColor;
                setText(R.string.install);
                break;
            case 5:
                background = drawables.progress;
                textColor = drawables.textColor;
                // For example, percent 42 shows "42%" and sets the progress drawable to 0.42.
                setText(percent + "%");
                drawables.progress.setProgress(percent / 100f);
                break;
            // Installing keeps the progress background at the last percent but replaces the number
            // with a fixed label.
            case 6:
                drawables.progress.setProgress(percent / 100f);
                background = drawables.progress;
                textColor = drawables.textColor;
                setText(R.string.installing);
                break;
            case 13:
                background = drawables.failed;
                textColor = drawables.textColor;
                setText(R.string.download_failed);
                break;
            // Both statuses share the retry background and the retry label.
            case 7:
            case 12:
                background = drawables.retry;
                textColor = drawables.textColor;
                setText(R.string.try_again);
                break;
            case 8:
                background = drawables.paused;
                textColor = drawables.textColor;
                setText(R.string.downloading);
                break;
            case 9:
                background = drawables.pending;
                textColor = drawables.textColor;
                setText(R.string.continue_download);
                break;
            // 10 and 11 share the waiting background and accent text color; only 10 fills a format
            // string with a second string resource.
            case 10:
                background = drawables.waiting;
                textColor = drawables.accentTextColor;
                setText(getContext().getString(R.string.format_waiting_network, getContext().getString(2131755241)));
                break;
            case 11:
                background = drawables.waiting;
                textColor = drawables.accentTextColor;
                setText(R.string.waiting_network);
                break;
            // Uses the updating background with the same label as status 13, so the two differ
            // only in color.
            case 14:
                background = drawables.updating;
                textColor = drawables.textColor;
                setText(R.string.download_failed);
                break;
            case 15:
                background = drawables.idle;
                textColor = drawables.textColor;
                setText(R.string.show_files_later);
                break;
            case 16:
                background = drawables.idle;
                textColor = drawables.textColor;
                setText(R.string.download_now);
                break;
            // Any unlisted status shows the idle background with no text.
            default:
                background = drawables.idle;
                textColor = drawables.textColor;
                setText("");
        }
        // The color is applied after the switch, so every branch only has to choose it.
        setTextColor(textColor);
        this.setBackground(background);
    }

    /**
     * Compares with equals, so an event carrying a different but equal instance still refreshes
     * this button.
     */
    public void onAppDataChanged(AppData appData) {
        if (appData.equals(this.appData)) {
            refreshView();
        }
    }

    public void onChannelChanged(PkgData channel) {
        if (channel.equals(this.channel)) {
            refreshView();
        }
    }

    /**
     * Package-level accessors that let the inner DefaultStateDrawables read the colors and corner
     * radius of the enclosing button.
     */
    static int getStartColor(AppButton button) {
        return button.startColor;
    }

    static int getSolidColor(AppButton button) {
        return button.solidColor;
    }

    static int getEndColor(AppButton button) {
        return button.endColor;
    }

    static float getCornerRadius(AppButton button) {
        return button.cornerRadius;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (subscribe) {
            // unregister first so a re-attached button is never registered twice
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().register(this);
        }
        if (updateOnAttach) {
            refreshView();
        }
        // Before the first layout the width and height are 0 and so differ from the fixed size,
        // which means the first attach usually rewrites the layout params. Nothing changes if
        // there are no layout params yet.
        if (fixedWidth > 0 && fixedHeight > 0) {
            int w = getWidth();
            int h = getHeight();
            if (w != fixedWidth || h != fixedHeight) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp != null) {
                    lp.width = fixedWidth;
                    lp.height = fixedHeight;
                    setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Undoes the registration from attach when subscribe is still true, and calls unscrible on the
     * click handler when it is an AppActionHandler.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscribe) {
            EventBus.getDefault().unregister(this);
        }
        if (onClickListener instanceof AppActionHandler) {
            ((AppActionHandler) onClickListener).unscrible();
        }
    }

    /**
     * Runs on the main thread for any posted AppData, and only refreshes when it equals the held
     * one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppData event) {
        onAppDataChanged(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PkgData event) {
        onChannelChanged(event);
    }

    /**
     * Hover drives the progress drawable's selected flag, which is what the selected colors built
     * in DefaultStateDrawables are for. Other backgrounds switch through their StateListDrawable
     * hover entry on their own.
     */
    @Override
    public void onHoverChanged(boolean hovered) {
        super.onHoverChanged(hovered);
        if (drawables != null && drawables.progress != null) {
            drawables.progress.setSelected(hovered);
        }
        // Only while queued, the label switches to the cancel text on hover and back to the queued
        // text when the pointer leaves.
        if (getStatus() == 2) {
            setText(hovered ? R.string.download_cancel : R.string.download_queued);
        }
    }

    /**
     * Without appData nothing changes. The branches are tried in order, and the first match sets
     * both status and visibility.
     */
    public void refreshView() {
        if (appData == null) return;
        // installed apps without a channel in state 3 show status 1 or 2
        if ((channel == null || channel.getStateValue() == 3) && appData.isCreateTypeTwo()) {
            if (appData.isUserMakeReservation()) {
                applyStatus(2, 0);
            } else {
                applyStatus(1, 0);
            }
            setVisibility(VISIBLE);
            return;
        }
        // Status and percent come directly from the channel's state value, so the channel's state
        // numbers have to match the cases in applyStatus.
        if (this.channel != null) {
            setVisibility(VISIBLE);
            applyStatus(channel.getStateValue(), channel.getPercent());
            // Recorded after applyStatus, so the first refresh compares the status with itself.
            // With initial 3 and current 8 that first refresh sends nothing; a later refresh that
            // moves to 8 does.
            if (this.initialStatus == 0) {
                this.initialStatus = channel.getStateValue();
            }
            this.reportPendingDownload();
        } else if (appData.isWankaTypeFour()) {
            applyStatus(14, 0);
            setVisibility(VISIBLE);
        } else if (appData.isWankaTypeFive()) {
            applyStatus(15, 0);
            setVisibility(VISIBLE);
        } else if (appData.isCommonPackageOnly()) {
            applyStatus(16, 0);
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * appData must be non-null. The first four branches clear the channel and refresh directly;
     * only the last one chooses a package through setChannel.
     */
    public void setAppData(AppData appData) {
        this.appData = appData;
        if (appData.isCreateTypeTwo()) {
            channel = null;
            refreshView();
        } else if (MiniAppIntentHelper.isMiniAppEnabled(appData)) {
            channel = null;
            refreshView();
        } else if (appData.isWankaTypeFive()) {
            channel = null;
            refreshView();
        } else if (appData.isCommonPackageOnly()) {
            channel = null;
            refreshView();
        } else {
            setChannel(appData.getPrimaryOrFirstPkg());
        }
    }

    /**
     * For an app where isCreateTypeTwo holds, the argument is ignored and only an existing channel
     * is cleared.
     */
    public void setChannel(PkgData channel) {
        if (appData != null && appData.isCreateTypeTwo()) {
            if (this.channel != null) {
                this.channel = null;
                refreshView();
            }
        } else if (this.channel != channel) {
            this.channel = channel;
            refreshView();
        } else if (channel == null && getVisibility() == VISIBLE) {
            refreshView();
        }
    }

    /**
     * Read only by applyStatus, so a change shows on the next refresh.
     */
    public void setEnableChannelUI(boolean enableChannelUI) {
        this.enableChannelUI = enableChannelUI;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
        this.onClickListener = l;
    }

    /**
     * Compared by equals in reportPendingDownload, so it must match one of the listed sources
     * exactly.
     */
    public void setParamFrom(String paramFrom) {
        this.paramFrom = paramFrom;
    }

    /**
     * Changing it while attached changes whether onDetachedFromWindow unregisters.
     */
    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * One background per group of statuses, plus the two text colors; applyStatus decides which
     * status uses which field.
     */
    abstract static class StateDrawables {
        StateListDrawable idle;
        StateListDrawable open;
        StateListDrawable updating;
        StateListDrawable done;
        StateListDrawable retry;
        StateListDrawable failed;
        StateListDrawable waiting;
        StateListDrawable paused;
        StateListDrawable queued;
        StateListDrawable pending;
        ProgressDrawable progress;
        int textColor;
        int accentTextColor;
    }

    /**
     * An inner class because it reads the enclosing button's colors and radius, so it has to be
     * constructed after init has read the attributes.
     */
    class DefaultStateDrawables extends StateDrawables {
        public DefaultStateDrawables(Resources res) {
            // Idle shows the start-to-end gradient normally and a solid fill of solidColor on
            // hover, because an end color of -1 selects the solid case.
            idle = createStateDrawable(createGradientColors(res, getStartColor(AppButton.this), getEndColor(AppButton.this), getCornerRadius(AppButton.this)), createGradientColors(res, getSolidColor(AppButton.this), -1, getCornerRadius(AppButton.this)));
            done = createStateDrawable(createGradientFromRes(res, R.color.google_blue, -1, getCornerRadius(AppButton.this)), null);
            GradientDrawable pausedNormal = createGradientFromRes(res, R.color.button_paused_bg_color, -1, getCornerRadius(AppButton.this));
            GradientDrawable pausedHovered = createGradientFromRes(res, R.color.button_paused_bg_color_hovered, -1, getCornerRadius(AppButton.this));
            paused = createStateDrawable(pausedNormal, pausedHovered);
            // Failed wraps the same two layer instances as paused, so statuses 8 and 13 look the
            // same.
            failed = createStateDrawable(pausedNormal, pausedHovered);
            waiting = createStateDrawable(createGradientFromRes(res, R.color.colorCaption, -1, getCornerRadius(AppButton.this)), null);
            retry = createStateDrawable(createGradientFromRes(res, R.color.warn_red, -1, getCornerRadius(AppButton.this)), createGradientFromRes(res, R.color.warn_red_hovered, -1, getCornerRadius(AppButton.this)));
            GradientDrawable openNormal = createGradientFromRes(res, R.color.primary_dark, 2131099687, getCornerRadius(AppButton.this));
            GradientDrawable openHovered = createGradientFromRes(res, R.color.colorTextCaption, -1, getCornerRadius(AppButton.this));
            open = createStateDrawable(openNormal, openHovered);
            // Queued is a white fill outlined in colorAccent, with no hover layer; onHoverChanged
            // changes only its text.
            queued = createStateDrawable(createStrokedDrawable(res, R.color.white, -1, R.color.colorAccent, R.dimen.app_button_frame_thick, getCornerRadius(AppButton.this)), null);
            GradientDrawable pendingNormal = createGradientFromRes(res, R.color.start_dialog_button_color, -1, getCornerRadius(AppButton.this));
            GradientDrawable pendingHovered = createGradientFromRes(res, R.color.start_dialog_button_color_bright, -1, getCornerRadius(AppButton.this));
            pending = createStateDrawable(pendingNormal, pendingHovered);
            GradientDrawable updatingNormal = createGradientFromRes(res, R.color.light_blue_400, -1, getCornerRadius(AppButton.this));
            GradientDrawable updatingHovered = createGradientFromRes(res, R.color.light_blue_800, -1, getCornerRadius(AppButton.this));
            // updating uses the light_blue_400 layer normally and the light_blue_800 layer on
            // hover.
            updating = createStateDrawable(updatingNormal, updatingHovered);
            // The progress padding dimension is used as the stroke width passed to
            // ProgressDrawable.
            final int strokeWidthId = R.dimen.app_button_progress_padding;
            int fillColor = res.getColor(R.color.colorPrimaryDark);
            int trackColor = res.getColor(R.color.google_blue);
            int selectedFillColor = res.getColor(2131099731);
            int selectedTrackColor = res.getColor(R.color.black);
            int border = 0;
            int strokeWidth = res.getDimensionPixelSize(strokeWidthId);
            // Each color comes as a normal and a selected value, matching the selected flag set in
            // onHoverChanged; the corner radius is truncated to whole pixels.
            progress = new ProgressDrawable(fillColor, selectedFillColor, trackColor, selectedTrackColor, border, (int) getCornerRadius(AppButton.this), strokeWidth);
            // textColor serves most statuses; accentTextColor is used for queued and both waiting
            // statuses, whose backgrounds are not the accent gradient.
            textColor = res.getColor(R.color.colorNavButtonText);
            accentTextColor = res.getColor(R.color.colorAccent);
        }
    }
}
