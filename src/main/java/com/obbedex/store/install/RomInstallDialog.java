/*
 * Shows a system-alert dialog for InstallLocalApkService that takes a local APK install through
 * its states: parsing, asking to install or update, installing, and installed. Broadcasts move it
 * between states. MUMU_ASK_INSTALL fills in the app details, and MUMU_PACKAGE_ADDED for the
 * tracked package switches to the finished view. MUMU_DIALOG_DISMISS for the same file name closes
 * it, and MUMU_THROWABLE_DIALOG for the same APK path is passed on to ThrowableReceiver. The
 * receiver is registered at the end of onCreate and released in dismiss. show and dismiss each
 * tell an outside installation service, through a status extra, whether the dialog is on screen.
 */
package com.obbedex.store.install;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import android.view.ContextThemeWrapper;
import com.obbedex.store.R;
import com.obbedex.store.util.FileUtils;
import com.obbedex.store.view.ToastUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class RomInstallDialog extends AlertDialog {
	private static final String TAG = "RomInstallDialog";

	/**
	 * Owning service, used as the context for receivers, broadcasts, resources and launching apps,
	 * and told about install outcomes.
	 */
	private InstallLocalApkService mService;
	/**
	 * Matched against the fileName extra of the dismiss broadcast.
	 */
	private String mFileName;
	/**
	 * Matched against the APK path of the ask-install and error broadcasts, so each dialog reacts
	 * only to its own file.
	 */
	private String mApkPath;
	/**
	 * Comes from the constructor or is built in showAskInstallDialog; showInstallingDialog reads
	 * it, so it must be set before that call.
	 */
	private FileUtils.ApkInfo mFileInfo;
	/**
	 * When false and info is already known, onCreate goes straight to the installing view;
	 * otherwise the parse layout stays until MUMU_ASK_INSTALL arrives.
	 */
	private boolean mIfParse = false;

	private LinearLayout mParseLayout, mInstallLayout, mProgressLayout, mButtonLayout;

	private ImageView mCancel, mIcon;
	private TextView mAppTextView, mVersionTextView, mTipsTextView;
	/**
	 * Stays null until showAskInstallDialog or showInstallingDialog sets it, so package-added
	 * broadcasts are ignored before then.
	 */
	private String mPkgName;
	private Button mLeftButton, mRightButton;
	
	public RomInstallDialog(@NonNull InstallLocalApkService service, String fileName, String apkPath, boolean ifParse,  FileUtils.ApkInfo mFileInfo) {
		// A service has no activity theme, so the application context is wrapped with AppTheme to
		// give the inflated views their styled attributes.
		super(new ContextThemeWrapper(service.getApplicationContext(), R.style.AppTheme));
		mService = service;
		mFileName = fileName;
		mApkPath = apkPath;
		mIfParse = ifParse;
		this.mFileInfo = mFileInfo;
	}

	/**
	 * Lists the four custom actions that the receiver below tells apart.
	 */
	private IntentFilter createFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MUMU_PACKAGE_ADDED");
		filter.addAction("android.intent.action.MUMU_DIALOG_DISMISS");
		filter.addAction("android.intent.action.MUMU_THROWABLE_DIALOG");
		filter.addAction("android.intent.action.MUMU_ASK_INSTALL");
		return filter;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.MUMU_PACKAGE_ADDED".equals(action)) {
				String pkgName = intent.getStringExtra("package");
				// Reacts only when the added package is the one this dialog is installing.
				if (mPkgName != null && mPkgName.equals(pkgName)) {
					showInstalledDialog();
				}
			} else if ("android.intent.action.MUMU_DIALOG_DISMISS".equals(action)) {
				String fileName = intent.getStringExtra("fileName");
				if (mFileName != null && mFileName.equals(fileName)) {
					dismiss();
				}
			} else if ("android.intent.action.MUMU_THROWABLE_DIALOG".equals(action)) {
				String fileName = intent.getStringExtra("file_name");
				String pkgName = intent.getStringExtra("pkg_name");
				String apkPath = intent.getStringExtra("apk_path");
				// Missing extras default to type 1 and code 0 and are passed on unchanged.
				int errType = intent.getIntExtra("error_type", 1);
				int errCode = intent.getIntExtra("error_code", 0);
				// Only errors for this dialog's APK are forwarded, and the explicit component
				// sends them straight to ThrowableReceiver.
				if (mApkPath != null && mApkPath.equals(apkPath)) {
					Intent i = new Intent("android.intent.action.SHOW_THROWABLE_DIALOG");
					i.putExtra("file_name", fileName);
					i.putExtra("pkg_name", pkgName);
					i.putExtra("apk_path", apkPath);
					i.putExtra("error_type", errType);
					i.putExtra("error_code", errCode);
					i.setComponent(new ComponentName("com.obbedex.store","com.obbedex.store.install.ThrowableReceiver"));
					Log.d(TAG, "sendBroadcast android.intent.action.SHOW_THROWABLE_DIALOG");
					mService.sendBroadcast(i);
				}
			} else if ("android.intent.action.MUMU_ASK_INSTALL".equals(action)) {
				Log.d(TAG, "receive MUMU_ASK_INSTALL");
				showAskInstallDialog(intent);
			}
		}
	};

	/**
	 * Every close path goes through here: it releases the receiver registered in onCreate and
	 * reports status false to the outside service, the mirror of show.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		mService.unregisterReceiver(receiver);
		Intent intent = new Intent();
		intent.setAction("com.obbedex.store.action.APK_DIALOG_STATUS");
		intent.putExtra("status", false);
		intent.setPackage("com.netease.nemu_vapi_android.nemu");
		ComponentName componentName = new ComponentName("com.netease.nemu_vapi_android.nemu", "com.netease.nemu_vapi_android.service.ApkInstallationService");
		intent.setComponent(componentName);
		mService.startService(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutInflater().inflate(R.layout.rom_install_dialog, null));

		Window window = getWindow();
		if (window != null){
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// A system-alert window type lets a dialog built on a service context show without an
			// activity window token.
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			int dialogWidth = 0;
			int dialogHeight = 0;
			// Landscape and portrait each use their own pair of dimension resources for the dialog
			// size.
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				dialogWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_dp_width);
				dialogHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_dp_height_land);
			} else {
				dialogWidth = getContext().getResources().getDimensionPixelSize(R.dimen.throwable_dialog_width);
				dialogHeight = getContext().getResources().getDimensionPixelSize(R.dimen.rom_dialog_height_port);
			}
			layoutParams.width = dialogWidth;
			layoutParams.height = dialogHeight;
		}

		mParseLayout = (LinearLayout) findViewById(R.id.parseLayout);
		mInstallLayout = (LinearLayout) findViewById(R.id.install_layout);
		mProgressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		mButtonLayout = (LinearLayout) findViewById(R.id.rl_btn);

		mCancel = (ImageView) findViewById(R.id.iv_cancel);
		// Before installing starts, closing reports the APK as failed to the service, then
		// dismisses.
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mService.onInstallFailed(mApkPath);
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// Hover swaps the close icon for pointer input; returning false leaves normal event
		// handling and clicks intact.
		mCancel.setOnHoverListener(new View.OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER){
					mCancel.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_close_press));
				} else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
					mCancel.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_close_normal));
				}
				return false;
			}
		});
		// Press and release change only the icon; returning false lets the click listener still
		// fire.
		mCancel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					mCancel.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_close_shadow_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mCancel.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_close_normal));
				}
				return false;
			}
		});

		mIcon = (ImageView) findViewById(R.id.iv_app_icon);
		mAppTextView = (TextView) findViewById(R.id.tv_app);
		mVersionTextView = (TextView) findViewById(R.id.tv_version);
		mTipsTextView = (TextView) findViewById(R.id.tv_tips);

		mLeftButton = (Button) findViewById(R.id.bt_left);
		mRightButton = (Button) findViewById(R.id.bt_right);
		
		// Without this the dialog stays in its parse layout until the ask-install broadcast fills
		// it in.
		if (!mIfParse && mFileInfo != null) {
			showInstallingDialog();
		}
		
		// The receiver is registered after the views are bound, because its handlers update them.
		mService.registerReceiver(receiver, createFilter());
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	

	public void show() {
		super.show();
		Intent intent = new Intent();
		intent.setAction("com.obbedex.store.action.APK_DIALOG_STATUS");
		intent.putExtra("status", true);
		intent.setPackage("com.netease.nemu_vapi_android.nemu");
		ComponentName componentName = new ComponentName("com.netease.nemu_vapi_android.nemu", "com.netease.nemu_vapi_android.service.ApkInstallationService");
		intent.setComponent(componentName);
		mService.startService(intent);
	}
	
	/**
	 * Ignored unless the broadcast's APK path matches this dialog. It rebuilds mFileInfo from the
	 * extras so the install button can pass it to the service. The icon travels as a binder object
	 * and is cast back to the service's IconBinder to fetch the bitmap.
	 */
	public void showAskInstallDialog (Intent intent) {
		String fileName = intent.getStringExtra("apkName");
		String apkPath = intent.getStringExtra("apkPath");
		String pkgName = intent.getStringExtra("pkgName");
		// A missing version code becomes 0.
		long versionCode = intent.getLongExtra("versionCode", 0);
		String versionName = intent.getStringExtra("versionName");
		if (mApkPath != null && mApkPath.equals(apkPath)) {
			mPkgName = pkgName;
			Bitmap icon = ((InstallLocalApkService.IconBinder)intent.getExtras().getBinder("icon_bundle")).getIcon();
			mFileInfo = new FileUtils.ApkInfo();
			mFileInfo.filePath = apkPath;
			mFileInfo.packageName = pkgName;
			mFileInfo.versionCode = versionCode;
			mFileInfo.label = fileName;
			mFileInfo.versionName = versionName;
			mFileInfo.icon = new BitmapDrawable(icon);
			mParseLayout.setVisibility(View.GONE);
			mInstallLayout.setVisibility(View.VISIBLE);
			mIcon.setImageBitmap(icon);
			mAppTextView.setText(fileName);
			mVersionTextView.setVisibility(View.VISIBLE);
			// Names already starting with v or V are shown as they are, so "v1.2" stays "v1.2",
			// while "1.2" goes through the versionName format string.
			if (versionName != null && (versionName.indexOf("v") == 0 || versionName.indexOf("V") == 0)) {
				mVersionTextView.setText(versionName);
			} else {
				String showVersionName = mService.getResources().getString(R.string.versionName, versionName);
				mVersionTextView.setText(showVersionName);
			}
			mTipsTextView.setText(R.string.app_install_confirm);
			
			mLeftButton.setText(R.string.Install);
			mProgressLayout.setVisibility(View.GONE);
			mButtonLayout.setVisibility(View.VISIBLE);
			// A launch intent for the package means it is already installed with a launcher entry,
			// so the wording switches to update; a package without one still reads as a fresh
			// install.
			if (mService.getPackageManager().getLaunchIntentForPackage(mPkgName) != null) {
				mTipsTextView.setText(R.string.app_update_confirm);
				mLeftButton.setText(R.string.update);
			}
			mLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the built info to the service with a fixed label string, then switches
					// to the installing view.
					mService.handleInstalledPackage(mFileInfo, "\u5b89\u88c5", false);
					showInstallingDialog();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			mLeftButton.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER){
						mLeftButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_blue_selected_hover_bg));
					} else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
						mLeftButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_blue_selected_bg));
					}
					return false;
				}
			});
			// Press darkens the text and sets the normal background; release restores only the
			// black text.
			mLeftButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						mLeftButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_blue_selected_bg));
						mLeftButton.setTextColor(getContext().getResources().getColor(R.color.button_dark_blue_color));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mLeftButton.setTextColor(Color.BLACK);
					}
					return false;
				}
			});
			// The right button declines: it reports failure for this APK and closes.
			mRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mService.onInstallFailed(mApkPath);
					dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			mRightButton.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER){
						mRightButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_dark_blue_selected_hover_bg));
					} else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
						mRightButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_dark_blue_selected_bg));
					}
					return false;
				}
			});
			mRightButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						mRightButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_dark_blue_selected_bg));
						mRightButton.setTextColor(getContext().getResources().getColor(R.color.window_bg_color));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mRightButton.setTextColor(Color.WHITE);
					}
					return false;
				}
			});
			// Rebinds the close icon with the same failure-reporting behaviour used before
			// installing.
			mCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mService.onInstallFailed(mApkPath);
					dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
	}
	
	/**
	 * Needs mFileInfo to be non-null. Setting mPkgName here lets the package-added broadcast
	 * match. Progress replaces the buttons.
	 */
	public void showInstallingDialog() {
		String appName = mFileInfo.label;
		mPkgName = mFileInfo.packageName;
		mParseLayout.setVisibility(View.GONE);
		mInstallLayout.setVisibility(View.VISIBLE);
		mIcon.setImageDrawable(mFileInfo.icon);
		mAppTextView.setText(appName);
		mVersionTextView.setVisibility(View.GONE);
		mTipsTextView.setText(R.string.app_installing);
		mProgressLayout.setVisibility(View.VISIBLE);
		mButtonLayout.setVisibility(View.GONE);
		// While installing, closing only shows a toast and dismisses; it does not report a failure
		// to the service.
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showPlainToast( mService,
						mService.getResources().getString(R.string.app_is_installing));
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * Keeps the install layout already shown and only swaps the progress area for buttons with
	 * finished wording.
	 */
	public void showInstalledDialog() {
		mProgressLayout.setVisibility(View.GONE);
		mButtonLayout.setVisibility(View.VISIBLE);

		mTipsTextView.setText(R.string.app_install_finish);
		mLeftButton.setText(R.string.open);
		mRightButton.setText(R.string.complete);
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = mService.getPackageManager().getLaunchIntentForPackage(mPkgName);
				if (intent != null) {
					// A new-task flag is needed because the activity is started from a service
					// context, not an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mService.startActivity(intent);
				}
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// Both the right button and the close icon simply close the finished dialog.
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

}
