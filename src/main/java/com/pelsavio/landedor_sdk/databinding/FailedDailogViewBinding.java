/*
 * Binds the failed_dailog_view layout, exposing its root RelativeLayout, two TextViews and a close
 * Button as final fields. The inflate overloads create the view tree from the layout, attach it on
 * request, and hand it to bind. bind checks the three children in order and throws with the
 * resource name of the first one absent, so a returned binding never holds a null view.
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

public final class FailedDailogViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dialogContent;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final Button failedClose;

  /**
   * Only bind calls this, after every child lookup has returned a view.
   */
  private FailedDailogViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dialogContent, @NonNull TextView dialogTitle, @NonNull Button failedClose) {
    this.rootView = rootView;
    this.dialogContent = dialogContent;
    this.dialogTitle = dialogTitle;
    this.failedClose = failedClose;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FailedDailogViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FailedDailogViewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added later only when asked; attachToParent true with
    // a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.failed_dailog_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FailedDailogViewBinding bind(@NonNull View rootView) {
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

      id = R.id.failed_close;
      Button failedClose = (Button) ViewFinder.findChildViewById(id, rootView);
      if (failedClose == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException even though
      // every child was found.
      return new FailedDailogViewBinding((RelativeLayout) rootView, dialogContent, dialogTitle,
          failedClose);
    }
    // id is the last one assigned before the break, so a root lacking only failed_close reports
    // failed_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
