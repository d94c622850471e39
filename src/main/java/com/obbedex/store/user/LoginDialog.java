/*
 * Shows a dialog that signs in with a phone number and an SMS code. onCreate sets the style and
 * sizes and builds a LoginPresenterImpl with this dialog as its view; the presenter field is
 * filled only through setPresenter. onCreateView may shrink the layout, wires text watchers that
 * enable the buttons at exactly 11 phone digits and 6 code digits, and routes clicks to the
 * presenter. A successful captcha starts a 60-second countdown on the SMS button, and a returned
 * profile dismisses the dialog and notifies the listener. onStart applies the chosen size to the
 * window, and onDestroyView stops the countdown and unbinds the views.
 */
package com.obbedex.store.user;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.WechatLoginResult;
import com.obbedex.store.data.WechatQrcodeResult;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.DisposingObserver;
import com.obbedex.store.util.DeviceInfoManager;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;

public class LoginDialog extends RxDialogFragment implements View.OnClickListener, LoginView {

  @BindView(R.id.iv_logo) ImageView mLogoIv;
  @BindView(R.id.et_phone) EditText mPhoneEt;
  @BindView(R.id.et_sms) EditText mSmsEt;
  @BindView(R.id.btn_sms) Button mSmsBtn;
  @BindView(R.id.btn_login) Button mLoginBtn;
  @BindView(R.id.checkbox) CheckBox mCheckBox;
  @BindView(R.id.checkbox_privacy) CheckBox mPrivacyCheckBox;
  @BindView(R.id.tv_keep_login) TextView mKeepTipsTv;
  @BindView(R.id.tv_privacy_policy) TextView mPrivacyTv;
  @BindView(R.id.iv_close) ImageView mCloseIv;
  @BindView(R.id.tv_tips) TextView mTipsTv;
  @BindView(R.id.tv_tips_qq) TextView mQQTv;
  @BindView(R.id.tv_error_tips) TextView mErrorTv;

  /**
   * Exact lengths checked by both text watchers and by the countdown when it re-enables the SMS
   * button.
   */
  private final int phoneLength = 11;
  private final int smsCodeLength = 6;

  Unbinder unbinder;

  LoginPresenter presenter;

  private LoginSuccessListener loginListener;

  /**
   * Set to the large pixel sizes in onCreate, possibly replaced by compact sizes in onCreateView,
   * then applied to the window in onStart. This order has to hold.
   */
  int dialogWidth, dialogHeight;

  /**
   * The running countdown, kept so onDestroyView can remove it from the button's queue.
   */
  SmsCountdown smsCountdown;

  /**
   * True while a countdown shows, so the phone watcher does not re-enable the SMS button too
   * early.
   */
  boolean counting;

  @Override
  public void setPresenter(Object presenter) {
    // Any object that is not a LoginPresenter causes a ClassCastException here.
    setPresenterInstance((LoginPresenter) presenter);
  }

  public void setPresenterInstance(LoginPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(R.style.Dialog, R.style.Dialog);
    Resources resources = getResources();
    dialogWidth = resources.getDimensionPixelSize(R.dimen.width_login_dialog_px);
    dialogHeight = resources.getDimensionPixelSize(R.dimen.height_login_dialog_px);
    // The new presenter is not stored here; this dialog receives it only through setPresenter.
    new LoginPresenterImpl(this, StoreManager.getAppComponent(), ApiClient.INSTANCE.getApi(), StoreManager.getLoginInfo());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_login, container, false);
    unbinder = ButterKnife.bind(this, view);
    final Resources resources = getResources();

    // Use the compact sizes in portrait or when the large dialog does not fit on screen
    boolean cutLayoutSize;
    // In landscape, the compact sizes are used only if the large dialog is wider or taller than
    // the screen. For example, a 1280x720 screen with an 800-pixel dialog height picks compact.
    // Portrait always picks compact.
    if (resources.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
      DisplayMetrics metrics = resources.getDisplayMetrics();
      cutLayoutSize = (metrics.widthPixels < dialogWidth
          || metrics.heightPixels < dialogHeight);
    } else {
      cutLayoutSize = true;
    }

    // Besides resizing the views, this overwrites dialogWidth and dialogHeight, which onStart
    // later gives to the window.
    if (cutLayoutSize) {
      dialogWidth = resources.getDimensionPixelOffset(R.dimen.width_login_dialog);
      dialogHeight = resources.getDimensionPixelOffset(R.dimen.height_login_dialog);
      ViewGroup.MarginLayoutParams params;
      // The layout params are edited in place before the view is attached, so the new values apply
      // at the first layout.
      params = (ViewGroup.MarginLayoutParams) mLogoIv.getLayoutParams();
      params.width = resources.getDimensionPixelOffset(R.dimen.width_logo);
      params.height = resources.getDimensionPixelOffset(R.dimen.height_logo);
      params.topMargin = resources.getDimensionPixelOffset(R.dimen.margin_top_login_logo);

      int close_size = resources.getDimensionPixelOffset(R.dimen.size_close_dialog);
      int close_margin = resources.getDimensionPixelOffset(R.dimen.margin_close_dialog);
      params = (ViewGroup.MarginLayoutParams) mCloseIv.getLayoutParams();
      params.width = close_size;
      params.height = close_size;
      params.topMargin = close_margin;
      params.rightMargin = close_margin;

      int inputW = resources.getDimensionPixelOffset(R.dimen.width_login_input);
      int inputH = resources.getDimensionPixelOffset(R.dimen.height_login_input);
      int spacing = resources.getDimensionPixelOffset(R.dimen.spacing_login_input);
      int padding = resources.getDimensionPixelOffset(R.dimen.padding_login_et);
      int textLargeSize = resources.getDimensionPixelSize(R.dimen.text_login_large);
      int textSmallSize = resources.getDimensionPixelSize(R.dimen.text_login_small);
      params = (ViewGroup.MarginLayoutParams) mPhoneEt.getLayoutParams();
      params.width = inputW;
      params.height = inputH;
      params.topMargin = resources.getDimensionPixelOffset(R.dimen.margin_bottom_login_logo);
      mPhoneEt.setPadding(padding, 0, padding, 0);
      mPhoneEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLargeSize);
      // Only the SMS field's height and padding change; its width stays as set in the layout.
      params = (ViewGroup.MarginLayoutParams) mSmsEt.getLayoutParams();
      params.height = inputH;
      mSmsEt.setPadding(padding, 0, padding, 0);
      mSmsEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLargeSize);
      params = (ViewGroup.MarginLayoutParams) mSmsBtn.getLayoutParams();
      params.width = resources.getDimensionPixelOffset(R.dimen.width_login_btn_small);
      params.height = inputH;
      params.topMargin = spacing;
      mSmsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLargeSize);
      params = (ViewGroup.MarginLayoutParams) mLoginBtn.getLayoutParams();
      params.width = inputW;
      params.height = inputH;
      params.topMargin = spacing;
      mLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLargeSize);

      params = (ViewGroup.MarginLayoutParams) mKeepTipsTv.getLayoutParams();
      int loginCheckboxMargin = resources.getDimensionPixelOffset(R.dimen.margin_login_checkbox);
      params.leftMargin = loginCheckboxMargin;
      params.topMargin = spacing;
      mKeepTipsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSmallSize);
      params = (ViewGroup.MarginLayoutParams) mErrorTv.getLayoutParams();
      params.leftMargin = loginCheckboxMargin;
      mErrorTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSmallSize);

      params = (ViewGroup.MarginLayoutParams) mTipsTv.getLayoutParams();
      params.topMargin = resources.getDimensionPixelOffset(R.dimen.margin_top_login_tips);
      mTipsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSmallSize);
      mQQTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSmallSize);
    }

    // The watchers are attached after any resizing and after binding, because they read the bound
    // fields.
    mPhoneEt.addTextChangedListener(phoneTextWatcher);
    mSmsEt.addTextChangedListener(smsTextWatcher);
    mSmsBtn.setOnClickListener(this);
    mLoginBtn.setOnClickListener(this);
    mCloseIv.setOnClickListener(this);
    mQQTv.setOnClickListener(this);
    mPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
          // Posted so it runs after the focus change finishes. The null check covers the case
          // where the views were unbound before the post ran.
          mPhoneEt.post(new Runnable() {
            @Override
            public void run() {
              if(mPhoneEt != null) {
                InputMethodManager imManager = (InputMethodManager) getActivity().getSystemService(
                  Context.INPUT_METHOD_SERVICE);
                imManager.showSoftInput(mPhoneEt, InputMethodManager.SHOW_IMPLICIT);
              }
            }
          });
      }
    });
    // The two link spans cover fixed character ranges, 3–11 and 14–22, of the privacy_policy
    // string. Those ranges must match that text.
    SpannableString spannableString = new SpannableString(
        resources.getString(R.string.privacy_policy));
    spannableString.setSpan(new PrivacyLinkSpan(resources, "http://www.app.example/privacy.html"),
        3, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(new PrivacyLinkSpan(resources, "http://corp.example/legal.html"),
        14, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    mPrivacyTv.setText(spannableString);
    // Without LinkMovementMethod, the ClickableSpans would not receive taps.
    mPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());
    // A highlight colour of 0 is fully transparent, so tapping a link shows no highlight.
    mPrivacyTv.setHighlightColor(0);
    return view;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Taps outside the dialog do not close it; the close icon does.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  /**
   * Any failure while showing, such as a fragment transaction after state was saved, is printed
   * and the dialog is simply not shown.
   */
  public void showLoginDialog(FragmentManager fragmentManager) {
    try {
      super.show(fragmentManager, "login");
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    // The window exists by onStart, so the size picked in onCreate and onCreateView is applied
    // here.
    dialog.getWindow().setLayout(dialogWidth, dialogHeight);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The countdown is removed before unbinding, because its run method uses mSmsBtn, which unbind
    // sets to null.
    mSmsBtn.removeCallbacks(smsCountdown);
    unbinder.unbind();
  }

  TextWatcher phoneTextWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Typing the 11th digit enables the SMS button unless a countdown is running. Any other
      // length disables it.
      if (!counting) {
        mSmsBtn.setEnabled(s.length() == phoneLength);
      }
      // The login button is enabled only when the phone has exactly 11 characters and the code
      // exactly 6.
      mLoginBtn.setEnabled(s.length() == phoneLength
        && mSmsEt.getText().length() == smsCodeLength);
    }
  };

  TextWatcher smsTextWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
      // Rechecked here and in the phone watcher, so editing either field updates the login button.
      mLoginBtn.setEnabled(s.length() == smsCodeLength
        && mPhoneEt.getText().length() == phoneLength);
    }
  };

  @Override
  public void showCaptchaResult(boolean success, String msg) {
    if (success) {
      // A new countdown is stored in smsCountdown so onDestroyView can cancel it. Its constructor
      // disables the button at once.
      mSmsBtn.post(smsCountdown = new SmsCountdown());
      mErrorTv.setVisibility(View.GONE);
    } else {
      mErrorTv.setVisibility(View.VISIBLE);
      // A failure always shows the same too-frequent message.
      mErrorTv.setText(R.string.sms_error_too_frequently);
    }
  }

  @Override
  public void showUserProfile(UserProfile userProfile) {
    // The dialog is dismissed before the listener is notified. Without a listener, the profile is
    // only used to close the dialog.
    dismiss();
    if (loginListener != null) {
      loginListener.onLoginSucceeded(userProfile);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == mSmsBtn) {
      // The SMS button is enabled only at 11 characters, so the presenter receives an 11-character
      // phone string.
      presenter.requestCaptcha(mPhoneEt.getText().toString());
    } else if (v == mLoginBtn) {
      // Login goes ahead only with the privacy box checked. The presenter saves every sign-in, so
      // the keep-login box is not passed on; false: the privacy terms were not agreed a second time.
      if (mPrivacyCheckBox.isChecked()) {
        presenter.loginBySms(mPhoneEt.getText().toString(), mSmsEt.getText().toString(), false, null);
      } else {
        Toast.makeText(getActivity(), R.string.agree_privacy, Toast.LENGTH_SHORT).show();
      }
    } else if (v == mCloseIv) {
      dismiss();
    } else if (v == mQQTv) {
      // Posts an open-URL body to the device channel on the io scheduler, and DisposingObserver
      // receives the result. Nothing changes in the dialog.
      ApiClient.INSTANCE.getDeviceApi().postDeviceChannel(DeviceInfoManager.getChannelUrl(),
          DeviceInfoManager.createOpenUrlBody("http://shang.qq.com/wpa/qunwpa?idkey=YOUR_QQ_GROUP_IDKEY"))
            .subscribeOn(Schedulers.io())
            .subscribe(new DisposingObserver());
    }
  }

  // This dialog signs in by SMS code only; the other results of the sign-in presenter do not reach it.
  @Override
  public void showBindResult(UserProfile profile) {
  }

  @Override
  public void showTokenLoginResult(UserProfile result) {
  }

  @Override
  public void showWechatLoginResult(WechatLoginResult result) {
  }

  @Override
  public void showWechatQrcode(WechatQrcodeResult result) {
  }

  /**
   * Told of a successful sign-in after the dialog has been dismissed.
   */
  public interface LoginSuccessListener {
    void onLoginSucceeded(UserProfile userProfile);
  }

  public void setLoginListener(LoginSuccessListener loginListener) {
    this.loginListener = loginListener;
  }

  /**
   * A link span with no background, drawn in the text_dim colour, that opens its URL in a tap.
   */
  class PrivacyLinkSpan extends ClickableSpan {

    String url;

    int linkColor;

    PrivacyLinkSpan(Resources resources, String url) {
      this.url = url;
      // The colour is read once, when the span is created.
      linkColor = resources.getColor(R.color.text_dim);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      ds.bgColor = 0;
      ds.setColor(linkColor);
      // Prefer a thin underline in the link color; fall back to the default underline
      try {
        // The default underline is turned off first, so a successful reflective call draws only
        // the thin one. The catch block turns it back on if the lookup or invocation fails.
        ds.setUnderlineText(false);
        Method setUnderlineText = TextPaint.class.getMethod("setUnderlineText",
            new Class[]{Integer.TYPE, Float.TYPE});
        // Requests an underline in linkColor with thickness 0.3.
        setUnderlineText.invoke(ds, new Object[]{Integer.valueOf(linkColor), Float.valueOf(0.3F)});
      } catch (Throwable throwable) {
        ds.setUnderlineText(true);
      }
      ds.clearShadowLayer();
    }

    @Override
    public void onClick(View widget) {
      // The URL is parsed on each tap and handed to the app's navigator.
      AppDetailNavigator.gotoUri(getActivity(), Uri.parse(url), null, null);
    }
  }

  /**
   * Counts down on the SMS button once a second. It is created after a successful captcha and runs
   * on the button's message queue.
   */
  class SmsCountdown implements Runnable {

    public final int totalSeconds = 60;

    /**
     * Starts at 60 and shows 60 down to 0, which is 61 ticks. The next run then restores the
     * button text.
     */
    int remainingSeconds = totalSeconds;

    String countdownTextFormat;

    SmsCountdown() {
      Resources resources = getResources();
      countdownTextFormat = resources.getString(R.string.resend_after_some_seconds);
      mSmsBtn.setEnabled(false);
    }

    @Override
    public void run() {
      // Null once the views are unbound, in which case the run does nothing and stops
      // rescheduling.
      if (mSmsBtn != null) {
        // Removes any pending copy of this runnable, so there is only ever one queued tick even if
        // it was posted twice.
        mSmsBtn.removeCallbacks(this);
        if (remainingSeconds >= 0) {
          counting = true;
          mSmsBtn.setText(String.format(countdownTextFormat, remainingSeconds--));
          mSmsBtn.postDelayed(this, 1000);
        } else {
          counting = false;
          mSmsBtn.setText(R.string.get_verification_code);
          // The button comes back enabled only if the phone field still holds exactly 11
          // characters.
          mSmsBtn.setEnabled(mPhoneEt.getText().length() == phoneLength);
        }
      }
    }
  }
}
