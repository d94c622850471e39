/*
 * Base adapter for app list screens. Subclasses choose which PkgData items from a
 * PackageTracker.StateSnapshot appear and in what order, and the shared AppViewHolder draws each
 * row and handles its clicks. A holder binds an item in bind, then updateButtons decides whether
 * the remove icon shows and can also refresh the action button. While a holder is attached to the
 * window it is registered on the default EventBus, so a posted PkgData equal to its own refreshes
 * it on the main thread; detaching or unregisterHolders undoes this. Downloads go out through the
 * overridable onItemDownload hook, and removals go to the listener.
 */
package com.obbedex.store.management;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.login.PackageTracker;
import app.install.track.SensorTrackHelper;
import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoader;
import com.obbedex.store.util.PackageUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.widget.QrCodeDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public abstract class AppListAdapterBase extends RecyclerView.Adapter {
    protected Fragment fragment;
    /**
     * Starts as an empty snapshot so subclasses can read it before setDataSet is called.
     * setDataSet only swaps the reference and does not notify the adapter, so callers refresh the
     * list themselves.
     */
    protected PackageTracker.StateSnapshot dataSet = new PackageTracker.StateSnapshot();
    /**
     * Receives the PkgData whose remove icon was clicked. It may stay null, in which case a
     * removal only changes the item's flags.
     */
    private kotlin.jvm.functions.Function1<PkgData, kotlin.Unit> listener;
    /**
     * Holders that are attached right now and registered on EventBus. The contains checks keep
     * each holder in the list only once.
     */
    private List<AppViewHolder> attachedHolders = new ArrayList<>(3);

    public AppListAdapterBase(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setDataSet(PackageTracker.StateSnapshot dataSet) {
        this.dataSet = dataSet;
    }


    public void setListener(kotlin.jvm.functions.Function1<PkgData, kotlin.Unit> listener) {
        this.listener = listener;
    }

    /**
     * Unregisters every tracked holder from EventBus and empties the list, so no holder keeps
     * receiving PkgData events after the list is discarded.
     */
    public void unregisterHolders() {
        for (AppViewHolder holder : attachedHolders) {
            EventBus.getDefault().unregister(holder);
        }
        attachedHolders.clear();
    }

    /**
     * Draws a horizontal divider above each row whose holder class is exactly AppViewHolder. Other
     * holder types, subclasses included, get neither the space nor the line.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {
        Paint dividerPaint;
        int dividerHeight;

        public DividerDecoration() {
            Resources res = StoreManager.getApplication().getResources();
            // Divider thickness in pixels, used both as the top offset and as the drawn height.
            dividerHeight = res.getDimensionPixelSize(R.dimen.app_list_item_divider_height);
            dividerPaint = new Paint();
            dividerPaint.setColor(res.getColor(R.color.app_list_divider));
        }

        /**
         * Fills the divider band that getItemOffsets reserved, spanning the parent's width inside
         * its padding.
         */
        public void drawVertical(Canvas canvas, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (parent.getChildViewHolder(child).getClass() != AppViewHolder.class) {
                    continue;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The band ends at the child's top edge outside its margin and moves with any
                // running translation. For top 100, topMargin 0, translationY 0 and a 2 px
                // divider, it spans 98 to 100.
                final int top = child.getTop() - params.topMargin + Math.round(child.getTranslationY()) - dividerHeight;
                final int bottom = top + dividerHeight;
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Reserves dividerHeight pixels above matching rows so the drawn band does not overlap
            // the row content.
            if (parent.getChildViewHolder(view).getClass() == AppViewHolder.class) {
                outRect.top = dividerHeight;
            }
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);
            // Drawing in onDrawOver paints the divider after the children, so it stays on top of
            // them.
            drawVertical(canvas, parent);
        }
    }

    /**
     * One row with an icon, name, status text, action button, a more icon that opens a QR code
     * dialog, and a remove icon. It holds the currently bound PkgData, which every click handler
     * reads.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Fragment hostFragment;
        PkgData pkgData;
        boolean showAction;
        ImageView icon;
        TextView nameView;
        ImageView moreIcon, removeIcon;
        TextView statusView;
        AppButton actionButton;

        AppViewHolder(Fragment f, LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.listitem_local_app, parent, false));
            showAction = false;
            hostFragment = f;
            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.app_name);
            moreIcon = itemView.findViewById(R.id.more);
            statusView = itemView.findViewById(R.id.status);
            actionButton = itemView.findViewById(R.id.download);
            removeIcon = itemView.findViewById(R.id.remove);
            // Shows a QR code dialog for the bound item and records both the exposure and the
            // click for analytics.
            moreIcon.setOnClickListener((v) -> {
                QrCodeDialog.create(v.getContext(), pkgData);
                SensorTrackHelper.trackQrCodeExposure("下载管理页", pkgData);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // The default download handling runs first, then the item is handed to the adapter's
            // onItemDownload hook.
            actionButton.setOnClickListener(new AppActionHandler() {
                @Override
                protected void onDownload(AppData ad, PkgData epd) {
                    super.onDownload(ad, epd);
                    onItemDownload(ad, epd);
                }
            });
            actionButton.setSubscribe(false);
            removeIcon.setOnClickListener(this);
        }

        /**
         * Passes the item to the listener, then sets its flags to -1 whether or not a listener is
         * set.
         */
        private void onRemoveClicked() {
            if (listener != null) {
                listener.invoke(pkgData);
            }
            pkgData.setFlags(-1);
        }

        /**
         * Event objects are matched to this row with equals, so only the row showing that package
         * refreshes.
         */
        private void refreshIfCurrent(PkgData epd) {
            if (epd.equals(pkgData)) {
                updateButtons(true);
            }
        }

        /**
         * Null input returns early and leaves the previous binding in place. bShowAction decides
         * whether the remove icon may appear, and updateButtons applies it.
         */
        void bind(PkgData srcData, boolean bShowAction) {
            if (srcData == null) {
                return;
            }
            pkgData = srcData;
            showAction = bShowAction;

            AppData ad = pkgData.getAppData();

            // Pending and preinstalled items get no link to a detail page: icon and name clicks
            // are cleared, and the more icon and status are hidden.
            if (pkgData.isPending() || pkgData.isPreinstall()) {
                if (pkgData.getLocalIcon() != null) {
                    ImageLoader.loadDrawable(hostFragment,pkgData.getLocalIcon(), icon);

                } else {
                    String iconPath = ad.getIcon();
                    if (iconPath != null) {
                        // Paths that begin with http go to the regular network loader. Any other
                        // path names a resource in another package.
                        if (iconPath.startsWith("http")) {
                            AppViewUtils.loadAppIconDefault(hostFragment, ad, icon);
                        } else {
                            // Local icon paths are resolved from the launcher package's resources
                            Drawable pluginIcon = null;
                            Context mumuContext = hostFragment.getContext();
                            if(mumuContext != null) {
                                // Loads the drawable from that package at high density. A null
                                // context or a missing resource falls back to the default icon.
                                pluginIcon = AppViewUtils.loadPluginDrawable(mumuContext, "com.obbedex.launcher", iconPath, DisplayMetrics.DENSITY_HIGH);
                            }

                            if (pluginIcon != null) {
                                icon.setImageDrawable(pluginIcon);
                            } else {
                                icon.setImageResource(R.drawable.default_icon);
                            }
                        }
                    } else {
                        icon.setImageResource(R.drawable.default_icon);
                    }
                }
                icon.setOnClickListener(null);
                nameView.setOnClickListener(null);
                moreIcon.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
            } else {
                // Other items use the standard icon loader, and their icon and name open the
                // detail page through onClick.
                AppViewUtils.loadAppIconDefault(hostFragment, ad, icon);
                icon.setOnClickListener(this);
                nameView.setOnClickListener(this);
                moreIcon.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
            }

            String appName = ad.getName();

            Context context = itemView.getContext();
            // For multi-user items, the per-user label replaces the app name. It is cached in
            // extraInfo so later binds skip the lookup.
            if (context != null && pkgData.isMultiUser()) {
                String resolved = pkgData.getExtraInfo();
                if (resolved == null || resolved.isEmpty()) {
                    resolved = PackageUtils.getAppLabelForUser(
                            context, pkgData.getPkgName(), pkgData.getMultiUserId());
                }
                if (resolved != null && !resolved.isEmpty()) {
                    appName = resolved;
                    pkgData.setExtraInfo(resolved);
                }
            }

            if (appName == null || appName.isEmpty()) {
                appName = ad.getName();
            }
            nameView.setText(appName);

            actionButton.setAppData(ad);
            AppViewUtils.setPkgChannelText(pkgData, statusView);
            actionButton.setChannel(pkgData);

            // Binding only sets the remove icon's visibility. The action button is refreshed on
            // attach or when a matching event arrives.
            updateButtons(false);
        }

        /**
         * When refresh is true, the action button also redraws its state. Otherwise only the
         * remove icon changes.
         */
        void updateButtons(boolean refresh) {
            boolean show = showAction;
            if (show) {
                // The remove icon is hidden for these package states
                int status = pkgData.getStateValue();
                // For example, showAction true with state 9 hides the icon. With showAction false,
                // the icon stays hidden for every state.
                show = status != 5 && status != 11 && status != 9 && status != 13;
            }
            // INVISIBLE rather than GONE keeps the row layout fixed when the icon toggles.
            removeIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

            if (refresh) {
                actionButton.refreshView();
            }
        }

        @Override
        public void onClick(View v) {
            // Only the remove icon has this id. The icon and name, the only other views given this
            // listener, open the detail page with position -1.
            if (v.getId() == R.id.remove) {
                onRemoveClicked();
            } else {
                AppData ad = pkgData.getAppData();
                AppDetailNavigator.gotoAppDetailWithPos(v.getContext(), ad.getAppId(), ad.getName(), pkgData.getId(), pkgData.getPkgName(), "应用管理", -1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Runs on the main thread because it touches views. Any PkgData posted to the default bus
         * reaches every registered holder.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(PkgData epd) {
            refreshIfCurrent(epd);
        }
    }
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only exact AppViewHolder instances are tracked, and the contains check stops one from
        // being added twice.
        if (holder.getClass() == AppViewHolder.class && !attachedHolders.contains(holder)) {
            AppViewHolder ah = (AppViewHolder) holder;
            attachedHolders.add(ah);
            // EventBus rejects registering a subscriber twice, so any earlier registration is
            // dropped first.
            EventBus.getDefault().unregister(ah);
            EventBus.getDefault().register(ah);
            // Refreshes the button as the row appears, because events posted while it was detached
            // never reached it.
            ah.updateButtons(true);
        }
    }

    /**
     * Hook called after a row's action button finishes its default download handling. It does
     * nothing here.
     */
    protected void onItemDownload(AppData ad, PkgData epd) {
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Drops the holder from the list and from the bus so detached rows stop reacting to
        // events.
        if (holder.getClass() == AppViewHolder.class && attachedHolders.contains(holder)) {
            attachedHolders.remove(holder);
            EventBus.getDefault().unregister((AppViewHolder) holder);

        }
    }
}
