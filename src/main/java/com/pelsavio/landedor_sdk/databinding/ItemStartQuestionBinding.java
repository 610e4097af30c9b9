/*
 * Binds the item_start_question layout. inflate builds the view tree and passes its root to bind.
 * bind resolves ten child views by resource id, in a fixed order, and keeps them in final public
 * fields. The fields include a NiceSpinner, an EditText and several TextViews. The root is cast to
 * LinearLayout and shared by rootView and llTalkToExpert. If a lookup comes back null, bind stops
 * and throws a NullPointerException carrying that view's resource name, so no instance with null
 * fields is ever created.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.AppResources;
import com.pelsavio.landedor_sdk.view.SdLayout;

import org.angmarch.views.NiceSpinner;

public final class ItemStartQuestionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chatItemLayoutContent;

  @NonNull
  public final ImageView chatItemSupport;

  @NonNull
  public final EditText editSupportCode;

  @NonNull
  public final LinearLayout llTalkToExpert;

  @NonNull
  public final TextView msgDate;

  @NonNull
  public final NiceSpinner questionSpinner;

  @NonNull
  public final SdLayout sdLayout;

  @NonNull
  public final RelativeLayout spinnerView;

  @NonNull
  public final Button talkBtn;

  @NonNull
  public final TextView textErrorToken;

  @NonNull
  public final TextView textOffduty;

  /**
   * Private, so bind is the only way in. Every argument reaching it has already passed its null
   * check.
   */
  private ItemStartQuestionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chatItemLayoutContent, @NonNull ImageView chatItemSupport,
      @NonNull EditText editSupportCode, @NonNull LinearLayout llTalkToExpert,
      @NonNull TextView msgDate, @NonNull NiceSpinner questionSpinner, @NonNull SdLayout sdLayout,
      @NonNull RelativeLayout spinnerView, @NonNull Button talkBtn,
      @NonNull TextView textErrorToken, @NonNull TextView textOffduty) {
    this.rootView = rootView;
    this.chatItemLayoutContent = chatItemLayoutContent;
    this.chatItemSupport = chatItemSupport;
    this.editSupportCode = editSupportCode;
    this.llTalkToExpert = llTalkToExpert;
    this.msgDate = msgDate;
    this.questionSpinner = questionSpinner;
    this.sdLayout = sdLayout;
    this.spinnerView = spinnerView;
    this.talkBtn = talkBtn;
    this.textErrorToken = textErrorToken;
    this.textOffduty = textOffduty;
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
  public static ItemStartQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStartQuestionBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the layout root rather than the parent, which bind needs.
    // Adding to the parent is done by hand, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(AppResources.layout.item_start_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStartQuestionBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it names the failing view. Lookups run
    // top to bottom: if edit_support_code and talk_btn are both absent, only edit_support_code is
    // reported.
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

      id = AppResources.id.edit_support_code;
      EditText editSupportCode = (EditText) ViewFinder.findView(id, rootView);
      if (editSupportCode == null) {
        break missingId;
      }

      // The root doubles as this field and is not searched for, so this step cannot fail and
      // leaves id at edit_support_code's id.
      LinearLayout llTalkToExpert = (LinearLayout) rootView;

      id = AppResources.id.msg_date;
      TextView msgDate = (TextView) ViewFinder.findView(id, rootView);
      if (msgDate == null) {
        break missingId;
      }

      id = AppResources.id.question_spinner;
      // The cast assumes the view under question_spinner is a NiceSpinner. A view of any other
      // class fails with ClassCastException instead of the missing-id message.
      NiceSpinner questionSpinner = (NiceSpinner) ViewFinder.findView(id, rootView);
      if (questionSpinner == null) {
        break missingId;
      }

      id = AppResources.id.sdLayout;
      SdLayout sdLayout = (SdLayout) ViewFinder.findView(id, rootView);
      if (sdLayout == null) {
        break missingId;
      }

      id = AppResources.id.spinner_view;
      RelativeLayout spinnerView = (RelativeLayout) ViewFinder.findView(id, rootView);
      if (spinnerView == null) {
        break missingId;
      }

      id = AppResources.id.talk_btn;
      Button talkBtn = (Button) ViewFinder.findView(id, rootView);
      if (talkBtn == null) {
        break missingId;
      }

      id = AppResources.id.text_error_token;
      TextView textErrorToken = (TextView) ViewFinder.findView(id, rootView);
      if (textErrorToken == null) {
        break missingId;
      }

      id = AppResources.id.text_offduty;
      TextView textOffduty = (TextView) ViewFinder.findView(id, rootView);
      if (textOffduty == null) {
        break missingId;
      }

      return new ItemStartQuestionBinding((LinearLayout) rootView, chatItemLayoutContent,
          chatItemSupport, editSupportCode, llTalkToExpert, msgDate, questionSpinner, sdLayout,
          spinnerView, talkBtn, textErrorToken, textOffduty);
    }
    // getResourceName gives the package:type/entry form of the failing id, which is appended to
    // the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
