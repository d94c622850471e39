/*
 * Feeds a RecyclerView of small text labels for an app. The labels come in this order: appointment
 * texts, top labels, special tags, up to three badges (activity, gift, coupon), then normal tags.
 * Callers fill the groups through the setters. resolveViewType maps a position to a kind by
 * walking the groups, bindLabel subtracts the sizes of earlier groups to find the entry and colors
 * it, and getItemCount sums the groups under the maxItems cap. Only special and normal labels
 * carry a Tag and open a tag page on click. TagViewHolder draws each label on a rounded background
 * with optional hover effects.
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

import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Tag;
import com.obbedex.store.util.DebugLog;
import com.obbedex.store.util.TextStrokeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

class TagAdapter extends RecyclerView.Adapter {
    private final int giftBgColor;
    private final String giftText;
    private final int giftStrokeColor;
    private final int specialTextColor;
    private final int appointmentTextColor;
    private final int normalTextColor;
    /**
     * 显示的最大item数目
     */
    private int maxItems;
    private final int bgRadius;
    private final int bgStrokeWidth;
    private final int minWidth;
    private final int textSize;
    private final int height;
    private int normalBgColor;
    /**
     * Badge flags set by setFlags. Each true flag adds one position between the special and the
     * normal tags.
     */
    private boolean hasGift;
    private boolean hasActivity;
    private boolean hasCoupon;
    /**
     * Raw lists, each treated as empty when null. Appointment entries are Strings, top entries are
     * LabelView.LabelItem, and special and normal entries are Tag, as the casts in bindLabel
     * require.
     */
    private List topTags;
    private List specialTags;
    private List normalTags;
    private List appointmentTags;
    /**
     * Source name passed to the tag page. It stays null until set, and the first click then fills
     * in a default that is kept.
     */
    private String clickSource;
    private final int labelHorizontalPadding;
    private final int activityBgColor;
    private final int couponBgColor;
    private final int activityTextColor;
    private final int giftTextColor;
    private final int couponTextColor;

    private final int activityStrokeColor;
    private final String activityText;
    private final int couponStrokeColor;
    private final String couponText;
    private final int tagHorizontalPadding;
    private final boolean showArrow;
    private final int hoverStrokeColor;
    private final int hoverTextColor;

    /**
     * Badge colors and texts come from fixed resources, while the normal label colors, sizes and
     * paddings come from the caller. The stroke width is fixed at 1, and a maxItems of -1 means no
     * cap.
     */
    public TagAdapter(Resources resources, int maxItems, int radius, int color, int bgColor, int minWidth,
                      int textSize, int height, int labelHorizontalPadding, int tagHorizontalPadding,
                      boolean showArrow, int hoverStrokeColor, int hoverTextColor) {
        this.clickSource = null;
        this.activityBgColor = resources.getColor(2131100119);
        this.giftBgColor = resources.getColor(2131100123);
        this.couponBgColor = resources.getColor(2131100121);
        this.activityTextColor = resources.getColor(2131100173);
        this.giftTextColor = resources.getColor(2131100173);
        this.couponTextColor = resources.getColor(2131100173);
        this.specialTextColor = resources.getColor(2131099700);
        this.appointmentTextColor = resources.getColor(2131099891);
        this.activityStrokeColor = resources.getColor(2131100120);
        this.giftStrokeColor = resources.getColor(2131100124);
        this.couponStrokeColor = resources.getColor(2131100122);
        this.giftText = resources.getString(2131755222);
        this.activityText = resources.getString(2131755036);
        this.couponText = resources.getString(2131755085);
        this.maxItems = maxItems;
        this.normalBgColor = bgColor;
        this.normalTextColor = color;
        this.labelHorizontalPadding = labelHorizontalPadding;
        this.bgRadius = radius;
        this.bgStrokeWidth = 1;
        this.minWidth = minWidth;
        this.textSize = textSize;
        this.height = height;
        this.tagHorizontalPadding = tagHorizontalPadding;
        this.showArrow = showArrow;
        this.hoverStrokeColor = hoverStrokeColor;
        this.hoverTextColor = hoverTextColor;
    }

    /**
     * View types returned by getItemViewType; onCreateViewHolder uses them to decide which holders
     * get a click listener.
     */
    private static final int TYPE_GIFT = 1;
    private static final int TYPE_ACTIVITY = 2;
    private static final int TYPE_COUPON = 3;
    private static final int TYPE_NORMAL = 4;
    private static final int TYPE_SPECIAL = 5;
    private static final int TYPE_APPOINTMENT = 6;
    private static final int TYPE_TOP = 7;
    /**
     * Strings stored on each item view as its label kind and read back by onLabelClick.
     */
    private static final String TAG_LABEL_TYPE_APPOINTMENT = "label_type_appointment";
    private static final String TAG_LABEL_TYPE_TOP = "label_type_top";
    private static final String TAG_LABEL_TYPE_GIFT = "label_type_gift";
    private static final String TAG_LABEL_TYPE_ACTIVITY = "label_type_activity";
    private static final String TAG_LABEL_TYPE_COUPON = "label_type_coupon";
    private static final String TAG_LABEL_TYPE_SPECIAL = "label_type_special";
    private static final String TAG_LABEL_TYPE_NORMAL = "label_type_normal";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        TagAdapter.TagViewHolder viewHolder1 = (TagAdapter.TagViewHolder) viewHolder;
        this.bindLabel(viewHolder1, index);
    }

    public void bindLabel(TagAdapter.TagViewHolder holder, int position) {
        // Each branch turns the adapter position into an index within its own group by subtracting
        // the sizes of the groups before it.
        int type = this.resolveViewType(position);
        Tag tag;
        LabelView.LabelItem labelItem;
        if (type == TYPE_APPOINTMENT) {
            if (this.appointmentTags != null && position < this.appointmentTags.size()) {
                // Appointment labels pass no background colors, so bindTagDetailed removes their
                // background.
                holder.bindTag(TAG_LABEL_TYPE_APPOINTMENT, (String) appointmentTags.get(position), appointmentTextColor, 0, 0, 0, null, tagHorizontalPadding);
            }
        } else if (type == TYPE_TOP) {
            if (appointmentTags != null) {
                position -= appointmentTags.size();
            }
            if (topTags != null && position < topTags.size()) {
                labelItem = (LabelView.LabelItem) topTags.get(position);
                if (labelItem != null) {
                    // Top labels take their text and colors from the LabelItem and get a solid
                    // fill when its background color is nonzero.
                    holder.bindTag(TAG_LABEL_TYPE_TOP, labelItem.getText(), labelItem.getTextColor(), labelItem.getBgColor(), 0, 0, null, labelHorizontalPadding);
                }
            }
        } else if (type == TYPE_SPECIAL) {
            if (appointmentTags != null) {
                position -= appointmentTags.size();
            }
            if (topTags != null) {
                position -= topTags.size();
            }
            if (specialTags != null && position < specialTags.size()) {
                tag = (Tag) specialTags.get(position);
            } else {
                tag = null;
            }
            if (tag != null) {
                int bgStart = 0;
                int bgEnd = 0;
                // A gradient supplies both background colors. Without one, both stay 0 and the
                // label is drawn with no background.
                Tag.TagGradient tagGradient = tag.parseGradient();
                if (tagGradient != null) {
                    bgStart = tagGradient.getStartColor();
                    bgEnd = tagGradient.getEndColor();
                }
                holder.bindTagDetailed(TAG_LABEL_TYPE_SPECIAL, tag.getName(), specialTextColor, bgStart, bgEnd, 0, tag, labelHorizontalPadding, hoverStrokeColor, 0);
            }
        } else if (type == TYPE_ACTIVITY) {
            holder.bindTag(TAG_LABEL_TYPE_ACTIVITY, activityText, activityTextColor, activityBgColor, 0, activityStrokeColor, null, labelHorizontalPadding);
        } else if (type == TYPE_GIFT) {
            holder.bindTag(TAG_LABEL_TYPE_GIFT, giftText, giftTextColor, giftBgColor, 0, giftStrokeColor, null, labelHorizontalPadding);
        } else if (type == TYPE_COUPON) {
            holder.bindTag(TAG_LABEL_TYPE_COUPON, couponText, couponTextColor, couponBgColor, 0, couponStrokeColor, null, labelHorizontalPadding);
        } else {
            // Normal tags come after every other group, so the offset adds all group sizes plus
            // one per set badge. Example: with 1 appointment, 2 special tags, and the activity and
            // coupon badges, position 5 minus an offset of 5 gives normal index 0.
            int offset = 0;
            if (appointmentTags != null) {
                offset = 0 + appointmentTags.size();
            }
            if (topTags != null) {
                offset += topTags.size();
            }
            if (specialTags != null) {
                offset += specialTags.size();
            }
            if (hasGift) {
                ++offset;
            }
            if (hasActivity) {
                ++offset;
            }
            if (hasCoupon) {
                ++offset;
            }
            position -= offset;
            // The range check skips positions outside the normal list. normalTags is only filled
            // by setTags, so setTags must have run before any normal position is bound.
            if (position >= 0 && position < normalTags.size()) {
                holder.bindTagDetailed(TAG_LABEL_TYPE_NORMAL, ((Tag) normalTags.get(position)).getName(), normalTextColor, normalBgColor, 0, 0, (Tag) normalTags.get(position), tagHorizontalPadding, hoverStrokeColor, hoverTextColor);
            }
        }

    }

    @Override
    public TagAdapter.TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders are created per view type, so the click listener chosen below stays matched to
        // the kind of label that is later bound to a recycled holder.
        TagAdapter.TagViewHolder holder = new TagAdapter.TagViewHolder(LayoutInflater.from(parent.getContext()), parent);
        TextView textView = (TextView) holder.itemView.findViewById(2131362418);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Resources resources = parent.getResources();
        if (resources != null) {
            // The stroke width is 0.15 of a dimension resource; without resources, a preset light
            // stroke is used instead.
            TextStrokeUtils.setStroke(textView, resources.getDimension(2131165239) * 0.15F);
            if (showArrow) {
                // The optional arrow icon sits after the text, with bounds and spacing taken from
                // dimension resources.
                Drawable drawable = ResourcesCompat.getDrawable(resources, 2131231101, null);
                if (drawable != null) {
                    drawable.setBounds(0, 0, resources.getDimensionPixelSize(2131165357), resources.getDimensionPixelSize(2131165386));
                    textView.setCompoundDrawables(null, null, drawable, null);
                    textView.setCompoundDrawablePadding(resources.getDimensionPixelSize(2131165336));
                }
            }
        } else {
            TextStrokeUtils.setLightStroke(textView);
        }

        // WRAP_CONTENT (-2) serves as the marker for no minimum width.
        if (this.minWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
            textView.setMinWidth(this.minWidth);
        }

        textView.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        // Only the height is forced; the width stays as the layout defines it, but never below
        // minWidth.
        params.height = this.height;
        textView.setLayoutParams(params);
        // Only tag labels (special and normal) open a page when clicked
        if (viewType != TYPE_APPOINTMENT && viewType != TYPE_TOP && viewType != TYPE_ACTIVITY && viewType != TYPE_GIFT && viewType != TYPE_COUPON) {
            holder.itemView.setOnClickListener(v -> onLabelClick(holder, v));
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        // Sums every group, adding one per set badge, then caps the total at maxItems unless
        // maxItems is below 0. Example: 1 appointment, 2 special, the gift badge and 3 normal tags
        // give 7. With maxItems 4, only positions 0 to 3 show, so the gift badge stays and the
        // normal tags fall off.
        int count = 0;
        if (this.hasActivity) {
            ++count;
        }

        if (this.hasGift) {
            ++count;
        }

        if (this.hasCoupon) {
            ++count;
        }

        if (this.appointmentTags != null) {
            count += this.appointmentTags.size();
        }

        if (this.topTags != null) {
            count += this.topTags.size();
        }

        if (this.normalTags != null) {
            count += this.normalTags.size();
        }

        if (this.specialTags != null) {
            count += this.specialTags.size();
        }

        if (this.maxItems > -1) {
            count = Math.min(count, this.maxItems);
        }

        return count;
    }

    private void onLabelClick(TagAdapter.TagViewHolder holder, View v) {
        // bindTagDetailed stored these view tags. Items bound without a Tag, such as badges, fail
        // the instanceof check and are only tracked.
        Object tagType = v.getTag(2131362015);
        Object tagValue = v.getTag(2131362014);
        if (tagType instanceof String && tagValue instanceof Tag) {
            if (TAG_LABEL_TYPE_NORMAL.equals(tagType) || TAG_LABEL_TYPE_SPECIAL.equals(tagType)) {
                DebugLog.logDebug("LabelViewLog", "tag = " + tagValue);
                Tag tag = (Tag) tagValue;
                // The default is written into the field, so later clicks keep it until
                // setClickSource replaces it.
                if (this.clickSource == null) {
                    this.clickSource = "标签点击";
                }

                AppDetailNavigator.gotoTagGround(holder.itemView.getContext(), AppData.typeName(tag.getGameType()), tag.getTagId(), tag.getName(), AppData.normalizeType(tag.getLabelType()), this.clickSource, null);
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public int getItemViewType(int position) {
        return this.resolveViewType(position);
    }

    private int resolveViewType(int index) {
        // Walks the groups in display order, reducing index by each group's size until it falls
        // inside one.
        if (appointmentTags != null) {
            int size = appointmentTags.size();
            if (index < size) {
                return TYPE_APPOINTMENT;
            }

            index -= size;
        }

        if (topTags != null) {
            int size = topTags.size();
            if (index < size) {
                return TYPE_TOP;
            }

            index -= size;
        }

        if (specialTags != null) {
            int size = specialTags.size();
            if (index < size) {
                return TYPE_SPECIAL;
            }

            index -= size;
        }

        // After the list groups, the remaining index picks among the badges in the order activity,
        // gift, coupon, counting only the flags that are set. Example: with gift and coupon but no
        // activity, index 0 is gift and index 1 is coupon. Any index past the set badges is a
        // normal tag.
        if (index == 0 && this.hasActivity) {
            return TYPE_ACTIVITY;
        }
        if (index == 1 && this.hasGift && this.hasActivity || index == 0 && this.hasGift) {
            return TYPE_GIFT;
        }
        if (index == 2 && this.hasGift && this.hasActivity && this.hasCoupon
                || index == 1 && (this.hasGift || this.hasActivity) && this.hasCoupon
                || index == 0 && this.hasCoupon) {
            return TYPE_COUPON;
        }
        return TYPE_NORMAL;
    }

    public void setFlags(int flags) {
        // Each flag comes from a separate bit test on flags. None of the setters notify the
        // RecyclerView, so callers must refresh it after changing content.
        this.hasGift = AppData.hasBitTwo(flags);
        this.hasActivity = AppData.hasBitThree(flags);
        this.hasCoupon = AppData.hasBitOne(flags);
    }

    public void setClickSource(String clickSource) {
        this.clickSource = clickSource;
    }

    public void setNormalBgColor(int color) {
        this.normalBgColor = color;
    }

    /**
     * Splits tags into new special and normal lists and replaces both. A special tag is kept only
     * when useAll is true and fewer than maxItems special tags are held, or when maxItems is -1. A
     * normal tag is kept only when normalTag is true. Example: maxItems 2 with three special tags
     * and useAll keeps the first two and drops the third. This parameter limits only special tags
     * and is separate from the field.
     */
    public void setTags(List<Tag> tags, boolean useAll, boolean normalTag, int maxItems) {
        List<Tag> normalList = new ArrayList<>();
        List<Tag> specialList = new ArrayList<>();
        if (tags != null) {
            for (Tag tag : tags) {
                boolean isSpecial = tag.isSpecialLabel();
                if (!isSpecial || !useAll || specialList.size() >= maxItems && maxItems != -1) {
                    if (!isSpecial && normalTag) {
                        normalList.add(tag);
                    }
                } else {
                    specialList.add(tag);
                }
            }
        }

        this.normalTags = normalList;
        this.specialTags = specialList;
    }

    public void setTopTags(List topTags) {
        this.topTags = topTags;
    }

    public void setAppointmentText(String text) {
        // Replaces the appointment group with exactly one text by clearing the list already held.
        if (this.appointmentTags == null) {
            this.appointmentTags = new ArrayList();
        }

        this.appointmentTags.clear();
        this.appointmentTags.add(text);
    }

    public void setAppointmentTags(List list) {
        this.appointmentTags = list;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    /**
     * Static accessors let the inner holder read the shared radius and stroke width for its
     * backgrounds.
     */
    static int getBgStrokeWidth(TagAdapter adapter) {
        return adapter.bgStrokeWidth;
    }

    static int getBgRadius(TagAdapter adapter) {
        return adapter.bgRadius;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private int textColor;
        private int hoverTextColor;
        private int hoverStrokeColor;

        public TagViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // Every label starts with a rounded background built from the adapter's radius and
            // stroke width; binding then sets its colors or removes it.
            this(inflater.inflate(2131558525, parent, false));
            this.label = (TextView) this.itemView;
            View view = this.itemView;

            view.setBackground(new RoundRectDrawable(TagAdapter.getBgRadius(TagAdapter.this), TagAdapter.getBgStrokeWidth(TagAdapter.this)));
        }

        /**
         * The inflating constructor calls this one and then sets label; called alone, it leaves
         * label null.
         */
        public TagViewHolder(View itemView) {
            super(itemView);
        }

        public void bindTag(String tagType, String text, int txtColor, int start, int end, int strokeColor, Tag tag, int horizontalPadding) {
            // Binds without hover colors, so any hover listener on the view is removed.
            bindTagDetailed(tagType, text, txtColor, start, end, strokeColor, tag, horizontalPadding, 0, 0);
        }

        public void bindTagDetailed(String tagType, String text, int txtColor, int start, int end, int strokeColor, Tag tag, int horizontalPadding, int hoverStrokeColor, int hoverTextColor) {
            // The colors are saved so that onHover can switch to the hover text color and back.
            this.textColor = txtColor;
            this.hoverTextColor = hoverTextColor;
            this.hoverStrokeColor = hoverStrokeColor;
            this.label.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            this.itemView.setTag(2131362015, tagType);
            this.itemView.setTag(2131362014, tag);
            this.label.setText(text);
            this.label.setTextColor(txtColor);
            // A hover listener is needed only for a hover stroke or for a distinct hover text
            // color. When txtColor is 0, a hover text color alone does not add one.
            if (hoverStrokeColor == 0 && (hoverTextColor == 0 || txtColor == 0 || hoverTextColor == txtColor)) {
                this.itemView.setOnHoverListener(null);
            } else {
                this.itemView.setOnHoverListener((v, event) -> onHover(v, event));
            }

            Drawable drawable = this.itemView.getBackground();
            // A background removed by an earlier colorless bind is rebuilt when this bind has
            // colors.
            if (drawable == null && (start != 0 || end != 0)) {
                drawable = new RoundRectDrawable(TagAdapter.getBgRadius(TagAdapter.this), TagAdapter.getBgStrokeWidth(TagAdapter.this));
                this.itemView.setBackground(drawable);
            }
            if (drawable instanceof RoundRectDrawable) {
                RoundRectDrawable rectDrawable = (RoundRectDrawable) drawable;
                // A nonzero end color means a gradient, and a start color alone means a solid
                // fill. Start and end both 0 removes the background until a later bind on this
                // holder sets colors again.
                if (end != 0) {
                    rectDrawable.setGradientColors(start, end, hoverStrokeColor);
                } else if (start == 0) {
                    this.itemView.setBackground(null);
                } else {
                    rectDrawable.setSolidColor(start, strokeColor, hoverStrokeColor);
                }
            }

        }

        private boolean onHover(View v, MotionEvent event) {
            if (event == null) {
                return false;
            } else {
                try {
                    // Enter highlights the rounded background when a hover stroke exists and swaps
                    // in the hover text color. Exit undoes both, restoring the color from the last
                    // bind.
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        if (hoverStrokeColor != 0) {
                            Drawable drawable = itemView.getBackground();
                            if (drawable instanceof RoundRectDrawable) {
                                ((RoundRectDrawable) drawable).setHighlighted(true);
                            }
                        }

                        if (label != null && hoverTextColor != 0) {
                            label.setTextColor(hoverTextColor);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        if (hoverStrokeColor != 0) {
                            Drawable drawable = itemView.getBackground();
                            if (drawable instanceof RoundRectDrawable) {
                                ((RoundRectDrawable) drawable).setHighlighted(false);
                            }
                        }

                        if (label != null && textColor != 0) {
                            label.setTextColor(textColor);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returns false on every path, so the event still reaches the view's own hover
                // handling.
                return false;
            }
        }
    }
}
