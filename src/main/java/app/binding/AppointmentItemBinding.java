/*
 * View binding for the appointment item layout. inflate creates the root and hands it to bind.
 * bind looks up six required children by id and returns a binding holding them, or throws a
 * NullPointerException naming the first missing id. The root view must be a ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.store.R;

public final class AppointmentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appointmentItemTitle;

  /**
   * Filled from R.id.app_icon, the same id AppListItemBinding uses for its icon.
   */
  @NonNull
  public final ImageView appointmentItemToolbar;

  @NonNull
  public final TextView bbAppointmentStatus;

  /**
   * Filled from R.id.app_item_layout.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView referencePrice;

  @NonNull
  public final TextView stateAppointment;

  private AppointmentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appointmentItemTitle, @NonNull ImageView appointmentItemToolbar,
      @NonNull TextView bbAppointmentStatus, @NonNull ConstraintLayout itemLayout,
      @NonNull TextView referencePrice, @NonNull TextView stateAppointment) {
    this.rootView = rootView;
    this.appointmentItemTitle = appointmentItemTitle;
    this.appointmentItemToolbar = appointmentItemToolbar;
    this.bbAppointmentStatus = bbAppointmentStatus;
    this.itemLayout = itemLayout;
    this.referencePrice = referencePrice;
    this.stateAppointment = stateAppointment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppointmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from its
    // XML attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppointmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the root is added below only when attachToParent is true, and
    // parent must then be non-null.
    View root = inflater.inflate(2131558460, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppointmentItemBinding bind(@NonNull View rootView) {
    // Tracks the id being searched, so that after a break the message names the view that was
    // missing.
    int id;
    // A null from any lookup breaks out of this block, skipping the constructor call and reaching
    // the exception.
    missingId: {
      id = R.id.appointment_item_title;
      TextView appointmentItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (appointmentItemTitle == null) {
        break missingId;
      }

      id = R.id.app_icon;
      ImageView appointmentItemToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appointmentItemToolbar == null) {
        break missingId;
      }

      id = R.id.bb_appointment_status;
      TextView bbAppointmentStatus = ViewBindings.findChildViewById(rootView, id);
      if (bbAppointmentStatus == null) {
        break missingId;
      }

      id = R.id.app_item_layout;
      ConstraintLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.reference_price;
      TextView referencePrice = ViewBindings.findChildViewById(rootView, id);
      if (referencePrice == null) {
        break missingId;
      }

      id = R.id.state_appointment;
      TextView stateAppointment = ViewBindings.findChildViewById(rootView, id);
      if (stateAppointment == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new AppointmentItemBinding((ConstraintLayout) rootView, appointmentItemTitle,
          appointmentItemToolbar, bbAppointmentStatus, itemLayout, referencePrice,
          stateAppointment);
    }
    // Converts the numeric id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
