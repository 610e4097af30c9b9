/*
 * Binds the item_image_receive layout, a LinearLayout root with an ImageView, an SdLayout, a
 * second ImageView, a TextView and a ProgressBar. The inflate overloads create the tree from the
 * layout, optionally add it to a parent, and call bind. bind looks up five children by id, and
 * llTextSend is not looked up at all: it is the root, cast to LinearLayout. Any missing child
 * makes bind throw with the resource name of the first one absent.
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

import com.pelsavio.landedor_sdk.R;
import com.pelsavio.landedor_sdk.view.SdLayout;

public final class ItemImageReceiveBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bivPic;

  @NonNull
  public final SdLayout chatItemLayoutContent;

  @NonNull
  public final ImageView chatItemSupport;

  /**
   * Refers to the same object as getRoot(), so changes through either affect the same view.
   */
  @NonNull
  public final LinearLayout llTextSend;

  @NonNull
  public final TextView msgDate;

  @NonNull
  public final ProgressBar receiveImgProgressbar;

  /**
   * Private constructor; bind passes the root both as rootView and as llTextSend.
   */
  private ItemImageReceiveBinding(@NonNull LinearLayout rootView, @NonNull ImageView bivPic,
      @NonNull SdLayout chatItemLayoutContent, @NonNull ImageView chatItemSupport,
      @NonNull LinearLayout llTextSend, @NonNull TextView msgDate,
      @NonNull ProgressBar receiveImgProgressbar) {
    this.rootView = rootView;
    this.bivPic = bivPic;
    this.chatItemLayoutContent = chatItemLayoutContent;
    this.chatItemSupport = chatItemSupport;
    this.llTextSend = llTextSend;
    this.msgDate = msgDate;
    this.receiveImgProgressbar = receiveImgProgressbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageReceiveBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageReceiveBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root only on request; attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_image_receive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageReceiveBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.bivPic;
      ImageView bivPic = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (bivPic == null) {
        break missingId;
      }

      id = R.id.chat_item_layout_content;
      // The chat_item_layout_content id must name an SdLayout; any other view type throws
      // ClassCastException here.
      SdLayout chatItemLayoutContent = (SdLayout) ViewFinder.findChildViewById(id, rootView);
      if (chatItemLayoutContent == null) {
        break missingId;
      }

      id = R.id.chat_item_support;
      ImageView chatItemSupport = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (chatItemSupport == null) {
        break missingId;
      }

      // The root layout itself is the ll_text_send view.
      LinearLayout llTextSend = (LinearLayout) rootView;

      // id is not changed for the root cast above, so a missing msg_date is still reported as
      // msg_date.
      id = R.id.msg_date;
      TextView msgDate = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (msgDate == null) {
        break missingId;
      }

      id = R.id.receive_img_progressbar;
      ProgressBar receiveImgProgressbar = (ProgressBar) ViewFinder.findChildViewById(id, rootView);
      if (receiveImgProgressbar == null) {
        break missingId;
      }

      // The root is cast a second time here, but a non-LinearLayout root has already failed at the
      // llTextSend cast, before msg_date and receive_img_progressbar were checked.
      return new ItemImageReceiveBinding((LinearLayout) rootView, bivPic, chatItemLayoutContent,
          chatItemSupport, llTextSend, msgDate, receiveImgProgressbar);
    }
    // Reached only through a break, so id names the first missing child among the five looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
