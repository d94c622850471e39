/*
 * A base RecyclerView adapter for rows of managed app packages; subclasses supply the item count,
 * view creation and binding, while this class runs the holder lifecycle. Each AppItemHolder shows
 * one PkgData with its icon, display name, subtitle, an action button and a remove button. When an
 * AppItemHolder attaches to the window, it is recorded in attachedHolders and subscribed to the
 * default EventBus, so a posted PkgData equal to its own package refreshes the row on the main
 * thread. Detaching undoes both, and releaseHolders unsubscribes any holders still attached.
 * ItemSpacingDecoration reserves and paints a divider strip above every AppItemHolder row.
 */
package com.obbedex.store.management;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppRepository;

import callback.CallbackListener;

import com.obbedex.store.AppContainer;
import com.obbedex.store.R;
import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.base.Navigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppCardBinder;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.PackageUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.widget.InstallDialogs;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import eventbus.EventBus;
import eventbus.Subscribe;

import app.install.track.SensorTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public abstract class AppListAdapter extends RecyclerView.Adapter {

    protected Fragment fragment;
    /**
     * Defaults to an empty InstallList so the field is never null before setInstallList runs;
     * setInstallList swaps in the caller's object by reference.
     */
    protected AppRepository.InstallList installList = new AppRepository.InstallList();
    /**
     * Receives the PkgData of a row whose remove button is clicked; while it is null, a removal
     * only resets the package's backup URL index.
     */
    private CallbackListener callback;
    /**
     * Holders that are currently attached and subscribed to EventBus; the initial capacity of 3 is
     * only a sizing hint.
     */
    private List<RecyclerView.ViewHolder> attachedHolders = new ArrayList<>(3);

    public AppListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A hook that runs after the action button's own download handling for a row; it is empty
     * here, so a subclass overrides it only when it must react to downloads.
     */
    protected void onDownload2(AppData appData, PkgData pkgData) { }

    public void setInstallList(AppRepository.InstallList installList) {
        this.installList = installList;
    }

    public void setCallback(CallbackListener callback) {
        this.callback = callback;
    }

    /**
     * Unsubscribes every holder still attached and then empties the list, so later detach
     * callbacks find nothing tracked and do not unregister again.
     */
    public void releaseHolders() {
        for (RecyclerView.ViewHolder holder : attachedHolders) {
            EventBus.getDefault().unregister(holder);
        }
        attachedHolders.clear();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The exact-class check skips other holder types a subclass may add, and subclasses of
        // AppItemHolder as well; contains() stops an already tracked holder from being added
        // twice.
        if (holder.getClass() == AppListAdapter.AppItemHolder.class && !attachedHolders.contains(holder)) {
            attachedHolders.add(holder);
            // Unregister first so the holder is never subscribed twice
            EventBus.getDefault().unregister(holder);
            EventBus.getDefault().register(holder);
            AppItemHolder appHolder = (AppItemHolder) holder;
            // Passing true also refreshes the action button, so a recycled row catches up on
            // package changes it missed while it was off screen and unsubscribed.
            appHolder.updateVisibility(true);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only holders that the attach check recorded are unregistered, which keeps each register
        // paired with one unregister.
        if (holder.getClass() == AppListAdapter.AppItemHolder.class && attachedHolders.contains(holder)) {
            attachedHolders.remove(holder);
            EventBus.getDefault().unregister(holder);
        }
    }

    class AppItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Fragment fragment;
        PkgData pkg;

        /**
         * Set by bind; while it is false, the remove button stays invisible whatever the package
         * state.
         */
        boolean managed = false;

        ImageView icon;
        TextView name;
        ImageView infoButton;
        TextView subtitle;
        AppButton actionButton;
        ImageView removeButton;

        AppItemHolder(Fragment fragment, LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_app_managed, parent, false));
            this.fragment = fragment;

            icon = itemView.findViewById(R.id.appIcon);
            name = itemView.findViewById(R.id.appName);
            infoButton = itemView.findViewById(R.id.infoButton);
            subtitle = itemView.findViewById(R.id.appSubtitle);
            actionButton = itemView.findViewById(R.id.actionButton);
            removeButton = itemView.findViewById(R.id.removeButton);

            // The info dialog and exposure tracking read pkg when the click happens, so they
            // always use the package from the latest bind.
            infoButton.setOnClickListener(v -> {
                InstallDialogs.show(v.getContext(), pkg);
                SensorTrackHelper.trackQrCodeExposure("下载管理页", pkg);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            // Wraps the shared action handler so that the adapter's onDownload2 hook runs after
            // the normal download handling for this row.
            actionButton.setOnClickListener(new AppActionHandler() {
                @Override
                protected void onDownload(AppData appData, PkgData pkgData) {
                    super.onDownload(appData, pkgData);
                    AppListAdapter.this.onDownload2(appData, pkgData);
                }
            });

            actionButton.setSubscribe(false);

            removeButton.setOnClickListener(this);
        }

        /**
         * Hands the package to the callback and then resets its backup URL index to -1; this
         * method does not change the adapter's data itself.
         */
        private void removeApp() {
            if (callback != null) {
                callback.invoke(pkg);
            }
            pkg.setCurrentBackupUrlIndex(-1);
        }

        /**
         * Relies on PkgData.equals, so events about other packages leave this row untouched.
         */
        private void refreshIfSame(PkgData pkgData) {
            if (pkgData.equals(pkg)) {
                updateVisibility(true);
            }
        }

        /**
         * Null data returns at once and leaves the row showing whatever it was bound to before.
         */
        void bind(PkgData pkgData, boolean isManaged) {
            if (pkgData == null) {
                return;
            }
            pkg = pkgData;

            managed = isManaged;

            AppData appData = pkg.getAppData();

            // Pending or preinstalled packages take their icon from the local drawable, a remote
            // URL or a named package resource, falling back to the placeholder; they also lose the
            // detail click and hide the info and subtitle views. Other packages load the remote
            // icon, and both their icon and name open the detail page.
            if (pkg.isPending() || pkg.isPreinstall()) {
                if (pkg.getLocalIcon() != null) {
                    ImageLoadUtil.loadDrawable(fragment, pkg.getLocalIcon(), icon);
                } else {
                    String iconPath = appData.getIconUrl();
                    if (iconPath != null) {
                        if (iconPath.startsWith("http")) {
                            AppCardBinder.loadAppIcon(fragment, appData, icon);
                        } else {
                            // A non-URL icon path names a drawable inside the launcher package
                            Drawable drawable;
                            // The fragment may have no context when it is detached; the
                            // placeholder icon is shown in that case.
                            Context context = fragment.getContext();
                            if (context != null) {
                                drawable = AppCardBinder.getPackageDrawable(context, "com.obbedex.launcher", iconPath, 240);
                            } else {
                                drawable = null;
                            }
                            if (drawable == null) {
                                icon.setImageResource(R.drawable.icon_kong);
                            } else {
                                icon.setImageDrawable(drawable);
                            }
                        }
                    } else {
                        icon.setImageResource(R.drawable.icon_kong);
                    }
                }
                icon.setOnClickListener(null);
                name.setOnClickListener(null);
                infoButton.setVisibility(View.GONE);
                subtitle.setVisibility(View.GONE);
            } else {
                AppCardBinder.loadAppIcon(fragment, appData, icon);
                icon.setOnClickListener(this);
                name.setOnClickListener(this);
                infoButton.setVisibility(View.VISIBLE);
                subtitle.setVisibility(View.VISIBLE);
            }

            String text = appData.getName();
            Context context = itemView.getContext();

            // For multi-user copies the title becomes a label: the cached extra info is tried
            // first, otherwise a label is looked up from the package name and user id. A found
            // label is written back to the PkgData, so later binds skip the lookup.
            if (context != null && pkgData.isMultiUser()) {
                String label = pkg.getExtraInfo();
                if (label == null || label.isEmpty()) {
                    label = PackageUtils.getMultiUserLabel(context, pkgData.getPkgName(), pkgData.getMultiUserId());
                }
                if (label != null && !label.isEmpty()) {
                    pkgData.setExtraInfo(label);
                    text = label;
                }
            }
            if (text == null || text.isEmpty()) {
                text = appData.getName();
            }

            name.setText(text);
            actionButton.setAppData(appData);

            AppCardBinder.bindSubtitle(pkgData, subtitle);

            actionButton.setChannel(pkgData);
            // False here: only the remove button's visibility is set during bind, and refreshing
            // the action button is left to attach and events.
            updateVisibility(false);
        }

        /**
         * Example: a managed row in state 9 hides the remove button, a managed row in state 3
         * shows it, and an unmanaged row hides it in any state. INVISIBLE keeps the button's
         * space, so the row layout does not shift.
         */
        void updateVisibility(boolean refreshButton) {
            boolean isVisible = managed;
            if (isVisible) {
                // pkg is read only for managed rows, and bind sets managed only after it has
                // assigned pkg.
                int state = pkg.getStateValue();
                if (state == 5 || state == 11 || state == 9 || state == 13) {
                    isVisible = false;
                } else {
                    isVisible = true;
                }
            }
            removeButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            if (refreshButton) {
                actionButton.refreshView();
            }
        }

        @Override
        public void onClick(View v) {
            // The icon and name reach the else branch, and only for packages that are neither
            // pending nor preinstalled, because bind clears their listeners otherwise; the detail
            // call passes -1 as its last argument.
            if (v.getId() == R.id.removeButton) {   // 移除
                removeApp();
            } else {                                // 显示详情页
                AppData appData = pkg.getAppData();
                Navigator.gotoAppDetailWithPos(v.getContext(), appData.getAppId(), appData.getName(), pkg.getId(), pkg.getPkgName(), "应用管理", -1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Runs on the main thread for every PkgData posted while the holder is registered, that
         * is, between attach and detach.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(PkgData pkgData) {
            refreshIfSame(pkgData);
        }
    }

    /**
     * Adds divider_size pixels above each AppItemHolder row and paints that gap in the background3
     * colour.
     */
    class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        int divider;
        Paint paint;

        public ItemSpacingDecoration() {
            // Reads resources through the application instead of a view, so the decoration can be
            // built before any RecyclerView exists.
            Resources res = AppContainer.getApplication().getResources();
            this.divider = res.getDimensionPixelSize(R.dimen.divider_size);
            this.paint = new Paint();
            paint.setColor(res.getColor(R.color.background3));
        }

        public void drawVertical(Canvas c, RecyclerView parent) {
            // The strip spans the list width inside its horizontal padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (parent.getChildViewHolder(child).getClass() == AppItemHolder.class) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The strip sits just above the child's top margin and follows its translation
                    // during animations. Example: top 200, topMargin 0, translation 0 and divider
                    // 2 give a rectangle from 198 to 200.
                    final int top = child.getTop() - params.topMargin + Math.round(child.getTranslationY()) - divider;
                    final int bottom = top + divider;
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildViewHolder(view).getClass() == AppItemHolder.class) {
                // Other view types keep the zero offsets from super, so they get no gap.
                outRect.top = divider;
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // Painting in onDrawOver puts the strip on top of the children rather than beneath
            // them.
            drawVertical(c, parent);
        }
    }
}
