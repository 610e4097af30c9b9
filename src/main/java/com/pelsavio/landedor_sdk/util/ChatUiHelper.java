/*
 * Wires the chat screen's input controls together. A helper is made with with(activity), the views
 * are attached through the chained bind methods, and the listeners those methods install switch
 * between the keyboard and the attachment panel. The config and keyboard methods check each view
 * for null, so an unbound view is skipped. bindAddLayout may come after bindToAddButton because
 * the click listener reads mAddLayout only when the button is tapped.
 */
package com.pelsavio.landedor_sdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelsavio.landedor_sdk.R;

/**
 * Input area of the chat screen: the text box, the send, add and mic buttons, and the bottom
 * panel with the attachment choices that the add button opens and closes.
 */
public class ChatUiHelper {
    private final Activity mActivity;
    /**
     * Looked up once from the activity and used both to show and to hide the keyboard.
     */
    private final InputMethodManager mInputManager;
    private LinearLayout mContentLayout;
    private EditText mEditText;
    private RelativeLayout mBottomLayout;
    private View mAddLayout;
    private ImageButton mAddButton;
    private ImageButton mSendButton;
    private ImageButton mMicButton;

    private ChatUiHelper(Activity activity) {
        mActivity = activity;
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static ChatUiHelper with(Activity activity) {
        return new ChatUiHelper(activity);
    }

    public ChatUiHelper bindContentLayout(LinearLayout contentLayout) {
        mContentLayout = contentLayout;
        return this;
    }

    public ChatUiHelper bindEditText(EditText editText) {
        mEditText = editText;
        // Tapping the box closes the attachment panel and brings up the keyboard.
        mEditText.setOnClickListener(v -> hideBottomLayout(true));
        return this;
    }

    public ChatUiHelper bindBottomLayout(RelativeLayout bottomLayout) {
        mBottomLayout = bottomLayout;
        return this;
    }

    public ChatUiHelper bindAddLayout(View addLayout) {
        mAddLayout = addLayout;
        return this;
    }

    public ChatUiHelper bindToAddButton(ImageButton addButton) {
        mAddButton = addButton;
        // Toggles the panel. When it is open, closing it also brings the keyboard back. When it is
        // closed, the keyboard is hidden first so that it is not left open over the panel.
        mAddButton.setOnClickListener(v -> {
            if (mAddLayout != null && mAddLayout.getVisibility() == View.VISIBLE) {
                hideBottomLayout(true);
            } else {
                hideSoftInput();
                if (mAddLayout != null) {
                    mAddLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return this;
    }

    public ChatUiHelper bindSendButton(ImageButton sendButton) {
        mSendButton = sendButton;
        return this;
    }

    public ChatUiHelper bindMicButton(ImageButton micButton) {
        mMicButton = micButton;
        return this;
    }

    /** Enables or disables the whole input area; disabled buttons show their grey images. */
    public void configEnableStatus(boolean enabled) {
        // The text box and send button go to configEnableStatus2 and the add button to
        // configAddChatBtnStatus. The mic button only changes its enabled state and keeps its
        // image.
        configEnableStatus2(enabled);
        configAddChatBtnStatus(enabled);
        if (mMicButton != null) {
            mMicButton.setEnabled(enabled);
        }
    }

    /** Enables or disables the text box and the send button only. */
    public void configEnableStatus2(boolean enabled) {
        if (mEditText != null) {
            mEditText.setEnabled(enabled);
        }
        if (mSendButton != null) {
            mSendButton.setEnabled(enabled);
            // Only disabling changes the image. Enabling leaves whatever image the button already
            // shows.
            if (!enabled) {
                mSendButton.setImageResource(R.drawable.btn_send_grey);
            }
        }
    }

    public void configAddChatBtnStatus(boolean enabled) {
        if (mAddButton != null) {
            mAddButton.setEnabled(enabled);
            // Unlike the send button, both directions set an image, so re-enabling restores the
            // normal add icon.
            mAddButton.setImageResource(enabled ? R.drawable.btn_add : R.drawable.btn_add_grey);
        }
    }

    /** Closes the attachment panel, then shows the keyboard when showSoftInput is true. */
    public void hideBottomLayout(boolean showSoftInput) {
        if (mAddLayout != null) {
            mAddLayout.setVisibility(View.GONE);
        }
        if (showSoftInput) {
            showSoftInput2();
        }
    }

    public void showSoftInput2() {
        if (mEditText == null) {
            return;
        }
        // Focus is requested first so that the keyboard attaches to the text box.
        mEditText.requestFocus();
        // Posted to the view's message queue so the request runs after the focus change is
        // handled. SHOW_IMPLICIT asks for the keyboard without forcing it.
        mEditText.post(() -> mInputManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT));
    }

    public void hideSoftInput() {
        // Prefers the text box's window token and falls back to whichever view has focus. If there
        // is neither, nothing is hidden.
        View focus = mEditText != null ? mEditText : mActivity.getCurrentFocus();
        if (focus != null) {
            mInputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
