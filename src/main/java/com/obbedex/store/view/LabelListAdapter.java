/*
 * Feeds a RecyclerView with labels from several sources in a fixed order: appointment labels, top
 * labels, special tags, up to three fixed entries, then normal tags. getItemKind maps a position
 * to a kind by walking those sections, bindItem subtracts earlier section sizes to index into the
 * matching list, and getItemCount sums the same sizes, capped by maxCount. The holder keeps each
 * row's colors for its hover listener and stores the row's type and Tag on the view, which
 * handleLabelClick reads to navigate for normal and special rows. Setters replace state but never
 * notify the RecyclerView.
 */
package com.obbedex.store.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Tag;
import com.obbedex.store.util.DebugLog;
import com.obbedex.store.util.TextStrokeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LabelListAdapter extends RecyclerView.Adapter {

    /**
     * Holds one label row whose root view is the label TextView. The three color fields record the
     * last bind so the hover listener can switch the text color and background highlight back and
     * forth; 0 means not set, so a fully transparent color cannot be used for them.
     */
    class LabelViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView;

        private int normalTextColor = 0;

        private int hoverBgColor = 0;

        private int hoverTextColor = 0;

        /**
         * Installs the RoundRectDrawable that bindLabel and onHover look for.
         */
        public LabelViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // The inflated layout's root must be a TextView, since it is cast right after.
            this(inflater.inflate(R.layout.label_view_item, parent, false));
            labelView = (TextView) itemView;
            itemView.setBackground(new RoundRectDrawable(cornerRadius, borderStyle));
        }

        public LabelViewHolder(View root) {
            super(root);
        }

        /**
         * Returns false on every path, so the hover event is not consumed and other handling still
         * sees it. Enter switches to the hover text color and highlights the background only if
         * those colors were given; exit restores normalTextColor and clears the highlight. Other
         * hover actions, such as moves, change nothing.
         */
        private boolean onHover(View view, MotionEvent event) {
            if (event == null) {
                return false;
            }
            try {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    if (hoverBgColor != 0) {
                        Drawable drawable = itemView.getBackground();
                        if (drawable instanceof RoundRectDrawable) {
                            ((RoundRectDrawable) drawable).setHighlighted(true);
                        }
                    }
                    if (labelView != null && hoverTextColor != 0) {
                        labelView.setTextColor(hoverTextColor);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    if (hoverBgColor != 0) {
                        Drawable drawable = itemView.getBackground();
                        if (drawable instanceof RoundRectDrawable) {
                            ((RoundRectDrawable) drawable).setHighlighted(false);
                        }
                    }
                    if (labelView != null && normalTextColor != 0) {
                        labelView.setTextColor(normalTextColor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Binds a label with no hover colors, which also removes any hover listener left from an
         * earlier bind of this recycled holder.
         */
        public void showLabel(String type, String text, int textColor, int bgColor, int stroke, int strokeWidth, Tag tag, int padding) {
            bindLabel(type, text, textColor, bgColor, stroke, strokeWidth, tag, padding, 0, 0);
        }

        /**
         * Rebinds every piece of row state, since holders are recycled across positions: padding,
         * text, colors, the type and Tag that handleLabelClick reads, the hover listener and the
         * background. The stroke argument acts as the second gradient color, while callers pass a
         * stroke color into strokeWidth, which reaches setSolidColor.
         */
        public void bindLabel(String type, String text, int textColor, int bgColor, int stroke, int strokeWidth, Tag tag, int padding, int hovBgColor, int hovTextColor) {
            normalTextColor = textColor;
            hoverTextColor = hovTextColor;
            hoverBgColor = hovBgColor;

            labelView.setPadding(padding, 0, padding, 0);
            itemView.setTag(R.id.kk_view_id_item_type, type);
            itemView.setTag(R.id.kk_view_id_item_data, tag);
            labelView.setText(text);
            labelView.setTextColor(textColor);
            // A hover listener is installed only when hovering changes something. Example:
            // textColor and hovTextColor both 0xFF333333 with hovBgColor 0 gives no listener; the
            // same with hovTextColor 0xFFFFFFFF installs one.
            if (hovBgColor != 0 || (hovTextColor != 0 && textColor != 0 && hovTextColor != textColor)) {
                itemView.setOnHoverListener(this::onHover);
            } else {
                itemView.setOnHoverListener(null);
            }
            Drawable bg = itemView.getBackground();
            // Recreates the rounded background when it is missing and this bind has a color to
            // paint; a background that is not a RoundRectDrawable is left untouched below.
            if (bg == null && (bgColor != 0 || stroke != 0)) {
                bg = new RoundRectDrawable(cornerRadius, borderStyle);
                itemView.setBackground(bg);
            }
            // Stroke set: fill and stroke. No stroke and no fill: the background is removed until a
            // later bind of this holder sets colors again.
            if (bg instanceof RoundRectDrawable) {
                RoundRectDrawable background = (RoundRectDrawable) bg;
                if (stroke != 0) {
                    background.setGradientColors(bgColor, stroke, hovBgColor);
                } else {
                    if (bgColor == 0) {
                        itemView.setBackground(null);
                    } else {
                        background.setSolidColor(bgColor, strokeWidth, hovBgColor);
                    }
                }
            }
        }

    }

    /**
     * Applies the adapter-wide styling once per holder: pixel text size, a text stroke of 0.15
     * times the card-bottom text dimension (or 0 without resources), the optional right-side
     * arrow, minimum width, centered gravity and row height. The click listener is attached only
     * for special and normal kinds; this holds because RecyclerView reuses a holder only for the
     * same view type, so a holder made for a fixed entry never ends up showing a tag.
     */
    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LabelViewHolder holder = new LabelViewHolder(LayoutInflater.from(parent.getContext()), parent);
        TextView textView = (TextView) holder.itemView.findViewById(R.id.label_view_textId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Resources resources = parent.getResources();
        if (resources != null) {
            TextStrokeUtils.setStroke(textView, resources.getDimension(R.dimen.kk_text_size_card_bottom) * 0.15f);
            if (hasArrow) {
                Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.label_top_arrow, null);
                if (drawable != null) {
                    drawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.dp_08), resources.getDimensionPixelSize(R.dimen.dp_12));
                    textView.setCompoundDrawables(null, null, drawable, null);
                    textView.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.dp_044));
                }
            }
        } else {
            TextStrokeUtils.setStroke(textView, 0f);
        }
        // WRAP_CONTENT (-2) serves as the value for no minimum width.
        if (minWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
            textView.setMinWidth(minWidth);
        }
        textView.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams mParams = textView.getLayoutParams();
        mParams.height = itemHeight;
        textView.setLayoutParams(mParams);
        if (viewType != KIND_APPOINTMENT_LABEL
                && viewType != KIND_TOP_LABEL
                && viewType != KIND_ACTIVITY
                && viewType != KIND_GIFT
                && viewType != KIND_COUPON) {
            holder.itemView.setOnClickListener(v -> handleLabelClick(holder, v));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LabelViewHolder) holder, position);
    }

    /**
     * Reads the type string and Tag that bindLabel stored on the view, so it sees the row
     * currently bound rather than the one at creation. Navigation happens only for normal and
     * special rows carrying a Tag; the click is tracked in every case. A null clickLabelText is
     * replaced by a built-in default and kept for later clicks.
     */
    private void handleLabelClick(LabelViewHolder holder, View v) {
        Object object = v.getTag(R.id.kk_view_id_item_type);
        Object tag = v.getTag(R.id.kk_view_id_item_data);
        if (object instanceof String && tag instanceof Tag) {
            if (LABEL_TYPE_NORMAL.equals(object) || LABEL_TYPE_SPECIAL.equals(object)) {
                DebugLog.logDebug(TAG, "tag = " + tag);
                Tag tmpTag = (Tag) tag;
                if (clickLabelText == null) {
                    clickLabelText = "标签点击";
                }
                AppDetailNavigator.gotoTagGround(holder.itemView.getContext(), AppData.typeName(tmpTag.getGameType()), tmpTag.getTagId(), tmpTag.getName(), AppData.normalizeType(tmpTag.getLabelType()), clickLabelText, null);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Dispatches on the kind from getItemKind, then turns the adapter position into an index in
     * that section's list by subtracting the sizes of every earlier section; an index past the end
     * leaves the holder as it was. Example with 1 appointment label, 2 top labels, 1 special tag,
     * activity and coupon shown and 3 normal tags: position 6 gives 6 − 1 − 2 − 1 − 1 − 1 = 0, the
     * first normal tag.
     */
    public void bindItem(LabelViewHolder holder, int position) {
        int itemType = getItemKind(position);
        if (itemType == KIND_APPOINTMENT_LABEL) {
            if (appointmentLabels != null && position < appointmentLabels.size()) {
                // Appointment labels come first, so the position is already their index.
                holder.showLabel(LABEL_TYPE_APPOINT, appointmentLabels.get(position), activityTextColor, appointmentBgColor, 0, 0, null, innerPadding);
            }
            return;
        } else if (itemType == KIND_TOP_LABEL) {
            if (appointmentLabels != null) {
                position = position - appointmentLabels.size();
            }
            if (topLabels != null && position < topLabels.size()) {
                LabelView.LabelItem labelItem = topLabels.get(position);
                if (labelItem != null) {
                    holder.showLabel(LABEL_TYPE_TOP, labelItem.getText(), labelItem.getTextColor(), labelItem.getBgColor(), 0, 0, null, outerPadding);
                }
            }
            return;
        } else if (itemType == KIND_SPECIAL) {
            if (appointmentLabels != null) {
                position = position - appointmentLabels.size();
            }
            if (topLabels != null) {
                position = position - topLabels.size();
            }
            Tag tag;
            if (specialTags != null && position < specialTags.size()) {
                tag = specialTags.get(position);
            } else {
                tag = null;
            }
            if (tag != null) {
                // The gradient start becomes the fill and its end is passed as stroke, so a
                // non-zero end draws a gradient, a zero end a solid start color, and two zeros
                // remove the background.
                Tag.TagGradient tagColors = tag.parseGradient();
                int gradientStart = 0;
                int gradientEnd = 0;
                if (tagColors != null) {
                    gradientStart = tagColors.getStartColor();
                    gradientEnd = tagColors.getEndColor();
                }
                holder.bindLabel(LABEL_TYPE_SPECIAL, tag.getName(), specialTextColor, gradientStart, gradientEnd, 0, tag, outerPadding, hoverBgColor, 0);
            }
            return;
        } else if (itemType == KIND_ACTIVITY) {
            // Fixed entries have no list index, only fixed text and colors; their stroke color
            // goes in the strokeWidth slot.
            holder.showLabel(LABEL_TYPE_ACTIVITY, activityText, activityTextColor, activityBgColor, 0, activityStrokeColor, null, outerPadding);
            return;
        } else if (itemType == KIND_GIFT) {
            holder.showLabel(LABEL_TYPE_GIFT, giftText, giftTextColor, giftBgColor, 0, giftStrokeColor, null, outerPadding);
            return;
        } else if (itemType == KIND_COUPON) {
            holder.showLabel(LABEL_TYPE_COUPON, couponText, couponTextColor, couponBgColor, 0, couponStrokeColor, null, outerPadding);
            return;
        }
        if (appointmentLabels != null) {
            position = position - appointmentLabels.size();
        }
        if (topLabels != null) {
            position = position - topLabels.size();
        }
        if (specialTags != null) {
            position = position - specialTags.size();
        }
        // Each fixed entry that is shown occupies one position before the normal tags, so one is
        // subtracted per flag.
        if (hasGift) {
            position = position - 1;
        }
        if (hasActivity) {
            position = position - 1;
        }
        if (hasCoupon) {
            position = position - 1;
        }
        int index = position;
        if (index >= 0 && index < normalTags.size()) {
            Tag tag = normalTags.get(index);
            holder.bindLabel(LABEL_TYPE_NORMAL, normalTags.get(index).getName(), normalTextColor, normalBgColor, 0,
                    0, tag, innerPadding, hoverBgColor, hoverTextColor);
        }
    }

    /**
     * Sums the same sections getItemKind walks. A maxCount of 0 or more trims the end of that
     * order, so normal tags are dropped first: with the 9 items of the bindItem example and
     * maxCount 5, positions 0 to 4 remain, ending at the activity entry.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (hasActivity) {
            count = count + 1;
        }
        if (hasGift) {
            count = count + 1;
        }
        if (hasCoupon) {
            count = count + 1;
        }
        if (appointmentLabels != null) {
            count = count + appointmentLabels.size();
        }
        if (topLabels != null) {
            count = count + topLabels.size();
        }

        if (normalTags != null) {
            count = count + normalTags.size();
        }
        if (specialTags != null) {
            count = count + specialTags.size();
        }
        if (maxCount > -1) {
            return Math.min(count, maxCount);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemKind(position);
    }

    // Order: appointment labels, top labels, special tags, activity/gift/coupon entries, then normal tags.
    private int getItemKind(int position) {
        int itemType;
        if (appointmentLabels != null) {
            int tmp = appointmentLabels.size();
            if (position < tmp) {
                return KIND_APPOINTMENT_LABEL;
            }
            position = position - tmp;
        }
        if (topLabels != null) {
            int tmp = topLabels.size();
            if (position < tmp) {
                return KIND_TOP_LABEL;
            }
            position = position - tmp;
        }
        if (specialTags != null) {
            int tmp = specialTags.size();
            if (position < tmp) {
                return KIND_SPECIAL;
            }
            position = position - tmp;
        }
        // Among the fixed entries activity comes first, then gift, then coupon, each shifting the
        // later ones by one only when present. Example: hasGift and hasCoupon without hasActivity
        // gives gift at 0 and coupon at 1; anything past the shown entries is a normal tag.
        if (position == 0 && hasActivity) {
            itemType = KIND_ACTIVITY;
        } else if ((position == 1 && hasGift && hasActivity) || (position == 0 && hasGift)) {
            itemType = KIND_GIFT;
        } else if ((position == 2 && hasGift && hasActivity && hasCoupon) || ((position == 1 && (hasGift || hasActivity) && hasCoupon)) || (position == 0 && hasCoupon)) {
            itemType = KIND_COUPON;
        } else {
            itemType = KIND_NORMAL;
        }
        return itemType;
    }

    /**
     * Replaces the appointment labels with one text. An existing list is cleared and reused, so a
     * list handed in through setAppointmentLabels is itself changed.
     */
    public void setAppointmentText(String string) {
        if (appointmentLabels == null) {
            appointmentLabels = new ArrayList<>();
        }
        appointmentLabels.clear();
        appointmentLabels.add(string);
    }

    /**
     * Keeps the caller's list, not a copy; later changes to it shift positions, and null removes
     * the section.
     */
    public void setAppointmentLabels(List<String> labels) {
        appointmentLabels = labels;
    }

    /**
     * Text passed to the tag navigation on click; null makes handleLabelClick use its default.
     */
    public void setClickLabelText(String s) {
        clickLabelText = s;
    }

    public void setTopLabels(List<LabelView.LabelItem> labels) {
        topLabels = labels;
    }

    /**
     * The flags map as gift → hasGift, activity → hasActivity and coupon → hasCoupon, matching
     * the kinds chosen in getItemKind.
     */
    public void setDisplayFlags(int flags) {
        hasGift = AppData.hasBitTwo(flags);
        hasActivity = AppData.hasBitThree(flags);
        hasCoupon = AppData.hasBitOne(flags);
    }

    /**
     * Only affects normal rows bound after the call; rows already on screen keep their color until
     * rebound.
     */
    public void setNormalBgColor(int color) {
        normalBgColor = color;
    }

    /**
     * Splits the tags into fresh special and normal lists in input order. max caps special tags
     * only, and only -1 removes the cap: with max 2 and three special tags the third is dropped,
     * not moved to the normal list. A disallowed kind is dropped entirely, and a null tags list
     * leaves both lists empty rather than null.
     */
    public void setTags(List<Tag> tags, boolean allowSpecial, boolean allowNormal, int max) {
        List<Tag> normals = new ArrayList<>();
        List<Tag> specials = new ArrayList<>();
        if (tags != null) {
            Iterator<Tag> iterator = tags.iterator();
            while (iterator.hasNext()) {
                Tag tag = iterator.next();
                boolean isSpecial = tag.isSpecialLabel();
                if (isSpecial && allowSpecial && (specials.size() < max || max == -1)) {
                    specials.add(tag);
                } else if (!isSpecial && allowNormal) {
                    normals.add(tag);
                }
            }
        }
        normalTags = normals;
        specialTags = specials;
    }

    /**
     * Values below 0 disable the cap in getItemCount; 0 shows no rows.
     */
    public void setMaxCount(int max) {
        maxCount = max;
    }

    private static final String TAG = "LabelViewLog";

    private final static String LABEL_TYPE_NORMAL = "label_type_normal";
    private final static String LABEL_TYPE_TOP = "label_type_top";
    private final static String LABEL_TYPE_SPECIAL = "label_type_special";
    private final static String LABEL_TYPE_APPOINT = "label_type_appointment";
    private final static String LABEL_TYPE_ACTIVITY = "label_type_activity";
    private final static String LABEL_TYPE_GIFT = "label_type_gift";
    private final static String LABEL_TYPE_COUPON = "label_type_coupon";

    private final int activityBgColor;

    private final int giftBgColor;

    private final int couponBgColor;

    private final int activityTextColor;

    private final int giftTextColor;

    private final int couponTextColor;

    private final int specialTextColor;

    private final int appointmentBgColor;

    private final int activityStrokeColor;

    private final int giftStrokeColor;

    private final int couponStrokeColor;

    private final int cornerRadius;

    private final int borderStyle;

    private final String giftText;

    private final String activityText;

    private final String couponText;

    private final int outerPadding;

    private final int innerPadding;

    private final boolean hasArrow;

    private String clickLabelText = null;

    /**
     * These values are returned as view types, so each kind gets its own holder pool; the fixed
     * entries use 1 to 3.
     */
    private final static int KIND_NORMAL = 4;

    private final static int KIND_SPECIAL = 5;

    private final static int KIND_APPOINTMENT_LABEL = 6;

    private final static int KIND_TOP_LABEL = 7;

    private final static int KIND_ACTIVITY = 2;

    private final static int KIND_GIFT = 1;

    private final static int KIND_COUPON = 3;

    private final int textSize;

    private final int itemHeight;

    private final int minWidth;

    private final int hoverTextColor;

    private final int hoverBgColor;

    private final int normalTextColor;

    private int normalBgColor;

    private List<LabelView.LabelItem> topLabels;

    private List<String> appointmentLabels;

    private List<Tag> normalTags;

    private List<Tag> specialTags;

    private int maxCount;

    private boolean hasGift;

    private boolean hasCoupon;

    private boolean hasActivity;

    /**
     * maxLabel becomes maxCount, where a negative value means no limit. The border style is
     * fixed at 1.
     */
    public LabelListAdapter(Resources resources, int maxLabel, int cornerRadius, int normalTextColor, int normalBgColor,
                            int minWidth, int textSize, int itemHeight, int outerPadding, int innerPadding,
                            boolean hasArrow, int hoverBgColor, int hoverTextColor) {
        // Colors and default texts for the fixed entries are read once here; activity, gift and
        // coupon share one text color resource.
        this.activityBgColor = resources.getColor(R.color.card_activity_bkg_color);
        this.giftBgColor = resources.getColor(R.color.card_gift_bkg_color);
        this.couponBgColor = resources.getColor(R.color.card_coupon_bkg_color);
        this.activityTextColor = resources.getColor(R.color.topic_tag_text_color);
        this.giftTextColor = resources.getColor(R.color.topic_tag_text_color);
        this.couponTextColor = resources.getColor(R.color.topic_tag_text_color);
        this.specialTextColor = resources.getColor(R.color.reward_text);
        this.appointmentBgColor = resources.getColor(R.color.tag_appointment_bkg_color);
        this.activityStrokeColor = resources.getColor(R.color.card_activity_stroke_color);
        this.giftStrokeColor = resources.getColor(R.color.card_gift_stroke_color);
        this.couponStrokeColor = resources.getColor(R.color.card_coupon_stroke_color);
        this.giftText = resources.getString(R.string.product_gift_info);
        this.activityText = resources.getString(R.string.activity_default_text);
        this.couponText = resources.getString(R.string.coupon_default_text);
        this.maxCount = maxLabel;
        this.normalBgColor = normalBgColor;
        this.normalTextColor = normalTextColor;
        this.cornerRadius = cornerRadius;
        this.minWidth = minWidth;
        this.textSize = textSize;
        this.itemHeight = itemHeight;
        this.outerPadding = outerPadding;
        this.innerPadding = innerPadding;
        this.borderStyle = 1;
        this.hasArrow = hasArrow;
        this.hoverBgColor = hoverBgColor;
        this.hoverTextColor = hoverTextColor;
    }
}
