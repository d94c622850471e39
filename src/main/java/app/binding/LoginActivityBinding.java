/*
 * View binding for the login screen layout. It exposes the input container and the title bar.
 * inflate builds the root and passes it to bind. bind returns the binding only if both children
 * are found, and otherwise throws a NullPointerException naming the first missing id. The root
 * must be a ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.store.R;
import com.obbedex.store.user.login.view.MuMuLoginInputLayout;
import com.obbedex.store.user.login.view.TitleBarView;

public final class LoginActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MuMuLoginInputLayout loginContainer;

  @NonNull
  public final TitleBarView loginTopbar;

  private LoginActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MuMuLoginInputLayout loginContainer, @NonNull TitleBarView loginTopbar) {
    this.rootView = rootView;
    this.loginContainer = loginContainer;
    this.loginTopbar = loginTopbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root itself when attachToParent is true. A null
    // parent in that case throws NullPointerException.
    View root = inflater.inflate(2131558621, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // Remembers the id being searched, so the exception can name it.
    int id;
    // A missing child breaks out of this block to the exception, and the input container is
    // checked first.
    missingId: {
      id = R.id.login_container;
      MuMuLoginInputLayout loginContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginContainer == null) {
        break missingId;
      }

      id = R.id.login_topbar;
      TitleBarView loginTopbar = ViewBindings.findChildViewById(rootView, id);
      if (loginTopbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new LoginActivityBinding((ConstraintLayout) rootView, loginContainer, loginTopbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
