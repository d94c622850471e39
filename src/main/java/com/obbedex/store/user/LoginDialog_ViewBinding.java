/*
 * Binds thirteen views of the login dialog's layout into LoginDialog's fields using ButterKnife's
 * required-view lookups, and sets all of them to null on unbind. ButterKnife.bind in the dialog's
 * onCreateView creates this binding. The dialog's onDestroyView calls unbind, after which its view
 * fields are null until the next bind. Unbind works once; a second call throws
 * IllegalStateException.
 */
package com.obbedex.store.user;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obbedex.store.R;

public class LoginDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound. It becomes null on unbind, which is how a repeated unbind is detected.
   */
  private LoginDialog target;

  public LoginDialog_ViewBinding(LoginDialog target, View source) {
    this.target = target;
    // Each lookup throws IllegalStateException if the id is missing from the layout or the view is
    // not of the given class. The quoted field name appears in that error.
    target.mLogoIv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mLogoIv'", ImageView.class);
    target.mPhoneEt = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhoneEt'", EditText.class);
    target.mSmsEt = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_sms, "field 'mSmsEt'", EditText.class);
    target.mSmsBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_sms, "field 'mSmsBtn'", Button.class);
    target.mLoginBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mLoginBtn'", Button.class);
    target.mCheckBox = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.mKeepTipsTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_keep_login, "field 'mKeepTipsTv'", TextView.class);
    target.mPrivacyCheckBox = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.checkbox_privacy, "field 'mPrivacyCheckBox'", CheckBox.class);
    target.mPrivacyTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_privacy_policy, "field 'mPrivacyTv'", TextView.class);
    target.mCloseIv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mCloseIv'", ImageView.class);
    target.mTipsTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTipsTv'", TextView.class);
    target.mQQTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_tips_qq, "field 'mQQTv'", TextView.class);
    target.mErrorTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_error_tips, "field 'mErrorTv'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any later unbind fails the check above.
    this.target = null;

    // Once these are null, code that runs later, such as the dialog's posted runnables, must check
    // its view fields before using them.
    target.mLogoIv = null;
    target.mPhoneEt = null;
    target.mSmsEt = null;
    target.mSmsBtn = null;
    target.mLoginBtn = null;
    target.mCheckBox = null;
    target.mKeepTipsTv = null;
    target.mPrivacyCheckBox = null;
    target.mPrivacyTv = null;
    target.mCloseIv = null;
    target.mTipsTv = null;
    target.mQQTv = null;
    target.mErrorTv = null;
  }
}
