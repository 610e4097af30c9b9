/*
 * Binds the item_status_receive layout. inflate builds the view tree and passes its root to bind.
 * bind casts the root to LinearLayout, exposes it also as llStatusReceive, and looks up two text
 * views by id. A missing text view ends binding with a NullPointerException naming its resource.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.AppResources;

public final class ItemStatusReceiveBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llStatusReceive;

  @NonNull
  public final TextView statusContentText;

  @NonNull
  public final TextView statusDateText;

  private ItemStatusReceiveBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llStatusReceive, @NonNull TextView statusContentText,
      @NonNull TextView statusDateText) {
    this.rootView = rootView;
    this.llStatusReceive = llStatusReceive;
    this.statusContentText = statusContentText;
    this.statusDateText = statusDateText;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ItemStatusReceiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStatusReceiveBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is manual, so attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(AppResources.layout.item_status_receive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatusReceiveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any child is checked. id is first assigned at the next step,
      // which still precedes every break.
      LinearLayout llStatusReceive = (LinearLayout) rootView;

      id = AppResources.id.status_content_text;
      TextView statusContentText = (TextView) ViewFinder.findView(id, rootView);
      if (statusContentText == null) {
        break missingId;
      }

      id = AppResources.id.status_date_text;
      TextView statusDateText = (TextView) ViewFinder.findView(id, rootView);
      if (statusDateText == null) {
        break missingId;
      }

      return new ItemStatusReceiveBinding((LinearLayout) rootView, llStatusReceive,
          statusContentText, statusDateText);
    }
    // For example, with status_content_text present and status_date_text absent, id holds
    // status_date_text's id here, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
