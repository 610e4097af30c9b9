/*
 * Holds typed references to the views of the item_text_send layout so callers reach them without
 * repeated lookups. Either inflate overload builds the layout and passes its root to bind. bind
 * looks up each required child by id in a fixed order and builds the instance only when every
 * lookup returns a view. The first missing view stops the lookups and is reported by resource name
 * in a NullPointerException, and the root must be a ConstraintLayout or the cast throws.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelsavio.landedor_sdk.AppResources;
import com.pelsavio.landedor_sdk.view.SdLayout;

public final class ItemTextSendBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText chatItemContentText;

  @NonNull
  public final ImageView chatItemFail;

  @NonNull
  public final ProgressBar chatItemProgress;

  /**
   * This is the root view itself, not a separate child, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout llTextSend;

  @NonNull
  public final TextView msgDate;

  @NonNull
  public final SdLayout sdLayout;

  private ItemTextSendBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText chatItemContentText, @NonNull ImageView chatItemFail,
      @NonNull ProgressBar chatItemProgress, @NonNull ConstraintLayout llTextSend,
      @NonNull TextView msgDate, @NonNull SdLayout sdLayout) {
    this.rootView = rootView;
    this.chatItemContentText = chatItemContentText;
    this.chatItemFail = chatItemFail;
    this.chatItemProgress = chatItemProgress;
    this.llTextSend = llTextSend;
    this.msgDate = msgDate;
    this.sdLayout = sdLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextSendBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent, and it is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextSendBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. The parent is passed only so the root's layout
    // params are made for that parent type, and attaching is done by hand below, so attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(AppResources.layout.item_text_send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextSendBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = AppResources.id.chat_item_content_text;
      EditText chatItemContentText = (EditText) ViewFinder.find(id, rootView);
      if (chatItemContentText == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_fail;
      ImageView chatItemFail = (ImageView) ViewFinder.find(id, rootView);
      if (chatItemFail == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_progress;
      ProgressBar chatItemProgress = (ProgressBar) ViewFinder.find(id, rootView);
      if (chatItemProgress == null) {
        break missingId;
      }

      // No lookup or null check happens here because the root is reused as this field; a root that
      // is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout llTextSend = (ConstraintLayout) rootView;

      id = AppResources.id.msg_date;
      TextView msgDate = (TextView) ViewFinder.find(id, rootView);
      if (msgDate == null) {
        break missingId;
      }

      id = AppResources.id.sdLayout;
      SdLayout sdLayout = (SdLayout) ViewFinder.find(id, rootView);
      if (sdLayout == null) {
        break missingId;
      }

      return new ItemTextSendBinding((ConstraintLayout) rootView, chatItemContentText,
          chatItemFail, chatItemProgress, llTextSend, msgDate, sdLayout);
    }
    // This is reached only through a break, so id is the first view in lookup order whose lookup
    // returned null. For example, a layout lacking both msg_date and sdLayout reports msg_date.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
