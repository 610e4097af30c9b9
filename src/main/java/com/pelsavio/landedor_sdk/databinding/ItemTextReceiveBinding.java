/*
 * Binds the item_text_receive layout. inflate builds the view tree and passes its root to bind.
 * bind finds five children by resource id and stores them in final public fields. The root is cast
 * to LinearLayout and serves as both rootView and llTextReceive. The first child whose lookup
 * returns null ends binding with a NullPointerException naming that id, so callers get either a
 * complete binding or an exception.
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

import com.pelsavio.landedor_sdk.AppResources;
import com.pelsavio.landedor_sdk.view.SdLayout;

public final class ItemTextReceiveBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chatItemContentText;

  @NonNull
  public final LinearLayout chatItemLayoutContent;

  @NonNull
  public final ImageView chatItemSupport;

  @NonNull
  public final LinearLayout llTextReceive;

  @NonNull
  public final TextView msgDate;

  @NonNull
  public final SdLayout sdLayout;

  /**
   * Private, so instances come only from bind, after every lookup has passed its null check.
   */
  private ItemTextReceiveBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chatItemContentText, @NonNull LinearLayout chatItemLayoutContent,
      @NonNull ImageView chatItemSupport, @NonNull LinearLayout llTextReceive,
      @NonNull TextView msgDate, @NonNull SdLayout sdLayout) {
    this.rootView = rootView;
    this.chatItemContentText = chatItemContentText;
    this.chatItemLayoutContent = chatItemLayoutContent;
    this.chatItemSupport = chatItemSupport;
    this.llTextReceive = llTextReceive;
    this.msgDate = msgDate;
    this.sdLayout = sdLayout;
  }

  /**
   * Returns the same object as getRootLayout, typed as View.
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
  public static ItemTextReceiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextReceiveBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the returned value the layout root that bind expects. The parent is used only
    // for layout params until the manual addView, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(AppResources.layout.item_text_receive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextReceiveBinding bind(@NonNull View rootView) {
    int id;
    // id always tracks the current lookup, so a break leaves it on the view that was not found.
    // For example, if chat_item_content_text is found but chat_item_layout_content is not, the
    // message names chat_item_layout_content.
    missingId: {
      id = AppResources.id.chat_item_content_text;
      TextView chatItemContentText = (TextView) ViewFinder.findView(id, rootView);
      if (chatItemContentText == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_layout_content;
      LinearLayout chatItemLayoutContent = (LinearLayout) ViewFinder.findView(id, rootView);
      if (chatItemLayoutContent == null) {
        break missingId;
      }

      id = AppResources.id.chat_item_support;
      ImageView chatItemSupport = (ImageView) ViewFinder.findView(id, rootView);
      if (chatItemSupport == null) {
        break missingId;
      }

      // The root is reused, not searched for, so this step cannot fail and id stays at
      // chat_item_support's id.
      LinearLayout llTextReceive = (LinearLayout) rootView;

      id = AppResources.id.msg_date;
      TextView msgDate = (TextView) ViewFinder.findView(id, rootView);
      if (msgDate == null) {
        break missingId;
      }

      id = AppResources.id.sdLayout;
      SdLayout sdLayout = (SdLayout) ViewFinder.findView(id, rootView);
      if (sdLayout == null) {
        break missingId;
      }

      return new ItemTextReceiveBinding((LinearLayout) rootView, chatItemContentText,
          chatItemLayoutContent, chatItemSupport, llTextReceive, msgDate, sdLayout);
    }
    // Runs only after a break. getResourceName converts the failing id to its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
