/*
 * View binding for the app button item layout. inflate builds the root view and passes it to bind.
 * bind looks up every required child by id and returns a binding that holds them all. If any child
 * is absent, it throws a NullPointerException that names the first missing id. The root must be a
 * ConstraintLayout.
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
import com.obbedex.store.view.RoundAppButton;

public final class AppButtonItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundAppButton appActionBtn;

  /**
   * Filled from R.id.app_button_icon.
   */
  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final ImageView appItemBg;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final ImageView arrowImg;

  @NonNull
  public final TextView priceTx;

  @NonNull
  public final ConstraintLayout rlAppItem;

  private AppButtonItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundAppButton appActionBtn, @NonNull ImageView appIcon,
      @NonNull ImageView appItemBg, @NonNull TextView appTitle, @NonNull ImageView arrowImg,
      @NonNull TextView priceTx, @NonNull ConstraintLayout rlAppItem) {
    this.rootView = rootView;
    this.appActionBtn = appActionBtn;
    this.appIcon = appIcon;
    this.appItemBg = appItemBg;
    this.appTitle = appTitle;
    this.arrowImg = arrowImg;
    this.priceTx = priceTx;
    this.rlAppItem = rlAppItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, then adds the root itself when asked. In that case parent
    // must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(2131558521, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppButtonItemBinding bind(@NonNull View rootView) {
    // Holds the id being searched, so after a break the error can name the view that was missing.
    int id;
    // Each failed lookup breaks out of this labelled block. Code after the block runs only when a
    // view is missing.
    missingId: {
      id = R.id.app_action_btn;
      RoundAppButton appActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (appActionBtn == null) {
        break missingId;
      }

      id = R.id.app_button_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_item_bg;
      ImageView appItemBg = ViewBindings.findChildViewById(rootView, id);
      if (appItemBg == null) {
        break missingId;
      }

      id = R.id.app_title;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.arrow_img;
      ImageView arrowImg = ViewBindings.findChildViewById(rootView, id);
      if (arrowImg == null) {
        break missingId;
      }

      id = R.id.price_tx;
      TextView priceTx = ViewBindings.findChildViewById(rootView, id);
      if (priceTx == null) {
        break missingId;
      }

      id = R.id.rl_app_item;
      ConstraintLayout rlAppItem = ViewBindings.findChildViewById(rootView, id);
      if (rlAppItem == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new AppButtonItemBinding((ConstraintLayout) rootView, appActionBtn, appIcon, appItemBg,
          appTitle, arrowImg, priceTx, rlAppItem);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
