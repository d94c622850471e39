/*
 * View binding for the management screen. It holds the tab layout, the top and bottom banner
 * images, the list, and a nested binding for the empty-state block. bind resolves the five ids
 * under the root and checks them together. Only then does it bind the nested block, so one missing
 * view fails the whole binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.store.R;
import com.obbedex.store.view.CommonTabLayout;

/**
 * View binding of layout management (the app management screen).
 */
public final class ManagementBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CommonTabLayout tabLayout;

  @NonNull
  public final ImageView topBannerView;

  @NonNull
  public final ImageView bottomBannerView;

  @NonNull
  public final RecyclerView rvList;

  /**
   * This field is a binding rather than a view. Its three text views are reached through it, as in
   * emptyState.hintText.
   */
  @NonNull
  public final ManagementEmptyStateBinding emptyState;

  private ManagementBinding(@NonNull View rootView, @NonNull CommonTabLayout tabLayout,
      @NonNull ImageView topBannerView, @NonNull ImageView bottomBannerView,
      @NonNull RecyclerView rvList, @NonNull ManagementEmptyStateBinding emptyState) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.topBannerView = topBannerView;
    this.bottomBannerView = bottomBannerView;
    this.rvList = rvList;
    this.emptyState = emptyState;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.management, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManagementBinding bind(@NonNull View rootView) {
    CommonTabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tab_layout);
    ImageView topBannerView = ViewBindings.findChildViewById(rootView, R.id.top_banner_view);
    ImageView bottomBannerView = ViewBindings.findChildViewById(rootView, R.id.bottom_banner_view);
    RecyclerView rvList = ViewBindings.findChildViewById(rootView, R.id.rv_list);
    // Found as a plain View, since only its presence matters here. Its own children are resolved
    // by the nested bind below.
    View emptyState = ViewBindings.findChildViewById(rootView, R.id.empty_state);
    if (tabLayout == null || topBannerView == null || bottomBannerView == null || rvList == null
        || emptyState == null) {
      throw new NullPointerException("Missing required view in management");
    }
    return new ManagementBinding(rootView, tabLayout, topBannerView, bottomBannerView, rvList,
        ManagementEmptyStateBinding.bind(emptyState));
  }
}
