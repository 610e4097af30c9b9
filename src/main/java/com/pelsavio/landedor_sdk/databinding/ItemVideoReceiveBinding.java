/*
 * Holds typed references to the views of the item_video_receive layout, rooted at a LinearLayout.
 * The inflate overloads build that layout and pass the root to bind. bind looks up four children
 * and the date text by id, in that order, and reuses the root as one field. When any lookup
 * returns null, bind stops there and throws a NullPointerException naming that view's resource, so
 * callers never get a partly filled binding.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.AppResources;
import com.pelsavio.landedor_sdk.view.SdLayout;

public final class ItemVideoReceiveBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bivPic;

  @NonNull
  public final ImageButton bivPlayBtn;

  @NonNull
  public final SdLayout chatItemLayoutContent;

  @NonNull
  public final ImageView chatItemSupport;

  /**
   * This is the same object as the root, not a looked-up child.
   */
  @NonNull
  public final LinearLayout llTextSend;

  @NonNull
  public final TextView msgDate;

  private ItemVideoReceiveBinding(@NonNull LinearLayout rootView, @NonNull ImageView bivPic,
      @NonNull ImageButton bivPlayBtn, @NonNull SdLayout chatItemLayoutContent,
      @NonNull ImageView chatItemSupport, @NonNull LinearLayout llTextSend,
      @NonNull TextView msgDate) {
    this.rootView = rootView;
    this.bivPic = bivPic;
    this.bivPlayBtn = bivPlayBtn;
    this.chatItemLayoutContent = chatItemLayoutContent;
    this.chatItemSupport = chatItemSupport;
    this.llTextSend = llTextSend;
    this.msgDate = msgDate;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoReceiveBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoReceiveBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The attach flag is never passed to the inflater. The parent only shapes the layout params,
    // and adding is done separately, so passing true with a null parent throws at addView.
    View root = inflater.inflate(AppResources.layout.item_video_receive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoReceiveBinding bind(@NonNull View rootView) {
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

      id = AppResources.id.chat_item_layout_content;
      SdLayout chatItemLayoutContent = (SdLayout) ViewFinder.find(id, rootView);
      if (chatItemLayoutContent == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_support;
      ImageView chatItemSupport = (ImageView) ViewFinder.find(id, rootView);
      if (chatItemSupport == null) {
        break missingId;
      }

      // The root is reused without a lookup or null check; a root of any other type throws
      // ClassCastException here.
      LinearLayout llTextSend = (LinearLayout) rootView;

      id = AppResources.id.msg_date;
      TextView msgDate = (TextView) ViewFinder.find(id, rootView);
      if (msgDate == null) {
        break missingId;
      }

      return new ItemVideoReceiveBinding((LinearLayout) rootView, bivPic, bivPlayBtn,
          chatItemLayoutContent, chatItemSupport, llTextSend, msgDate);
    }
    // Only a break reaches this line, so id names the first missing view in lookup order. If both
    // bivPlayBtn and msg_date are absent, the message names bivPlayBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
