/*
 * Resolves an app's details for a web page and hands them to the view, first trying the store's
 * cached config and otherwise fetching from the remote source. Both public entry points go through
 * one private method; the only difference is which view callback receives the result. The
 * constructor registers this presenter with the view, so the view can call back into it.
 */
package com.obbedex.store.web;


import app.config.AppStoreModel;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.remote.ApiErrorObserver;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WebViewPresenter implements WebViewContract.Presenter {

	StoreApi mSource;

	WebViewContract.View mView;

	public WebViewPresenter(StoreApi mSource, WebViewContract.View mView) {
		this.mSource = mSource;
		this.mView = mView;
		mView.setPresenter(this);
	}

	@Override
	public void getAppDetailByWeb(int id, String package_name) {
		// Any exception thrown while starting the lookup is printed and swallowed, so the view
		// gets no error callback for it.
		try {
			invokeLoadDetail(id, package_name, false);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void getAppDetailToClickByWeb(int id, String package_name) {
		try {
			invokeLoadDetail(id, package_name, true);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void invokeLoadDetail(int id, String packageName, boolean byClick) {

		AppStoreModel configInfo = StoreManager.getConfigInfo();
		// A null config leaves appData null, so the lookup falls through to the remote fetch.
		AppData appData = configInfo != null ? configInfo.findAppData(id, packageName): null;

		if (appData != null){
			if (byClick){
				mView.showAppDetailToClickByWeb(appData);
			} else {
				mView.showAppDetailByWeb(appData);
			}
		} else {

			// The request runs on an IO thread and results arrive on the main thread; the
			// subscription ends when the fragment's view is destroyed.
			mSource.getAppsBySource(id, packageName, false)
					.observeOn(AndroidSchedulers.mainThread())
					.compose(mView.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
					.subscribeOn(Schedulers.io())
					.subscribe(new ApiErrorObserver<AppData>() {
						@Override
						public void onNext(AppData appData) {
							// A null result shows nothing.
							if (appData != null) {
								if (byClick) {
									// The click path shows the config's registered instance for
									// the fetched item when a config exists, while the plain path
									// shows the fetched object as is.
									AppStoreModel configInfo = StoreManager.getConfigInfo();
									AppData attachStats = configInfo!= null? configInfo.getOrRegisterAppData(appData): appData;
									mView.showAppDetailToClickByWeb(attachStats);
								} else {
									mView.showAppDetailByWeb(appData);
								}
							}
						}
					});
		}

	}
}
