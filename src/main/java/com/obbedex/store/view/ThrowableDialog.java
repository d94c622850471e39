/*
 * Shows an installation-failure dialog for one APK file and broadcasts the failure to other
 * components. The constructor stores the file name, package name, path, error type and error code,
 * then at once broadcasts the failure and a placeholder icon, before any view exists. onCreate
 * inflates the layout, wires click, hover and touch listeners, and fills the text through
 * customView according to the error type. show and cancel report the dialog's visible state to an
 * external installation service, and every button that closes the dialog goes through cancel.
 * equals and hashCode compare the five constructor values, so two dialogs built from the same
 * values compare equal.
 */
package com.obbedex.store.view;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppStoreModel;
import app.apk.SystemPropertyReader;
import com.obbedex.store.R;

import java.util.Objects;

public class ThrowableDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Shown in the reason text and sent as the "package" and "fileName" extras of the broadcasts.
     */
    String mApkFileName;
    /**
     * Decides in customView whether the two-button row replaces the one-button row for error types
     * 1 and 2, and names the package looked up by the download button.
     */
    String mPackageName;
    String mFilePath;
    /**
     * Alternative button rows; customView hides mOneBtn and shows mTwoBtn only for error types 1
     * and 2 with a non-null package name.
     */
    LinearLayout mOneBtn, mTwoBtn;
    /**
     * Only a negative value is shown to the user; zero or positive hides the error-code line.
     */
    int mErrorCode;
    int mErrorType;

    /**
     * The caller's own context, not the theme wrapper passed to super; it is used for resources,
     * broadcasts, services and starting activities.
     */
    Context mContext;
    protected TextView mSolutionTextView;
    protected TextView mReasonTextView;
    protected TextView mErrorCodeTextView;
    protected Button mButtonDownload;
    protected Button mButtonSure;
    ImageView mCancelImage;

    public ThrowableDialog(Context context, String apkFileName, String packageName,String filePath,int errorType, int errorCode) {
        // Wraps the context in the app theme so the dialog is styled the same whatever theme the
        // caller's context carries.
        super(new ContextThemeWrapper(context, R.style.AppTheme));
        this.mContext = context;
        this.mApkFileName = apkFileName;
        this.mPackageName = packageName;
        this.mFilePath = filePath;
        this.mErrorType = errorType;
        this.mErrorCode = errorCode;

        // Sent from the constructor, so the failure is announced even if the dialog is never
        // shown.
        Intent intent = new Intent("android.intent.action.MUMU_INSTALL_FAILED");
        intent.putExtra("apk_path", filePath);
        context.sendBroadcast(intent);

        // Must run after the fields are assigned, because it reads mApkFileName, mFilePath and
        // mErrorCode.
        failedPlaceholder();
    }

    /**
     * Called from onCreate once the views are found; it would fail on null views if called
     * earlier.
     */
    private void customView(){
        // For example, a code of -25 is formatted into the error-code string, while 0 or 3 hides
        // the line entirely.
        if(mErrorCode < 0){
            mErrorCodeTextView.setText(mContext.getResources().getString(2131755139,mErrorCode));
        }else{
            mErrorCodeTextView.setVisibility(View.GONE);
        }

        // Each type picks its own message template formatted with the file name; a type outside 1
        // to 9 leaves the reason text as the layout defines it.
        switch (mErrorType){
            case 1:
                mReasonTextView.setText(mContext.getResources().getString(2131755505,mApkFileName));
                if(mPackageName != null){
                    mOneBtn.setVisibility(View.GONE);
                    mTwoBtn.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                mReasonTextView.setText(mContext.getResources().getString(2131755508,mApkFileName));
                if(mPackageName != null){
                    mOneBtn.setVisibility(View.GONE);
                    mTwoBtn.setVisibility(View.VISIBLE);
                }
                break;
            // Types 3 and 5 to 8 change only the message and keep the default button row.
            case 3:
                mReasonTextView.setText(mContext.getResources().getString(2131755506,mApkFileName));
                break;
            // Only this type reveals the solution link, whose click handler in onClick also picks
            // a different target for this type.
            case 4:
                mReasonTextView.setText(mContext.getResources().getString(2131755504,mApkFileName));
                mSolutionTextView.setVisibility(View.VISIBLE);
                break;
            case 5:
                mReasonTextView.setText(mContext.getResources().getString(2131755509,mApkFileName));
                break;
            case 6:
                mReasonTextView.setText(mContext.getResources().getString(2131755503,mApkFileName));
                break;
            case 7:
                mReasonTextView.setText(mContext.getResources().getString(2131755510,mApkFileName));
                break;
            case 8:
                mReasonTextView.setText(mContext.getResources().getString(2131755511,mApkFileName));
                break;
            case 9:
                final String template = mContext.getResources().getString(2131755507);
                // The template is formatted first and then parsed as HTML, so markup in the
                // template is rendered as styled text.
                Spanned spanned = Html.fromHtml(String.format(template, mApkFileName));
                mReasonTextView.setText(spanned);

                // Makes the link text near the end of the message clickable
                SpannableString spannableString = new SpannableString(spanned);
                ClickableSpan customerServiceSpan = new CustomerServiceSpan();
                // The span covers four characters ending four before the end: for a 50-character
                // message it spans indexes 42 to 46, so the link wording must sit in exactly that
                // place in the template.
                spannableString.setSpan(customerServiceSpan, spannableString.length() - 8, spannableString.length() - 4,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mReasonTextView.setText(spannableString);
                // Without LinkMovementMethod the TextView would not pass touches to the
                // ClickableSpan, and the link could not be clicked.
                mReasonTextView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }
    }

    /**
     * Inner class so it can reach mContext and the dialog's cancel.
     */
    private class CustomerServiceSpan extends ClickableSpan {

        public CustomerServiceSpan() {

        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse("http://store.example/redirect/customerservice");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            // The new-task flag lets the view intent start from a context that may not be an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // Closing through cancel, not dismiss, also sends the closed status and refreshes
            // packages.
            cancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }

        /**
         * Colours and underlines only the spanned characters, so the link stands out from the rest
         * of the message.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mContext.getResources().getColor(2131099738));
            ds.setUnderlineText(true);
        }

    }

    /**
     * Broadcast carrying the file name, sent from onCreate once the view has been built.
     */
    private void dismissRomInstallDialog(){
        Intent intent = new Intent("android.intent.action.MUMU_DIALOG_DISMISS");
        intent.putExtra("fileName",mApkFileName);
        mContext.sendBroadcast(intent);
    }
    @Override
    public void cancel() {
        // The parent cancel runs first, so the dialog is already closing when the status is sent.
        super.cancel();
        Intent intent = new Intent();
        intent.setAction("com.obbedex.store.action.APK_DIALOG_STATUS");
        intent.putExtra("status",false);
        intent.setPackage("com.netease.nemu_vapi_android.nemu");
        intent.setComponent(new ComponentName("com.netease.nemu_vapi_android.nemu", "com.netease.nemu_vapi_android.service.ApkInstallationService"));
        // Pairs with show: show sends status true to the same service component and cancel sends
        // false.
        mContext.startService(intent);
        AppStoreModel appStoreModel = new AppStoreModel();
        appStoreModel.refreshInstalledPackages();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ThrowableDialog that = (ThrowableDialog) o;
        // The same five values as hashCode, keeping equal dialogs at equal hash codes.
        return mErrorType == that.mErrorType &&
                Objects.equals(mApkFileName, that.mApkFileName) &&
                Objects.equals(mPackageName, that.mPackageName) &&
                Objects.equals(mFilePath, that.mFilePath) &&
                Objects.equals(mErrorCode, that.mErrorCode);
    }

    /**
     * Broadcasts the failed file, its path and error code with an icon to one target package.
     */
    void failedPlaceholder(){
        Intent intent = new Intent("com.obbedex.ACTION_FAILED_PLACEHOLDER");
        intent.setPackage("com.obbedex.launcher");
        intent.putExtra("package",mApkFileName);
        intent.putExtra("file_path", mFilePath);
        intent.putExtra("error_code", mErrorCode);
        Drawable drawable = mContext.getDrawable(2131231122);
        // The bitmap takes the drawable's intrinsic pixel size and the drawable is stretched to
        // fill it, so the icon travels as pixels in the intent.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        intent.putExtra("icon", bitmap);
        mContext.sendBroadcast(intent);
    }

    public String getApkFileName() {
        return mApkFileName;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getPackageName() {
        return mPackageName;
    }


    /**
     * Matches equals field for field, so instances work as keys in hash-based collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mApkFileName, mPackageName, mFilePath, mErrorType, mErrorCode);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Stays empty unless the package lookup succeeds, and that decides the download flag
        // below.
        String appLabel = "";
        switch (v.getId()) {
            case R.id.ensure_success:
            case R.id.alert_ensure:
                cancel();
                break;
            case R.id.alert_download:
                Intent intentApp = null;
                PackageManager manager = mContext.getPackageManager();
                // Looks up the launch intent of the store app itself, not of the failed package;
                // if the store cannot be launched, nothing starts but the dialog still closes.
                intentApp = manager.getLaunchIntentForPackage("com.obbedex.store");
                if (intentApp != null) {//如果包存在再启动应用
                    intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // A missing package throws NameNotFoundException, which is swallowed so
                        // the label stays empty.
                        appLabel = (String) manager.getApplicationLabel(manager.getPackageInfo(mPackageName, 0).applicationInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    // For example, an installed package labelled "My Game" gives a URI with the
                    // encoded label and download=0; an unknown package gives an empty label and
                    // download=1.
                    intentApp.setData(Uri.parse("mumu://store/appdetail?pkg=" + mPackageName + "&mumuresourcename=" + Uri.encode(appLabel) + "&download=" + (TextUtils.isEmpty(appLabel) ? "1" : "0")));
                    mContext.startActivity(intentApp);
                }
                // Runs whether or not the store activity was started.
                cancel();
                break;
            case R.id.alert_solution:
                // Default help page, kept for every error type other than 4.
                Uri uri = Uri.parse("https://store.example/help/");

                if (mErrorType == 4) {
                    // For type 4 a system property may supply the page; an empty value falls back
                    // to the fixed error page.
                    String siteUrl = SystemPropertyReader.INSTANCE.getProperty("ro.pcgame_installapp_error_url", "");
                    if (!TextUtils.isEmpty(siteUrl)) {
                        try {
                            uri = Uri.parse(siteUrl);
                        } catch (Exception e) {
                            // A parse failure also falls back to the fixed error page, so a page
                            // is opened in every case.
                            uri = Uri.parse("http://store.example/redirect/installapp/error/1");
                        }
                    } else {
                        uri = Uri.parse("http://store.example/redirect/installapp/error/1");
                    }
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                cancel();
                break;
        }
        // Analytics click tracking runs for every view id, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131558472, null);
        setContentView(view);

        // The window is null-checked because a dialog may not have one; when it is missing the
        // sizing and window type are skipped.
        Window window = getWindow();
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A system-alert window type lets the dialog appear over other apps, not only inside
            // the caller's activity.
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            WindowManager.LayoutParams params = window.getAttributes();
            // Landscape and portrait take their width from two separate dimension resources.
            if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = mContext.getResources().getDimensionPixelSize(2131165331);
            }else{
                params.width = mContext.getResources().getDimensionPixelSize(2131165205);
            }
        }

        // Despite its id name, this image is the close icon, and onClick treats its id like the
        // confirm button.
        mCancelImage = view.findViewById(R.id.ensure_success);
        mOneBtn = view.findViewById(R.id.one_button);
        mTwoBtn = view.findViewById(R.id.two_button);
        mReasonTextView = view.findViewById(R.id.install_reason);
        mErrorCodeTextView = view.findViewById(R.id.error_code);
        mSolutionTextView = view.findViewById(R.id.alert_solution);

        mButtonDownload = view.findViewById(R.id.alert_download);
        mButtonSure = view.findViewById(R.id.alert_ensure);

        // All four controls share this class's onClick, which branches on the view id.
        mButtonDownload.setOnClickListener(this);
        mButtonSure.setOnClickListener(this);
        mSolutionTextView.setOnClickListener(this);
        mCancelImage.setOnClickListener(this);

        // Hover enter and exit swap the close icon's image, giving mouse feedback.
        mCancelImage.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {

                if (event.getAction() ==  MotionEvent.ACTION_HOVER_ENTER) {
                    mCancelImage.setImageDrawable(getContext().getResources().getDrawable(2131231076));

                }else if(event.getAction() ==  MotionEvent.ACTION_HOVER_EXIT) {
                    mCancelImage.setImageDrawable(getContext().getResources().getDrawable(2131231074));
                }
                // Returning false leaves the hover event to the view's default handling.
                return false;
            }
        });

        // Press swaps the icon and release restores the normal image; returning false lets the
        // click still reach onClick.
        mCancelImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCancelImage.setImageDrawable(getContext().getResources().getDrawable(2131231077));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCancelImage.setImageDrawable(getContext().getResources().getDrawable(2131231074));
                }
                return false;
            }
        });



        /*
         * 鼠标经过时的设置
         * */
        mButtonDownload.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {

                if (event.getAction() ==  MotionEvent.ACTION_HOVER_ENTER) {
                    mButtonDownload.setBackground(mContext.getResources().getDrawable(2131231287));

                }else if(event.getAction() ==  MotionEvent.ACTION_HOVER_EXIT) {
                    mButtonDownload.setBackground(mContext.getResources().getDrawable(2131231286));
                }
                return false;
            }
        });

        // Press changes both the background and the text colour, and release resets only the text
        // colour to black, so the pressed background stays until a hover exit replaces it.
        mButtonDownload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonDownload.setBackground(mContext.getResources().getDrawable(2131231286));

                    mButtonDownload.setTextColor(getContext().getResources().getColor(2131099714));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonDownload.setTextColor(Color.BLACK);
                }
                return false;
            }
        });



        // Same hover feedback as the download button, using the same pair of backgrounds.
        mButtonSure.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {

                if (event.getAction() ==  MotionEvent.ACTION_HOVER_ENTER) {
                    mButtonSure.setBackground(mContext.getResources().getDrawable(2131231287));

                }else if(event.getAction() ==  MotionEvent.ACTION_HOVER_EXIT) {
                    mButtonSure.setBackground(mContext.getResources().getDrawable(2131231286));
                }
                return false;
            }
        });

        // Same press feedback as the download button; returning false keeps the click event going
        // to onClick.
        mButtonSure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonSure.setBackground(mContext.getResources().getDrawable(2131231286));
                    mButtonSure.setTextColor(getContext().getResources().getColor(2131099714));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonSure.setTextColor(Color.BLACK);
                }
                return false;
            }
        });


        // Filled only after every view is found, since customView writes to these views.
        customView();
        dismissRomInstallDialog();
        // Back and outside touches cannot close the dialog, so it closes only through the buttons,
        // the close icon or the link, each of which calls cancel.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Call show, not only create, so the service learns the dialog is visible.
     */
    @Override
    public void show() {
        // The status is sent after the parent show, so it is reported only once showing has
        // started.
        super.show();
        Intent intent = new Intent();
        intent.setAction("com.obbedex.store.action.APK_DIALOG_STATUS");
        intent.putExtra("status",true);
        intent.setPackage("com.netease.nemu_vapi_android.nemu");
        intent.setComponent(new ComponentName("com.netease.nemu_vapi_android.nemu", "com.netease.nemu_vapi_android.service.ApkInstallationService"));
        mContext.startService(intent);
    }


    /**
     * Lists the five values that define equality; the error code is printed inside quotes.
     */
    @Override
    public String toString() {
        return "ThrowableDialog{" +
                "mApkFileName='" + mApkFileName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mErrorType=" + mErrorType +
                ", mErrorCode='" + mErrorCode + '\'' +
                '}';
    }
}
