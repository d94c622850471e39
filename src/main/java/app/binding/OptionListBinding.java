/*
 * Binds a ConstraintLayout page with a title bar, a RecyclerView, a MuMuVerticalScrollBar, a
 * TextView and a MuMuSdkLoginOptionTv, all required. Callers get a binding from inflate, which
 * inflates R.layout.login_history_page and calls bind, or from bind on an already inflated root.
 * bind checks the five ids in order and throws on the first one it cannot find, naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obbedex.store.R;
import com.obbedex.store.user.login.view.MuMuSdkLoginOptionTv;
import com.obbedex.store.user.login.view.MuMuVerticalScrollBar;
import com.obbedex.store.user.login.view.TitleBarView;

/**
 * Binding for R.layout.login_history_page.
 */
public final class OptionListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TitleBarView mumuSdkTitleBarView;

  /**
   * Only the RecyclerView itself is bound; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView mumuSdkShareLoginList;

  @NonNull
  public final MuMuVerticalScrollBar mumuSdkShareLoginScrollbar;

  @NonNull
  public final TextView mumuSdkSignIng;

  @NonNull
  public final MuMuSdkLoginOptionTv mumuSdkLoginOption;

  private OptionListBinding(@NonNull ConstraintLayout rootView, @NonNull TitleBarView mumuSdkTitleBarView, @NonNull RecyclerView mumuSdkShareLoginList, @NonNull MuMuVerticalScrollBar mumuSdkShareLoginScrollbar, @NonNull TextView mumuSdkSignIng, @NonNull MuMuSdkLoginOptionTv mumuSdkLoginOption) {
    this.rootView = rootView;
    this.mumuSdkTitleBarView = mumuSdkTitleBarView;
    this.mumuSdkShareLoginList = mumuSdkShareLoginList;
    this.mumuSdkShareLoginScrollbar = mumuSdkShareLoginScrollbar;
    this.mumuSdkSignIng = mumuSdkSignIng;
    this.mumuSdkLoginOption = mumuSdkLoginOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionListBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without layout params from a parent.
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static OptionListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, inflating with attachToRoot false still takes layout params from it.
    // The addView below then attaches the root.
    View root = inflater.inflate(R.layout.login_history_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static OptionListBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after any break it names the missing view. For
    // example, a layout without the scroll bar leaves id as R.id.mumu_sdk_share_login_scrollbar,
    // even though the title bar and list were found.
    missingId: {
      id = R.id.mumu_sdk_title_bar_view;
      TitleBarView mumuSdkTitleBarView = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkTitleBarView == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_share_login_list;
      RecyclerView mumuSdkShareLoginList = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkShareLoginList == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_share_login_scrollbar;
      MuMuVerticalScrollBar mumuSdkShareLoginScrollbar = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkShareLoginScrollbar == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_sign_ing;
      TextView mumuSdkSignIng = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkSignIng == null) {
        break missingId;
      }

      id = R.id.mumu_sdk_login_option;
      MuMuSdkLoginOptionTv mumuSdkLoginOption = ViewBindings.findChildViewById(rootView, id);
      if (mumuSdkLoginOption == null) {
        break missingId;
      }

      // All five lookups succeeded. The cast fails with ClassCastException unless the root is a
      // ConstraintLayout.
      return new OptionListBinding((ConstraintLayout) rootView, mumuSdkTitleBarView, mumuSdkShareLoginList, mumuSdkShareLoginScrollbar, mumuSdkSignIng, mumuSdkLoginOption);
    }
    // Converts the int id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
