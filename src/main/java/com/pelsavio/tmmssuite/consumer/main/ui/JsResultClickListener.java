/*
 * Dialog button listener that settles a WebView JavaScript dialog result: mode 1 cancels the
 * JsResult, while mode 0 or any other value confirms it. Each click makes exactly one call and
 * returns, whichever button was pressed.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final JsResult jsResult;

    public JsResultClickListener(JsResult jsResult, int mode) {
        this.mode = mode;
        this.jsResult = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(mode){
            case 0:
                jsResult.confirm();
                return;
            case 1:
                jsResult.cancel();
                return;
            default:
                jsResult.confirm();
                return;
        }
    }
}
