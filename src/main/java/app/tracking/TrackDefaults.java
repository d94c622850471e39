/*
 * Static fallbacks for TrackEvent implementations: conversion type 1, and extras returned as the
 * same object, unchanged.
 */
package app.tracking;

import org.json.JSONObject;

// 埋点事件默认实现
public abstract class TrackDefaults {

    /**
     * 返回默认转化类型
     */
    public static int defaultConversionType(TrackEvent trackEvent) {
        return 1;
    }

    /**
     * 默认不添加额外属性，原样返回 extras
     */
    public static JSONObject applyExtras(TrackEvent trackEvent, JSONObject extras) {
        return extras;
    }
}
