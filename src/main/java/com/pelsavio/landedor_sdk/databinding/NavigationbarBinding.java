/*
 * Holds typed references to the views of the navigationbar layout, rooted at a CoordinatorLayout.
 * The inflate overloads build the layout and then call bind. bind looks up the app bar, back
 * button, disconnect view, remote-assist text and toolbar in that order. Unlike the item bindings,
 * no field aliases the root, so every field comes from a checked lookup. A null lookup result ends
 * bind with a NullPointerException naming the missing resource.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pelsavio.landedor_sdk.AppResources;

public final class NavigationbarBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Button backBtn;

  @NonNull
  public final TextView disconnectBtn;

  @NonNull
  public final TextView remoteAssistBar;

  @NonNull
  public final Toolbar toolbar;

  private NavigationbarBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Button backBtn, @NonNull TextView disconnectBtn, @NonNull TextView remoteAssistBar,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.backBtn = backBtn;
    this.disconnectBtn = disconnectBtn;
    this.remoteAssistBar = remoteAssistBar;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationbarBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates with no parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationbarBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater; the parent only sets the layout params, and
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(AppResources.layout.navigationbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationbarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = AppResources.id.appBar;
      AppBarLayout appBar = (AppBarLayout) ViewFinder.find(id, rootView);
      if (appBar == null) {
        break missingId;
      }

      id = AppResources.id.back_btn;
      Button backBtn = (Button) ViewFinder.find(id, rootView);
      if (backBtn == null) {
        break missingId;
      }

      id = AppResources.id.disconnect_btn;
      TextView disconnectBtn = (TextView) ViewFinder.find(id, rootView);
      if (disconnectBtn == null) {
        break missingId;
      }

      id = AppResources.id.remote_assist_bar;
      TextView remoteAssistBar = (TextView) ViewFinder.find(id, rootView);
      if (remoteAssistBar == null) {
        break missingId;
      }

      id = AppResources.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewFinder.find(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed; a root that is not a
      // CoordinatorLayout throws ClassCastException instead of the missing-view error.
      return new NavigationbarBinding((CoordinatorLayout) rootView, appBar, backBtn, disconnectBtn,
          remoteAssistBar, toolbar);
    }
    // id still holds the lookup that returned null, so the message names the first absent view in
    // order, such as back_btn when both it and toolbar are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
