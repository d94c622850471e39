/*
 * Binding for the empty-state block inside the management layout. It holds three text views:
 * normalTip, hintText and localTip. It has no inflate method, so it is built only by bind, on a
 * view that already exists.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.store.R;

/**
 * View binding of layout management_empty_state (the empty list hint of the app management
 * screen), included by layout management.
 */
public final class ManagementEmptyStateBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView normalTip;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView localTip;

  private ManagementEmptyStateBinding(@NonNull View rootView, @NonNull TextView normalTip,
      @NonNull TextView hintText, @NonNull TextView localTip) {
    this.rootView = rootView;
    this.normalTip = normalTip;
    this.hintText = hintText;
    this.localTip = localTip;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ManagementEmptyStateBinding bind(@NonNull View rootView) {
    TextView normalTip = ViewBindings.findChildViewById(rootView, R.id.normal_tip);
    TextView hintText = ViewBindings.findChildViewById(rootView, R.id.hint_text);
    TextView localTip = ViewBindings.findChildViewById(rootView, R.id.local_tip);
    // All three are required. A missing one also aborts any enclosing binding that calls this bind
    // while it is being built.
    if (normalTip == null || hintText == null || localTip == null) {
      throw new NullPointerException("Missing required view in management_empty_state");
    }
    return new ManagementEmptyStateBinding(rootView, normalTip, hintText, localTip);
  }
}
