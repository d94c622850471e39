/*
 * Wraps a ConstraintLayout page holding a TitleBarView and a MuMuLoginInputLayout, both required.
 * inflate builds the tree and hands its root to bind. bind looks up the title bar first and the
 * input layout second, and fails on the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obbedex.store.R;
import com.obbedex.store.user.login.view.MuMuLoginInputLayout;
import com.obbedex.store.user.login.view.TitleBarView;

/**
 * Binding for R.layout.login_input_page.
 */
public final class LoginInputBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the given root to ConstraintLayout, so binding a root of
   * another type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TitleBarView mumuSdkTitleBarView;

  @NonNull
  public final MuMuLoginInputLayout mumuSdkLoginInputLayout;

  private LoginInputBinding(@NonNull ConstraintLayout rootView, @NonNull TitleBarView mumuSdkTitleBarView, @NonNull MuMuLoginInputLayout mumuSdkLoginInputLayout) {
    this.rootView = rootView;
    this.mumuSdkTitleBarView = mumuSdkTitleBarView;
    this.mumuSdkLoginInputLayout = mumuSdkLoginInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static LoginInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflation from attaching while still using a non-null parent for layout
    // params. addView then attaches the root when requested.
    View root = inflater.inflate(R.layout.login_input_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static LoginInputBinding bind(@NonNull View rootView) {
    int id;
    // In this labeled block, a failed lookup breaks past the return to the throw, with id still
    // holding that lookup's id. For example, id is R.id.mumu_sdk_login_input_layout when only the
    // title bar was found.
    missingId: {
      id = R.id.mumu_sdk_title_bar_view;
      TitleBarView mumuSdkTitleBarView = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkTitleBarView == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_login_input_layout;
      MuMuLoginInputLayout mumuSdkLoginInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkLoginInputLayout == null) {
        break missingId;
      }

      // Only reached when both views were found.
      return new LoginInputBinding((ConstraintLayout) rootView, mumuSdkTitleBarView, mumuSdkLoginInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
