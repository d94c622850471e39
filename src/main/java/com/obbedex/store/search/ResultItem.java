/*
 * Holds one search result row: display fields and status copied from an AppInfo at construction,
 * plus three callbacks the adapter fires for detail, download and pause taps. The fragment and
 * adapter change status and progress in place.
 */
package com.obbedex.store.search;

import com.obbedex.store.IAction;
import com.obbedex.store.services.bean.AppInfo;

public class ResultItem {
    public String packageName;
    public String iconUrl;
    public String title;
    public int status = 0;
    public int progress;
    public int badgeType;
    public IAction onDetail;
    public IAction onDownload;
    public IAction onPause;

    public ResultItem(AppInfo app, IAction onDetail, IAction onDownload, IAction onPause) {
        this.packageName = app.getPackageName();
        this.iconUrl = app.getIcon();
        this.title = app.getName();
        this.badgeType = app.getTag();
        this.status = app.getStatus();

        this.onDetail = onDetail;
        this.onDownload = onDownload;
        this.onPause = onPause;
    }
}
