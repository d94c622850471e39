/*
 * Pairs a view and presenter for showing app details requested from a web page: the presenter
 * looks up an app by id and package name and answers through one of the view's show methods.
 */
package com.obbedex.store.web;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.AppData;

public interface WebViewContract {

	interface View extends BaseView {

		void showAppDetailByWeb(AppData appData);

		void showAppDetailToClickByWeb(AppData appData);

		void showError(Throwable e);

	}

	interface Presenter {

		void getAppDetailByWeb(int id, String package_name);

		void getAppDetailToClickByWeb(int id, String package_name);

	}

}
