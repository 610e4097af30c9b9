package com.pelsavio.common.res;

import com.pelsavio.tmmspersonal.R;

/** The attributes AutoResizeTextView reads: index 0 is its base text size (android:textSize). */
public final class AutoResizeStyleable {
    public static final int[] AutoResizeTextView = R.styleable.AutoResizeTextView;

    private AutoResizeStyleable() {
    }
}
