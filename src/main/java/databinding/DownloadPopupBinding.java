/*
 * View binding for download_popup. It holds typed references to the panel, the download list and
 * the empty text. inflate always creates the view detached and adds it to parent only when asked.
 * Both inflate and bind then look up each view by id under the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.store.R;

/**
 * View binding of layout download_popup (the download hover panel on the main screen).
 */
public final class DownloadPopupBinding implements ViewBinding {
  /**
   * Returned by getRoot; the three child views are all found beneath it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout panel;

  @NonNull
  public final RecyclerView downloadListView;

  @NonNull
  public final TextView emptyView;

  private DownloadPopupBinding(@NonNull View rootView, @NonNull LinearLayout panel,
      @NonNull RecyclerView downloadListView, @NonNull TextView emptyView) {
    this.rootView = rootView;
    this.panel = panel;
    this.downloadListView = downloadListView;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false, so parent only lends layout params. The explicit addView
    // attaches the view afterwards, and bind receives the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.download_popup, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadPopupBinding bind(@NonNull View rootView) {
    LinearLayout panel = ViewBindings.findChildViewById(rootView, R.id.panel);
    RecyclerView downloadListView = ViewBindings.findChildViewById(rootView, R.id.download_list_view);
    TextView emptyView = ViewBindings.findChildViewById(rootView, R.id.empty_view);
    // All three views are required. A layout missing any of these ids fails here at once, and the
    // message does not say which id was missing.
    if (panel == null || downloadListView == null || emptyView == null) {
      throw new NullPointerException("Missing required view in download_popup");
    }
    return new DownloadPopupBinding(rootView, panel, downloadListView, emptyView);
  }
}
