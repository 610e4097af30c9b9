/*
 * Holds typed references to the views of the utils_toast_view layout, whose root is the
 * UtilsMaxWidthRelativeLayout nested in ToastUtils. The inflate overloads build the layout and
 * call bind. bind first finds the message text under the platform id android.R.id.message, then
 * four icon views for the bottom, left, right and top sides, in that order. Any lookup returning
 * null ends bind with a NullPointerException naming that resource, so a binding exists only when
 * all five views were found.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.AppResources;
import com.pelsavio.landedor_sdk.util.ToastUtils;

public final class UtilsToastViewBinding {
  @NonNull
  private final ToastUtils.UtilsMaxWidthRelativeLayout rootView;

  @NonNull
  public final TextView message;

  /**
   * The four icon fields are typed as plain View, so whatever view type the layout uses at these
   * ids is accepted without a cast.
   */
  @NonNull
  public final View utvBottomIconView;

  @NonNull
  public final View utvLeftIconView;

  @NonNull
  public final View utvRightIconView;

  @NonNull
  public final View utvTopIconView;

  private UtilsToastViewBinding(@NonNull ToastUtils.UtilsMaxWidthRelativeLayout rootView,
      @NonNull TextView message, @NonNull View utvBottomIconView, @NonNull View utvLeftIconView,
      @NonNull View utvRightIconView, @NonNull View utvTopIconView) {
    this.rootView = rootView;
    this.message = message;
    this.utvBottomIconView = utvBottomIconView;
    this.utvLeftIconView = utvLeftIconView;
    this.utvRightIconView = utvRightIconView;
    this.utvTopIconView = utvTopIconView;
  }

  @NonNull
  public ToastUtils.UtilsMaxWidthRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UtilsToastViewBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates without a parent, so the root is not attached and gets no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UtilsToastViewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent only determines layout params, and a null parent
    // with attachToParent true throws at addView.
    View root = inflater.inflate(AppResources.layout.utils_toast_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UtilsToastViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = android.R.id.message;
      // This passes the platform id constant directly; it equals id, so a failure here is reported
      // as the platform's message resource.
      TextView message = (TextView) ViewFinder.find(android.R.id.message, rootView);
      if (message == null) {
        break missingId;
      }

      id = AppResources.id.utvBottomIconView;
      // No cast is applied, so only a null result can fail this step.
      View utvBottomIconView = ViewFinder.find(id, rootView);
      if (utvBottomIconView == null) {
        break missingId;
      }

      id = AppResources.id.utvLeftIconView;
      View utvLeftIconView = ViewFinder.find(id, rootView);
      if (utvLeftIconView == null) {
        break missingId;
      }

      id = AppResources.id.utvRightIconView;
      View utvRightIconView = ViewFinder.find(id, rootView);
      if (utvRightIconView == null) {
        break missingId;
      }

      id = AppResources.id.utvTopIconView;
      View utvTopIconView = ViewFinder.find(id, rootView);
      if (utvTopIconView == null) {
        break missingId;
      }

      // The root must be the ToastUtils layout class; any other root type throws
      // ClassCastException after all lookups have passed.
      return new UtilsToastViewBinding((ToastUtils.UtilsMaxWidthRelativeLayout) rootView, message,
          utvBottomIconView, utvLeftIconView, utvRightIconView, utvTopIconView);
    }
    // id holds the first lookup that returned null, for example utvLeftIconView when both it and
    // utvTopIconView are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
