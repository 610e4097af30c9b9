/*
 * Builds one holder per message type by inflating the matching view binding, wires its clickable
 * children once at creation, and fills the message fields on each bind. Clicks go to the listener
 * set on the base adapter, with the data position and the clicked view, whose tag tells the chat
 * screen which action was taken. The typing and support-code-error flags are shared by every
 * question row and read only while binding, so they show on screen after a refresh.
 */
package com.pelsavio.landedor_sdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelsavio.landedor_sdk.R;
import com.pelsavio.landedor_sdk.database.MsgEntry;
import com.pelsavio.landedor_sdk.databinding.ItemImageReceiveBinding;
import com.pelsavio.landedor_sdk.databinding.ItemImageSendBinding;
import com.pelsavio.landedor_sdk.databinding.ItemRemoteAssistanceBinding;
import com.pelsavio.landedor_sdk.databinding.ItemStartQuestionBinding;
import com.pelsavio.landedor_sdk.databinding.ItemStatusReceiveBinding;
import com.pelsavio.landedor_sdk.databinding.ItemTextReceiveBinding;
import com.pelsavio.landedor_sdk.databinding.ItemTextSendBinding;
import com.pelsavio.landedor_sdk.databinding.ItemVideoReceiveBinding;
import com.pelsavio.landedor_sdk.databinding.ItemVideoSendBinding;

import java.util.Arrays;
import java.util.List;

/**
 * Chat bubbles by message type: 1 text sent, 2 text received, 3/4 image sent/received, 5/6 video
 * sent/received, 7 status line, 8 and 12/13 the start question (question list, support code and
 * talk button), 9 the remote assistance prompt (yes/no). Child views that the chat screen handles
 * carry tags: "999" resend, "101"/"102" the two actions of a prompt; the support code rides on
 * the talk button under R.id.edit_support_code.
 */
public class ChatAdapter extends BaseAdapter<MsgEntry> {
    /**
     * Used by Glide and to read the question list resource.
     */
    private final Context mContext;
    /**
     * The error label of the question rows shows only while mSupportCodeError is true and mTyping
     * false; both setters change the two flags together.
     */
    private boolean mTyping;
    private boolean mSupportCodeError;

    public ChatAdapter(Context context, List<MsgEntry> data) {
        super(data);
        mContext = context;
    }

    /** The user typed in the input box: the question prompts drop their support code error. */
    public void setTypingStatus() {
        // Nothing is redrawn here, so a shown error label stays until that row is bound again.
        mTyping = true;
        mSupportCodeError = false;
    }

    /** The support code was refused: the question prompts show the error until the user types. */
    public void notifySupportCodeError() {
        mSupportCodeError = true;
        mTyping = false;
        // The whole list is redrawn because any visible question row may have to show the label.
        notifyDataSetChanged();
    }

    @Override
    protected int getDataViewType(int dataPosition) {
        // The raw message type is the view type, so types with no case below, 2 among them, fall
        // to the received-text layout.
        return mData.get(dataPosition).getMessageType();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Holder holder;
        // Each case wraps its binding and root in a Holder; later steps dispatch on the binding's
        // class, not on the view type.
        switch (viewType) {
            case 1:
                {
                    ItemTextSendBinding v = ItemTextSendBinding.inflate(inflater, parent, false);
                    holder = new Holder(v, v.getRoot());
                }
                break;
            case 3:
                {
                    ItemImageSendBinding v = ItemImageSendBinding.inflate(inflater, parent, false);
                    holder = new Holder(v, v.getRoot());
                }
                break;
            case 4:
                {
                    ItemImageReceiveBinding v = ItemImageReceiveBinding.inflate(inflater, parent, false);
                    holder = new Holder(v, v.getRoot());
                }
                break;
            case 5:
                {
                    ItemVideoSendBinding v = ItemVideoSendBinding.inflate(inflater, parent, false);
                    holder = new Holder(v, v.getRoot());
                }
                break;
            case 6:
                {
                    ItemVideoReceiveBinding v = ItemVideoReceiveBinding.inflate(inflater, parent, false);
                    holder = new Holder(v, v.getRoot());
                }
                break;
            case 7:
                {
                    ItemStatusReceiveBinding v = ItemStatusReceiveBinding.inflate(inflater, parent, false);
                    holder = new Holder(v, v.getRoot());
                }
                break;
            case 8:
            // Three message types share one layout; onBindData tells them apart by message type.
            case 12:
            case 13:
                {
                    ItemStartQuestionBinding v = ItemStartQuestionBinding.inflate(inflater, parent, false);
                    holder = new Holder(v, v.getRoot());
                }
                break;
            case 9:
                {
                    ItemRemoteAssistanceBinding v = ItemRemoteAssistanceBinding.inflate(inflater, parent, false);
                    holder = new Holder(v, v.getRoot());
                }
                break;
            default:
                {
                    ItemTextReceiveBinding v = ItemTextReceiveBinding.inflate(inflater, parent, false);
                    holder = new Holder(v, v.getRoot());
                }
                break;
        }
        // Listeners are set once per holder; they find their message through the holder's current
        // position, so recycling does not bind them to an old message.
        bindChildren(holder);
        return holder;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindChildren(Holder holder) {
        Object b = holder.binding;
        if (b instanceof ItemTextSendBinding) {
            tag(holder, ((ItemTextSendBinding) b).chatItemFail, "999");
        } else if (b instanceof ItemImageSendBinding) {
            tag(holder, ((ItemImageSendBinding) b).chatItemFail, "999");
            bindChildClick(holder, ((ItemImageSendBinding) b).bivPic);
        } else if (b instanceof ItemImageReceiveBinding) {
            bindChildClick(holder, ((ItemImageReceiveBinding) b).bivPic);
        } else if (b instanceof ItemVideoSendBinding) {
            tag(holder, ((ItemVideoSendBinding) b).chatItemFail, "999");
            bindChildClick(holder, ((ItemVideoSendBinding) b).bivPlayBtn);
        } else if (b instanceof ItemVideoReceiveBinding) {
            bindChildClick(holder, ((ItemVideoReceiveBinding) b).bivPlayBtn);
        } else if (b instanceof ItemStatusReceiveBinding) {
            // Status lines report taps too, with the text view as the clicked view.
            bindChildClick(holder, ((ItemStatusReceiveBinding) b).statusContentText);
        } else if (b instanceof ItemRemoteAssistanceBinding) {
            tag(holder, ((ItemRemoteAssistanceBinding) b).remoteYesBtn, "101");
            tag(holder, ((ItemRemoteAssistanceBinding) b).remoteNoBtn, "102");
        } else if (b instanceof ItemStartQuestionBinding) {
            final ItemStartQuestionBinding q = (ItemStartQuestionBinding) b;
            // The spinner and talk button reuse "101" and "102", the tags of the remote assistance
            // buttons, so the tag alone does not tell those actions apart.
            q.questionSpinner.setTag("101");
            // The spinner opens its own list on click, so its taps reach the screen by touch.
            q.questionSpinner.setOnTouchListener((v, event) -> {
                int position = holder.getBindingAdapterPosition() - getHeaderLayoutCount();
                // Only ACTION_UP reports, so one tap gives one report rather than one per touch
                // event.
                if (event.getAction() == MotionEvent.ACTION_UP && position >= 0 && childListener() != null) {
                    childListener().onItemChildClick(ChatAdapter.this, v, position);
                }
                // Returning false leaves the touch to the spinner, which then still opens its
                // list.
                return false;
            });
            q.talkBtn.setTag("102");
            // The trimmed code is kept on the talk button on every edit, so a click handler can
            // read it from the button's R.id.edit_support_code tag.
            q.editSupportCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing " AB12 " stores "AB12".
                    q.talkBtn.setTag(R.id.edit_support_code, s.toString().trim());
                }
            });
            bindChildClick(holder, q.talkBtn);
        }
    }

    /**
     * Sets the action tag and routes the view's clicks to the child listener.
     */
    private void tag(Holder holder, View view, String tag) {
        view.setTag(tag);
        bindChildClick(holder, view);
    }

    @Override
    protected void onBindData(RecyclerView.ViewHolder viewHolder, MsgEntry msg) {
        Object b = ((Holder) viewHolder).binding;
        // A null date shows as empty text; otherwise 24-hour time such as 09:05.
        String date = msg.getDate() == null ? "" : DateFormat.format("HH:mm", msg.getDate()).toString();
        if (b instanceof ItemTextSendBinding) {
            ItemTextSendBinding t = (ItemTextSendBinding) b;
            t.chatItemContentText.setText(msg.getMessageText());
            t.msgDate.setText(date);
            showSentState(msg, t.chatItemProgress, t.chatItemFail);
        } else if (b instanceof ItemTextReceiveBinding) {
            ItemTextReceiveBinding t = (ItemTextReceiveBinding) b;
            t.chatItemContentText.setText(msg.getMessageText());
            t.msgDate.setText(date);
        } else if (b instanceof ItemImageSendBinding) {
            ItemImageSendBinding t = (ItemImageSendBinding) b;
            loadPicture(msg.getImageUrl(), t.bivPic);
            t.msgDate.setText(date);
            showSentState(msg, t.chatItemProgress, t.chatItemFail);
        } else if (b instanceof ItemImageReceiveBinding) {
            ItemImageReceiveBinding t = (ItemImageReceiveBinding) b;
            loadPicture(msg.getImageUrl(), t.bivPic);
            t.msgDate.setText(date);
            // The progress bar of received images is hidden on each bind, whatever the state of
            // the load.
            t.receiveImgProgressbar.setVisibility(View.GONE);
        } else if (b instanceof ItemVideoSendBinding) {
            ItemVideoSendBinding t = (ItemVideoSendBinding) b;
            // Video bubbles pass the video url to the same picture loader as image bubbles.
            loadPicture(msg.getVideoUrl(), t.bivPic);
            t.msgDate.setText(date);
            showSentState(msg, t.chatItemProgress, t.chatItemFail);
        } else if (b instanceof ItemVideoReceiveBinding) {
            ItemVideoReceiveBinding t = (ItemVideoReceiveBinding) b;
            loadPicture(msg.getVideoUrl(), t.bivPic);
            t.msgDate.setText(date);
        } else if (b instanceof ItemStatusReceiveBinding) {
            ItemStatusReceiveBinding t = (ItemStatusReceiveBinding) b;
            // Null text becomes empty before parsing; the text is read as HTML, so its tags style
            // the status line.
            String text = msg.getMessageText() == null ? "" : msg.getMessageText();
            t.statusContentText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            t.statusDateText.setText(date);
        } else if (b instanceof ItemStartQuestionBinding) {
            ItemStartQuestionBinding t = (ItemStartQuestionBinding) b;
            t.msgDate.setText(date);
            // The question list is attached once per holder; a recycled holder that already has
            // items keeps them.
            if (t.questionSpinner.getCount() == 0) {
                t.questionSpinner.attachDataSource(
                        Arrays.asList(mContext.getResources().getStringArray(R.array.start_questions)));
            }
            // 8 asks for a question; 12 (off duty) and 13 (no premium) ask for a support code.
            boolean question = msg.getMessageType() == 8;
            t.spinnerView.setVisibility(question ? View.VISIBLE : View.GONE);
            t.textOffduty.setVisibility(msg.getMessageType() == 12 ? View.VISIBLE : View.GONE);
            // For 12 and 13 a non-empty text replaces the label text, but the label is visible
            // only for 12; with empty text it keeps what it showed before.
            if (!TextUtils.isEmpty(msg.getMessageText()) && !question) {
                t.textOffduty.setText(msg.getMessageText());
            }
            t.textErrorToken.setVisibility(mSupportCodeError && !mTyping ? View.VISIBLE : View.GONE);
            // Rebinding a recycled holder refreshes the tag from the box's current text, since the
            // watcher fires only on edits.
            t.talkBtn.setTag(R.id.edit_support_code, t.editSupportCode.getText().toString().trim());
        } else if (b instanceof ItemRemoteAssistanceBinding) {
            ItemRemoteAssistanceBinding t = (ItemRemoteAssistanceBinding) b;
            t.msgDate.setText(date);
        }
    }

    /** isSent: 0 sending, 1 sent, 2 failed (the fail icon resends). */
    private void showSentState(MsgEntry msg, ProgressBar progress, ImageView fail) {
        // Any value other than 0 and 2, such as 1, hides both the progress bar and the fail icon.
        progress.setVisibility(msg.getIsSent() == 0 ? View.VISIBLE : View.GONE);
        fail.setVisibility(msg.getIsSent() == 2 ? View.VISIBLE : View.GONE);
    }

    private void loadPicture(String url, ImageView view) {
        // A null or empty url loads nothing and leaves the view as it was.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext).load(url).into(view);
        }
    }

    /**
     * Keeps the generated binding as Object; its class tells which layout the holder shows.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final Object binding;

        Holder(Object binding, View root) {
            super(root);
            this.binding = binding;
        }
    }
}
