/*
 * Binds the item_remote_assistance layout. inflate creates the view tree and passes its root to
 * bind. bind resolves nine child views by resource id in a fixed order and keeps them, with the
 * root, in final public fields. The root is cast to LinearLayout and also exposed as
 * llRemoteAssistance, so both fields refer to one object. A missing child stops binding with a
 * NullPointerException naming the first id not found, so a caller never receives a partly bound
 * item.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.AppResources;
import com.pelsavio.landedor_sdk.view.SdLayout;

public final class ItemRemoteAssistanceBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chatItemLayoutContent;

  @NonNull
  public final ImageView chatItemSupport;

  @NonNull
  public final LinearLayout llRemoteAssistance;

  @NonNull
  public final TextView msgDate;

  @NonNull
  public final Button remoteNoBtn;

  @NonNull
  public final RelativeLayout remoteNoView;

  @NonNull
  public final RelativeLayout remoteView;

  @NonNull
  public final Button remoteYesBtn;

  @NonNull
  public final RelativeLayout remoteYesView;

  @NonNull
  public final SdLayout sdLayout;

  /**
   * Called only from bind, after every lookup has returned a non-null view.
   */
  private ItemRemoteAssistanceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chatItemLayoutContent, @NonNull ImageView chatItemSupport,
      @NonNull LinearLayout llRemoteAssistance, @NonNull TextView msgDate,
      @NonNull Button remoteNoBtn, @NonNull RelativeLayout remoteNoView,
      @NonNull RelativeLayout remoteView, @NonNull Button remoteYesBtn,
      @NonNull RelativeLayout remoteYesView, @NonNull SdLayout sdLayout) {
    this.rootView = rootView;
    this.chatItemLayoutContent = chatItemLayoutContent;
    this.chatItemSupport = chatItemSupport;
    this.llRemoteAssistance = llRemoteAssistance;
    this.msgDate = msgDate;
    this.remoteNoBtn = remoteNoBtn;
    this.remoteNoView = remoteNoView;
    this.remoteView = remoteView;
    this.remoteYesBtn = remoteYesBtn;
    this.remoteYesView = remoteYesView;
    this.sdLayout = sdLayout;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ItemRemoteAssistanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemoteAssistanceBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned value the layout root, which bind needs; with true the
    // inflater would return the parent instead. Attaching is done afterwards, and it calls parent
    // directly, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(AppResources.layout.item_remote_assistance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemoteAssistanceBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so the code after this block can report which
    // one failed. The checks run in a fixed order: if both remote_no_btn and remote_yes_btn are
    // absent, the message names remote_no_btn.
    missingId: {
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

      // The root is reused here rather than searched for, so this step cannot fail and id keeps
      // the value of the previous lookup.
      LinearLayout llRemoteAssistance = (LinearLayout) rootView;

      id = AppResources.id.msg_date;
      TextView msgDate = (TextView) ViewFinder.findView(id, rootView);
      if (msgDate == null) {
        break missingId;
      }

      id = AppResources.id.remote_no_btn;
      // Each cast assumes the view found under that id has the declared class. A view of another
      // class fails with ClassCastException, not the missing-id message.
      Button remoteNoBtn = (Button) ViewFinder.findView(id, rootView);
      if (remoteNoBtn == null) {
        break missingId;
      }

      id = AppResources.id.remote_no_view;
      RelativeLayout remoteNoView = (RelativeLayout) ViewFinder.findView(id, rootView);
      if (remoteNoView == null) {
        break missingId;
      }

      id = AppResources.id.remote_view;
      RelativeLayout remoteView = (RelativeLayout) ViewFinder.findView(id, rootView);
      if (remoteView == null) {
        break missingId;
      }

      id = AppResources.id.remote_yes_btn;
      Button remoteYesBtn = (Button) ViewFinder.findView(id, rootView);
      if (remoteYesBtn == null) {
        break missingId;
      }

      id = AppResources.id.remote_yes_view;
      RelativeLayout remoteYesView = (RelativeLayout) ViewFinder.findView(id, rootView);
      if (remoteYesView == null) {
        break missingId;
      }

      id = AppResources.id.sdLayout;
      SdLayout sdLayout = (SdLayout) ViewFinder.findView(id, rootView);
      if (sdLayout == null) {
        break missingId;
      }

      return new ItemRemoteAssistanceBinding((LinearLayout) rootView, chatItemLayoutContent,
          chatItemSupport, llRemoteAssistance, msgDate, remoteNoBtn, remoteNoView, remoteView,
          remoteYesBtn, remoteYesView, sdLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
