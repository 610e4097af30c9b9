/*
 * Binds chat_hello_header, whose child views are not held here, so the binding only wraps its
 * LinearLayout root.
 */
package com.pelsavio.landedor_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelsavio.landedor_sdk.AppResources;

public final class ChatHelloHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private ChatHelloHeaderBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static ChatHelloHeaderBinding bind(@NonNull View rootView) {
        // With no child lookups to fail, this check is the only guard: a null root throws with
        // message rootView, and a root of another type throws ClassCastException at the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ChatHelloHeaderBinding((LinearLayout) rootView);
    }

    @NonNull
    public static ChatHelloHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChatHelloHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                 ViewGroup parent, boolean attachToParent) {
        // Created without attaching so parent layout params apply; attachToParent true needs a
        // non-null parent.
        View view = inflater.inflate(AppResources.layout.chat_hello_header, parent, false);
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
