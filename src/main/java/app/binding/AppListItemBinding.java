/*
 * View binding for the app list item layout. inflate creates the root and passes it to bind. bind
 * finds the six required children by id and either returns a binding holding them or throws a
 * NullPointerException naming the first id it failed to find. The root view must be a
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

public final class AppListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final ConstraintLayout appItemLayout;

  @NonNull
  public final ImageView appState;

  @NonNull
  public final TextView gameTitle;

  @NonNull
  public final ImageView imgSplit;

  @NonNull
  public final TextView subtitleTx;

  private AppListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView appIcon,
      @NonNull ConstraintLayout appItemLayout, @NonNull ImageView appState,
      @NonNull TextView gameTitle, @NonNull ImageView imgSplit, @NonNull TextView subtitleTx) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appItemLayout = appItemLayout;
    this.appState = appState;
    this.gameTitle = gameTitle;
    this.imgSplit = imgSplit;
    this.subtitleTx = subtitleTx;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. Without a parent, the root's layout attributes from the XML produce
    // no layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; the root is added below only when attachToParent is true,
    // which requires a non-null parent.
    View root = inflater.inflate(2131558468, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppListItemBinding bind(@NonNull View rootView) {
    // Records the id currently being looked up, so the exception after the block names the missing
    // view.
    int id;
    // Any lookup that returns null breaks out of this block straight to the exception.
    missingId: {
      id = R.id.app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_item_layout;
      ConstraintLayout appItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (appItemLayout == null) {
        break missingId;
      }

      id = R.id.app_state;
      ImageView appState = ViewBindings.findChildViewById(rootView, id);
      if (appState == null) {
        break missingId;
      }

      id = R.id.game_title;
      TextView gameTitle = ViewBindings.findChildViewById(rootView, id);
      if (gameTitle == null) {
        break missingId;
      }

      id = R.id.img_split;
      ImageView imgSplit = ViewBindings.findChildViewById(rootView, id);
      if (imgSplit == null) {
        break missingId;
      }

      id = R.id.subtitle_tx;
      TextView subtitleTx = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTx == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The cast fails if the root is not a
      // ConstraintLayout.
      return new AppListItemBinding((ConstraintLayout) rootView, appIcon, appItemLayout, appState,
          gameTitle, imgSplit, subtitleTx);
    }
    // Turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
