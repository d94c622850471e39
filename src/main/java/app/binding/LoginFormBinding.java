/*
 * Binds a login form whose root is a LinearLayout. inflate builds the view tree, and bind resolves
 * seven required children by id and stores them in public final fields. The lookups run in a fixed
 * order and stop at the first miss, which becomes a NullPointerException carrying that view's
 * resource name. A binding only exists when all seven views were found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obbedex.store.R;
import com.obbedex.store.user.login.view.MuMuEditTextLayout;
import com.obbedex.store.user.login.view.MuMuLoadingButtonLayout;
import com.obbedex.store.user.login.view.MuMuSdkLoginOptionTv;
import com.obbedex.store.user.login.view.ProtocolCheckBoxView;

/**
 * Binding for R.layout.mumu_login_input_layout.
 */
public final class LoginFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by R.id.login_error_tip. The field names here do not mirror the ids; for example,
   * subtitleText comes from R.id.login_forget_password.
   */
  @NonNull
  public final TextView titleText;

  /**
   * accountInput and passwordInput share the type MuMuEditTextLayout and are told apart only by
   * the id each is looked up by.
   */
  @NonNull
  public final MuMuEditTextLayout accountInput;

  @NonNull
  public final MuMuEditTextLayout passwordInput;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ProtocolCheckBoxView protocolCheckBox;

  @NonNull
  public final MuMuLoadingButtonLayout loadingButton;

  @NonNull
  public final MuMuSdkLoginOptionTv loginOption;

  private LoginFormBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText, @NonNull MuMuEditTextLayout accountInput, @NonNull MuMuEditTextLayout passwordInput, @NonNull TextView subtitleText, @NonNull ProtocolCheckBoxView protocolCheckBox, @NonNull MuMuLoadingButtonLayout loadingButton, @NonNull MuMuSdkLoginOptionTv loginOption) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.accountInput = accountInput;
    this.passwordInput = passwordInput;
    this.subtitleText = subtitleText;
    this.protocolCheckBox = protocolCheckBox;
    this.loadingButton = loadingButton;
    this.loginOption = loginOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFormBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and is left detached.
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static LoginFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here. When attaching is asked for, the addView below does it, after
    // the parent has shaped the root's layout params.
    View root = inflater.inflate(R.layout.mumu_login_input_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static LoginFormBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id naming exactly the view that was
    // missing. For example, a layout lacking the password field fails after the account lookup,
    // with id set to R.id.login_password_input.
    missingId: {
      id = R.id.login_error_tip;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.login_account_input;
      MuMuEditTextLayout accountInput = ViewBindings.findChildViewById(rootView, id);
      if (accountInput == null) {
        break missingId;
      }

      id = R.id.login_password_input;
      MuMuEditTextLayout passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.login_forget_password;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.login_protocol_check_box;
      ProtocolCheckBoxView protocolCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (protocolCheckBox == null) {
        break missingId;
      }

      id = R.id.login_loading_button;
      MuMuLoadingButtonLayout loadingButton = ViewBindings.findChildViewById(rootView, id);
      if (loadingButton == null) {
        break missingId;
      }

      id = R.id.login_other_option;
      MuMuSdkLoginOptionTv loginOption = ViewBindings.findChildViewById(rootView, id);
      if (loginOption == null) {
        break missingId;
      }

      // Reached only when none of the seven lookups was null. The cast assumes the layout root is
      // a LinearLayout.
      return new LoginFormBinding((LinearLayout) rootView, titleText, accountInput, passwordInput, subtitleText, protocolCheckBox, loadingButton, loginOption);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
