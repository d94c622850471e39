/*
 * Inflates one layout whose root is a FrameLayout and keeps its five required child views in
 * public final fields for direct access. Both inflate overloads end in bind. bind looks the views
 * up one id at a time and either builds the binding or throws, naming the first id it could not
 * find. Instances come only from bind, since the constructor is private.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obbedex.store.R;
import com.obbedex.store.user.login.view.LoadingView;
import com.obbedex.store.user.login.view.MuMuSdkStrokeView;

/**
 * Binding for R.layout.mumu_wechat_login_layout.
 */
public final class LoadingBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is typed FrameLayout because bind casts the root it is given, and that
   * cast fails with ClassCastException for any other root type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up by R.id.wechat_qrcode_image. Likewise, closeIcon comes from
   * R.id.wechat_result_image, not from an id that matches its own name.
   */
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final MuMuSdkStrokeView strokeView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView messageText;

  private LoadingBinding(@NonNull FrameLayout rootView, @NonNull ImageView iconImage, @NonNull MuMuSdkStrokeView strokeView, @NonNull ImageView closeIcon, @NonNull LoadingView loadingView, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.strokeView = strokeView;
    this.closeIcon = closeIcon;
    this.loadingView = loadingView;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static LoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply the root's layout
    // params, and the separate addView then attaches it. With a null parent the root gets no
    // layout params from a parent.
    View root = inflater.inflate(R.layout.mumu_wechat_login_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id of the current lookup, so a break out of this labeled block leaves it naming
    // the missing view. For example, if strokeView is missing, id is R.id.wechat_refresh_view and
    // the view already found is dropped.
    missingId: {
      id = R.id.wechat_qrcode_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.wechat_refresh_view;
      MuMuSdkStrokeView strokeView = ViewBindings.findChildViewById(rootView, id);
      if (strokeView == null) {
        break missingId;
      }

      id = R.id.wechat_result_image;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.wechat_loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.wechat_login_tip;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new LoadingBinding((FrameLayout) rootView, iconImage, strokeView, closeIcon, loadingView, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
