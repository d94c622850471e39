/*
 * Runs a standalone screen that unpacks the xApk file named by the xApk_path extra, reads the APK
 * inside it, and lets the user install it and then open it. onCreate parses on a background thread
 * and reports each stage to InstallHandler by message number, and the handler updates the views.
 * Tapping install registers InstallResultReceiver on the application context and starts the
 * install through StoreManager. The receiver turns the success or failure broadcast into a handler
 * message. Both helpers hold the activity weakly, and onDestroy unregisters the receiver only if
 * startInstall registered it.
 */
package com.obbedex.store.install;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.FileUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class XApkInstallerActivity extends Activity implements View.OnClickListener {

	private ImageView icon;
	private TextView title;
	private ProgressBar progressBar;
	private TextView statusText;
	private Button cancelButton;
	private Button installButton;
	private Button openButton;
	private Button closeButton;

	private Handler handler;

	private BroadcastReceiver installReceiver;

	/**
	 * Set only by startInstall, so onDestroy unregisters just once and never unregisters a
	 * receiver that was never registered.
	 */
	private boolean receiverRegistered;

	/**
	 * Written by the loading thread. Its filePath is replaced with the xApk path before the parsed
	 * message is posted.
	 */
	private FileUtils.ApkInfo appInfo;

	private String xApkPath;

	/**
	 * Does nothing when the package has no launch intent, but onClick still finishes the activity.
	 * FLAG_ACTIVITY_NEW_TASK starts the app in its own task.
	 */
	private void launchApp() {
		PackageManager packageManager = getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(appInfo.packageName);
		if (intent == null) {
			return;
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void startInstall() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_INSTALL_SUCCESS");
		intentFilter.addAction("ACTION_INSTALL_FAILURE");
		// Registered before the install starts, so an early result broadcast is still caught.
		StoreManager.getApplication().registerReceiver(installReceiver, intentFilter);
		receiverRegistered = true;

		// Message 4 hides the cancel and install buttons while the install runs.
		handler.sendEmptyMessage(4);

		PkgData pkgData = AppViewUtils.pkgDataFromInfo(appInfo);
		StoreManager.getConfigInfo()
				.startInstallPkg(pkgData);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.install_button:
				startInstall();
				break;

			case R.id.cancel_button:
			case R.id.close_button:
				finish();
				break;
			case R.id.open_button:
				launchApp();
				finish();
				break;
			default:
				break;
		}
		// Runs for every click, including ids not handled above.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onDestroy() {
		if (receiverRegistered) {
			StoreManager.getApplication().unregisterReceiver(installReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		String xApkPath = intent.getStringExtra("xApk_path");
		// A missing user_id defaults to 0 and is passed on to getApkFileInfo.
		final int userId = intent.getIntExtra("user_id", 0);
		if (TextUtils.isEmpty(xApkPath)) {
			finish();
			return;
		}
		this.xApkPath = xApkPath;

		setContentView(R.layout.xapk_installer);

		// Created on the main thread, so its messages are handled there even when the loading
		// thread posts them.
		handler = new InstallHandler(this);
		installReceiver = new InstallResultReceiver(this);

		icon = (ImageView) findViewById(R.id.icon);
		title = (TextView) findViewById(R.id.title);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		statusText = (TextView) findViewById(R.id.status_text);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		openButton = (Button) findViewById(R.id.open_button);
		installButton = (Button) findViewById(R.id.install_button);
		closeButton = (Button) findViewById(R.id.close_button);

		cancelButton.setOnClickListener(this);
		openButton.setOnClickListener(this);
		installButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		new Thread("xApk loading thread") {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(1);

					XApkExtractor extractor = new XApkExtractor(xApkPath);
					File apkFile;
					try {
						apkFile = extractor.extractApk();
					} finally {
						// The extractor is closed even when extraction throws.
						extractor.close();
					}

					appInfo = FileUtils.getApkFileInfo(apkFile.getAbsolutePath(), userId);

					// The extracted APK is only needed for reading its info, so it is deleted
					// afterwards; a failed delete is only logged.
					if (apkFile.exists()) {
						if (!apkFile.delete()) {
							SentryLogcatAdapter.d("XApkInstallerActivity", "onCreate, delete the apk file failed !!");
						}
					}
				} catch (IOException e) {
					appInfo = null;
					SentryLogcatAdapter.d("XApkInstallerActivity", "onCreate, parse xApk file failed: " + e.getMessage());
				}

				// A null result from getApkFileInfo also ends in the parse-failed state, not only
				// an IOException.
				if (appInfo == null) {
					handler.sendEmptyMessage(3);
				} else {
					// Points the info at the original xApk file, so startInstall builds its
					// package data from the bundle and not from the deleted APK.
					appInfo.filePath = xApkPath;

					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	// Messages: 1 parsing, 2 parsed, 3 parse failed, 4 installing, 5 installed, 6 install failed.
	private static class InstallHandler extends Handler {

		/**
		 * Weak, so a queued message does not keep a finished activity alive; messages that arrive
		 * after it is collected are dropped.
		 */
		private WeakReference activityRef;

		private InstallHandler(XApkInstallerActivity activity) {
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			XApkInstallerActivity activity = (XApkInstallerActivity) activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
				case 1:
					activity.progressBar.setIndeterminate(true);
					activity.statusText.setText(R.string.parsing_xapk_status);
					break;

				case 2:
					// Relies on appInfo being set; the loading thread sends 2 only when it is
					// non-null.
					activity.icon.setImageDrawable(activity.appInfo.icon);
					activity.title.setText(activity.appInfo.label);
					activity.progressBar.setIndeterminate(false);
					activity.statusText.setText(R.string.parse_xapk_succeed_status);
					activity.cancelButton.setVisibility(View.VISIBLE);
					activity.installButton.setVisibility(View.VISIBLE);
					activity.cancelButton.setText(R.string.cancel_button);
					activity.installButton.setText(R.string.install_button);
					break;

				case 3:
					activity.progressBar.setIndeterminate(false);
					activity.statusText.setText(R.string.parse_xapk_failed_status);
					activity.closeButton.setVisibility(View.VISIBLE);
					activity.closeButton.setText(R.string.close_button);
					break;

				case 4:
					activity.progressBar.setIndeterminate(true);
					activity.statusText.setText(R.string.installing_status);
					activity.cancelButton.setVisibility(View.INVISIBLE);
					activity.installButton.setVisibility(View.INVISIBLE);
					break;

				case 5:
					activity.progressBar.setIndeterminate(false);
					activity.statusText.setText(R.string.install_succeed_status);
					activity.openButton.setVisibility(View.VISIBLE);
					activity.closeButton.setVisibility(View.VISIBLE);
					activity.openButton.setText(R.string.open_button);
					activity.closeButton.setText(R.string.close_button);
					break;

				case 6:
					activity.progressBar.setIndeterminate(false);
					activity.statusText.setText(R.string.install_failed_status);
					activity.closeButton.setVisibility(View.VISIBLE);
					activity.closeButton.setText(R.string.close_button);
					break;

				default:
					break;
			}
		}
	}

	private static class InstallResultReceiver extends BroadcastReceiver {

		/**
		 * Weak for the same reason as in InstallHandler; a result that arrives after the activity
		 * is gone is ignored.
		 */
		private WeakReference activityRef;

		private InstallResultReceiver(XApkInstallerActivity activity) {
			activityRef = new WeakReference(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (action == null) {
				return;
			}

			XApkInstallerActivity activity = (XApkInstallerActivity) activityRef.get();
			if (activity == null) {
				return;
			}

			// Results are forwarded as handler messages 5 and 6 instead of touching views here,
			// and any other action is ignored.
			if (action.equals("ACTION_INSTALL_SUCCESS")) {
				Handler handler = activity.handler;
				handler.sendEmptyMessage(5);
			} else if (action.equals("ACTION_INSTALL_FAILURE")) {
				Handler handler = activity.handler;
				handler.sendEmptyMessage(6);
			}
		}
	}
}
