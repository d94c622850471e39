/*
 * Gives typed access to the views of the dialog_common_app layout. inflate builds the layout and
 * hands the root to bind, which looks up each required child by id. bind either returns a binding
 * holding all six views or throws, naming the first one that is absent. The fields are final and
 * set once, so a binding stays tied to the one view tree it was made from.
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
 * View binding of layout dialog_common_app (what the view-binding build step would generate from it).
 */
public final class DialogCommonAppBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView dialogContent;

  @NonNull
  public final TextView dialogTitle;

  private DialogCommonAppBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancel, @NonNull ImageView close, @NonNull TextView confirm, @NonNull ConstraintLayout container, @NonNull TextView dialogContent, @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.close = close;
    this.confirm = confirm;
    this.container = container;
    this.dialogContent = dialogContent;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonAppBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and gets no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach false, so the inflater returns the layout's own
    // root, which bind needs. The parent still supplies layout params, and addView attaches the
    // root afterwards when asked.
    View root = inflater.inflate(R.layout.dialog_common_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonAppBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before looking the view up, so when a lookup comes back null the break
    // leaves id naming the view that failed. Lookups run in the order cancel, close, confirm,
    // container, dialog_content, dialog_title and stop at the first miss.
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.dialog_content;
      TextView dialogContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new DialogCommonAppBinding((ConstraintLayout) rootView, cancel, close, confirm, container, dialogContent, dialogTitle);
    }
    // getResourceName gives the full name of the form package:id/confirm, so the message says
    // which id the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
