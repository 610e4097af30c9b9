/*
 * Holds typed references to the views of the toast_custom_view layout, rooted at a RelativeLayout.
 * The inflate overloads build the layout and call bind. bind looks up the message text under the
 * platform id android.R.id.message and the image under the app's own id, in that order. A null
 * lookup ends bind with a NullPointerException naming the missing resource.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.AppResources;

public final class ToastCustomViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final ImageView toastImage;

  private ToastCustomViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView message,
      @NonNull ImageView toastImage) {
    this.rootView = rootView;
    this.message = message;
    this.toastImage = toastImage;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastCustomViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.layout.toast_custom_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastCustomViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = android.R.id.message;
      // The platform constant is passed directly, but it equals id, so a missing message is still
      // reported correctly below.
      TextView message = (TextView) ViewFinder.find(android.R.id.message, rootView);
      if (message == null) {
        break missingId;
      }

      id = AppResources.id.toast_image;
      ImageView toastImage = (ImageView) ViewFinder.find(id, rootView);
      if (toastImage == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed; a root that is not a RelativeLayout
      // throws ClassCastException.
      return new ToastCustomViewBinding((RelativeLayout) rootView, message, toastImage);
    }
    // For the message view, the name comes from the platform package, for example
    // android:id/message, not from the app's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
