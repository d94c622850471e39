/*
 * Sends analytics events to Flurry through FlurryAgent. Page-view methods pass an optional group
 * string through logEventWithGroup, and action methods pass an app id through logEventWithApp.
 * Each helper attaches a single-entry parameter map only when that value is present, and otherwise
 * logs the bare event name. Every method is static, holds no state and logs exactly one event per
 * call.
 */
package com.obbedex.store.log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry实现日志
 */
public class FlurryLog {

    /**
     * 推荐首页浏览
     */
    public static void logRecommendView(String type) {
        logEventWithGroup("PV_Recommend", type);
    }

    /**
     * 游戏列表浏览
     */
    public static void logGameListView(String type) {
        logEventWithGroup("PV_Game_List", type);
    }

    /**
     * 应用列表浏览
     */
    public static void logAppListView(String type) {
        logEventWithGroup("PV_App_List", type);
    }

    /**
     * 下载管理浏览
     */
    public static void logDownloadManageView() {
        // Passing null makes logEventWithGroup log the event with no parameters; the update-manage
        // and search views below do the same.
        logEventWithGroup("PV_Download_Manage", null);
    }

    /**
     * 升级管理浏览
     */
    public static void logUpdateManageView() {
        logEventWithGroup("PV_Update_Manage", null);
    }

    /**
     * 搜索浏览
     */
    public static void logSearchView() {
        logEventWithGroup("PV_Search", null);
    }

    /**
     * Logs eventName with a "group" parameter when group is non-null. An empty string is not null,
     * so it is still sent as a parameter.
     */
    private static void logEventWithGroup(String eventName, String group) {
        if (group != null) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("group", group);
            FlurryAgent.logEvent(eventName, eventMap);
        } else {
            FlurryAgent.logEvent(eventName);
        }
    }

    /**
     * Each action method below forwards a fixed event name plus the app id; ids of zero or less
     * produce an event with no app parameter.
     */
    public static void logRecommendBanner(int id) {
        logEventWithApp("Event_Recommend_Banner", id);
    }

    public static void logRecommendApp(int id) {
        logEventWithApp("Event_Recommend_App", id);
    }

    public static void logRecommendAppDirectDownload(int id) {
        logEventWithApp("Event_Recommend_App_Direct_Download", id);
    }

    public static void logRecommendAppDetailDownload(int id) {
        logEventWithApp("Event_Recommend_App_Detail_Download", id);
    }

    public static void logRecommendSearch() {
        // Uses -1 as the no-app value, which falls into logEventWithApp's parameterless branch;
        // logUpdateAll and logSearch do the same.
        logEventWithApp("Event_Recommend_Search", -1);
    }

    public static void logGameDetail(int id) {
        logEventWithApp("Event_Game_Detail", id);
    }

    public static void logGameDirectDownload(int id) {
        logEventWithApp("Event_Game_Direct_Download", id);
    }

    public static void logGameDetailDownload(int id) {
        logEventWithApp("Event_Game_Detail_Download", id);
    }

    public static void logAppDetail(int id) {
        logEventWithApp("Event_App_Detail", id);
    }

    public static void logAppDirectDownload(int id) {
        logEventWithApp("Event_App_Direct_Download", id);
    }

    public static void logAppDetailDownload(int id) {
        logEventWithApp("Event_App_Detail_Download", id);
    }

    public static void logDownloadPostpone(int id) {
        logEventWithApp("Event_Download_Postpone", id);
    }

    public static void logDownloadDelete(int id) {
        logEventWithApp("Event_Download_Delete", id);
    }

    public static void logDownloadContinue(int id) {
        logEventWithApp("Event_Download_Continue", id);
    }

    public static void logUpdateContinue(int id) {
        logEventWithApp("Event_Update_Continue", id);
    }

    public static void logUpdateAll() {
        logEventWithApp("Event_Update_All", -1);
    }

    public static void logSearch() {
        logEventWithApp("Event_Search", -1);
    }

    public static void logHotSearchApp(int id) {
        logEventWithApp("Event_Hot_Search_App", id);
    }

    public static void logHotSearchDetailDownload(int id) {
        logEventWithApp("Event_Hot_Search_Detail_Download", id);
    }

    /**
     * Shares the event name of logHotSearchApp but attaches a group parameter instead of an app
     * id, so both variants arrive under one event.
     */
    public static void logHotSearchAppGroup(String group) {
        logEventWithGroup("Event_Hot_Search_App", group);

    }

    public static void logSearchAppDetail(int id) {
        logEventWithApp("Event_Search_App_Detail", id);
    }

    public static void logSearchAppDirectDownload(int id) {
        logEventWithApp("Event_Search_App_Direct_Download", id);
    }

    public static void logSearchAppDetailDownload(int id) {
        logEventWithApp("Event_Search_App_Detail_Download", id);
    }

    public static void logRecommendQrcode(int appId) {
        logEventWithApp("Event_Recommend_QRCODE", appId);
    }

    public static void logGameDetailQrcode(int appId) {
        logEventWithApp("Event_Game_Detail_QRCODE", appId);
    }

    public static void logAppDetailQrcode(int appId) {
        logEventWithApp("Event_App_Detail_QRCODE", appId);
    }

    public static void logHotSearchQrcode(int appId) {
        logEventWithApp("Event_Hot_Search_QRCODE", appId);
    }

    public static void logSearchQrcode(int appId) {
        logEventWithApp("Event_Search_QRCODE", appId);
    }

    /**
     * Logs the event with an "app" parameter holding the id as decimal text, so 42 becomes {"app":
     * "42"}; for 0 or -1 the bare event is logged.
     */
    private static void logEventWithApp(String event, int appId) {
        String id = appId + "";
        if (appId > 0) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("app", id);
            FlurryAgent.logEvent(event, eventMap);
        } else {
            FlurryAgent.logEvent(event);
        }
    }

}
