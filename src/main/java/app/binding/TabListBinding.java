/*
 * View binding for a tabbed list screen that has a recycler view, back and close images, a tab
 * layout and a loading row. The loading row is a nested ProgressItemBinding built from the view
 * found under R.id.loading_view. inflate builds the root and passes it to bind. bind returns a
 * full binding or throws a NullPointerException for the first missing id. The root must be a
 * RelativeLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.store.R;
import com.obbedex.store.view.CommonTabLayout;

public final class TabListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeImg;

  @NonNull
  public final ProgressItemBinding loadingView;

  @NonNull
  public final RecyclerView myRecyclerView;

  @NonNull
  public final ImageView previousImg;

  @NonNull
  public final CommonTabLayout tabLayout;

  private TabListBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView myRecyclerView,
      @NonNull ImageView previousImg, @NonNull ImageView closeImg,
      @NonNull ProgressItemBinding loadingView, @NonNull CommonTabLayout tabLayout) {
    this.rootView = rootView;
    this.myRecyclerView = myRecyclerView;
    this.previousImg = previousImg;
    this.closeImg = closeImg;
    this.loadingView = loadingView;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; the root is added afterwards only when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(2131558489, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabListBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so a failed lookup can be named.
    int id;
    // Lookups run in this order, not in field order, so the first missing view in this order is
    // the one reported.
    missingId: {
      id = R.id.my_recycler_view;
      RecyclerView myRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (myRecyclerView == null) {
        break missingId;
      }

      id = R.id.previous_img;
      ImageView previousImg = ViewBindings.findChildViewById(rootView, id);
      if (previousImg == null) {
        break missingId;
      }

      id = R.id.close_img;
      ImageView closeImg = ViewBindings.findChildViewById(rootView, id);
      if (closeImg == null) {
        break missingId;
      }

      id = R.id.loading_view;
      // Found as a plain View because the nested binding does its own typed lookups.
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }
      // Throws its own NullPointerException if the loading row lacks its children, and
      // ClassCastException if that row is not a RelativeLayout.
      ProgressItemBinding binding_loadingView = ProgressItemBinding.bind(loadingView);

      id = R.id.tab_layout;
      CommonTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast fails if the root is not a RelativeLayout.
      return new TabListBinding((RelativeLayout) rootView, myRecyclerView, previousImg, closeImg,
          binding_loadingView, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
