/*
 * Lists app cards from TimelineAppData in a horizontal RecyclerView and sizes each card so that
 * three cards and three gaps fill the container width. A card is drawn as selected when its item's
 * getIndex() equals the ArrowCallback's getSelectedIndex(), so the selection is a tab index shared
 * with whatever backs that callback, not an adapter position. updateSelection rebinds one tab's
 * cards with a string payload, and the payload overload then redraws only the background,
 * elevation and tag. Each holder reports exposure and shares one click handler between the card
 * and its action button; that handler's onItemViewClick opens the app detail page.
 */
package app.recommend.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.recommend.data.TimelineAppData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ExposureAdapter;
import com.obbedex.store.view.ExposureViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimelineAdapter extends ExposureAdapter {

    /**
     * Pixel spacing between cards, used both in the width split and in getItemStride.
     */
    private final int gap;
    private final ArrowCallback selectionCallback;
    private final List<TimelineAppData> items = new ArrayList<>();
    /**
     * Stays 0 until the container has a width, and cards keep their inflated width until then.
     */
    private int itemWidth;

    public TimelineAdapter(int gap, ArrowCallback selectionCallback) {
        this.gap = gap;
        this.selectionCallback = selectionCallback;
    }

    /**
     * Falls back to 0 without a callback, which highlights the items of tab 0.
     */
    private int getSelectedPosition() {
        int selected = 0;
        if (selectionCallback != null) {
            selected = selectionCallback.getSelectedIndex();
        }
        return selected;
    }

    private void measureItemWidth(View container) {
        if (container == null) {
            return;
        }

        // Uses the laid-out width, or the measured width before layout. If both are 0, the stored
        // width is left unchanged.
        final int containerWidth = container.getWidth() > 0
                ? container.getWidth()
                : container.getMeasuredWidth();
        if (containerWidth <= 0) {
            return;
        }

        final int paddings = container.getPaddingLeft() + container.getPaddingRight();
        final int spacing = gap * 3;
        // Three gaps are subtracted, not two. Example: width 1080, paddings 48 and gap 24 give
        // (1080 - 48 - 72) / 3 = 320 per card.
        int newWidth = (containerWidth - paddings - spacing) / 3;
        if (newWidth != itemWidth) {
            itemWidth = newWidth;
        }
    }

    private void measureIfNeeded(ViewGroup container) {
        // Measures only while the width is still unknown.
        if (itemWidth > 0) return;
        measureItemWidth(container);
    }

    /**
     * Returns the first position whose item carries tabIndex, skipping null items, or -1 when none
     * does.
     */
    public int indexOfId(int tabIndex) {
        for (int i = 0; i < items.size(); i++) {
            TimelineAppData data = items.get(i);
            if (data == null) {
                continue;
            }
            if (data.getIndex() == tabIndex) return i;
        }
        return -1;
    }

    /**
     * With a 320 card and gap 24 this is 344. Callers get 0 while the width is unmeasured.
     */
    public int getItemStride() {
        return itemWidth == 0 ? 0 : (itemWidth + gap);
    }

    public TimelineAppData getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Refreshes count rows starting at the first match, so the matching items are expected to sit
     * together; a non-matching row inside that span is rebound too. With no match, nothing is
     * notified.
     */
    public void updateSelection(int tabIndex) {
        int firstIndex = -1;
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            TimelineAppData data = items.get(i);
            if (data == null) {
                continue;
            }
            if (data.getIndex() == tabIndex) {
                if (firstIndex == -1) {
                    firstIndex = i;
                }
                count++;
            }
        }

        if (firstIndex != -1) {
            // 让相关项刷新
            notifyItemRangeChanged(firstIndex, count, "payload_time_line_selected_change");
        }
    }

    /**
     * A null list leaves the adapter empty.
     */
    public void setItems(List<TimelineAppData> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Applies the current width on every full bind, then binds with the shared selection.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TimelineViewHolder) {
            TimelineViewHolder viewHolder = (TimelineViewHolder) holder;
            viewHolder.setItemWidth(itemWidth);
            final int size = items.size();
            if (position >= 0 && position < size) {
                viewHolder.bindData(items.get(position), position, getSelectedPosition());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Measures on every holder creation. If the parent has no width yet, one retry is posted
        // to the parent's queue; it only updates itemWidth, and cards pick that up at their next
        // full bind.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        measureItemWidth(parent);
        // 仅在尚未拿到宽度时异步再测量一次
        if (itemWidth <= 0) {
            parent.post(() -> measureIfNeeded(parent));
        }

        return new TimelineViewHolder(inflater, parent);
    }

    /**
     * Only the first payload is checked. The selection payload redraws just the selected state,
     * and any other payload, or none, falls back to a full bind. The width is not reapplied on the
     * payload path.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (!(holder instanceof TimelineViewHolder)) {
            return;
        }

        String payloadFrom = null;
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if (payload instanceof String) {
                payloadFrom = (String) payload;
            }
        }
        if (payloadFrom != null && !payloadFrom.isEmpty()) {
            switch (payloadFrom) {
                case "payload_time_line_selected_change":
                    final int size = items.size();
                    if (position >= 0 && position < size) {
                        ((TimelineViewHolder) holder).updateSelectedState(items.get(position), getSelectedPosition());
                    }
                    break;
                default:
                    onBindViewHolder(holder, position);
                    break;
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Binds one card and keeps its AppData and position for click navigation and tracking.
     * Exposure is refreshed after each full bind.
     */
    public static class TimelineViewHolder extends ExposureViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private TextView descView;
        private AppButton actionButton;
        private TextView tagView;
        /**
         * Null when the bound item has no app info; getTrackApp then substitutes an empty AppData.
         */
        private AppData appData;
        private int position;

        public TimelineViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_app_timeline, parent, false));
            final View root = itemView;
            final Resources resources = parent.getResources();

            bindViews(root, resources);
        }

        /**
         * Lets the anonymous click handler read the field of the holder it was created for.
         */
        static AppData getAppData(TimelineViewHolder h) {
            return h.appData;
        }

        private void bindViews(View root, Resources resources) {
            if (root == null) {
                return;
            }
            if (resources != null) {
                ViewHelper.setCornerWithColorAndElevation(root, resources, ResourcesCompat.getColor(resources, R.color.color_FFFFFF, null), 0f);
            }
            imageView = root.findViewById(R.id.icon);
            if (imageView != null) {
                ViewHelper.setRoundOutlineRes(imageView, R.dimen.app_icon_radius);
            }
            nameView = root.findViewById(R.id.name);
            TextStrokeUtils.setBoldStroke(nameView);
            descView = root.findViewById(R.id.desc);
            actionButton = root.findViewById(R.id.btn_action);

            tagView = root.findViewById(R.id.tv_tag);

            // One handler serves both the button and the card. Its onItemViewClick runs the base
            // handler first and then opens the detail page with this holder's module name and
            // 1-based position.
            TrackedAppClickHandler trackedListener = new TrackedAppClickHandler(this) {
                @Override
                public String getLogDetailCallEntry() {
                    return "首页";
                }

                @Override
                public void onItemViewClick(View view) {
                    super.onItemViewClick(view);

                    AppDetailNavigator.gotoAppDetailByData(view.getContext(), TimelineViewHolder.getAppData(TimelineViewHolder.this), TimelineViewHolder.this.getModuleName(), TimelineViewHolder.this.getListPosition());

                }
            };
            if (actionButton != null) {
                actionButton.setOnClickListener(trackedListener);
            }
            //点击整个卡片都打开详情
            root.setOnClickListener(trackedListener);
        }

        @Override
        public String getModuleName() {
            return "近期上线";
        }

        /**
         * Never returns null.
         */
        @Override
        public AppData getTrackApp() {
            return appData == null ? new AppData() : appData;
        }

        @Override
        public HashMap getTrackParams() {
            return new HashMap(0);
        }

        /**
         * Tracking and navigation count from 1, so adapter position 0 is reported as 1.
         */
        @Override
        public int getListPosition() {
            return position + 1;
        }

        /**
         * Compares the item's tab index, not the adapter position, with selectedPosition. A
         * selected card gets the selected background and elevation 4; the others get the plain
         * background and 0. When there is no app info, the tag is left untouched.
         */
        public void updateSelectedState(TimelineAppData bean, int selectedPosition) {
            final AppData data = bean == null ? null : bean.getAppInfo();
            if (data == null) {
                // 如果没有数据，设置默认背景
                ViewHelper.setElevationIfSupported(itemView, 0);
                itemView.setBackgroundResource(R.drawable.bg_dd_313347_10);
                return;
            }
            final int tabIndex = bean.getIndex();
            final String tagText = bean.getReservationTag();

            final Resources res = itemView.getResources();
            final int backgroundRes = tabIndex == selectedPosition ? R.drawable.bg_timeline_selected_card : R.drawable.bg_dd_313347_10;
            if (tabIndex == selectedPosition) {
                ViewHelper.setElevationIfSupported(itemView, 4);
            } else {
                ViewHelper.setElevationIfSupported(itemView, 0);
            }
            itemView.setBackgroundResource(backgroundRes);

            // An empty tag removes the icons but keeps the previous text color. A non-empty tag
            // uses one color when highlight is 2 and another for any other value. The same tinted
            // icon, sized length_11, is drawn on both sides.
            if (tagView != null && res != null) {
                if ((tagText == null) || tagText.isEmpty()) {
                    tagView.setCompoundDrawables(null, null, null, null);
                } else {
                    int hotColorRes;
                    final int type = bean.getHighlight();
                    if (type == 2) {
                        hotColorRes = R.color.color_FF4040;
                    } else {
                        hotColorRes = R.color.color_FF8000;
                    }
                    final int newTagColor = ResourcesCompat.getColor(res, hotColorRes, null);

                    final Drawable hotDrawable = ResourcesCompat.getDrawable(res, R.drawable.ic_hot, null);
                    if (hotDrawable != null) {
                        // A failure while sizing or tinting the icon is printed, and the text
                        // color is still applied below.
                        try {
                            final int pixelSize = res.getDimensionPixelSize(R.dimen.length_11);
                            hotDrawable.setBounds(0, 0, pixelSize, pixelSize);
                            hotDrawable.setColorFilter(newTagColor, PorterDuff.Mode.SRC_IN);
                            tagView.setCompoundDrawables(hotDrawable, null, hotDrawable, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    tagView.setTextColor(newTagColor);
                }

                tagView.setText(tagText);
            }
        }

        /**
         * position is recorded before the null check, so clicks and tracking stay aligned even for
         * an item without app info. In that case the rest of the card keeps its previous content
         * and its selection state is not redrawn.
         */
        public void bindData(TimelineAppData bean, int position, int selectedPosition) {
            if (bean != null) {
                appData = bean.getAppInfo();
            } else {
                appData = null;
            }
            //记录当前位置
            this.position = position;

            if (appData == null) {
                return;
            }

            final Context context = itemView.getContext();
            if (imageView != null && context != null) {
                AppViewUtils.loadAppIcon(context, appData, imageView);
            }

            if (nameView != null) {
                nameView.setText(appData.getName());
            }

            // The item's own description comes first, and the app slogan is used when it is null
            // or empty. The view is hidden when both are empty.
            if (descView != null) {
                String desc = bean.getDescription();
                if ((desc == null) || desc.isEmpty()) {
                    desc = appData.getSlogan();
                }
                descView.setText(desc);
                ViewHelper.setVisibilitySafe(descView, (desc != null && !desc.isEmpty()) ? View.VISIBLE : View.GONE);
            }

            if (actionButton != null) {
                actionButton.setAppData(appData);
            }

            // Selection state and exposure are refreshed last, after the content is in place.
            updateSelectedState(bean, selectedPosition);
            refreshExposure();
        }

        /**
         * Only widths above 0 are applied. The layout params are rewritten only when the width
         * differs from the view's current width, which is 0 before the first layout.
         */
        public void setItemWidth(int width) {
            if (width > 0) {
                if (itemView.getWidth() != width) {
                    ViewGroup.LayoutParams lp = itemView.getLayoutParams();

                    if (lp != null) {
                        lp.width = width;
                        itemView.setLayoutParams(lp);
                    }
                }
            }
        }
    }
}
