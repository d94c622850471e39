/*
 * Binds R.layout.wechat_login_page: a ConstraintLayout root with a TitleBarView, a
 * MuMuLoginInputLayout and a MuMuWechatLoginLayout, all three required. inflate builds the tree
 * and passes the root to bind. bind looks the three ids up in order and either builds the binding
 * or throws for the first one missing.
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
import com.obbedex.store.user.login.view.MuMuWechatLoginLayout;
import com.obbedex.store.user.login.view.TitleBarView;

/**
 * Binding for R.layout.wechat_login_page.
 */
public final class WechatLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TitleBarView mumuSdkTitleBarView;

  /**
   * Same class and id, R.id.mumu_sdk_login_input_layout, as LoginInputBinding uses for its input
   * layout.
   */
  @NonNull
  public final MuMuLoginInputLayout mumuSdkLoginInputLayout;

  @NonNull
  public final MuMuWechatLoginLayout mumuSdkWechatLayout;

  private WechatLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TitleBarView mumuSdkTitleBarView, @NonNull MuMuLoginInputLayout mumuSdkLoginInputLayout, @NonNull MuMuWechatLoginLayout mumuSdkWechatLayout) {
    this.rootView = rootView;
    this.mumuSdkTitleBarView = mumuSdkTitleBarView;
    this.mumuSdkLoginInputLayout = mumuSdkLoginInputLayout;
    this.mumuSdkWechatLayout = mumuSdkWechatLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WechatLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static WechatLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches here. A non-null parent only shapes the layout params, and the
    // addView below attaches the root when asked.
    View root = inflater.inflate(R.layout.wechat_login_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static WechatLoginBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id still holds the failed lookup's id. For example, a page lacking the last
    // view fails with R.id.mumu_sdk_wechat_layout after both earlier views were found.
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

      id = R.id.mumu_sdk_wechat_layout;
      MuMuWechatLoginLayout mumuSdkWechatLayout = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkWechatLayout == null) {
        break missingId;
      }

      // All three views were found. The ConstraintLayout cast fails for a root of any other type.
      return new WechatLoginBinding((ConstraintLayout) rootView, mumuSdkTitleBarView, mumuSdkLoginInputLayout, mumuSdkWechatLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
