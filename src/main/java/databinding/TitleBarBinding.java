/*
 * Binds the mumu_title_bar views: back and close images, two title texts, and the view between the
 * titles. A merge layout has no root of its own, so the binding's root is a ViewGroup supplied by
 * the caller. bind checks the views one at a time, in layout order, and reports the first id it
 * cannot find by its resource name.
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

/**
 * Binding for R.layout.mumu_title_bar (a merge layout inflated into its parent view).
 */
public final class TitleBarBinding implements ViewBinding {
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final ImageView mumuSdkBackBtn;

  @NonNull
  public final TextView mumuSdkTitleFirst;

  @NonNull
  public final View mumuSdkTitleSpilt;

  @NonNull
  public final TextView mumuSdkTitleSecond;

  @NonNull
  public final ImageView mumuSdkCloseBtn;

  private TitleBarBinding(@NonNull ViewGroup rootView, @NonNull ImageView mumuSdkBackBtn, @NonNull TextView mumuSdkTitleFirst, @NonNull View mumuSdkTitleSpilt, @NonNull TextView mumuSdkTitleSecond, @NonNull ImageView mumuSdkCloseBtn) {
    this.rootView = rootView;
    this.mumuSdkBackBtn = mumuSdkBackBtn;
    this.mumuSdkTitleFirst = mumuSdkTitleFirst;
    this.mumuSdkTitleSpilt = mumuSdkTitleSpilt;
    this.mumuSdkTitleSecond = mumuSdkTitleSecond;
    this.mumuSdkCloseBtn = mumuSdkCloseBtn;
  }

  @Override
  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  /**
   * The layout is a merge, so its views become children of parent, which is the binding root.
   */
  @NonNull
  public static TitleBarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // This two-argument form attaches the views to parent, as a merge layout requires. A merge
    // inflated without a root, or without attaching, makes LayoutInflater throw InflateException.
    inflater.inflate(R.layout.mumu_title_bar, parent);
    return bind(parent);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static TitleBarBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // missing.
    int id;
    // A labeled block. Each failed lookup breaks out of it to the throw below, and the return at
    // its end is reached only when all five views were found.
    missingId: {
      id = R.id.mumu_sdk_back_btn;
      ImageView mumuSdkBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkBackBtn == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_title_first;
      TextView mumuSdkTitleFirst = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkTitleFirst == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_title_spilt;
      View mumuSdkTitleSpilt = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkTitleSpilt == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_title_second;
      TextView mumuSdkTitleSecond = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkTitleSecond == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_close_btn;
      ImageView mumuSdkCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkCloseBtn == null) {
        break missingId;
      }

      // The cast requires the root to be a ViewGroup. This holds for the parent passed by inflate,
      // but bind given a plain View would throw ClassCastException.
      return new TitleBarBinding((ViewGroup) rootView, mumuSdkBackBtn, mumuSdkTitleFirst, mumuSdkTitleSpilt, mumuSdkTitleSecond, mumuSdkCloseBtn);
    }
    // Reports the id's full resource name rather than its number, so the message reads as the name
    // of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
