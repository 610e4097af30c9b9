/*
 * Binds the activity_chat_main layout to typed fields so callers reach its views without their own
 * lookups. inflate builds the layout, adds it to a parent if asked, and passes it to bind. bind
 * looks up each required child by resource id. It either returns a binding holding all of them or
 * throws NullPointerException naming the first one it could not find. The included panel is
 * wrapped in its own FunctionPanelBinding, and getRoot returns the top view, which must be a
 * LinearLayout.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.pelsavio.landedor_sdk.AppResources;

public final class ActivityChatMainBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout bottomLayout;
    @NonNull
    public final ImageButton chatAdd;
    @NonNull
    public final ImageButton chatEnter;
    @NonNull
    public final ImageButton chatMic;
    @NonNull
    public final EditText etContent;
    @NonNull
    public final LinearLayout kpsBottom;
    @NonNull
    public final FunctionPanelBinding llAdd;
    @NonNull
    public final LinearLayout llContent;
    @NonNull
    public final RecyclerView rvChatList;
    @NonNull
    public final SwipeRefreshLayout swipeChat;
    @NonNull
    public final TextView tvTyping;
    @NonNull
    private final LinearLayout rootView;

    /**
     * Private, so instances come only from bind after every lookup has found its view.
     */
    private ActivityChatMainBinding(@NonNull LinearLayout rootView,
                                    @NonNull RelativeLayout bottomLayout, @NonNull ImageButton chatAdd,
                                    @NonNull ImageButton chatEnter, @NonNull ImageButton chatMic,
                                    @NonNull EditText etContent, @NonNull LinearLayout kpsBottom,
                                    @NonNull FunctionPanelBinding llAdd, @NonNull LinearLayout llContent,
                                    @NonNull RecyclerView rvChatList, @NonNull SwipeRefreshLayout swipeChat,
                                    @NonNull TextView tvTyping) {
        this.rootView = rootView;
        this.bottomLayout = bottomLayout;
        this.chatAdd = chatAdd;
        this.chatEnter = chatEnter;
        this.chatMic = chatMic;
        this.etContent = etContent;
        this.kpsBottom = kpsBottom;
        this.llAdd = llAdd;
        this.llContent = llContent;
        this.rvChatList = rvChatList;
        this.swipeChat = swipeChat;
        this.tvTyping = tvTyping;
    }

    @NonNull
    public static ActivityChatMainBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it still names exactly the view
        // that was missing.
        int id;
        // Labeled block: each break skips the return and lands on the throw after the block, so
        // one error path serves all eleven lookups.
        missingId:
        {
            id = AppResources.id.bottom_layout;
            // Each cast assumes the layout declares the id on a view of this type; a different
            // type throws ClassCastException here rather than the missing-view error.
            RelativeLayout bottomLayout = (RelativeLayout) ViewFinder.findChildViewById(id, rootView);
            if (bottomLayout == null) {
                break missingId;
            }

            id = AppResources.id.chat_add;
            ImageButton chatAdd = (ImageButton) ViewFinder.findChildViewById(id, rootView);
            if (chatAdd == null) {
                break missingId;
            }

            id = AppResources.id.chat_enter;
            ImageButton chatEnter = (ImageButton) ViewFinder.findChildViewById(id, rootView);
            if (chatEnter == null) {
                break missingId;
            }

            id = AppResources.id.chat_mic;
            ImageButton chatMic = (ImageButton) ViewFinder.findChildViewById(id, rootView);
            if (chatMic == null) {
                break missingId;
            }

            id = AppResources.id.et_content;
            EditText etContent = (EditText) ViewFinder.findChildViewById(id, rootView);
            if (etContent == null) {
                break missingId;
            }

            id = AppResources.id.kps_bottom;
            LinearLayout kpsBottom = (LinearLayout) ViewFinder.findChildViewById(id, rootView);
            if (kpsBottom == null) {
                break missingId;
            }

            id = AppResources.id.llAdd;
            // Kept as a plain View because it is the root of an included layout; its children are
            // bound by FunctionPanelBinding.bind and not checked here.
            View llAdd = ViewFinder.findChildViewById(id, rootView);
            if (llAdd == null) {
                break missingId;
            }
            FunctionPanelBinding binding_llAdd = FunctionPanelBinding.bind(llAdd);

            id = AppResources.id.llContent;
            LinearLayout llContent = (LinearLayout) ViewFinder.findChildViewById(id, rootView);
            if (llContent == null) {
                break missingId;
            }

            id = AppResources.id.rv_chat_list;
            RecyclerView rvChatList = (RecyclerView) ViewFinder.findChildViewById(id, rootView);
            if (rvChatList == null) {
                break missingId;
            }

            id = AppResources.id.swipe_chat;
            SwipeRefreshLayout swipeChat = (SwipeRefreshLayout) ViewFinder.findChildViewById(id, rootView);
            if (swipeChat == null) {
                break missingId;
            }

            id = AppResources.id.tv_typing;
            TextView tvTyping = (TextView) ViewFinder.findChildViewById(id, rootView);
            if (tvTyping == null) {
                break missingId;
            }

            // Casting the root needs a LinearLayout at the top of the layout, or
            // ClassCastException is thrown.
            return new ActivityChatMainBinding((LinearLayout) rootView, bottomLayout, chatAdd,
                    chatEnter, chatMic, etContent, kpsBottom, binding_llAdd, llContent, rvChatList,
                    swipeChat, tvTyping);
        }
        // getResourceName gives the package:type/entry form: if the first four lookups succeed and
        // et_content is absent, the message ends with that full name. An id the resources do not
        // know makes this call throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityChatMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChatMainBinding inflate(@NonNull LayoutInflater inflater,
                                                  ViewGroup parent, boolean attachToParent) {
        // Inflated against the parent without attaching, so parent layout params still apply and
        // the result is the layout's own root; it is added by hand only when asked, and asking
        // with a null parent throws NullPointerException at addView.
        View view = inflater.inflate(AppResources.layout.activity_chat_main, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
