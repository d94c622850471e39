/*
 * View binding for a captcha input row: a code field, three images and the send-code button.
 * inflate merges the layout into a given parent and binds that parent; bind looks each required id
 * up in turn and either builds the binding or throws. The binding root is therefore the parent
 * group, not a view from the layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obbedex.store.R;
import com.obbedex.store.user.login.view.MuMuCaptchaButton;

/**
 * Binding for R.layout.mumu_edit_text_layout (a merge layout inflated into its parent view).
 */
public final class CaptchaInputBinding implements ViewBinding {
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final MuMuCaptchaButton captchaButton;

  private CaptchaInputBinding(@NonNull ViewGroup rootView, @NonNull EditText codeInput, @NonNull ImageView firstImage, @NonNull ImageView secondImage, @NonNull ImageView thirdImage, @NonNull MuMuCaptchaButton captchaButton) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.captchaButton = captchaButton;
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
  public static CaptchaInputBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // A merge layout can only be inflated into a real parent, and this two-argument form attaches
    // it to parent.
    inflater.inflate(R.layout.mumu_edit_text_layout, parent);
    return bind(parent);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static CaptchaInputBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a missing view breaks out with id still holding the failed lookup, so the
    // message below can name it; success returns from inside.
    missingId: {
      id = R.id.account_edit;
      // findChildViewById searches rootView's descendants; the code field is looked up under
      // R.id.account_edit.
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.edit_first_image;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.edit_second_image;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.edit_third_image;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = R.id.send_code_action;
      MuMuCaptchaButton captchaButton = ViewBindings.findChildViewById(rootView, id);
      if (captchaButton == null) {
        break missingId;
      }

      // bind must be given a ViewGroup; any other view fails this cast with ClassCastException.
      return new CaptchaInputBinding((ViewGroup) rootView, codeInput, firstImage, secondImage, thirdImage, captchaButton);
    }
    // getResourceName yields "package:type/entry", for example
    // "com.obbedex.store:id/send_code_action" when the button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
