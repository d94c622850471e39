/*
 * Binding for a progress row made of an icon, a progress bar and a status text. It offers only
 * bind, with no inflate. TabListBinding uses it on its loading view. bind throws a
 * NullPointerException naming the first missing id, and the view it is given must be a
 * RelativeLayout.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.store.R;

public final class ProgressItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Filled from R.id.progress_icon.
   */
  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final TextView statusTx;

  private ProgressItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appIcon,
      @NonNull ProgressBar downloadProgress, @NonNull TextView statusTx) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.downloadProgress = downloadProgress;
    this.statusTx = statusTx;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressItemBinding bind(@NonNull View rootView) {
    // Remembers the id being searched, so the error below can name it.
    int id;
    // A null lookup breaks out of this block to the exception.
    missingId: {
      id = R.id.progress_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.download_progress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.status_tx;
      TextView statusTx = ViewBindings.findChildViewById(rootView, id);
      if (statusTx == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the given view is not a RelativeLayout.
      return new ProgressItemBinding((RelativeLayout) rootView, appIcon, downloadProgress,
          statusTx);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
