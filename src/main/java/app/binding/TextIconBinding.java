/*
 * Binds a small ConstraintLayout item layout holding a TextView and an ImageView, both required.
 * inflate produces the root, and bind looks the two views up in order, throwing for the first one
 * that is absent.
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
 * Binding for R.layout.item_share_login_popup.
 */
public final class TextIconBinding implements ViewBinding {
  /**
   * bind casts the root to this type, so only a ConstraintLayout root can be bound.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mumuSdkInputShareName;

  @NonNull
  public final ImageView mumuSdkInputShareRemove;

  private TextIconBinding(@NonNull ConstraintLayout rootView, @NonNull TextView mumuSdkInputShareName, @NonNull ImageView mumuSdkInputShareRemove) {
    this.rootView = rootView;
    this.mumuSdkInputShareName = mumuSdkInputShareName;
    this.mumuSdkInputShareRemove = mumuSdkInputShareRemove;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static TextIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent supplies layout params without attaching, since attachToRoot is false.
    // addView attaches the root only when requested.
    View root = inflater.inflate(R.layout.item_share_login_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static TextIconBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup so that a break names the missing view. For example, with the
    // text view found but no image view, the message names R.id.mumu_sdk_input_share_remove.
    missingId: {
      id = R.id.mumu_sdk_input_share_name;
      TextView mumuSdkInputShareName = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkInputShareName == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_input_share_remove;
      ImageView mumuSdkInputShareRemove = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkInputShareRemove == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded.
      return new TextIconBinding((ConstraintLayout) rootView, mumuSdkInputShareName, mumuSdkInputShareRemove);
    }
    // The int id is turned into its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
