/*
 * Static helpers that connect the store's app, package, coupon, gift and download records to
 * Android views, the store database and event reporting. The view binders write formatted text,
 * spans and labels onto TextViews and LabelViews, and most label helpers return early on null data
 * or a null view. The converters copy package and app fields between Cursor rows, ContentValues,
 * download records and APK file info. They also build new package records linked to an owning app
 * record. Two actions, appointApp and reportAppClick, first fetch merged app details through the
 * store's app component and then do their work in observers. The class is abstract and all its
 * members are static, so it is never instantiated.
 */
package com.obbedex.store.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.view.LabelView;

import app.download.DownloadObserver;
import fake.com.android.providers.downloads.DownloadInfo;
import fake.com.android.providers.downloads.DownloadsContract;
import app.config.AppStoreModel;
import app.install.track.SensorTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class AppViewUtils {

    /**
     * Used as both width and height by loadAppIconDefault when it resolves the icon URL; as a
     * static int it stays 0 until some code assigns it.
     */
    public static int defaultIconSize;
    public static int defaultSpan;

    /**
     * Puts the gift name in full-width brackets after the app name: app Foo with gift Bar shows
     * Foo【Bar】. String.format prints a null name as null.
     */
    public static void bindGiftTitle(Gift gift, TextView giftTitleText) {
        giftTitleText.setText(String.format("%s【%s】", gift.getAppName(), gift.getName()));
    }

    /**
     * Loads the icon URL as stored, with no resizing; a null app or a null icon URL leaves the
     * ImageView as it was.
     */
    public static void loadAppIcon(Context context, AppData app, ImageView target) {
        if (app == null) {
            return;
        }
        String url = app.getIcon();
        if (url != null) {
            ImageLoader.loadImageWithContext(context, url, target);
        }
    }

    public static void loadAppIconDefault(Fragment fragment, AppData app, ImageView target) {
        loadAppIconSized(fragment, app, target, defaultIconSize);
    }

    /**
     * The app must not be null, because getIcon is called on it directly. The URL goes through
     * resolveUrl with size as both dimensions, and the load is tied to the fragment rather than to
     * a Context.
     */
    public static void loadAppIconSized(Fragment fragment, AppData app, ImageView target, int size) {
        String url = app.getIcon();
        ImageLoader.loadImageForFragment(fragment, ImageLoader.resolveUrl(url, size, size), target);
    }

    /**
     * Null data or a null LabelView leaves the view unchanged; method goes straight to
     * setAppLabels, and showDefaultLabels calls this with 2.
     */
    public static void showLabels(AppData data, LabelView target, int method) {
        if(data == null) {
            return;
        }
        if(target == null) {
            return;
        }
        target.setAppLabels(data, method);
    }

    public static void showAppointmentLabels(AppData data, LabelView target) {
        if(data == null) {
            return;
        }
        if(target == null) {
            return;
        }
        target.setLabelsWithAppointment(data);
    }

    /**
     * Copies the non-null, non-empty tags in their original order. A null or empty tag list, or a
     * view with no resources, still calls setAppLabelsWithExtra, just with an empty list.
     */
    public static void showLabelsFromStrings(AppData appData, LabelView target, List<String> tags) {
        if(appData == null) {
            return;
        }
        if(target == null) {
            return;
        }
        List<String> lineNames = new ArrayList<>();
        Resources resources = target.getResources();
        if(tags != null && !tags.isEmpty() && resources != null) {
            for(String tag : tags) {
                if(tag == null || tag.isEmpty()) {
                    continue;
                }
                lineNames.add(tag);
            }
        }
        target.setAppLabelsWithExtra(appData, lineNames);
    }

    /**
     * An app id of -1 counts as no app, so nothing is shown. Label colours follow a tag's index in
     * the full list, not its position among the tags kept. For tags [A, "", C], both A (index 0)
     * and C (index 2) get the label_*_7 pair. Any exception while building or applying the labels
     * is printed and swallowed.
     */
    public static void showBannerLabels(AppData appData, LabelView target, Banner banner) {
        int color;
        int bgColor;
        if(target == null) {
            return;
        }
        if(appData == null || appData.getAppId() == -1) {
            return;
        }
        Resources resources = target.getResources();
        List<LabelView.LabelItem> lineNames = new ArrayList<>();
        try {
            if(banner != null && resources != null) {
                List<String> tags = banner.getTags();
                if(tags != null) {
                    int tagsSize = tags.size();
                    for(int i = 0; i < tagsSize; i++) {
                        String tagName = tags.get(i);
                        if(tagName == null || tagName.isEmpty()) {
                            continue;
                        }
                        // alternate the two label color schemes
                        if(i % 2 == 0) {
                            bgColor = ResourcesCompat.getColor(resources, R.color.label_background_7, null);
                            color = ResourcesCompat.getColor(resources, R.color.label_text_7, null);
                        } else {
                            bgColor = ResourcesCompat.getColor(resources, R.color.label_background_8, null);
                            color = ResourcesCompat.getColor(resources, R.color.label_text_8, null);
                        }
                        // All tags share the same border colour, whatever their index.
                        int borderColor = ResourcesCompat.getColor(resources, R.color.label_border_default, null);
                        lineNames.add(new LabelView.LabelItem(tagName, bgColor, color, borderColor));
                    }
                }
            }
            // This call runs even when the banner, its tags or the resources are missing; the view
            // then gets an empty item list.
            target.setAppListLabels(appData, lineNames);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDefaultLabels(AppData data, LabelView target) {
        showLabels(data, target, 2);
    }

    /**
     * Uses application resources, not the view's context, to fill app_rating with the rating.
     */
    public static void setAppInfoText(AppData data, TextView target) {
        target.setText(StoreManager.getApplication().getResources().getString(R.string.app_rating, data.getRating()));
    }

    /**
     * The branches are checked in this order. Expired text comes first. Next is the coupon's own
     * valid-time description, used when its time type is valid and the text is non-empty. Then
     * comes a bold countdown for user-picked coupons. Anything else shows a from–to range.
     */
    public static void setCouponStatusText(Coupon coupon, TextView target) {
        if(coupon.isExpired()) {
            target.setText(R.string.coupon_outdated);
        } else if(coupon.hasValidTimeType() && coupon.getValidTimeDesc() != null && !coupon.getValidTimeDesc().isEmpty()) {
            target.setText(coupon.getValidTimeDesc());
        } else if(coupon.isUserPickCoupon()) {
            Resources resources = target.getContext().getResources();
            String invalidText = resources.getString(R.string.invalid_expire, coupon.getExpireIn());
            Spannable spannableValue = new SpannableStringBuilder(invalidText);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            // Bold covers index 5 up to, but not including, the last character. For a 12-character
            // text, indices 5 to 10 are bold, and the first five characters and the final one stay
            // plain.
            spannableValue.setSpan(styleSpan, 5, invalidText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.setText(spannableValue);
        } else {
            target.setText(target.getContext().getString(R.string.valid_to, coupon.getValidTimeFrom(), coupon.getValidTimeTo()));
        }
    }

    public static void setGiftStatusText(Gift gift, TextView target) {
        if(gift.isExpired()) {
            target.setText(R.string.coupon_outdated);
        } else if(gift.isUserPickGift()) {
            Resources resources = target.getContext().getResources();
            String invalidText = resources.getString(R.string.invalid_expire, gift.getExpireIn());
            Spannable spannableValue = new SpannableStringBuilder(invalidText);
            // The gift text uses the same index range as the coupon countdown, but it is coloured
            // with storyCommon instead of made bold. Gifts have no valid-time-description branch.
            ForegroundColorSpan highlightSpan = new ForegroundColorSpan(resources.getColor(R.color.storyCommon));
            spannableValue.setSpan(highlightSpan, 5, invalidText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.setText(spannableValue);
        } else {
            target.setText(target.getContext().getString(R.string.valid_to, gift.getValidTimeFrom(), gift.getValidTimeTo()));
        }
    }

    /**
     * Fills app_appoint_count with the app's reservation go-live time, using application
     * resources.
     */
    public static void setAppCountText(AppData data, TextView target) {
        target.setText(StoreManager.getApplication().getString(R.string.app_appoint_count, data.getReservationGoLiveTime()));
    }

    /**
     * Hidden for expired or user-picked coupons. Otherwise it is set visible again, so a view
     * hidden for an earlier coupon shows when it is rebound.
     */
    public static void setCouponRemainText(Coupon coupon, TextView target) {
        if(coupon.isExpired() || coupon.isUserPickCoupon()) {
            target.setVisibility(View.GONE);
        } else {
            target.setVisibility(View.VISIBLE);
            Resources resources = target.getContext().getResources();
            String pickToText = resources.getString(R.string.expire_time, coupon.getPickTo());
            Spannable spannableValue = new SpannableStringBuilder(pickToText);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            // Bold runs from index 8 to the end; a 20-character text is bold on indices 8 through
            // 19.
            spannableValue.setSpan(styleSpan, 8, pickToText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.setText(spannableValue);
        }
    }

    public static void setAppRankText(AppData data, TextView target) {
        target.setText(StoreManager.getApplication().getResources().getString(R.string.app_rating_format, data.getRating()));
    }

    /**
     * Passes the app's tag list and status to setLabelList; null data or a null view changes
     * nothing.
     */
    public static void showLabelsByStatus(AppData data, LabelView target, int status) {
        if(data == null) {
            return;
        }
        if(target == null) {
            return;
        }
        target.setLabelList(data.getTags(), status);
    }

    /**
     * Same null guards as the other label helpers; type goes unchanged to setNormalLabels.
     */
    public static void showLabelsWithType(AppData data, LabelView target, int type) {
        if(data == null) {
            return;
        }
        if(target == null) {
            return;
        }
        target.setNormalLabels(data, type);
    }

    /**
     * Copies the download's file name and progress into the package record, then maps the
     * download's state onto the record's temporary state value.
     */
    public static void syncPkgWithDownload(DownloadInfo downloadInfo, PkgData pkgData) {
        if(downloadInfo == null || pkgData == null) {
            return;
        }
        pkgData.setFilePath(downloadInfo.mFileName);
        // The 100L keeps the product in long arithmetic. For example, 3,000,000,000 of
        // 4,000,000,000 bytes gives 300,000,000,000 / 4,000,000,000 = 75. Before the size is known
        // (-1 or 0) the progress is 0.
        pkgData.setProgress(downloadInfo.mTotalBytes > 0 ? (int) (downloadInfo.mCurrentBytes * 100L / downloadInfo.mTotalBytes) : 0);
        int status;
        // The first matching check wins, so a finished record is never reported as paused or
        // pending. A successful one is installable (8), any other finished one failed (7).
        if(DownloadObserver.isFinished(downloadInfo)) {
            status = DownloadsContract.isStatusSuccess(downloadInfo.mStatus) ? 8 : 7;
        } else if(DownloadObserver.isErrorStatus(downloadInfo)) {
            status = 7;
        } else if(DownloadObserver.isPausedStatus(downloadInfo)) {
            status = 6;
        } else if(DownloadObserver.isPendingStatus(downloadInfo)) {
            status = 4;
        } else if(DownloadObserver.isDownloading(downloadInfo)) {
            status = 5;
        } else {
            // A state that matches no check returns before setTempStateValue, so the record keeps
            // its previous state while file path and progress are still updated.
            return;
        }
        pkgData.setTempStateValue(status);
    }

    /**
     * Only fromid is read out of eventParams here, as a String. The whole map travels with the
     * subscriber and is merged into the tracking event. Fetching merged details first lets
     * AppointSubscriber skip the appointment request when the user already has a reservation.
     */
    public static void appointApp(int appId, String pkg, String from, int position, HashMap eventParams) {
        String fromId = eventParams != null && eventParams.containsKey("fromid") ? (String) eventParams.get("fromid") : null;
        StoreManager.getAppComponent().getAppDetailMerged(appId, pkg).subscribe(new AppointSubscriber(appId, from, fromId, position, eventParams));
    }

    /**
     * Fetches merged app details and picks the package named pkgName, or the primary package when
     * pkgName is empty. It then starts that package's download with hasAdultWarning and reports
     * one click event. If no package is found, nothing happens.
     */
    public static void reportAppClick(int appId, String pkgName, String from, int position, boolean hasAdultWarning, HashMap eventParams) {
        StoreManager.getAppComponent().getAppDetailMerged(appId, pkgName).subscribe(new ApiErrorObserver<AppData>() {

            // Set only at the end of a report that did not throw. An exception while reporting
            // leaves it false, so the next onNext reports again.
            private boolean reported = false;

            @Override
            public void onNext(AppData appData) {
                PkgData pkgData;
                if(!TextUtils.isEmpty(pkgName)) {
                    pkgData = findPkgData(appData, pkgName);
                } else {
                    pkgData = appData.getPrimaryPkgData();
                }
                if(pkgData == null) {
                    return;
                }
                try {
                    AppStoreModel reporter = StoreManager.getConfigInfo();
                    // The download is started on every emission; only the event below is limited.
                    reporter.startDownloadWithOptions(pkgData, false, hasAdultWarning);
                    // the event is reported only once per subscription
                    if(reported) {
                        return;
                    }
                    // The base properties go in first and eventParams are merged last, so entries
                    // from the caller overwrite base keys of the same name.
                    HashMap<String, Object> params = new HashMap<>();
                    if(!TextUtils.isEmpty(from)) {
                        params.put("来自", from);
                    }
                    if(position > -1) {
                        params.put("位置", Integer.toString(position));
                    }
                    params.put("应用名字", appData.getName());
                    params.put("渠道名字", pkgData.getDisplayChannelName());
                    params.put("包名", pkgData.getPkgName());
                    if(eventParams != null && !eventParams.isEmpty()) {
                        params.putAll(eventParams);
                    }
                    // The JSON event carries the position plus package properties. fromid is added
                    // only when the merged params contain it, and it can only come from
                    // eventParams.
                    JSONObject augJsonObject = SensorTrackHelper.buildSinglePropJson("position", position);
                    JSONObject jsonObject = SensorTrackHelper.addPkgProperties(augJsonObject, pkgData, from);
                    if(params.containsKey("fromid")) {
                        jsonObject.put("fromid", params.get("fromid"));
                    }
                    // A package that is already downloading is tracked as a DownLoadAPP event;
                    // otherwise the package status report receives both the params map and the
                    // JSON.
                    if(reporter.isDownloadingTask(pkgData.getPkgName())) {
                        SensorTrackHelper.trackEvent("DownLoadAPP", jsonObject);
                    } else {
                        AppStoreModel.reportPkgStatus(pkgData, params, jsonObject);
                    }
                    reported = true;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The cursor must already be on a row. getColumnIndexOrThrow throws IllegalArgumentException
     * if _id, name or icon is missing from the cursor.
     */
    public static void readAppData(Cursor cursor, AppData data) {
        data.setAppId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        data.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        data.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
    }

    /**
     * Uses the same column names as writePkgData. channel_id becomes the record's id, and status
     * is restored as the temporary state value.
     */
    public static void readPkgData(Cursor cursor, PkgData data) {
        data.setAppId(cursor.getInt(cursor.getColumnIndexOrThrow("app_id")));
        data.setId(cursor.getInt(cursor.getColumnIndexOrThrow("channel_id")));
        data.setChannelName(cursor.getString(cursor.getColumnIndexOrThrow("channel_name")));
        data.setPkgName(cursor.getString(cursor.getColumnIndexOrThrow("package")));
        data.setVersionCode(cursor.getInt(cursor.getColumnIndexOrThrow("version_code")));
        data.setVersionName(cursor.getString(cursor.getColumnIndexOrThrow("version_name")));
        data.setTempStateValue(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        data.setDownloadId(cursor.getInt(cursor.getColumnIndexOrThrow("download_id")));
        data.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("download_url")));
        data.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
    }

    /**
     * Uses the same column names as readAppData, so a row written here can be read back into an
     * AppData.
     */
    public static void writeAppData(AppData data, ContentValues values) {
        values.put("_id", data.getAppId());
        values.put("name", data.getName());
        values.put("icon", data.getIcon());
    }

    /**
     * channel_name stores the display channel name, not the raw one, and status stores
     * getStateValue.
     */
    public static void writePkgData(PkgData data, ContentValues values) {
        values.put("app_id", data.getAppId());
        values.put("channel_id", data.getId());
        values.put("channel_name", data.getDisplayChannelName());
        values.put("package", data.getPkgName());
        values.put("version_code", data.getVersionCode());
        values.put("version_name", data.getVersionName());
        values.put("status", data.getStateValue());
        long downloadId = data.getDownloadId();
        // A zero or negative download id is not put at all, so an update through these values
        // leaves the column's stored value untouched.
        if(downloadId > 0L) {
            values.put("download_id", downloadId);
        }
        values.put("download_url", data.getDownloadUrl());
        values.put("md5", data.getMd5());
    }

    /**
     * ContentValues.put replaces the download_url that writePkgData just wrote with the real
     * download URL.
     */
    public static void writePkgDataWithUrl(PkgData data, ContentValues values) {
        writePkgData(data, values);
        values.put("download_url", data.getRealDownloadUrl());
    }

    /**
     * Builds a package record for a local APK. A new AppData holds only the label as its name, and
     * an adaptive icon is flattened to a bitmap. The state is 8, the same value
     * syncPkgWithDownload gives a successful download, and the APK source becomes the channel
     * type.
     */
    public static PkgData pkgDataFromInfo(FileUtils.ApkInfo info) {
        PkgData data = new PkgData();
        AppData appData = new AppData();
        appData.setName(info.label);
        data.setAppData(appData);
        data.setPkgName(info.packageName);
        data.setFilePath(info.filePath);
        // The cast keeps the low 32 bits of the long version code, so 4294967301 becomes 5.
        data.setVersionCode((int) info.versionCode);
        data.markPending();
        data.setLocalIcon(toBitmapDrawable(info.icon));
        data.setTempStateValue(8);
        data.setChannelType(info.source);
        return data;
    }

    public static PkgData queryPkgData(String path, int appId) {
        // App id 0 comes from createFromFile; null from getApkFileInfo leads to a null return.
        FileUtils.ApkInfo info = FileUtils.getApkFileInfo(path, appId);
        if(info != null) {
            return pkgDataFromInfo(info);
        }
        return null;
    }

    /**
     * Always returns a new record whose channel type is the appId argument. When localData is
     * given, its id, package name, app id, version and file path are copied, and localData is kept
     * as the original.
     */
    public static PkgData clonePkgData(PkgData localData, int appId) {
        PkgData fileData = new PkgData();
        fileData.setChannelType(appId);
        if(localData != null) {
            fileData.setId(localData.getId());
            fileData.setPkgName(localData.getPkgName());
            fileData.setAppId(localData.getAppId());
            fileData.setVersionName(localData.getVersionName());
            fileData.setVersionCode(localData.getVersionCode());
            fileData.setFilePath(localData.getFilePath());
            fileData.setOriginal(localData);
        }
        return fileData;
    }

    /**
     * Creates a package and its owning app that refer to each other: the app lists this package as
     * its only channel package and as its primary one. The state is set to 3, the value
     * getStatusCode checks for when choosing appointment codes.
     */
    public static PkgData createPkgData(String appName, String pkg, String iconUrl, String downloadUrl) {
        PkgData data = new PkgData();
        AppData appData = new AppData();
        appData.setName(appName);
        // the package name's hash serves as the app id
        int appId = pkg.hashCode();
        appData.setAppId(appId);
        appData.setIcon(iconUrl);
        data.setAppData(appData);
        data.setAppId(appId);
        data.setPkgName(pkg);
        data.setDownloadUrl(downloadUrl);
        data.setTempStateValue(3);
        List<PkgData> list = new ArrayList<>();
        list.add(data);
        appData.setChannelsPackageInfo(list);
        appData.setPrimaryPkgData(data);
        return data;
    }

    public static PkgData createPkgDataWithInit(String appName, String pkg, String iconUrl, String downloadUrl) {
        // init runs after the links are set up, so it sees the complete app and package pair.
        PkgData data = createPkgData(appName, pkg, iconUrl, downloadUrl);
        data.init();
        return data;
    }

    /**
     * A new record for an installed copy of existing's package. The caller merges existing and
     * the package info into it; multiUser is the user slot of that copy.
     */
    public static PkgData createFromData(PkgData existing, int multiUser) {
        PkgData data = new PkgData();
        // A null existing gives a record in which only the user slot is set.
        if (existing != null) {
            data.setPkgName(existing.getPkgName());
            data.setAppId(existing.getAppId());
        }
        data.setMultiUserId(multiUser);
        return data;
    }

    /**
     * A record read from a local APK file, or null when the file can't be parsed.
     */
    public static PkgData createFromFile(String filePath, int multiUser) {
        PkgData data = queryPkgData(filePath, 0);
        if (data != null) {
            data.setMultiUserId(multiUser);
        }
        return data;
    }

    /**
     * A record for a download that another source asked for: sourceName is shown as the channel,
     * sourceId is the app id (ignored when not a number), sourceTag is kept as extra info.
     */
    public static PkgData createFromChannel(String sourceName, String pkgName, String sourceId, String sourceTag) {
        PkgData data = new PkgData();
        data.setPkgName(pkgName);
        data.setChannelName(sourceName);
        data.setExtraInfo(sourceTag);
        // Only all-digit strings are parsed. A digit string beyond Integer.MAX_VALUE, such as
        // 3000000000, makes parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(sourceId) && TextUtils.isDigitsOnly(sourceId)) {
            data.setAppId(Integer.parseInt(sourceId));
        }
        return data;
    }

    /**
     * Like createFromChannel, and the record also gets an app of its own (as createPkgData builds
     * one), so it can be registered with the other apps.
     */
    public static PkgData createFromSource(String sourceName, String pkgName, String sourceId, String sourceTag) {
        // The package name doubles as the app name, and the app id starts as the package name's
        // hash. A numeric sourceId replaces the id on both records.
        PkgData data = createPkgData(pkgName, pkgName, null, null);
        data.setChannelName(sourceName);
        data.setExtraInfo(sourceTag);
        if (!TextUtils.isEmpty(sourceId) && TextUtils.isDigitsOnly(sourceId)) {
            data.setAppId(Integer.parseInt(sourceId));
            data.getAppData().setAppId(data.getAppId());
        }
        return data;
    }

    /**
     * On API 26 and later, an adaptive icon is drawn once, at its intrinsic size, into an
     * ARGB_8888 bitmap and wrapped in a BitmapDrawable. Any other drawable, or any drawable on
     * older versions, comes back unchanged.
     */
    public static Drawable toBitmapDrawable(Drawable drawable) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    /**
     * Linear search that returns the first channel package whose name equals pkg. A null app, null
     * pkg, missing list or no match all give null.
     */
    public static PkgData findPkgData(AppData appData, String pkg) {
        if(appData == null) {
            return null;
        }
        if(pkg == null) {
            return null;
        }
        List<PkgData> pkgDataList = appData.getChannelsPackageInfo();
        if(pkgDataList != null) {
            for(PkgData pkgData : pkgDataList) {
                if(pkg.equals(pkgData.getPkgName())) {
                    return pkgData;
                }
            }
        }
        return null;
    }

    /**
     * Loads a drawable by resource name from another installed package's resources, at the given
     * density. If the package is not installed, the exception is printed and null is returned. An
     * unknown name gives identifier 0, and the NotFoundException that follows is caught, so null
     * is returned.
     */
    public static Drawable loadPluginDrawable(Context context, String pkg, String resName, int density) {
        Resources pluginResources = null;
        Drawable drawable = null;
        try {
            pluginResources = context.getPackageManager().getResourcesForApplication(pkg);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pluginResources != null) {
            int id = pluginResources.getIdentifier(resName, "drawable", pkg);
            try {
                drawable = pluginResources.getDrawableForDensity(id, density);
            } catch(Resources.NotFoundException e) {
                // no such drawable: return null
            }
        }
        return drawable;
    }

    /**
     * For an app where isCreateTypeTwo holds and whose package is missing or in state 3, returns 2
     * if the user has a reservation and 1 otherwise. In other cases it returns the package's own
     * state; for example, state 5 returns 5. Without a package or without an app the result is 0.
     */
    public static int getStatusCode(PkgData data, AppData gameData) {
        if(gameData != null) {
            if(gameData.isCreateTypeTwo() && (data == null || data.getStateValue() == 3)) {
                if(gameData.isUserMakeReservation()) {
                    return 2;
                } else {
                    return 1;
                }
            } else if(data != null) {
                return data.getStateValue();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Moves each package into the channel list of the app with its app id, links it back to that
     * app and removes it from pkgList. A package therefore joins only the first app with its id,
     * and pkgList ends up holding only the unmatched packages. Both lists must be non-null, and
     * pkgList's iterator must support remove.
     */
    public static void bindPkgsToApps(List<AppData> appList, List<PkgData> pkgList) {
        for(AppData data : appList) {
            int appId = data.getAppId();
            Iterator<PkgData> iterator = pkgList.iterator();
            List<PkgData> appPkgList = data.getChannelsPackageInfo();
            while(iterator.hasNext()) {
                PkgData pkgData = iterator.next();
                if(pkgData.getAppId() == appId) {
                    // An app gets a new list only when a package matches, so an app with no
                    // packages keeps a null list.
                    if(appPkgList == null) {
                        appPkgList = new ArrayList<>();
                        data.setChannelsPackageInfo(appPkgList);
                    }
                    pkgData.setAppData(data);
                    appPkgList.add(pkgData);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Colours from index 5 to the end with newItemTitle, so a 10-character text is coloured on
     * indices 5 to 9. INCLUSIVE_INCLUSIVE means text later inserted at either edge of the span
     * also takes the colour.
     */
    public static void setAppIdText(AppData data, TextView target) {
        Resources resources = StoreManager.getApplication().getResources();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(resources.getColor(R.color.newItemTitle));
        String idStr = resources.getString(R.string.app_id, data.getAppId());
        int length = idStr.length();
        Spannable spannable = new SpannableStringBuilder(idStr);
        spannable.setSpan(colorSpan, 5, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        target.setText(spannable);
    }

    public static void setPkgChannelText(PkgData data, TextView target) {
        target.setText(StoreManager.getApplication().getResources().getString(R.string.pkg_channel_name, data.getDisplayChannelName()));
    }

    /**
     * A missing or empty usable channel is replaced by a fixed fallback string.
     */
    public static void setCouponDescText(Coupon coupon, TextView target) {
        String desc = coupon.getUsableChannel();
        if(desc == null || desc.isEmpty()) {
            desc = "无";
        }
        target.setText(desc);
    }

    /**
     * A whole-number minimum such as 100.0 equals its int cast and shows as 100 with the integer
     * format. 99.5 differs from 99 and uses the float format.
     */
    public static void setCouponValueText(Coupon coupon, TextView target) {
        float minValue = coupon.getMinimumCharges();
        if(minValue != (int) minValue) {
            target.setText(target.getContext().getString(R.string.coupon_value_above, minValue));
        } else {
            target.setText(target.getContext().getString(R.string.coupon_min_value_above, (int) minValue));
        }
    }

    /**
     * Same fallback as setCouponDescText, here applied to the usable game.
     */
    public static void setCouponCondText(Coupon coupon, TextView target) {
        String desc = coupon.getUsableGame();
        if(desc == null || desc.isEmpty()) {
            desc = "无";
        }
        target.setText(desc);
    }

    /**
     * No fallback here; a null usable game is formatted into coupon_white_list as the text null.
     */
    public static void setCouponUsageText(Coupon coupon, TextView target) {
        String pkgName = coupon.getUsableGame();
        target.setText(target.getContext().getString(R.string.coupon_white_list, pkgName));
    }

    /**
     * Uses the same name【name】 layout as bindGiftTitle.
     */
    public static void setCouponTitleWithSpec(Coupon coupon, TextView target) {
        target.setText(String.format("%s【%s】", coupon.getAppName(), coupon.getName()));
    }

    /**
     * Same whole-number test as setCouponValueText, applied to the coupon value: 5.0 goes to
     * coupon_value_int and shows as 5.
     */
    public static void setCouponDiscountText(Coupon coupon, TextView target) {
        float sub = coupon.getValue();
        if(sub != (int) sub) {
            target.setText(target.getContext().getString(R.string.coupon_value, sub));
        } else {
            target.setText(target.getContext().getString(R.string.coupon_value_int, (int) sub));
        }
    }

    /**
     * As in the other label helpers, null data or a null view leaves the view unchanged.
     */
    public static void showExtraAndNormalLabels(AppData data, LabelView target) {
        if(data == null) {
            return;
        }
        if(target == null) {
            return;
        }
        target.setExtraAndNormalLabels(data);
    }


}
