package com.obbedex.store.widget;

import com.obbedex.store.services.bean.AppInfo;

/**
 * Callback for progress bar updates.
 */
public interface OnProgressBarListener {
	/**
	 * Receives the AppInfo bean that a progress update refers to.
	 */
	void onProgressUpdate(AppInfo bean);
}
