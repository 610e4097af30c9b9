/*
 * Binds the feedback_dialog_view layout, a RelativeLayout root holding sixteen required children:
 * a title, an EditText, a selected-text TextView, a send Button, a LinearLayout, five numbered
 * TextViews and five numbered ImageButtons. The inflate overloads create the tree from the layout
 * and pass it to bind, attaching it to a parent first if asked. bind checks the children in the
 * same order as the fields and stops at the first one missing, throwing with its resource name. A
 * returned binding therefore holds all sixteen views, each matched to its id.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.landedor_sdk.R;

public final class FeedbackDialogViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dialogTitle;

  /**
   * The editable field; it is the only EditText among the bound views, so typed text is read from
   * here.
   */
  @NonNull
  public final EditText feedbackContent;

  @NonNull
  public final TextView feedbackSelectedText;

  @NonNull
  public final Button feedbackSendBtn;

  @NonNull
  public final LinearLayout llFeedbackText;

  /**
   * motionText0 to motionText4 are bound to motion_text0 to motion_text4, one field per id with
   * the same digit.
   */
  @NonNull
  public final TextView motionText0;

  @NonNull
  public final TextView motionText1;

  @NonNull
  public final TextView motionText2;

  @NonNull
  public final TextView motionText3;

  @NonNull
  public final TextView motionText4;

  /**
   * star0 to star4 are bound to star0 to star4 in the layout, one field per id with the same
   * digit.
   */
  @NonNull
  public final ImageButton star0;

  @NonNull
  public final ImageButton star1;

  @NonNull
  public final ImageButton star2;

  @NonNull
  public final ImageButton star3;

  @NonNull
  public final ImageButton star4;

  /**
   * Arguments come in the same order as bind looks the views up and as the fields are declared;
   * swapping two of one type, such as two star buttons, would still compile but bind the wrong
   * views.
   */
  private FeedbackDialogViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dialogTitle, @NonNull EditText feedbackContent,
      @NonNull TextView feedbackSelectedText, @NonNull Button feedbackSendBtn,
      @NonNull LinearLayout llFeedbackText, @NonNull TextView motionText0,
      @NonNull TextView motionText1, @NonNull TextView motionText2, @NonNull TextView motionText3,
      @NonNull TextView motionText4, @NonNull ImageButton star0, @NonNull ImageButton star1,
      @NonNull ImageButton star2, @NonNull ImageButton star3, @NonNull ImageButton star4) {
    this.rootView = rootView;
    this.dialogTitle = dialogTitle;
    this.feedbackContent = feedbackContent;
    this.feedbackSelectedText = feedbackSelectedText;
    this.feedbackSendBtn = feedbackSendBtn;
    this.llFeedbackText = llFeedbackText;
    this.motionText0 = motionText0;
    this.motionText1 = motionText1;
    this.motionText2 = motionText2;
    this.motionText3 = motionText3;
    this.motionText4 = motionText4;
    this.star0 = star0;
    this.star1 = star1;
    this.star2 = star2;
    this.star3 = star3;
    this.star4 = star4;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackDialogViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackDialogViewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root only on request; attachToParent true requires a
    // non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.feedback_dialog_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackDialogViewBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // The check order sets which id the error names: a root missing both motion_text4 and star2
    // reports motion_text4, since it is looked up before star2.
    missingId: {
      id = R.id.dialog_title;
      TextView dialogTitle = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.feedback_content;
      // This cast requires feedback_content to be an EditText; a plain TextView with that id
      // throws ClassCastException.
      EditText feedbackContent = (EditText) ViewFinder.findChildViewById(id, rootView);
      if (feedbackContent == null) {
        break missingId;
      }

      id = R.id.feedback_selected_text;
      TextView feedbackSelectedText = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (feedbackSelectedText == null) {
        break missingId;
      }

      id = R.id.feedback_send_btn;
      Button feedbackSendBtn = (Button) ViewFinder.findChildViewById(id, rootView);
      if (feedbackSendBtn == null) {
        break missingId;
      }

      id = R.id.ll_feedback_text;
      LinearLayout llFeedbackText = (LinearLayout) ViewFinder.findChildViewById(id, rootView);
      if (llFeedbackText == null) {
        break missingId;
      }

      id = R.id.motion_text0;
      TextView motionText0 = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (motionText0 == null) {
        break missingId;
      }

      id = R.id.motion_text1;
      TextView motionText1 = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (motionText1 == null) {
        break missingId;
      }

      id = R.id.motion_text2;
      TextView motionText2 = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (motionText2 == null) {
        break missingId;
      }

      id = R.id.motion_text3;
      TextView motionText3 = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (motionText3 == null) {
        break missingId;
      }

      id = R.id.motion_text4;
      TextView motionText4 = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (motionText4 == null) {
        break missingId;
      }

      // The five star lookups come after all five motion texts, so a missing star is only reported
      // once every earlier child was found.
      id = R.id.star0;
      ImageButton star0 = (ImageButton) ViewFinder.findChildViewById(id, rootView);
      if (star0 == null) {
        break missingId;
      }

      id = R.id.star1;
      ImageButton star1 = (ImageButton) ViewFinder.findChildViewById(id, rootView);
      if (star1 == null) {
        break missingId;
      }

      id = R.id.star2;
      ImageButton star2 = (ImageButton) ViewFinder.findChildViewById(id, rootView);
      if (star2 == null) {
        break missingId;
      }

      id = R.id.star3;
      ImageButton star3 = (ImageButton) ViewFinder.findChildViewById(id, rootView);
      if (star3 == null) {
        break missingId;
      }

      id = R.id.star4;
      ImageButton star4 = (ImageButton) ViewFinder.findChildViewById(id, rootView);
      if (star4 == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all
      // sixteen children were found.
      return new FeedbackDialogViewBinding((RelativeLayout) rootView, dialogTitle, feedbackContent,
          feedbackSelectedText, feedbackSendBtn, llFeedbackText, motionText0, motionText1,
          motionText2, motionText3, motionText4, star0, star1, star2, star3, star4);
    }
    // id holds the id assigned just before the break, so the message names the first absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
