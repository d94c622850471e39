/*
 * Base for per-package download listeners; Cache hashes its package name to find the
 * DownloadSubject that calls it.
 */
package com.obbedex.store.services.Cache;

import com.obbedex.store.widget.OnProgressBarListener;

public abstract class DowloadObserver implements OnProgressBarListener {

    private String packageName;

    public DowloadObserver(String packageName){
        this.packageName = packageName;
    }

    public String getPackageName(){
        return packageName;
    }

}
