/*
 * Feeds AppData items into a four-column vlayout grid, one AppViewHolder per item, and keeps each
 * holder's exposure tracking in step with its visibility. Items live in one list that appendItems
 * grows page by page. Each holder binds the name, description, price or size, icon and download
 * button, and opens the detail screen on click. Exposure is removed when a holder leaves the
 * window or is recycled, and a holder marked exposed on detach is re-armed when it comes back, so
 * it can be counted again.
 */
package com.obbedex.store.appList;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.SizeFormatter;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ExposureViewHolder;

import java.util.HashMap;
import java.util.List;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;

import listener.FragmentClickListener;

import org.json.JSONObject;

public class AppListAdapter extends com.alibaba.android.vlayout.DelegateAdapter.Adapter {
    List items; // AppData
    String appType;
    Fragment fragment;
    /**
     * True when the type is os_game; holders in such lists route download-button clicks through a
     * FragmentClickListener.
     */
    private final boolean isOsGame;
    /**
     * Gap between grid cells, taken from divider_margin; stays 0 when the fragment or its context
     * is null at construction.
     */
    private int spacing;
    private final String moduleName;
    private RecyclerView.RecyclerListener recyclerListener;
    private final SourceInfoProvider infoProvider;

    public AppListAdapter(String type, Fragment fragment, String moduleName, SourceInfoProvider infoProvider) {
        this.moduleName = moduleName;
        this.appType = type;
        this.fragment = fragment;
        if ("os_game".equals(type)) {
            isOsGame = true;
        } else {
            isOsGame = false;
        }
        if (fragment != null && fragment.getContext() != null) {
            Resources res = fragment.getContext().getResources();
            if (res != null) {
                spacing = res.getDimensionPixelSize(R.dimen.divider_margin);
            }
        }
        this.infoProvider = infoProvider;
    }

    private static void releaseHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof ExposureViewHolder) {
            ((ExposureViewHolder) holder).removeExposure();
        }
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
        // Four columns per row, using spacing as the gap.
        GridLayoutHelper layoutHelper = new GridLayoutHelper(4);
        layoutHelper.setAutoExpand(false);
        layoutHelper.setGap(spacing);
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The first call keeps the given list object itself, and later calls add into that object, so
     * the first caller's list is modified. A null argument is ignored once a list exists.
     */
    public void appendItems(List items) {
        if (this.items == null) {
            this.items = items;
        } else if (items != null) {
            this.items.addAll(items);
        }
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener releases exposure for each recycled holder; it is kept in a field so that
        // onDetachedFromRecyclerView can remove exactly this listener.
        recyclerListener = holder -> releaseHolder(holder);
        recyclerView.addRecyclerListener(recyclerListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder builds an AppViewHolder for every view type, so every bound holder
        // takes this branch.
        if (holder instanceof AppViewHolder)
            ((AppViewHolder) holder).bind((AppData) items.get(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return (new AppViewHolder(inflater, parent));
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (recyclerListener != null) {
            recyclerView.removeRecyclerListener(recyclerListener);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ExposureViewHolder) {
            ExposureViewHolder exposureViewHolder = (ExposureViewHolder) holder;
            // A holder marked exposed when it left the window is reset and checked again, so an
            // item scrolled back into view is counted again.
            if (exposureViewHolder.isExposed()) {
                // 先设置为false，然后在触发曝光检测
                exposureViewHolder.setExposed(false);
                exposureViewHolder.refreshExposure();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ExposureViewHolder) {
            ExposureViewHolder exposureViewHolder = (ExposureViewHolder) holder;
            // Marking the holder exposed on detach is what onViewAttachedToWindow checks to re-arm
            // tracking.
            exposureViewHolder.setExposed(true);
            exposureViewHolder.removeExposure();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ExposureViewHolder) {
            ((ExposureViewHolder) holder).removeExposure();
        }
    }

    public interface SourceInfoProvider {
        String getSubtitle();

        String getFrom();
    }

    class AppViewHolder extends ExposureViewHolder {
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvPrice;
        private AppButton btnDownload;
        private View divider;
        private ImageView ivIcon;
        AppData appData;
        FragmentClickListener downloadClickHandler = null;
        /**
         * Item clicks open the detail screen unless the bound app disables clicks; the module name
         * and the one-based list position are passed along.
         */
        TrackedAppClickHandler clickHandler = new TrackedAppClickHandler(this) {
            @Override
            public void onItemViewClick(View v) {
                super.onItemViewClick(v);
                if (appData.isClickDisabled()) {
                    return;
                }
                AppDetailNavigator.gotoAppDetailByData(v.getContext(), appData, AppViewHolder.this.getModuleName(), AppViewHolder.this.getListPosition());
            }

            @Override
            public String getLogDetailCallEntry() {
                return moduleName;
            }
        };
        /**
         * Adapter position of the bound item; getListPosition reports it one-based.
         */
        int position;

        AppViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.app_list_item, parent, false));
            initView(itemView);
        }

        private void initView(View root) {
            if (root == null) {
                return;
            }
            tvName = root.findViewById(R.id.tv_name);
            tvDesc = root.findViewById(R.id.tv_desc);
            tvPrice = root.findViewById(R.id.tv_price);
            btnDownload = root.findViewById(R.id.btn_download);
            ivIcon = root.findViewById(R.id.iv_icon);
            divider = root.findViewById(R.id.divider);

            // The row and the download button share one click handler, except in os_game lists,
            // where the button uses a FragmentClickListener that wraps the handler with the
            // fragment's manager.
            root.setOnClickListener(clickHandler);
            root.setOnHoverListener(this::onHover);
            if (ivIcon != null) {
                ViewHelper.setRoundOutlineRes(ivIcon, R.dimen.img_radius_big);
            }
            if (btnDownload != null) {
                if (isOsGame) {
                    if (downloadClickHandler == null) {
                        downloadClickHandler = new FragmentClickListener(clickHandler, fragment.getFragmentManager());
                    }
                    btnDownload.setOnClickListener(downloadClickHandler);
                } else {
                    btnDownload.setOnClickListener(clickHandler);
                }
            }
        }

        private void setTextColorsSelected(boolean isSelected) {
            Resources res = itemView.getResources();
            if (res == null) {
                return;
            }
            // Hovered rows use the fragment title color for all three texts; otherwise the name
            // uses A100, and the description and price use text_color_black.
            int textColorTitle = ResourcesCompat.getColor(res, isSelected ? R.color.fragment_title_color : R.color.A100, null);
            int textColorDesc = ResourcesCompat.getColor(res, isSelected ? R.color.fragment_title_color : R.color.text_color_black, null);
            if (tvName != null) {
                tvName.setTextColor(textColorTitle);
            }
            if (tvDesc != null) {
                tvDesc.setTextColor(textColorDesc);
            }
            if (tvPrice != null) {
                tvPrice.setTextColor(textColorDesc);
            }
        }

        @Override
        public JSONObject addExtraProperties(JSONObject extraProperties) {
            JSONObject result = super.addExtraProperties(extraProperties);
            try {
                // Subtitle and from are added only when the provider returns them; if the JSON
                // update throws, the error is printed and the partly filled result is returned.
                if (infoProvider != null) {
                    if (result == null) {
                        result = new JSONObject();
                    }
                    if (infoProvider.getSubtitle() != null) {
                        result.put("subtitle", infoProvider.getSubtitle());
                    }
                    if (infoProvider.getFrom() != null) {
                        result.put("from", infoProvider.getFrom());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public String getModuleName() {
            // Rows inside a TagGroundFragment report the adapter's moduleName; all others report a
            // fixed prefix followed by the app type.
            if (fragment instanceof TagGroundFragment) {
                return moduleName;
            } else {
                return "游戏库" + appType;
            }
        }

        @Override
        public AppData getTrackApp() {
            return appData;
        }

        @Override
        public HashMap getTrackParams() {
            HashMap params = new HashMap(1);
            params.put("应用类型", appType);
            return params;
        }

        @Override
        public int getListPosition() {
            // Example: adapter position 0 is reported as 1.
            return position + 1;
        }

        private boolean onHover(View view, MotionEvent event) {
            // Returning false leaves the hover event unconsumed, so other handlers still receive
            // it.
            if ((event != null) && (event.getAction() == MotionEvent.ACTION_HOVER_ENTER)) {
                setTextColorsSelected(true);
            } else if ((event != null) && (event.getAction() == MotionEvent.ACTION_HOVER_EXIT)) {
                setTextColorsSelected(false);
            }
            return false;
        }

        public void bind(AppData data, int position) {
            this.appData = data;
            this.position = position;
            // A null item still updates appData and position, but leaves the views showing
            // whatever was bound before.
            if (data == null) {
                return;
            }

            Resources res = itemView.getResources();
            if (ivIcon != null && res != null) {
                AppViewUtils.loadAppIconDefault(fragment, data, ivIcon);
            }

            if (tvName != null) {
                tvName.setText(data.getName());
            }

            if (tvDesc != null) {
                AppViewUtils.setAppInfoText(data, tvDesc);
            }

            if (tvPrice != null) {
                boolean showLabel = true;
                // Paid apps show their price. Free apps show the formatted package size plus a
                // suffix, or empty text with the divider hidden when there is no primary package
                // data. The divider is only updated when the price view exists.
                if(data.isPaid()){
                    tvPrice.setText(data.getPrice());
                }else{
                    String priceStr = "";
                    if(appData.getPrimaryPkgData() != null){
                        priceStr = SizeFormatter.formatSize(appData.getPrimaryPkgData().getSize()) + tvPrice.getContext().getString(R.string.size_suffix);
                    } else {
                        showLabel = false;
                    }
                    tvPrice.setText(priceStr);
                }
                ViewHelper.setVisibilitySafe(divider, showLabel ? View.VISIBLE : View.GONE);
            }

            if (btnDownload != null) {
                btnDownload.setAppData(data);
            }
            // Tracking is re-run so exposure reflects the newly bound item.
            refreshExposure();
        }
    }
}
