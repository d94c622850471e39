/*
 * View binding for one login-history list item: two text views, a remove icon and a divider under
 * a ConstraintLayout root. Both inflate forms end in bind, which looks each required id up in turn
 * and either builds the binding or throws naming the missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obbedex.store.R;

/**
 * Binding for R.layout.item_share_login_history.
 */
public final class HintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mumuSdkShareLoginFirst;

  @NonNull
  public final TextView mumuSdkShareLoginSecond;

  @NonNull
  public final ImageView mumuSdkShareLoginRemove;

  @NonNull
  public final View divider;

  private HintBinding(@NonNull ConstraintLayout rootView, @NonNull TextView mumuSdkShareLoginFirst, @NonNull TextView mumuSdkShareLoginSecond, @NonNull ImageView mumuSdkShareLoginRemove, @NonNull View divider) {
    this.rootView = rootView;
    this.mumuSdkShareLoginFirst = mumuSdkShareLoginFirst;
    this.mumuSdkShareLoginSecond = mumuSdkShareLoginSecond;
    this.mumuSdkShareLoginRemove = mumuSdkShareLoginRemove;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HintBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root layout parameters are not resolved against any parent.
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static HintBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so the root's layout parameters are built for
    // that parent; attaching is then done by hand, and bind runs on the root either way.
    View root = inflater.inflate(R.layout.item_share_login_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static HintBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a missing view breaks out with id holding the failed lookup; a complete set
    // returns from inside.
    missingId: {
      id = R.id.mumu_sdk_share_login_first;
      TextView mumuSdkShareLoginFirst = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkShareLoginFirst == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_share_login_second;
      TextView mumuSdkShareLoginSecond = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkShareLoginSecond == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_share_login_remove;
      ImageView mumuSdkShareLoginRemove = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkShareLoginRemove == null) {
        break missingId;
      }

      id = R.id.share_login_divider;
      // Typed as a plain View, so any view type with this id satisfies the lookup.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The view passed to bind must be a ConstraintLayout, otherwise this cast throws
      // ClassCastException.
      return new HintBinding((ConstraintLayout) rootView, mumuSdkShareLoginFirst, mumuSdkShareLoginSecond, mumuSdkShareLoginRemove, divider);
    }
    // For example, without the divider the message ends in
    // "com.obbedex.store:id/share_login_divider".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
