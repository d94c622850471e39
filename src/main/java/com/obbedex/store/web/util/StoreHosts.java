package com.obbedex.store.web.util;

import android.net.Uri;

import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.ApiUrls;

/**
 * The store's own hosts: those of the app's base URLs. Only their pages get the login cookies,
 * device id and installed package names through the mumu_sdk prompts.
 */
public final class StoreHosts {

    private StoreHosts() {
    }

    public static boolean isStorePage(String pageUrl) {
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        if (host == null) {
            return false;
        }
        ApiUrls urls = ApiClient.requireRequestServer();
        for (String base : new String[]{urls.getStoreUrl(), urls.getPortalUrl(), urls.getAdminUrl()}) {
            if (host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }
}
