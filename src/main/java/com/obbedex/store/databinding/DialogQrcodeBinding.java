/*
 * Binds the dialog_qrcode layout. The two inflate overloads build the view tree and pass its root
 * to bind, which finds the close, icon, name and qrcode views by id and keeps them with the root
 * in one object. A layout lacking any of the four fails in bind with an exception rather than
 * handing out a binding with a null field.
 */
package com.obbedex.store.databinding;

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

/**
 * View binding of layout dialog_qrcode (what the view-binding build step would generate from it).
 */
public final class DialogQrcodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView qrcode;

  private DialogQrcodeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView close, @NonNull ImageView icon, @NonNull TextView name, @NonNull ImageView qrcode) {
    this.rootView = rootView;
    this.close = close;
    this.icon = icon;
    this.name = name;
    this.qrcode = qrcode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root itself rather than the parent. The
    // parent, when given, only lends layout params until addView attaches the root.
    View root = inflater.inflate(R.layout.dialog_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrcodeBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump past the constructor call with id still
    // holding the id that was not found. The first of close, icon, name and qrcode to be missing
    // is the one reported.
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.qrcode;
      ImageView qrcode = ViewBindings.findChildViewById(rootView, id);
      if (qrcode == null) {
        break missingId;
      }

      // The root view itself is cast, so a layout whose top element is not a ConstraintLayout
      // fails here with ClassCastException.
      return new DialogQrcodeBinding((ConstraintLayout) rootView, close, icon, name, qrcode);
    }
    // The id is turned into its resource name for the message, so the NullPointerException names
    // the missing view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
