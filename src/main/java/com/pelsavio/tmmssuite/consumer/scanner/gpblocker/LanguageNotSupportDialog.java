/*
 * Shows a fixed layout and wires its one button, through DebouncedClickListener, to a
 * LanguageDialogCloseListener holding this activity.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import app.guide.listener.DebouncedClickListener;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import app.util.AppUtils;

import app.preinstall3.LanguageDialogCloseListener;

public class LanguageNotSupportDialog extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, which is why this
        // call comes ahead of super.onCreate.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(2131558670);
        AppUtils.applyWindowStyle(this);
        Button button = (Button) findViewById(2131362247);
        LanguageDialogCloseListener languageDialogCloseListener = new LanguageDialogCloseListener(this);
        button.setOnClickListener(new DebouncedClickListener(languageDialogCloseListener));
    }
}
