/*
 * Shows one app's details in a dialog with a single action button whose label and click behaviour
 * follow a numeric status held in appInfo. A factory wires an AppListPresenter. onCreateView
 * builds the views, binds a download observer when the status is already in flight, and asks the
 * presenter for the detail, which comes back through showDetail or showError. Status changes
 * arrive from the CacheService observer, from EventBus AppInfo posts and from refresh, and each is
 * drawn by updateActionButton. appInfo is shared mutable state: clicks set its status before
 * starting or cancelling a download, and the observer is replaced on each bind and unregistered on
 * dismiss.
 */
package com.obbedex.store.applist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.store.AppUtils;
import com.obbedex.store.Events;
import com.obbedex.store.R;
import com.obbedex.store.appList.AppListPresenter;
import com.obbedex.store.log.FlurryLog;
import com.obbedex.store.services.Cache.DowloadObserver;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.DownloadService;
import com.obbedex.store.services.bean.AppDetailInfo;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.ImageLoaderWrapper;
import com.obbedex.store.utils.TimeUtil;
import com.obbedex.store.widget.Alerter;
import com.obbedex.store.widget.NumberProgressBar;
import com.obbedex.store.widget.RatingBar;
import com.obbedex.store.widget.Toaster;
import com.obbedex.store.widget.ViewImageDialog;
import com.obbedex.store.widget.ViewQrCodeDialog;
import com.obbedex.store.widget.gallerylayout.GalleryLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AppDetailDialog
        extends DialogFragment
        implements AppListContract.View<AppDetailInfo> {

    private ImageView closeButton;
    private TextView nameView;
    private TextView downloadInfoView;
    private ImageView iconView;
    private RatingBar ratingBar;
    private TextView scoreView;
    private GalleryLayout galleryLayout;
    private TextView versionView;
    private TextView versionLabelView;
    private TextView actionButton;
    private NumberProgressBar progressBar;
    private View qrCodeButton;

    /**
     * Null until showDetail runs; while null the action button starts hidden, the QR button does
     * nothing and onResume and showError keep the loading panel up.
     */
    private AppDetailInfo detailInfo;
    private AppListContract.Presenter presenter;
    private DetailDownloadObserver downloadObserver;
    /**
     * The factories store the caller's object itself, so status changes made here also show on the
     * caller's copy; it is saved and restored under the "info" key.
     */
    private AppInfo appInfo;
    /**
     * Row index reported back through itemDownloadListener; the single-app factory sets -1.
     */
    private int position;
    /**
     * Values 1 to 5 pick the analytics event in logDownload and logAction; any other value logs
     * nothing.
     */
    private int sourceType;
    private String appId;
    /**
     * Set by showError and cleared by showDetail, so onResume can show the network error text
     * instead of the spinner.
     */
    private boolean loadFailed = false;
    private OnItemDownloadListener itemDownloadListener;
    private ArrayList<Uri> screenshotUris;
    private View loadingView;
    private View contentView;

    /**
     * Before returning, the presenter's stored record for the same package, if any, overwrites the
     * download size, status, progress and install path on data, so the button opens in the current
     * state; no list position or listener is kept.
     */
    public static AppDetailDialog newInstance(AppInfo data, int sourceType) {
        AppDetailDialog mAppDetailDialog = new AppDetailDialog();
        mAppDetailDialog.appInfo = data;
        mAppDetailDialog.appId = data.getPackageName();
        mAppDetailDialog.sourceType = sourceType;
        AppListPresenter presenter = new AppListPresenter(mAppDetailDialog);
        AppInfo appInfo = presenter.getAppInfo(data.getPackageName());
        if (appInfo != null) {
            mAppDetailDialog.appInfo.setDownloadedSize(appInfo.getDownloadedSize());
            mAppDetailDialog.appInfo.setStatus(appInfo.getStatus());
            mAppDetailDialog.appInfo.setProgress(appInfo.getProgress());
            mAppDetailDialog.appInfo.setInstallPath(appInfo.getInstallPath());
        }
        mAppDetailDialog.setPresenter(presenter);
        mAppDetailDialog.position = -1;
        mAppDetailDialog.itemDownloadListener = null;
        return mAppDetailDialog;
    }

    /**
     * Keeps the status already on data without asking the presenter; the listener and position let
     * the opening list learn of download requests for its row.
     */
    public static AppDetailDialog newInstance(AppInfo data, int position, int sourceType, OnItemDownloadListener listener) {
        AppDetailDialog mAppDetailDialog = new AppDetailDialog();
        mAppDetailDialog.appInfo = data;
        mAppDetailDialog.sourceType = sourceType;
        mAppDetailDialog.appId = data.getPackageName();
        mAppDetailDialog.setPresenter(new AppListPresenter(mAppDetailDialog));
        mAppDetailDialog.position = position;
        mAppDetailDialog.itemDownloadListener = listener;
        return mAppDetailDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // After recreation the factory fields are gone, so appInfo comes back from the bundle and
        // appId is rebuilt from its package name; the presenter is rebuilt below.
        if (savedInstanceState != null) {
            appInfo = (AppInfo) savedInstanceState.getSerializable("info");
            if (appId == null && appInfo != null) {
                appId = appInfo.getPackageName();
            }
        }
        if (presenter == null) {
            presenter = new AppListPresenter(this);
        }
        // Paired with the unregister in onDestroy; without it onEvent is never called.
        EventBus.getDefault().register(this);
    }

    /**
     * Only posts for this dialog's package count; it redraws from appInfo rather than from the
     * event, so the event's own status is not copied.
     */
    public void onEvent(AppInfo event) {
        if (appInfo.getPackageName().equals(event.getPackageName())) {
            updateActionButton(appInfo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putSerializable("info", appInfo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_app_detail, null);

        // The loading panel stays up and the content hidden until showDetail or showError swaps
        // them.
        loadingView = root.findViewById(R.id.loading_layout);
        loadingView.setVisibility(View.VISIBLE);
        contentView = root.findViewById(R.id.content);
        contentView.setVisibility(View.GONE);

        galleryLayout = (GalleryLayout) root.findViewById(R.id.gallery);
        // Opens the full-size viewer at the clicked index using the same width/height ratio the
        // gallery was given.
        galleryLayout.setOnItemClickedListener(new GalleryLayout.OnItemClickListener() {
            @Override
            public void onItemClick(ImageView childView, Uri uri, int clickIndex) {
                new ViewImageDialog(getContext(), galleryLayout.getImageWhRatio(), galleryLayout.getImages(), clickIndex).show();
            }
        });

        galleryLayout.setImageLoader(new GalleryLayout.ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, Uri uri) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoaderWrapper.loadImage(imageView, uri.toString());
            }
        });

        closeButton = (ImageView) root.findViewById(R.id.lb_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        nameView = (TextView) root.findViewById(R.id.name);
        downloadInfoView = (TextView) root.findViewById(R.id.download_info);
        iconView = (ImageView) root.findViewById(R.id.logo);
        ratingBar = (RatingBar) root.findViewById(R.id.ratingBar);
        scoreView = (TextView) root.findViewById(R.id.score);
        versionView = (TextView) root.findViewById(R.id.version_info_1);
        versionLabelView = (TextView) root.findViewById(R.id.version_label);
        actionButton = (TextView) root.findViewById(R.id.lb_action);
        qrCodeButton = root.findViewById(R.id.qr_code);
        progressBar = (NumberProgressBar) root.findViewById(R.id.pb_download);

        // Hidden until detail arrives; updateActionButton and showDetail make it visible again.
        if (detailInfo == null) {
            actionButton.setVisibility(View.INVISIBLE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 0, 4 and 9 all start a download; the status is set to 11 first so the
                // redraw inside bindDownloadObserver shows the preparing label and turns off
                // clicks before the presenter starts the download.
                if (appInfo.getStatus() == 0 || appInfo.getStatus() == 4 ||
                        appInfo.getStatus() == 9) {
                    appInfo.setStatus(11);
                    bindDownloadObserver();
                    if (presenter instanceof AppListPresenter) {
                        ((AppListPresenter) presenter).startDownload(getContext(), appInfo);
                        logDownload();
                    }
                    if (itemDownloadListener != null) {
                        itemDownloadListener.onDownloadRequested(position, appInfo);
                    }
                    // Other screens hear about the new download through this post, besides the
                    // direct listener call above.
                    EventBus.getDefault().post(new Events.BeginDownloadEvent(appInfo));
                } else if (appInfo.getStatus() == 8) {
                    AppUtils.launchApp(getContext(), appInfo);
                } else if (appInfo.getStatus() == 12) {
                    appInfo.setStatus(6);
                    ((AppListPresenter) presenter).cancelDownload(getContext(), appInfo);
                    bindDownloadObserver();
                    if (itemDownloadListener != null) {
                        itemDownloadListener.onDownloadRequested(position, appInfo);
                    }
                } else if (appInfo.getStatus() == 13){
                    bindDownloadObserver();
                    showDownloadConfirm();
                }
            }
        });

        qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailInfo != null) {
                    logAction();
                    new ViewQrCodeDialog(getActivity(), detailInfo).show();
                }
            }
        });

        // Only these in-flight statuses get an observer as soon as the view is built; other
        // statuses bind one on click.
        if (appInfo.getStatus() == 3
                || appInfo.getStatus() == 1
                || appInfo.getStatus() == 11
                || appInfo.getStatus() == 7
                    || appInfo.getStatus() == 6) {
            bindDownloadObserver();
        }
        updateActionButton(appInfo);
        // Uses appId, which both factories set from the package name.
        presenter.loadDetail(appId);
        return root;
    }

    /**
     * The continue button cancels through DownloadService, waits until appInfo's status reads 0,
     * then runs the same start sequence as the click handler for statuses 0, 4 and 9; keep the two
     * in step. The wait button's handler is empty.
     */
    private void showDownloadConfirm() {
        new Alerter(getContext())
                .setAlertMessage(getString(R.string.wifi_prompt))
                .setOkButton(getString(R.string.continue_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DownloadService.launchCancel(getActivity(), appInfo);
                        // start the download again once the cancel has reset the status to 0
                        new TimeUtil.WaitFor(100, 10000) {
                            @Override
                            public boolean isSatisfied() {
                                return appInfo.getStatus() == 0;
                            }

                            @Override
                            public void onSatisfied() {
                                appInfo.setStatus(11);
                                bindDownloadObserver();
                                if (presenter instanceof AppListPresenter) {
                                    ((AppListPresenter) presenter).startDownload(getContext(), appInfo);
                                    logDownload();
                                }
                                if (itemDownloadListener != null) {
                                    itemDownloadListener.onDownloadRequested(position, appInfo);
                                }
                                EventBus.getDefault().post(new Events.BeginDownloadEvent(appInfo));
                            }
                        };
                    }
                })
                .setCancelButton(getString(R.string.wait_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Picks one of five download events by sourceType, keyed by appInfo's id; e.g. sourceType 3
     * logs the search-detail event.
     */
    private void logDownload() {
        if (sourceType == 1) {
            FlurryLog.logAppDetailDownload(appInfo.getId());
        } else if (sourceType == 2) {
            FlurryLog.logGameDetailDownload(appInfo.getId());
        } else if (sourceType == 3) {
            FlurryLog.logSearchAppDetailDownload(appInfo.getId());
        } else if (sourceType == 4) {
            FlurryLog.logHotSearchDetailDownload(appInfo.getId());
        } else if (sourceType == 5) {
            FlurryLog.logRecommendAppDetailDownload(appInfo.getId());
        }

    }

    /**
     * Same sourceType mapping as logDownload, but for the QR code button.
     */
    private void logAction() {
        if (sourceType == 5) {
            FlurryLog.logRecommendQrcode(appInfo.getId());
        } else if (sourceType == 2) {
            FlurryLog.logGameDetailQrcode(appInfo.getId());
        } else if (sourceType == 1) {
            FlurryLog.logAppDetailQrcode(appInfo.getId());
        } else if (sourceType == 3) {
            FlurryLog.logSearchQrcode(appInfo.getId());
        } else if (sourceType == 4) {
            FlurryLog.logHotSearchQrcode(appInfo.getId());
        }
    }

    /**
     * Re-applies the loading or content panel when the dialog returns, since showDetail or
     * showError may have changed state meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (detailInfo == null) {
            loadingView.setVisibility(View.VISIBLE);
            if (loadFailed) {
                loadingView.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                ((TextView) loadingView.findViewById(R.id.loading_text)).setText(getString(R.string.dialog_tip_network_error));
            }
            contentView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call makes a new observer and replaces the field; the old one is unregistered first.
     * Without appInfo nothing happens.
     */
    private void bindDownloadObserver() {
        if (appInfo != null) {
            updateActionButton(appInfo);
            if (presenter instanceof AppListPresenter && downloadObserver != null) {
                CacheService.getInstance().unregisterObserver(downloadObserver);
            }
            // A fresh observer keyed by package name, which also becomes the progress bar's
            // listener.
            downloadObserver = new DetailDownloadObserver(appInfo.getPackageName());
            progressBar.setOnProgressBarListener(downloadObserver);
            if (presenter instanceof AppListPresenter) {
                CacheService.getInstance().addDownloadObserver(appInfo, downloadObserver);
            }
        }
    }

    /**
     * Does nothing while the dialog is being removed or not visible, and in that case appInfo's
     * status is not updated either. Otherwise it copies status and size into appInfo and restyles
     * the button; e.g. an observer update with status 3 and progress 42 shows the bar at 42 and
     * hides the button.
     */
    private void updateActionButton(AppInfo mAppInfo) {
        if (isRemoving() || !isVisible()) {
            return;
        }
        int status = mAppInfo.getStatus();
        appInfo.setStatus(status);
        appInfo.setSize(mAppInfo.getSize());
        // 0 and 2 offer download, 4 and 5 install, 8 open, 9 reinstall, 12 and 13 failed; 1, 6, 7
        // and 11 are shown but not clickable, and any other value leaves the view as it was.
        switch (status) {
            case 0:
            case 2:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setClickable(true);
                actionButton.setText(getContext().getString(R.string.download));
                progressBar.setVisibility(View.GONE);
                actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_install_ok));
                actionButton.setTextColor(getResources().getColor(R.color.color_install_ok));
                break;
            case 1:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setClickable(false);
                actionButton.setText(getContext().getString(R.string.dwnloading));
                progressBar.setVisibility(View.GONE);
                actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            case 3:
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                progressBar.setProgress(mAppInfo.getProgress());
                break;
            case 4:
            case 5:
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setClickable(true);
                actionButton.setText(getContext().getString(R.string.install));
                actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            case 6:
            case 7:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setClickable(false);
                actionButton.setText(getContext().getString(R.string.app_status_processing));
                progressBar.setVisibility(View.GONE);
                actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            case 8:
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setClickable(true);
                actionButton.setText(getContext().getString(R.string.open));
                actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_open));
                actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            // Clickability is not set here, so it stays as the previous status left it.
            case 9:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getContext().getString(R.string.reinstall));
                progressBar.setVisibility(View.GONE);
                actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            case 11:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setClickable(false);
                actionButton.setText(getContext().getString(R.string.app_status_preparing));
                progressBar.setVisibility(View.GONE);
                actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            case 12:
            case 13:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setClickable(true);
                actionButton.setText(getContext().getString(R.string.failed));
                progressBar.setVisibility(View.GONE);
                actionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_app_status_installing));
                actionButton.setTextColor(getResources().getColor(R.color.color_installing));
                break;
            default:
                break;
        }
    }

    public void setPresenter(AppListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDetail(AppDetailInfo data) {
        loadFailed = false;
        detailInfo = data;
        if(sourceType == 5){
            FlurryLog.logRecommendApp(data.getId());
        }else if(sourceType == 4){
            FlurryLog.logHotSearchApp(data.getId());
        }
        detailInfo.setStatus(appInfo.getStatus());
        copyDetailToAppInfo(data);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        if (detailInfo == null) {
            actionButton.setVisibility(View.INVISIBLE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
        nameView.setText(detailInfo.getName());
        // Count and size are formatted by formatDownloadInfo.
        downloadInfoView.setText(formatDownloadInfo(detailInfo.getSize(), detailInfo.getDownloadCount()));
        ImageLoaderWrapper.loadImageWithSize(iconView, data.getIcon(), R.dimen.applist_item_logo_size_large);
        ratingBar.setStar(data.getRating().floatValue());
        if (TextUtils.isEmpty(detailInfo.getVersionName())) {
            versionView.setVisibility(View.GONE);
            versionLabelView.setVisibility(View.GONE);
        } else {
            versionView.setVisibility(View.VISIBLE);
            versionLabelView.setVisibility(View.VISIBLE);
            versionView.setText(detailInfo.getVersionName());
        }
        // Rating with one decimal place and a fixed suffix, e.g. 4.25 becomes 4.3 followed by the
        // suffix (half-up rounding).
        scoreView.setText(String.format("%.1f分", data.getRating()));
        // Screenshot URLs are kept in the server's order and handed to loadScreenshots.
        screenshotUris = new ArrayList<>();
        for (AppDetailInfo.Screenshot screenshot : detailInfo.getScreenshots()) {
            screenshotUris.add(Uri.parse(screenshot.getUrl()));
        }
        loadScreenshots(screenshotUris);
    }

    /**
     * Before detail has loaded this is a no-op; afterwards CacheService fills the current status
     * into detailInfo and the redraw copies it into appInfo.
     */
    @Override
    public void refresh() {
        if (detailInfo != null) {
            CacheService.getInstance().fillStatus(detailInfo);
            updateActionButton(detailInfo);
        }
    }

    /**
     * The flag is set even when not attached, so onResume can show the error later. Once detail is
     * on screen the content stays and only a toast appears.
     */
    @Override
    public void showError(String error) {

        loadFailed = true;
        if (isAdded()) {
            if (detailInfo == null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                ((TextView) loadingView.findViewById(R.id.loading_text)).setText(getString(R.string.dialog_tip_network_error));
                contentView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
            if (isAdded() && getContext() != null)
                new Toaster(getActivity()).showMessage(error);
        }
    }

    /**
     * Always reports not loading.
     */
    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * Dismissal stops observer updates; the EventBus registration is released separately in
     * onDestroy.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (presenter instanceof AppListPresenter && downloadObserver != null) {
            CacheService.getInstance().unregisterObserver(downloadObserver);
        }
    }

    /**
     * The first screenshot's pixel size sets the gallery's width/height ratio before all images
     * are added, e.g. 1080 by 1920 gives 0.5625. If the list is empty, there is no activity, or
     * that first image fails, the gallery stays empty.
     */
    private void loadScreenshots(final List<Uri> uris) {
        if (getActivity() != null && !uris.isEmpty()) {
            ImageLoaderWrapper.loadBitmap(uris.get(0).toString(), new ImageLoaderWrapper.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        Log.d("ImageLoaderWrapper", "onSuccess: width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
                        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                        galleryLayout.setImageWhRatio(ratio);
                        galleryLayout.setImages(uris);
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * Thresholds use integer division, which truncates: 2,500 shows 2 under the thousands label,
     * 123,456 shows 12 under the ten-thousands label, and 250,000,000 shows 2.50 under the
     * hundred-millions label. Size is bytes over 1024 twice with one decimal, e.g. 5,242,880 gives
     * 5.0MB.
     */
    private String formatDownloadInfo(long size, long count) {
        final String countString;

        if (count < 1000) {
            countString = String.format("%d次下载", count);
        } else if (count < 10000) {
            countString = String.format("%d千次下载", count / 1000);
        } else if (count < 100000000) {
            countString = String.format("%d万次下载", count / 10000);
        } else {
            countString = String.format("%.2f亿次下载", count / 100000000f);
        }

        final String sizeString = String.format("%.1fMB", size / 1024f / 1024f);

        return String.format("%s  %s", countString, sizeString);
    }

    /**
     * Copies identity and version fields only; status, progress and install path on appInfo are
     * left alone so the download state survives.
     */
    private void copyDetailToAppInfo(AppDetailInfo data) {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        appInfo.setIcon(data.getIcon());
        appInfo.setName(data.getName());
        appInfo.setId(data.getId());
        appInfo.setPackageName(data.getPackageName());
        appInfo.setSize(data.getSize());
        appInfo.setVersionName(data.getVersionName());
        appInfo.setVersionCode(data.getVersionCode());
    }

    /**
     * Registered with CacheService per package; each progress update is drawn through
     * updateActionButton.
     */
    public class DetailDownloadObserver extends DowloadObserver {

        public DetailDownloadObserver(String packageName) {
            super(packageName);
        }

        @Override
        public void onProgressUpdate(AppInfo info) {
            updateActionButton(info);
        }
    }

    /**
     * Called with the dialog's row position when a download starts or a failed one is cancelled.
     */
    public interface OnItemDownloadListener {
        void onDownloadRequested(int position, AppInfo info);
    }
}
