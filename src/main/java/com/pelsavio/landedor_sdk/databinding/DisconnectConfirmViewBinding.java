/*
 * Wraps the disconnect_confirm_view layout so callers get its root RelativeLayout, two TextViews
 * and two Buttons as typed, non-null fields. Either inflate overload builds the view tree from the
 * layout resource, optionally adds it to a parent, and passes it to bind. bind looks up each child
 * by id in a fixed order and builds the binding only when all four are found; otherwise it throws,
 * naming the first id that came back null.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.R;

public final class DisconnectConfirmViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dialogContent;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final Button disconnectDialogCancel;

  @NonNull
  public final Button disconnectDialogSure;

  /**
   * Private, so instances come only from bind, which has already null-checked every view passed
   * here.
   */
  private DisconnectConfirmViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dialogContent, @NonNull TextView dialogTitle,
      @NonNull Button disconnectDialogCancel, @NonNull Button disconnectDialogSure) {
    this.rootView = rootView;
    this.dialogContent = dialogContent;
    this.dialogTitle = dialogTitle;
    this.disconnectDialogCancel = disconnectDialogCancel;
    this.disconnectDialogSure = disconnectDialogSure;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisconnectConfirmViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisconnectConfirmViewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root by hand afterwards; a given parent only
    // supplies layout params. With attachToParent true the parent must be non-null, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.disconnect_confirm_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisconnectConfirmViewBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.dialog_content;
      TextView dialogContent = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.disconnect_dialog_cancel;
      Button disconnectDialogCancel = (Button) ViewFinder.findChildViewById(id, rootView);
      if (disconnectDialogCancel == null) {
        break missingId;
      }

      id = R.id.disconnect_dialog_sure;
      Button disconnectDialogSure = (Button) ViewFinder.findChildViewById(id, rootView);
      if (disconnectDialogSure == null) {
        break missingId;
      }

      // The cast requires the given root to be a RelativeLayout; any other type throws
      // ClassCastException here, after all four children were found.
      return new DisconnectConfirmViewBinding((RelativeLayout) rootView, dialogContent, dialogTitle,
          disconnectDialogCancel, disconnectDialogSure);
    }
    // Reached only through a break, so id still holds the id that failed, e.g. a root without
    // dialog_title reports that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
