/*
 * Binds the item_image_send layout. The inflate methods build the view tree and pass its root to
 * bind. bind looks up each required child by resource id and keeps it in a final public field, so
 * callers use the returned object instead of repeating lookups. The root must be a LinearLayout
 * and is also exposed as llTextSend. If any child is missing, binding throws an exception that
 * names the first id not found, so a partly filled object is never returned.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.AppResources;
import com.pelsavio.landedor_sdk.view.SdLayout;

public final class ItemImageSendBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bivPic;

  @NonNull
  public final ImageView chatItemFail;

  @NonNull
  public final SdLayout chatItemLayoutContent;

  @NonNull
  public final ProgressBar chatItemProgress;

  @NonNull
  public final LinearLayout llTextSend;

  @NonNull
  public final TextView msgDate;

  /**
   * Private, so instances come only from bind, which passes an argument here only after every
   * lookup has succeeded.
   */
  private ItemImageSendBinding(@NonNull LinearLayout rootView, @NonNull ImageView bivPic,
      @NonNull ImageView chatItemFail, @NonNull SdLayout chatItemLayoutContent,
      @NonNull ProgressBar chatItemProgress, @NonNull LinearLayout llTextSend,
      @NonNull TextView msgDate) {
    this.rootView = rootView;
    this.bivPic = bivPic;
    this.chatItemFail = chatItemFail;
    this.chatItemLayoutContent = chatItemLayoutContent;
    this.chatItemProgress = chatItemProgress;
    this.llTextSend = llTextSend;
    this.msgDate = msgDate;
  }

  /**
   * Returns the same object as getRootLayout, widened to View.
   */
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ItemImageSendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageSendBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(AppResources.layout.item_image_send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageSendBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the most recent lookup, so a break leaves it on the view that was
    // not found. For example, if bivPic is found but chat_item_fail is not, id is chat_item_fail's
    // id when the message is built.
    missingId: {
      id = AppResources.id.bivPic;
      ImageView bivPic = (ImageView) ViewFinder.findView(id, rootView);
      if (bivPic == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_fail;
      ImageView chatItemFail = (ImageView) ViewFinder.findView(id, rootView);
      if (chatItemFail == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_layout_content;
      SdLayout chatItemLayoutContent = (SdLayout) ViewFinder.findView(id, rootView);
      if (chatItemLayoutContent == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_progress;
      ProgressBar chatItemProgress = (ProgressBar) ViewFinder.findView(id, rootView);
      if (chatItemProgress == null) {
        break missingId;
      }

      // Not looked up: the root itself is reused, so this step cannot fail and does not change id.
      LinearLayout llTextSend = (LinearLayout) rootView;

      id = AppResources.id.msg_date;
      TextView msgDate = (TextView) ViewFinder.findView(id, rootView);
      if (msgDate == null) {
        break missingId;
      }

      return new ItemImageSendBinding((LinearLayout) rootView, bivPic, chatItemFail,
          chatItemLayoutContent, chatItemProgress, llTextSend, msgDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
