/*
 * Binds the icon_toast_without_min_width layout, exposing its LinearLayout root, a TextView and an
 * ImageView. The inflate overloads create the tree from the layout and pass it to bind, attaching
 * it to a parent first if asked. bind looks up desc, then icon, and throws naming the first one
 * missing.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.R;

public final class IconToastWithoutMinWidthBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView desc;

  @NonNull
  public final ImageView icon;

  /**
   * Only bind calls this, after both children were found.
   */
  private IconToastWithoutMinWidthBinding(@NonNull LinearLayout rootView, @NonNull TextView desc,
      @NonNull ImageView icon) {
    this.rootView = rootView;
    this.desc = desc;
    this.icon = icon;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconToastWithoutMinWidthBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconToastWithoutMinWidthBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates unattached; attachToParent true needs a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.icon_toast_without_min_width, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconToastWithoutMinWidthBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.desc;
      TextView desc = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (desc == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new IconToastWithoutMinWidthBinding((LinearLayout) rootView, desc, icon);
    }
    // A root missing both children reports desc, because desc is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
