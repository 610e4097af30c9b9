/*
 * Binds the item_seperate_line layout, whose root is the only view held. inflate builds the tree
 * and bind wraps it without any child lookups. The same LinearLayout is stored as both rootView
 * and llSeperateLine.
 */
package com.pelsavio.landedor_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.AppResources;

public final class ItemSeperateLineBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llSeperateLine;

  private ItemSeperateLineBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llSeperateLine) {
    this.rootView = rootView;
    this.llSeperateLine = llSeperateLine;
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
  public static ItemSeperateLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeperateLineBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(AppResources.layout.item_seperate_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeperateLineBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-id path. A null root is the only failure reported
    // by name; a root that is not a LinearLayout fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout llSeperateLine = (LinearLayout) rootView;

    return new ItemSeperateLineBinding((LinearLayout) rootView, llSeperateLine);
  }
}
