/*
 * View binding for the item_pkg row. It exposes the icon, the name and speed texts, the QR code
 * and delete images, and a RoundAppButton as typed fields. inflate builds the row detached, adds
 * it to parent only when attachToParent is set, and passes it to bind. bind can also wrap a row
 * view that already exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.store.R;
import com.obbedex.store.view.RoundAppButton;

/**
 * View binding of layout item_pkg (one download row of the hover panel).
 */
public final class ItemPkgBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView speed;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final ImageView appDelete;

  /**
   * Typed as the app's RoundAppButton. The view with id app_button in item_pkg must be that class,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RoundAppButton appButton;

  private ItemPkgBinding(@NonNull View rootView, @NonNull ImageView icon, @NonNull TextView name,
      @NonNull TextView speed, @NonNull ImageView qrCode, @NonNull ImageView appDelete,
      @NonNull RoundAppButton appButton) {
    this.rootView = rootView;
    this.icon = icon;
    this.name = name;
    this.speed = speed;
    this.qrCode = qrCode;
    this.appDelete = appDelete;
    this.appButton = appButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPkgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with false makes the returned view the row itself, not parent, which is what bind
    // needs as its root.
    View root = inflater.inflate(R.layout.item_pkg, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPkgBinding bind(@NonNull View rootView) {
    ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
    TextView name = ViewBindings.findChildViewById(rootView, R.id.name);
    TextView speed = ViewBindings.findChildViewById(rootView, R.id.speed);
    ImageView qrCode = ViewBindings.findChildViewById(rootView, R.id.qr_code);
    ImageView appDelete = ViewBindings.findChildViewById(rootView, R.id.app_delete);
    RoundAppButton appButton = ViewBindings.findChildViewById(rootView, R.id.app_button);
    // All six lookups are checked together. Any one missing view aborts the whole binding, and the
    // message names only the layout.
    if (icon == null || name == null || speed == null || qrCode == null || appDelete == null
        || appButton == null) {
      throw new NullPointerException("Missing required view in item_pkg");
    }
    return new ItemPkgBinding(rootView, icon, name, speed, qrCode, appDelete, appButton);
  }
}
