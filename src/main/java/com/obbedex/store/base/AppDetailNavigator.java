/*
 * Turns in-app links and UI actions into screen changes. It parses custom-scheme and web URIs,
 * copies their query parameters into Bundles, and asks the hosting MainActivity to open a fragment
 * or select a tab. gotoUri is the central dispatcher: it adds the link's url, fromid and from_pos
 * to the tracking map, then hands off to one goto method for each first path segment. Most targets
 * pass that map through putSourceExtras, which edits the caller's map in place and stores it in
 * the Bundle. App detail pages go through AppLinkHandler first, and the fragment opens only from
 * its callback. Web links go either to a browser on the device or to openInPcBrowser, which uses
 * the ROM API or a device-channel request.
 */
package com.obbedex.store.base;

import app.tracking.TrackEvent;
import app.install.track.SensorTrackHelper;
import com.obbedex.app.common.core.rom.RomApiProvider;
import com.obbedex.store.AppContainer;
import com.obbedex.store.MainActivity;
import com.obbedex.store.appList.AllAppFragment;
import com.obbedex.store.appList.TagGroundFragment;
import com.obbedex.store.appdetail.AppDetailFragment;
import com.obbedex.store.appointment.AppointmentFragment;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.CommonPackageInfo;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.management.AppManageFragment;
import com.obbedex.store.miniapp.MiniAppIntentHelper;
import com.obbedex.store.recommend.fragment.MainDiscoverFragment;
import com.obbedex.store.search.MainSearchResultFragment;
import com.obbedex.store.subject.SubjectFragment;
import com.obbedex.store.user.appointment.MyAppointmentFragment2;
import com.obbedex.store.user.setting.SettingFragment;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.DeviceInfoManager;
import com.obbedex.store.util.FeedbackHelper;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.DialogUtils;
import com.obbedex.store.user.login.LogInfoProvider;
import com.obbedex.store.web.FullWebFragment;
import com.obbedex.store.web.activityCenter.ActivityCenterFragment;
import com.obbedex.store.welfare.WelfareActivityFragment;
import com.obbedex.store.welfare.WelfareGiftFragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.store.data.remote.DisposingObserver;

import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.util.HashMap;
import java.util.List;

/**
 * Holds only static members and no state of its own; the navigation methods find the hosting
 * activity from the given Context through ActivityUtil.getActivity.
 */
public abstract class AppDetailNavigator {

    private static String getActivityLoginText() {
        return "活动强制登录";
    }

    /**
     * Opens a web-type app by routing its package URL through gotoUri, so the URL follows the same
     * scheme and host rules as any deep link. When data is null, the listener's tracked app is
     * used instead. Nothing happens when the context is null, when the app is not isWankaTypeFive,
     * or when it has no package info or URL.
     */
    public static void openWebApp(Context context, AppData data, TrackEvent listener, String from) {
        if (context == null) {
            return;
        }
        if (data == null && listener != null) {
            data = listener.getTrackApp();
        }
        if (data != null && data.isWankaTypeFive()) {
            // In restricted mode the tip replaces navigation, and no tracking event is sent.
            if (AppContainer.restrictedMode) {
                AppContainer.showRestrictedTip(context);
                return;
            }
            CommonPackageInfo info = data.getCommonPackageInfo();
            if (info != null) {
                String url = info.getUrl();
                if (url != null) {
                    try {
                        gotoUri(context, Uri.parse(url), from, null);
                        // Tracking runs only after gotoUri returns normally; an exception from
                        // either call is printed and swallowed.
                        SensorTrackHelper.trackOpenWebApp(listener, from);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static Intent createAppDetailIntent(Context context, AppData data) {
        Intent intent = new Intent(context, MainActivity.class);
        if (data != null) {
            try {
                // The name is URI-encoded so that spaces or ampersands in it cannot break the
                // query; a parse failure is printed and leaves the intent without data.
                Uri uri = Uri.parse(String.format("%s://store/%s", "mumu", "appdetail") + "/" + data.getAppId()
                    + "?mumuresourcename=" + Uri.encode(data.getName()));
                intent.setData(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * Deep-link intent that gotoUri dispatches to the appmanage case, which calls
     * gotoAppManageWithExtras.
     */
    public static Intent createAppManageIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setData(Uri.parse(String.format("%s://store/%s", "mumu", "appmanage")));
        return intent;
    }

    /**
     * Returns null when the package manager knows no launcher entry for the package, because
     * getLaunchIntentForPackage returns null then; callers must check the result.
     */
    public static Intent createLaunchIntent(String packageName) {
        PackageManager packageManager =
            AppContainer.getApplication().getPackageManager();
        Intent it = packageManager.getLaunchIntentForPackage(packageName);
        Log.i("Navigater", "openApp " + packageName + " " + it);
        if (it != null) {
            // start new app task from non activity context
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return it;
    }

    /**
     * Intent carrying the my_appointment deep link, which gotoUri dispatches to
     * gotoMyAppointmentWithExtras.
     */
    public static Intent createMyAppointmentIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setData(Uri.parse(String.format("%s://store/%s", "mumu", "my_appointment")));
        return intent;
    }

    /**
     * Opens the activity center full screen. It does nothing when the context does not resolve to
     * a MainActivity, and any exception while opening is printed rather than thrown.
     */
    public static void gotoActivityCenter(Context context, HashMap extra) {
        try {
            BaseActivity baseActivity = ActivityUtil.getActivity(context);
            if (baseActivity instanceof MainActivity) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("param_need_fullscreen", true);
                if (extra != null) {
                    putSourceExtras(bundle, extra);
                }
                ((MainActivity) baseActivity).openFragment(ActivityCenterFragment.class, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the all-apps list from a deep link, with defaults of tag type 0, tag id -1 and sort
     * "hot". For ?tag_type=2&tag_id=15&sorted_type=new the bundle gets normalizeType(2), tag id 15
     * and sort "new". A null uri or a missing MainActivity opens nothing.
     */
    public static void gotoAllApps(Context context, Uri uri, String appType, String from, HashMap extra) {
        if (uri == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) ActivityUtil.getActivity(context);
        if (mainActivity == null) {
            return;
        }
        String sortedType = "hot";
        int tagType = 0;
        int tagId = -1;
        // All three parameters share one try block, so a non-numeric tag_type skips reading tag_id
        // and sorted_type and leaves them at their defaults.
        try {
            String tagTypeVal = uri.getQueryParameter("tag_type");
            if (tagTypeVal != null) {
                tagType = AppData.normalizeType(Integer.parseInt(tagTypeVal));
            }
            String tagIdText = uri.getQueryParameter("tag_id");
            if (tagIdText != null) {
                tagId = Integer.parseInt(tagIdText);
            }
            String sortedTypeText = uri.getQueryParameter("sorted_type");
            if (sortedTypeText != null && !sortedTypeText.equals(sortedType)) {
                sortedType = sortedTypeText;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("app_type", appType);
        bundle.putInt("tag_type", tagType);
        bundle.putInt("tag_id", tagId);
        bundle.putString("sorted_type", sortedType);
        // Called after "from" is set, so a non-empty "from" in the extras map replaces the
        // caller's value.
        if (extra != null) {
            putSourceExtras(bundle, extra);
        }
        mainActivity.openFragment(AllAppFragment.class, bundle);
    }

    /**
     * Opens the all-apps list with explicit tag values and no sort key or source extras; the cast
     * assumes the context resolves to a MainActivity.
     */
    public static void gotoAllAppsTag(Context context, String appType, String from, int tagType, int tagId) {
        MainActivity mainActivity = (MainActivity) ActivityUtil.getActivity(context);
        Bundle bundle = new Bundle();
        bundle.putString("app_type", appType);
        bundle.putString("from", from);
        bundle.putInt("tag_type", tagType);
        bundle.putInt("tag_id", tagId);
        mainActivity.openFragment(AllAppFragment.class, bundle);
    }

    /**
     * Shortcut for opening a detail page with channel 0, an empty package and an empty source.
     * Because position 0 is not below zero, the key 位置 is always set to "0".
     */
    public static void gotoAppDetailById(Context context, int appId, String appName) {
        gotoAppDetailWithPos(context, appId, appName, 0, "", "", 0);
    }

    /**
     * A position below zero means no tracking map is built; any other position is stored as a
     * string under 位置. The desc argument becomes the "from" source of the detail page.
     */
    public static void gotoAppDetailWithPos(Context context, int appId, String appName, int chanId, String pkg,
        String desc, int position) {
        String pos = desc;
        HashMap extra = null;

        if (position > -1) {
            extra = new HashMap();
            extra.put("位置", Integer.toString(position));
        }
        // Always opens tab 0 of the detail page, with no auto-download and article 0.
        launchAppDetail(context, appId, appName, chanId, pkg, pos, extra, 0, false, 0);
    }

    /**
     * Bridge to the resolver. openApp receives the id, the package and the source, and calls back
     * with the resolved AppData. openAppDetail then uses that data to fill in a missing id and
     * passes it to the fragment. Returning Unit.INSTANCE satisfies the Kotlin function type of the
     * callback.
     */
    public static void launchAppDetail(Context context, int appId, String appName, int chanId, String packageName,
        String from, HashMap extra, int tab, boolean downloadAutome, int article) {
        // the detail page is opened once the app data has been resolved
        AppLinkHandler.openApp(context, appId, packageName, from, app -> {
            openAppDetail(appId, appName, packageName, chanId,
                from, extra, tab, downloadAutome, article, context, app);
            return Unit.INSTANCE;
        });
    }

    /**
     * Reads the second path segment as an integer id. For store/appdetail/123 the segments are
     * ["appdetail", "123"], which gives 123. With only one segment, or a non-numeric second one,
     * defaultValue is returned.
     */
    public static int parsePathId(Uri uri, int defaultValue) {
        List pathSegment = uri.getPathSegments();
        int i = defaultValue;
        if (pathSegment.size() > 1) {
            i = defaultValue;
            try {
                i = Integer.parseInt((String) pathSegment.get(1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Takes the channel id and package name from the chosen package, or -1 and an empty string
     * when pdData is null. appData must not be null, since its id and name are read directly.
     */
    public static void gotoPkgDetail(Context context, AppData appData, PkgData pdData, String from,
        HashMap extra, int tab) {
        int channelId = pdData != null ? pdData.getId() : -1;
        String packageName = pdData != null ? pdData.getPkgName() : "";
        launchAppDetail(context, appData.getAppId(), appData.getName(), channelId, packageName, from, extra, tab,
            false, 0);
    }

    /**
     * Switches to tab index 2 with the rank id, the source and the extras. A rank id below zero is
     * left out of the bundle. The switch is skipped when the context does not resolve to a
     * MainActivity.
     */
    public static void gotoRank(Context context, int rankId, String from, HashMap extra) {
        Bundle bundle = new Bundle();
        if (rankId > -1) {
            bundle.putInt("rank_id", rankId);
        }
        if (from != null) {
            bundle.putString("from", from);
        }
        if (extra != null) {
            putSourceExtras(bundle, extra);
        }
        BaseActivity baseActivity = ActivityUtil.getActivity(context);
        if (baseActivity instanceof MainActivity) {
            ((MainActivity) baseActivity).selectTabWithBundle(2, from, bundle);
        }
    }

    /**
     * Reads rank_id from the query. A missing or non-numeric value leaves 0, which is still passed
     * on and stored because 0 is not below zero.
     */
    public static void gotoRankUri(Context context, Uri uri, String from, HashMap extra) {
        if (uri == null) {
            return;
        }
        int rankId = 0;
        try {
            String rankIdText = uri.getQueryParameter("rank_id");
            if (rankIdText != null) {
                rankId = Integer.parseInt(rankIdText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        gotoRank(context, rankId, from, extra);
    }

    /**
     * Same as selecting tab 0 through gotoHomeTab.
     */
    public static void gotoRecommend(Context context) {
        gotoHomeTab(context, false);
    }

    /**
     * Like gotoAppDetailWithPos but keyed by the app's primary package; a null appData is ignored
     * here.
     */
    public static void gotoAppDetailByData(Context context, AppData appData, String from, int position) {
        if (appData == null) {
            return;
        }
        HashMap extra = null;
        if (position > -1) {
            extra = new HashMap();
            extra.put("位置", Integer.toString(position));
        }
        gotoPkgDetail(context, appData, appData.getPrimaryPkgData(), from, extra, 0);
    }

    /**
     * appData must not be null here, since it is dereferenced without a check; the extras map is
     * passed on unchanged.
     */
    public static void gotoAppDetailByDataWithExtras(Context context, AppData appData, String from, HashMap extra) {
        gotoPkgDetail(context, appData, appData.getPrimaryPkgData(), from, extra, 0);
    }

    /**
     * Opens the detail fragment keyed only by package name. It skips the AppLinkHandler resolution
     * and the tracking extras that launchAppDetail uses.
     */
    public static void gotoAppDetailByPackage(Context context, String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("package_name", packageName);
        BaseActivity baseActivity = ActivityUtil.getActivity(context);
        if (baseActivity instanceof MainActivity) {
            ((MainActivity) baseActivity).openFragment(AppDetailFragment.class, bundle);
        }
    }

    /**
     * Selects tab 0 with a null bundle; the cast assumes the context resolves to a MainActivity.
     */
    public static void gotoHomeTab(Context context, boolean unused) {
        ((MainActivity) ActivityUtil.getActivity(context)).selectTab(0, null);
    }

    /**
     * Opens search results for the keyword with no tracking extras.
     */
    public static void gotoSearch(Context context, String keyword, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("from", from);
        MainActivity mainActivity = (MainActivity) ActivityUtil.getActivity(context);
        mainActivity.openFragment(MainSearchResultFragment.class, bundle);
    }

    /**
     * Extras are merged after the keyword and source, so a non-empty "from" in the map replaces
     * the argument.
     */
    public static void gotoSearchWithExtras(Context context, String keyword, String from, HashMap extra) {
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("from", from);
        putSourceExtras(bundle, extra);
        MainActivity mainActivity = (MainActivity) ActivityUtil.getActivity(context);
        mainActivity.openFragment(MainSearchResultFragment.class, bundle);
    }

    public static void gotoSetting(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_need_fullscreen", false);
        BaseActivity baseActivity = ActivityUtil.getActivity(context);
        if (baseActivity instanceof MainActivity) {
            ((MainActivity) baseActivity).openFragment(SettingFragment.class, bundle);
        }
    }

    /**
     * Opens a subject page. putSourceExtras tolerates a null map, so extra may be null here.
     */
    public static void gotoSubject(Context context, int id, String name, String from, HashMap extra) {
        Bundle bundle = new Bundle();
        bundle.putInt("subject_id", id);
        bundle.putString("subject_name", name);
        bundle.putString("from", from);
        putSourceExtras(bundle, extra);
        ((MainActivity) ActivityUtil.getActivity(context)).openFragment(SubjectFragment.class, bundle);
    }

    /**
     * Opens the tag page with explicit values; a non-empty "from" in extra overrides the argument,
     * and null extras are accepted.
     */
    public static void gotoTagGround(Context context, String appType, int tagId, String tagName, int tagType,
        String from, HashMap extra) {
        MainActivity mainActivity = (MainActivity) ActivityUtil.getActivity(context);
        Bundle tagGroupBackXData = new Bundle();
        tagGroupBackXData.putString("app_type", appType);
        tagGroupBackXData.putInt("tag_id", tagId);
        tagGroupBackXData.putString("tag_name", tagName);
        tagGroupBackXData.putInt("tag_type", tagType);
        tagGroupBackXData.putString("from", from);
        putSourceExtras(tagGroupBackXData, extra);
        mainActivity.openFragment(TagGroundFragment.class, tagGroupBackXData);
    }

    /**
     * Defaults are app_type "game", tag_id -1, tag_type 0 and a null tag_name. Non-numeric numbers
     * are printed and ignored, so ?tag_id=abc&tag_type=3 gives id -1 and type 3.
     */
    public static void gotoTagGroundUri(Context context, Uri data, String from, HashMap extra) {
        if (data == null) {
            return;
        }
        String appType = data.getQueryParameter("app_type");
        if (appType == null) {
            appType = "game";
        }
        int id = -1;
        String idStr = data.getQueryParameter("tag_id");
        if (idStr != null) {
            try {
                id = Integer.parseInt(idStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int type = 0;
        String typeStr = data.getQueryParameter("tag_type");
        if (typeStr != null) {
            try {
                type = Integer.parseInt(typeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String name = data.getQueryParameter("tag_name");
        gotoTagGround(context, appType, id, name, type, from, extra);
    }

    /**
     * Central deep-link dispatcher. Mini-app URIs are checked first, whatever their scheme. http
     * and https go to a browser, the app's custom scheme is routed by host, and every other scheme
     * is dropped silently.
     */
    public static void gotoUri(Context context, Uri uri, String from, HashMap extra) {
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        Log.d("Navigater", "gotoUri " + uri);
        if (MiniAppIntentHelper.isMiniAppUri(uri)) {
            MiniAppIntentHelper.handleIntent(context, uri);
            return;
        }
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            if (!"mumu".equals(scheme)) {
                return;
            }
            // Example: a custom-scheme URI with host emulator goes to gotoEmulator. One with host
            // store is routed by its first path segment, and any other host is relaunched as a
            // new-task intent by openSchemeIntent.
            String host = uri.getHost();
            if ("emulator".equals(host)) {
                gotoEmulator(context, uri, from, extra);
                return;
            } else if (!"store".equals(host)) {
                openSchemeIntent(context, uri);
                return;
            } else {
                List<String> pathSegments = uri.getPathSegments();
                // A store URI with no path segment opens nothing.
                if (pathSegments.size() < 1) {
                    return;
                }
                String mumuresourcename = uri.getQueryParameter("mumuresourcename");
                // An explicit from argument wins; the query's from is used only when the argument
                // is null or empty.
                if (TextUtils.isEmpty(from)) {
                    from = uri.getQueryParameter("from");
                }
                String fromid = uri.getQueryParameter("fromid");
                // The full link is never empty here, so the tracking map is created for every
                // store link and always records url. Note that a map passed in by the caller is
                // modified in place.
                String url = uri.toString();
                if (!TextUtils.isEmpty(url)) {
                    if (extra == null) {
                        extra = new HashMap();
                    }
                    extra.put("url", url);
                }
                if (!TextUtils.isEmpty(fromid)) {
                    if (extra == null) {
                        extra = new HashMap();
                    }
                    extra.put("fromid", fromid);
                }
                // from_pos is stored as the raw string under 位置, the same key the position-based
                // helpers use.
                String pos = uri.getQueryParameter("from_pos");
                if (!TextUtils.isEmpty(pos)) {
                    if (extra == null) {
                        extra = new HashMap();
                    }
                    extra.put("位置", pos);
                }
                String mainPath = pathSegments.get(0);
                switch (mainPath) {
                    case "appdetail":
                        gotoAppDetailUri(context, uri, from, extra);
                        return;
                    case "appointment":
                        gotoAppointment(context, from);
                        return;
                    // Only the segment "app" selects apps. Anything else, or a missing segment,
                    // falls back to "game", so store/apps/xyz lists games.
                    case "apps":
                        String appType = null;
                        if (pathSegments.size() > 1) {
                            appType = (String) pathSegments.get(1);
                        }
                        if (appType == null || !appType.equals("app")) {
                            appType = "game";
                        }
                        gotoAllApps(context, uri, appType, from, extra);
                        return;
                    case "appmanage":
                        gotoAppManageWithExtras(context, from, extra);
                        return;
                    // Only URLs starting with http are forwarded, which also covers https;
                    // anything else is dropped.
                    case "open_browser":
                        String u = uri.getQueryParameter("url");
                        if (!TextUtils.isEmpty(u) && u != null && u.startsWith("http")) {
                            openInBrowser(context, u);
                        }
                        return;
                    case "open_pc_browser":
                        String u32 = uri.getQueryParameter("url");
                        if (!TextUtils.isEmpty(u32) && u32 != null && u32.startsWith("http")) {
                            openInPcBrowser(context, u32);
                        }
                        return;
                    case "my_appointment":
                        gotoMyAppointmentWithExtras(context, from, extra);
                        return;
                    case "rank":
                        gotoRankUri(context, uri, from, extra);
                        return;
                    case "activity_center":
                        gotoActivityCenter(context, extra);
                        return;
                    case "usercenter":
                        gotoUserCenter(context, from, extra);
                        return;
                    case "welfare":
                        gotoWelfare(context, from, extra);
                        return;
                    case "discovery":
                        gotoDiscover(context, from, extra);
                        return;
                    // The id comes from the second path segment. store/subject/45 opens subject
                    // 45, named after the resource-name parameter, while a missing, zero or
                    // non-numeric id opens nothing.
                    case "subject":
                        int subjectId = parsePathId(uri,0);
                        if (subjectId > 0) {
                            gotoSubject(context, subjectId, mumuresourcename, from, extra);
                        }
                        return;
                    case "recommend":
                        gotoRecommend(context);
                        return;
                    case "webview":
                        gotoWebView(context, uri, from, extra);
                        return;
                    case "search":
                        // Opens results for the second path segment, then writes the same text
                        // into the top bar's search field so it matches the shown query. With no
                        // second segment nothing happens.
                        if (pathSegments.size() > 1) {
                            String query = (String) pathSegments.get(1);
                            MainActivity mainActivity = (MainActivity) ActivityUtil.getActivity(context);
                            gotoSearchWithExtras(context, query, from, extra);
                            mainActivity.getTopBarInstance().getSearchBar().setSearchText(query);
                        }
                        return;
                    case "silence_download":
                        gotoSilenceDownload(context, uri, from, extra);
                        return;
                    case "tag_ground":
                        gotoTagGroundUri(context, uri, from, extra);
                        return;
                    case "silence_appointment":
                        gotoSilenceAppointment(context, uri, from, extra);
                        return;
                    default:
                        return;
                }
            }
        } else {
            // Web links carrying a non-empty value for this query parameter open on the device;
            // all others go to openInPcBrowser.
            if (!TextUtils.isEmpty(uri.getQueryParameter("mumuweb"))) {
                openInBrowser(context, uri.toString());
            } else {
                openInPcBrowser(context, uri.toString());
            }
        }
    }

    /**
     * Opens the user center without a preset tab.
     */
    public static void gotoUserCenter(Context context, String from, HashMap extra) {
        gotoUserCenterTab(context, -1, from, extra);
    }

    /**
     * A tab of -1 or below puts no tab key, and "from" is stored only when non-null before
     * switching to tab index 6. putSourceExtras may still override "from".
     */
    public static void gotoUserCenterTab(Context context, int tab, String from, HashMap extra) {
        Bundle bundle = new Bundle();
        if (tab > -1 || from != null) {
            if (tab > -1) {
                bundle.putInt("tab", tab);
            }
            if (from != null) {
                bundle.putString("from", from);
            }
        }
        putSourceExtras(bundle, extra);
        ((MainActivity) ActivityUtil.getActivity(context)).selectTabWithBundle(6, from, bundle);
    }

    /**
     * Reads url, pass_login and refresh_cks. Only values that parse to 1 turn a flag on, so "01"
     * counts while "true" does not. Example: pass_login=1&refresh_cks=0 opens the page directly
     * without the login flow. A missing or empty url does nothing.
     */
    private static void gotoWebView(Context context, Uri uri, String from, HashMap extra) {
        Log.d("Navigater", "gotoWebViewFragment: uri = " + uri.toString());
        String url = uri.getQueryParameter("url");
        String passLoginText = uri.getQueryParameter("pass_login");
        String refreshCookiesText = uri.getQueryParameter("refresh_cks");
        boolean passLogin = false;
        if (!TextUtils.isEmpty(passLoginText)) {
            try {
                if (Integer.parseInt(passLoginText) == 1) {
                    passLogin = true;
                }
            } catch (Exception e) {
            }
        }
        boolean refreshCookies = false;
        if (!TextUtils.isEmpty(refreshCookiesText)) {
            try {
                if (Integer.parseInt(refreshCookiesText) == 1) {
                    refreshCookies = true;
                }
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(url)) {
            gotoWebPageWithLogin(context, url, passLogin, refreshCookies, extra);
        }
    }

    /**
     * Switches to tab index 5 with the source extras; a context that is not a MainActivity does
     * nothing, and failures are printed.
     */
    public static void gotoWelfare(Context context, String from, HashMap extra) {
        try {
            BaseActivity activity = ActivityUtil.getActivity(context);
            if (activity instanceof MainActivity) {
                Bundle bundle = new Bundle();
                if (extra != null) {
                    putSourceExtras(bundle, extra);
                }
                ((MainActivity) activity).selectTabWithBundle(5, from, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens with an empty bundle, so no source or tracking extras reach the fragment.
     */
    public static void gotoWelfareActivity(Context context) {
        Bundle bundle = new Bundle();
        ((MainActivity) ActivityUtil.getActivity(context)).openFragment(WelfareActivityFragment.class, bundle);
    }

    public static void gotoWelfareGift(Context context) {
        Bundle bundle = new Bundle();
        ((MainActivity) ActivityUtil.getActivity(context)).openFragment(
            WelfareGiftFragment.class, bundle);
    }

    /**
     * Only the feedback path segment is handled; other segments, an empty path or any exception do
     * nothing beyond printing. When from is null, it falls back to the "from" entry of the map.
     */
    public static void gotoEmulator(Context context, Uri uri, String from, HashMap extra) {
        try {
            List<String> segment = uri.getPathSegments();
            if (segment == null || segment.isEmpty()) {
                return;
            }
            String tag = segment.get(0);
            if (tag == null) {
                return;
            }
            if (from == null && extra != null) {
                from = (String) extra.get("from");
            }
            if ("feedback".equals(tag)) {
                FeedbackHelper.INSTANCE.openFeedbackOrLogin(context, from);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Books an appointment without opening a screen. A missing or non-numeric app_id becomes 0,
     * since parseInt throws on null and the exception is caught. A bad from_pos also becomes 0.
     */
    private static void gotoSilenceAppointment(Context context, Uri uri, String from, HashMap extra) {
        String appIdText = uri.getQueryParameter("app_id");
        String pkgName = uri.getQueryParameter("pkg");
        String posText = uri.getQueryParameter("from_pos");
        int pos = 0;
        if (!TextUtils.isEmpty(posText)) {
            try {
                pos = Integer.parseInt(posText);
            } catch (Exception e) {
            }
        }
        int appId = 0;
        try {
            appId = Integer.parseInt(appIdText);
        } catch (Exception e) {
        }
        AppViewUtils.appointApp(appId, pkgName, from, pos, extra);
    }

    /**
     * Reports a click with the auto-download flag set, without opening a screen. The app id comes
     * from app_id, or from the last path segment when app_id is missing, invalid or 0. For
     * example, store/silence_download/77 with no app_id gives 77.
     */
    private static void gotoSilenceDownload(Context context, Uri uri, String from, HashMap extra) {
        Log.d("Navigater", "handleSilenceDownload: uri = " + uri.toString());
        String appIdText = uri.getQueryParameter("app_id");
        int appId = 0;
        try {
            appId = Integer.parseInt(appIdText);
        } catch (Exception e) {
        }
        if (appId == 0) {
            String lastSegment = uri.getLastPathSegment();
            try {
                if (!TextUtils.isEmpty(lastSegment)) {
                    appId = Integer.parseInt(lastSegment);
                }
            } catch (Exception e) {
            }
        }
        String packageName = uri.getQueryParameter("pkg");
        // The reported source is the query's from parameter, not the from argument.
        String source = uri.getQueryParameter("from");
        String posText = uri.getQueryParameter("from_pos");
        int pos = 0;
        if (!TextUtils.isEmpty(posText)) {
            try {
                pos = Integer.parseInt(posText);
            } catch (Exception e) {
            }
        }
        AppViewUtils.reportAppClick(appId, packageName, source, pos, true, extra);
    }

    // moves "from" into the bundle, renames the "所在" key to "来自" and stores the rest as source extras
    private static void putSourceExtras(Bundle bundle, HashMap extras) {
        if (extras != null && bundle != null) {
            try {
                // The caller's map itself is edited. Example: {所在: "A", from: "B", fromid: "7"}
                // yields bundle from "B" and fromid "7", and the stored map becomes {来自: "A",
                // fromid: "7"}.
                String where = (String) extras.remove("所在");
                if (where != null) {
                    extras.put("来自", where);
                }
                String from = (String) extras.remove("from");
                // An empty from in the map leaves any earlier "from" in the bundle unchanged, but
                // the key is still removed from the map.
                if (from != null && !from.isEmpty()) {
                    bundle.putString("from", from);
                }
                String fromId = (String) extras.get("fromid");
                if (fromId != null && !fromId.isEmpty()) {
                    bundle.putString("fromid", fromId);
                }
                // A non-string value under one of the read keys throws ClassCastException. It is
                // printed, and the bundle is left partly filled, without source_extras.
                bundle.putSerializable("source_extras", extras);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the detail fragment's arguments and opens it together with the resolved AppData. A
     * non-positive id, such as -1 from a link without an id segment, is replaced by the resolved
     * app's id when the app is non-null. Returns null only to fit the Void return type.
     */
    private static Void openAppDetail(int appId, String appName, String packageName, int channelId, String from,
        HashMap extra, int tab, boolean downloadAuto, int article, Context context, AppData app) {
        Bundle bundle = new Bundle();
        if (appId <= 0 && app != null) {
            appId = app.getAppId();
        }
        bundle.putInt("app_id", appId);
        bundle.putString("app_name", appName);
        bundle.putString("package_name", packageName);
        bundle.putInt("channel_id", channelId);
        bundle.putString("from", from);
        // Extras are merged before tab, download and article_id are written, so those three keys
        // always hold the arguments. A non-empty "from" in the map still overrides the source.
        if (extra != null) {
            putSourceExtras(bundle, extra);
        }
        bundle.putInt("tab", tab);
        bundle.putBoolean("download", downloadAuto);
        bundle.putInt("article_id", article);
        BaseActivity activity = ActivityUtil.getActivity(context);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openFragmentWithData(AppDetailFragment.class, bundle, app);
        }
        return null;
    }

    /**
     * Parses a detail link. Example: store/appdetail/12?channel_id=3&download=1&tab=2 opens app 12
     * on channel 3 at tab 2 with auto-download. Missing values give id -1, channel -1, tab 0,
     * article 0 and no download.
     */
    private static void gotoAppDetailUri(Context context, Uri uri, String from, HashMap extra) {
        int appId = parsePathId(uri, -1);
        int channelId = -1;
        String appName = uri.getQueryParameter("mumuresourcename");
        // For the three desktop-search sources listed, the app name is copied into the top bar
        // search field before the page opens.
        if (from != null && appName != null && (from.equals("桌面搜索推荐") || from.equals("桌面搜索结果") || from.equals("桌面热搜榜"))) {
            MainActivity activity = (MainActivity) ActivityUtil.getActivity(context);
            if (activity != null) {
                activity.getTopBarInstance().getSearchBar().setSearchText(appName);
            }
        }
        String channelIdText = uri.getQueryParameter("channel_id");
        if (!TextUtils.isEmpty(channelIdText)) {
            try {
                channelId = Integer.valueOf(channelIdText);
            } catch (NumberFormatException e) {
            }
        }
        String pkg = uri.getQueryParameter("pkg");
        // Only the exact string "1" enables download, unlike pass_login in gotoWebView, which
        // accepts any value that parses to 1.
        boolean download = "1".equals(uri.getQueryParameter("download"));
        String tabText = uri.getQueryParameter("tab");
        String articleText = uri.getQueryParameter("article_id");
        int tab = 0;
        int article = 0;
        // A null or non-numeric article_id makes parseInt throw; the exception is caught, so
        // article stays 0.
        try {
            article = Integer.parseInt(articleText);
        } catch (Exception e) {
        }
        if (tabText != null) {
            try {
                tab = Integer.parseInt(tabText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        launchAppDetail(context, appId, appName, channelId, pkg, from, extra, tab, download, article);
    }

    public static String getLoginText() {
        return getActivityLoginText();
    }

    /**
     * On API level P and later, it first tries a browser-specific navigate scheme that wraps the
     * url. If no activity resolves that intent, its data is replaced by the plain URL and it is
     * started as a normal view intent.
     */
    public static void openInBrowser(Context context, String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Uri uri = Uri.parse("googlechrome://navigate?url=" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setData(Uri.parse(url));
            }
            context.startActivity(intent);
            return;
        }
        // Below API level P, it tries the URL with a custom MIME type first. When nothing resolves
        // it, setData replaces the data and clears that type, leaving a plain view intent.
        Intent intent = new Intent();
        intent.setDataAndType(Uri.parse(url), "nemu/html");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    public static void openInPcBrowser(Context context, String url) {
        // When RomApiProvider.isVaddressEnabled() is true, the URL goes to the ROM API's
        // openPCBrowser call. Otherwise it is posted to the device channel URL on the IO
        // scheduler, and DisposingObserver receives the result, so the caller does not wait.
        if (RomApiProvider.isVaddressEnabled()) {
            RomApiProvider.forSender("nemu-app-center").openPCBrowser(url);
        } else {
            String channelUrl = DeviceInfoManager.getChannelUrl();
            ApiClient.INSTANCE.getDeviceApi().postDeviceChannel(channelUrl, DeviceInfoManager.createOpenUrlBody(url))
                .subscribeOn(Schedulers.io()).subscribe(new DisposingObserver());
        }
    }

    /**
     * Relaunches only the app's custom-scheme URIs as a new intent. FLAG_ACTIVITY_NEW_TASK is
     * needed when starting from a non-activity context. A null context starts nothing, and
     * failures such as no matching activity are printed.
     */
    public static void openSchemeIntent(Context context, Uri data) {
        String scheme;
        if (data == null) {
            return;
        }
        try {
            scheme = data.getScheme();
            if (!"mumu".equals(scheme)) {
                return;
            }
            Intent intent = new Intent();
            intent.setData(data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bundle stays null when from is null, so the fragment then receives no arguments at all.
     */
    public static void gotoAppManage(Context context, String from) {
        Bundle bundle = null;
        if (from != null) {
            bundle = new Bundle();
            bundle.putString("from", from);
        }
        ((MainActivity) ActivityUtil.getActivity(context)).openFragment(AppManageFragment.class, bundle);
    }

    /**
     * A bundle is created when either from or extra is non-null. With both null, null is passed
     * on, and putSourceExtras skips it.
     */
    public static void gotoAppManageWithExtras(Context context, String from, HashMap extra) {
        Bundle bundle = null;
        if (from != null || extra != null) {
            bundle = new Bundle();
        }
        if (from != null) {
            bundle.putString("from", from);
        }
        putSourceExtras(bundle, extra);
        ((MainActivity) ActivityUtil.getActivity(context)).openFragment(AppManageFragment.class, bundle);
    }

    /**
     * Checks for a null activity before opening, so an unresolved context simply does nothing.
     */
    public static void gotoAppointment(Context context, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        MainActivity mainActivity = (MainActivity) ActivityUtil.getActivity(context);
        if (mainActivity != null) {
            mainActivity.openFragment(AppointmentFragment.class, bundle);
        }
    }

    /**
     * Opens discovery without full screen; a non-empty "from" in extras overrides the argument.
     */
    public static void gotoDiscover(Context context, String from, HashMap extra) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_need_fullscreen", false);
        if (from != null) {
            bundle.putString("from", from);
        }
        if (extra != null) {
            putSourceExtras(bundle, extra);
        }
        BaseActivity activity = ActivityUtil.getActivity(context);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openFragment(MainDiscoverFragment.class, bundle);
        }
    }

    /**
     * Always opens full screen with param_ignore_hide set, and stores the url under url_key.
     */
    public static void gotoFullWeb(Context context, String url, HashMap extra) {
        Bundle bundle = new Bundle();
        bundle.putString("url_key", url);
        bundle.putBoolean("param_need_fullscreen", true);
        bundle.putBoolean("param_ignore_hide", true);
        putSourceExtras(bundle, extra);
        ((MainActivity) ActivityUtil.getActivity(context)).openFragment(FullWebFragment.class, bundle);
    }

    /**
     * Opens the page directly only when login is bypassed and no cookie refresh is requested.
     * Otherwise DialogUtils.finishLogin runs with the current login state, and the page opens from
     * its callback.
     */
    public static void gotoWebPageWithLogin(Context context, String url, boolean passLogin, boolean refreshCookies,
        HashMap extra) {
        if (passLogin && !refreshCookies) {
            gotoFullWeb(context, url, extra);
            return;
        }
        boolean lastLogined = AppContainer.getAppStatusManager().isLoggedIn();
        Log.d("Navigater", "gotoFullWebFragment: lastLogined = " + lastLogined);
        DialogUtils.finishLogin(context, lastLogined, passLogin, refreshCookies, new LoginCallback() {

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onSetCookiesFinish() {
                Log.d("Navigater", "onSetCookiesFinish: gotoFullWebFragment");
                gotoFullWeb(context, url, extra);
            }

            @Override
            public void onSetCookiesFailure() {
                Log.d("Navigater", "OnSetCookiesFailure: passLogin = " + passLogin);
                if (!passLogin) {
                    gotoWebPageWithLogin(context, url, false, refreshCookies, extra);
                } else {
                    gotoFullWeb(context, url, extra);
                }
            }
        }, new LogInfoProvider());
    }

    /**
     * Like gotoFullWeb, but the caller picks both flags and a web_type, and no source extras are
     * added.
     */
    public static void gotoFullWebWithType(Context context, boolean hide, String url, boolean needFs, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("url_key", url);
        bundle.putBoolean("param_need_fullscreen", needFs);
        bundle.putBoolean("param_ignore_hide", hide);
        bundle.putInt("web_type", type);
        ((MainActivity) ActivityUtil.getActivity(context)).openFragment(FullWebFragment.class, bundle);
    }

    /**
     * Opens my appointments without full screen, with no source or tracking extras in the bundle.
     */
    public static void gotoMyAppointment(Context context, String from) {
        Bundle args = new Bundle();
        args.putBoolean("param_need_fullscreen", false);
        ((MainActivity) ActivityUtil.getActivity(context)).openFragment(MyAppointmentFragment2.class, args);
    }

    /**
     * Same screen as gotoMyAppointment, but it merges the extras, which can carry a "from" value
     * into the bundle.
     */
    public static void gotoMyAppointmentWithExtras(Context context, String from, HashMap extra) {
        Bundle args = new Bundle();
        args.putBoolean("param_need_fullscreen", false);
        putSourceExtras(args, extra);
        ((MainActivity) ActivityUtil.getActivity(context)).openFragment(MyAppointmentFragment2.class, args);
    }

}
