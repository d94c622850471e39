/*
 * Extends the web-page contract with a request for the activity center list, and adds a view
 * callback that receives the items alongside the same app-detail and error callbacks.
 */
package com.obbedex.store.web.activityCenter;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.AppData;
import com.obbedex.store.web.WebViewContract;

import java.util.List;

public interface ActivityCenterContract {
	interface View extends BaseView {
		void showActivityCenterResult(List<ActivityCenterItem> activityCenterItems);

		void showAppDetailByWeb(AppData appData);

		void showAppDetailToClickByWeb(AppData appData);

		void showError(Throwable throwable);
	}

	interface Presenter extends WebViewContract.Presenter {

		void getActivityCenterResult();

	}
}
