/*
 * Binds the function_panel layout, a ConstraintLayout root holding four ImageViews and four
 * LinearLayouts for album, audio, camera and video. The inflate overloads build the view tree from
 * the layout, add it to a parent on request, and pass it to bind. bind looks up the four
 * ImageViews first and then the four LinearLayouts, and throws at the first id not found. A
 * returned binding therefore has all eight children non-null.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelsavio.landedor_sdk.R;

public final class FunctionPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four iv fields are ImageViews, while their rl counterparts below are LinearLayouts, not
   * RelativeLayouts, whatever the prefix suggests.
   */
  @NonNull
  public final ImageView ivAlbum;

  @NonNull
  public final ImageView ivAudio;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivVideo;

  @NonNull
  public final LinearLayout rlAlbum;

  @NonNull
  public final LinearLayout rlAudio;

  @NonNull
  public final LinearLayout rlCamera;

  @NonNull
  public final LinearLayout rlVideo;

  /**
   * Private so that bind, which has null-checked all eight views, is the only way to build one.
   */
  private FunctionPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAlbum,
      @NonNull ImageView ivAudio, @NonNull ImageView ivCamera, @NonNull ImageView ivVideo,
      @NonNull LinearLayout rlAlbum, @NonNull LinearLayout rlAudio, @NonNull LinearLayout rlCamera,
      @NonNull LinearLayout rlVideo) {
    this.rootView = rootView;
    this.ivAlbum = ivAlbum;
    this.ivAudio = ivAudio;
    this.ivCamera = ivCamera;
    this.ivVideo = ivVideo;
    this.rlAlbum = rlAlbum;
    this.rlAudio = rlAudio;
    this.rlCamera = rlCamera;
    this.rlVideo = rlVideo;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FunctionPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root keeps no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FunctionPanelBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates detached; the root is added afterwards only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.function_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FunctionPanelBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // All four ImageViews are checked before any LinearLayout, so a root missing both ivCamera and
    // rlAlbum reports ivCamera.
    missingId: {
      id = R.id.ivAlbum;
      ImageView ivAlbum = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (ivAlbum == null) {
        break missingId;
      }

      id = R.id.ivAudio;
      ImageView ivAudio = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (ivAudio == null) {
        break missingId;
      }

      id = R.id.ivCamera;
      ImageView ivCamera = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.ivVideo;
      ImageView ivVideo = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (ivVideo == null) {
        break missingId;
      }

      id = R.id.rlAlbum;
      // Each rl id must name a LinearLayout; another view type there throws ClassCastException
      // instead of the missing-view error.
      LinearLayout rlAlbum = (LinearLayout) ViewFinder.findChildViewById(id, rootView);
      if (rlAlbum == null) {
        break missingId;
      }

      id = R.id.rlAudio;
      LinearLayout rlAudio = (LinearLayout) ViewFinder.findChildViewById(id, rootView);
      if (rlAudio == null) {
        break missingId;
      }

      id = R.id.rlCamera;
      LinearLayout rlCamera = (LinearLayout) ViewFinder.findChildViewById(id, rootView);
      if (rlCamera == null) {
        break missingId;
      }

      id = R.id.rlVideo;
      LinearLayout rlVideo = (LinearLayout) ViewFinder.findChildViewById(id, rootView);
      if (rlVideo == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new FunctionPanelBinding((ConstraintLayout) rootView, ivAlbum, ivAudio, ivCamera,
          ivVideo, rlAlbum, rlAudio, rlCamera, rlVideo);
    }
    // id is whatever was assigned just before the break, so it names the first child that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
