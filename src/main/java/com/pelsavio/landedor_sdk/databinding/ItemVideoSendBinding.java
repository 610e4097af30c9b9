/*
 * Holds typed references to the views of the item_video_send layout, rooted at a LinearLayout. It
 * has the same picture, play button, content and date views as the receive item, plus a fail image
 * and a progress bar. The inflate overloads build the layout and pass the root to bind. bind
 * checks six children by id in a fixed order and reuses the root as one more field. The first
 * lookup that returns null ends bind with a NullPointerException naming that view's resource.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.AppResources;
import com.pelsavio.landedor_sdk.view.SdLayout;

public final class ItemVideoSendBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bivPic;

  @NonNull
  public final ImageButton bivPlayBtn;

  @NonNull
  public final ImageView chatItemFail;

  @NonNull
  public final SdLayout chatItemLayoutContent;

  @NonNull
  public final ProgressBar chatItemProgress;

  /**
   * This refers to the root view itself, so it and getRoot return the same object.
   */
  @NonNull
  public final LinearLayout llTextSend;

  @NonNull
  public final TextView msgDate;

  private ItemVideoSendBinding(@NonNull LinearLayout rootView, @NonNull ImageView bivPic,
      @NonNull ImageButton bivPlayBtn, @NonNull ImageView chatItemFail,
      @NonNull SdLayout chatItemLayoutContent, @NonNull ProgressBar chatItemProgress,
      @NonNull LinearLayout llTextSend, @NonNull TextView msgDate) {
    this.rootView = rootView;
    this.bivPic = bivPic;
    this.bivPlayBtn = bivPlayBtn;
    this.chatItemFail = chatItemFail;
    this.chatItemLayoutContent = chatItemLayoutContent;
    this.chatItemProgress = chatItemProgress;
    this.llTextSend = llTextSend;
    this.msgDate = msgDate;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoSendBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoSendBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always asked not to attach, while the parent still decides the layout
    // params. The manual addView below does the attaching, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(AppResources.layout.item_video_send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoSendBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = AppResources.id.bivPic;
      ImageView bivPic = (ImageView) ViewFinder.find(id, rootView);
      if (bivPic == null) {
        break missingId;
      }

      id = AppResources.id.bivPlayBtn;
      ImageButton bivPlayBtn = (ImageButton) ViewFinder.find(id, rootView);
      if (bivPlayBtn == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_fail;
      ImageView chatItemFail = (ImageView) ViewFinder.find(id, rootView);
      if (chatItemFail == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_layout_content;
      SdLayout chatItemLayoutContent = (SdLayout) ViewFinder.find(id, rootView);
      if (chatItemLayoutContent == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_progress;
      ProgressBar chatItemProgress = (ProgressBar) ViewFinder.find(id, rootView);
      if (chatItemProgress == null) {
        break missingId;
      }

      // The root is reused without any lookup, so this step cannot report a missing id; a root
      // that is not a LinearLayout throws ClassCastException.
      LinearLayout llTextSend = (LinearLayout) rootView;

      id = AppResources.id.msg_date;
      TextView msgDate = (TextView) ViewFinder.find(id, rootView);
      if (msgDate == null) {
        break missingId;
      }

      // Every field is non-null at this point, because each lookup above was checked before
      // reaching the next.
      return new ItemVideoSendBinding((LinearLayout) rootView, bivPic, bivPlayBtn, chatItemFail,
          chatItemLayoutContent, chatItemProgress, llTextSend, msgDate);
    }
    // Only a break reaches this line, so id holds the first failed lookup in order. For example,
    // if chat_item_fail and chat_item_progress are both missing, the exception names
    // chat_item_fail, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
