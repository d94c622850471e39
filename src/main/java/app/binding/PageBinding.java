/*
 * Inflates R.layout.copy_user_id_page, whose root is a ConstraintLayout, and keeps six required
 * descendants in public final fields. bind is the only path that creates instances. It resolves
 * the ids in order and returns a binding when all six exist. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obbedex.store.R;
import com.obbedex.store.user.login.view.MuMuLoadingButtonLayout;
import com.obbedex.store.user.login.view.MuMuShadowView;
import com.obbedex.store.user.login.view.TitleBarView;

/**
 * Binding for R.layout.copy_user_id_page.
 */
public final class PageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TitleBarView mumuSdkTitleBarView;

  /**
   * mumuSdkUserId and mumuSdkCopyView are both plain TextViews, told apart only by the id each was
   * found with.
   */
  @NonNull
  public final TextView mumuSdkUserId;

  /**
   * The lookup result is assigned straight to MuMuShadowView, so a view of another class under
   * that id throws ClassCastException at the assignment.
   */
  @NonNull
  public final MuMuShadowView mumuSdkUserIdShadow;

  @NonNull
  public final TextView mumuSdkCopyView;

  @NonNull
  public final MuMuLoadingButtonLayout mumuSdkInputButtonLayout;

  @NonNull
  public final TextView mumuSdkSubtitleHint;

  private PageBinding(@NonNull ConstraintLayout rootView, @NonNull TitleBarView mumuSdkTitleBarView, @NonNull TextView mumuSdkUserId, @NonNull MuMuShadowView mumuSdkUserIdShadow, @NonNull TextView mumuSdkCopyView, @NonNull MuMuLoadingButtonLayout mumuSdkInputButtonLayout, @NonNull TextView mumuSdkSubtitleHint) {
    this.rootView = rootView;
    this.mumuSdkTitleBarView = mumuSdkTitleBarView;
    this.mumuSdkUserId = mumuSdkUserId;
    this.mumuSdkUserIdShadow = mumuSdkUserIdShadow;
    this.mumuSdkCopyView = mumuSdkCopyView;
    this.mumuSdkInputButtonLayout = mumuSdkInputButtonLayout;
    this.mumuSdkSubtitleHint = mumuSdkSubtitleHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root that gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static PageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false in every case. A non-null parent only shapes the layout params here,
    // and any attaching is done by the explicit addView that follows.
    View root = inflater.inflate(R.layout.copy_user_id_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static PageBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any null lookup jump to the throw below, with id still set to that
    // lookup's id. For example, if only the subtitle hint is absent, five views are found and the
    // message names R.id.mumu_sdk_subtitle_hint.
    missingId: {
      id = R.id.mumu_sdk_title_bar_view;
      TitleBarView mumuSdkTitleBarView = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkTitleBarView == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_user_id;
      TextView mumuSdkUserId = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkUserId == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_user_id_shadow;
      MuMuShadowView mumuSdkUserIdShadow = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkUserIdShadow == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_copy_view;
      TextView mumuSdkCopyView = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkCopyView == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_input_button_layout;
      MuMuLoadingButtonLayout mumuSdkInputButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkInputButtonLayout == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_subtitle_hint;
      TextView mumuSdkSubtitleHint = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkSubtitleHint == null) {
        break missingId;
      }

      // Constructed only after all six lookups returned non-null views.
      return new PageBinding((ConstraintLayout) rootView, mumuSdkTitleBarView, mumuSdkUserId, mumuSdkUserIdShadow, mumuSdkCopyView, mumuSdkInputButtonLayout, mumuSdkSubtitleHint);
    }
    // getResourceName yields the package:type/entry form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
