/*
 * Base RecyclerView adapter for download rows in app management, holding the fragment and the
 * ManageActionListener that rows report deletes to. DownloadPkgDataHolder binds one PkgData: it
 * picks the icon source by whether the package is local or external and sets the name, channel and
 * app button. It also shows a delete icon only when removal is allowed and the status permits it.
 * Holders of exactly that class are passed to EventBus a in c and to b in d, tracked in
 * registeredHolders so unregisterAll can reach any left. DividerDecoration draws a line above each
 * such row.
 */
package com.obbedex.store.management;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.App;
import com.obbedex.store.R;
import com.obbedex.store.download.DownloadCallbacks;
import com.obbedex.store.appdetail.AppQrDialog;
import com.obbedex.store.base.AppButtonClickListener;
import com.obbedex.store.base.AppNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppViewBinder;
import com.obbedex.store.util.ImageLoader;
import com.obbedex.store.view.AppButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用管理里的下载
 */
public abstract class BaseDownloadAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected Fragment fragment;

    protected ManageContainer.ManageActionListener handler;

    /**
     * Holders handed to EventBus a and not yet to b; the capacity of 3 is only an initial size.
     */
    private List<Object> registeredHolders = new ArrayList<>(3);

    protected DownloadCallbacks.DownloadActionListener actionListener;

    public BaseDownloadAdapter(Fragment fragment, ManageContainer.ManageActionListener handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    /**
     * The == class test accepts only holders whose runtime class is exactly DownloadPkgDataHolder,
     * not subclasses. The contains check stops a repeated c from adding the holder or calling
     * EventBus a twice; the holder then refreshes its delete icon and app button.
     */
    @Override
    public void c(T holder) {
        super.c(holder);

        if (holder.getClass() == DownloadPkgDataHolder.class
                && !registeredHolders.contains(holder)) {
            registeredHolders.add(holder);

            org.greenrobot.eventbus.EventBus.getDefault().a(holder);

            ((DownloadPkgDataHolder) holder).refreshActions(true);
        }
    }

    /**
     * Mirrors c: EventBus b runs only for a holder c recorded, so unmatched calls do nothing.
     */
    @Override
    public void d(T holder) {
        super.d(holder);

        if (holder.getClass() == DownloadPkgDataHolder.class
                && registeredHolders.contains(holder)) {
            registeredHolders.remove(holder);

            org.greenrobot.eventbus.EventBus.getDefault().b(holder);
        }
    }

    public void setActionListener(DownloadCallbacks.DownloadActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Runs after the app button's own click handling; empty here, for subclasses to override.
     */
    protected void onAppClick(AppData app, PkgData pkg) {
    }

    /**
     * Afterwards the list is empty, so a later d for these holders finds nothing and does nothing.
     */
    public void unregisterAll() {
        for (Object h : registeredHolders) {
            org.greenrobot.eventbus.EventBus.getDefault().b(h);
        }

        registeredHolders.clear();
    }

    /**
     * Non-static inner class, which lets the app button listener call the enclosing adapter's
     * onAppClick.
     */
    class DownloadPkgDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Fragment fragment;

        @BindView(R.id.iv_icon)
        ImageView mIconIv;
        @BindView(R.id.tv_name)
        TextView mNameTv;
        @BindView(R.id.iv_qr)
        ImageView mQrIv;
        @BindView(R.id.tv_channel)
        TextView mChannelTv;
        @BindView(R.id.app_btn)
        AppButton mAppBtn;
        @BindView(R.id.iv_garbage_can)
        ImageView mGarbageIv;

        ManageContainer.ManageActionListener handler;

        PkgData pkg;
        boolean canRemove = false;

        DownloadPkgDataHolder(Fragment fragment,
                              ManageContainer.ManageActionListener handler,
                              LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_app_manage, parent, false));
            this.fragment = fragment;
            this.handler = handler;

            ButterKnife.bind(this, itemView);

            mQrIv.setOnClickListener(this);

            // The base click handling runs first, then the adapter hook with the same app and
            // package.
            mAppBtn.setOnClickListener(new AppButtonClickListener() {
                @Override
                protected void onAppButtonClick(AppData app, PkgData pkg) {
                    super.onAppButtonClick(app, pkg);
                    BaseDownloadAdapter.this.onAppClick(app, pkg);
                }
            });
            mAppBtn.setSubscribe(false);

            // The QR and delete icons share onClick, which tells them apart by view ID.
            mGarbageIv.setOnClickListener(this);
        }

        /**
         * Local or external packages take their icon from the local URL, else from the app's icon
         * path. They also lose the detail click and hide the QR and channel views. Every other
         * package loads its icon through AppViewBinder, opens details from icon or name, and shows
         * both views.
         */
        void bind(PkgData pkg, boolean canRemove) {
            this.pkg = pkg;
            this.canRemove = canRemove;

            AppData app = this.pkg.getApp();

            if (this.pkg.isLocal() ||
                    this.pkg.isExternal()) {
                if (this.pkg.getLocalIconUrl() != null) {
                    ImageLoader.load(fragment, this.pkg.getLocalIconUrl(),
                            mIconIv);
                } else {
                    String iconPath = app.getIconPath();
                    if (iconPath != null) {
                        // Paths starting with "http" go through the network loader; any other path
                        // goes to getIconDrawable with "com.obbedex.launcher" and 240.
                        if (iconPath.startsWith("http")) {
                            AppViewBinder.bindIcon(fragment, app,
                                    mIconIv);
                        } else {
                            // Without a Context no drawable is looked up and the loading
                            // placeholder is shown.
                            final Context ctx = fragment.n();
                            Drawable icon = ctx != null ?
                                    AppViewBinder.getIconDrawable(ctx,
                                            "com.obbedex.launcher", iconPath, 240)
                                    : null;

                            if (icon != null) {
                                mIconIv.setImageDrawable(icon);
                            } else {
                                mIconIv.setImageResource(R.drawable.img_loading);
                            }
                        }

                    } else {
                        mIconIv.setImageResource(R.drawable.img_loading);
                    }
                }

                // Cleared explicitly because a recycled holder may still carry the listeners the
                // other branch set for an earlier package.
                mIconIv.setOnClickListener(null);
                mNameTv.setOnClickListener(null);
                mQrIv.setVisibility(View.GONE);
                mChannelTv.setVisibility(View.GONE);
            } else {
                AppViewBinder.bindIcon(fragment, app,
                        mIconIv);
                mIconIv.setOnClickListener(this);
                mNameTv.setOnClickListener(this);
                mQrIv.setVisibility(View.VISIBLE);
                mChannelTv.setVisibility(View.VISIBLE);
            }

            mNameTv.setText(app.getName());

            mAppBtn.setAppData(app);

            AppViewBinder.bindChannel(this.pkg, mChannelTv);
            mAppBtn.setChannel(this.pkg);

            // false: only the delete icon is refreshed; the button has just been given its app and
            // channel.
            refreshActions(false);
        }

        /**
         * Example: canRemove true with status 11 hides the icon, with status 3 shows it; canRemove
         * false hides it whatever the status.
         */
        void refreshActions(boolean withAppButton) {

            boolean showGarbage = false;

            if (canRemove) {
                showGarbage = true;

                int status = this.pkg.getStatus();

                // no delete button while the package is in one of these states
                if (status == 5 ||
                        status == 11 ||
                        status == 9 ||
                        status == 13) {
                    showGarbage = false;
                }
            }

            // INVISIBLE keeps the icon's space, so the row does not shift as it appears or
            // disappears.
            mGarbageIv.setVisibility(showGarbage ? View.VISIBLE : View.INVISIBLE);

            if (withAppButton) {
                mAppBtn.refresh();
            }
        }

        private void onDeleteClick() {
            handler.onDelete(pkg);
        }

        @Override
        public void onClick(View v) {

            // Any other click, meaning the icon or name wired in bind for non-local packages,
            // opens the detail page with source label 应用管理 and -1 as last argument.
            switch (v.getId()) {
                case R.id.iv_qr: {
                    AppQrDialog.with(v.getContext())
                            .show(v, pkg);
                    break;
                }
                case R.id.iv_garbage_can: {
                    onDeleteClick();
                    break;
                }
                default: {
                    AppData app = pkg.getApp();

                    AppNavigator.openDetail(v.getContext(),
                            app.getId(), app.getName(), pkg.getPackageName(), pkg.getChannelId(), "应用管理", -1);
                    break;
                }
            }

        }

        /**
         * EventBus delivers this on the main thread, so views can be updated directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(PkgData pkgData) {
            onPkgChanged(pkgData);
        }

        private void onPkgChanged(PkgData pkgData) {
            if (pkgData.equals(pkg)) {
                refreshActions(true);
            }
        }
    }

    /**
     * 下载任务list的分隔线
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel thickness from R.dimen.width_line, used both as the gap reserved above a row and
         * as the drawn line height.
         */
        int dividerHeight;
        Paint dividerPaint;

        public DividerDecoration() {
            Resources res = App.getContext().getResources();
            dividerHeight = res.getDimensionPixelSize(R.dimen.width_line);
            dividerPaint = new Paint();
            dividerPaint.setColor(res.getColor(R.color.line_light));
        }

        @Override
        public void a(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.a(c, parent, state);

            drawDividers(c, parent);
        }

        public void drawDividers(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            // left and right follow the RecyclerView's padding, so lines span the content width
            // only.
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                RecyclerView.ViewHolder holder = parent.b(child);
                if (holder.getClass() != DownloadPkgDataHolder.class) {
                    continue;
                }

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line fills the gap getItemOffsets reserves: start at the child's top, step
                // back over its top margin, follow its vertical translation, then go up one
                // dividerHeight. Example: top 200, margin 0, translation 0, height 2 draws from y
                // 198 to 200.
                final int top = child.getTop() - params.topMargin + Math.round(child.getTranslationY()) - dividerHeight;
                final int bottom = top + dividerHeight;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Only download rows get the top gap that drawDividers paints into.
            if (parent.b(view).getClass() == DownloadPkgDataHolder.class) {
                outRect.top = dividerHeight;
            }
        }
    }
}
