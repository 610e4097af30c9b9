/*
 * A dialog key listener that forwards each key event to one of two PrivacyItemAdapter methods.
 * classId 0 selects onSettingDialogKey, and any other value selects onSettingDialogKeyOther. Both
 * receive the captured label, items and CustomAlertDialog along with the event's dialog, key code
 * and event. The adapter's boolean result tells the dialog whether the key was consumed.
 */
package com.pelsavio.socialprivacyscanner.adapter;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pelsavio.socialprivacyscanner.view.CustomAlertDialog;

import java.util.List;

public final class PrivacyItemKeyListener implements DialogInterface.OnKeyListener {
    public final int classId;
    public final PrivacyItemAdapter adapter;
    public final String label;
    public final List items;
    public final CustomAlertDialog dialog;

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (this.classId) {
            case 0:
                return this.adapter.onSettingDialogKey(this.label, this.items, this.dialog, dialog, keyCode, event);
            default:
                return this.adapter.onSettingDialogKeyOther(this.label, this.items, this.dialog, dialog, keyCode, event);
        }
    }

    /**
     * The last argument fixes the branch onKey takes for the listener's whole lifetime.
     */
    public PrivacyItemKeyListener(PrivacyItemAdapter adapter, String label, List list, CustomAlertDialog customAlertDialog, int i) {
        this.classId = i;
        this.adapter = adapter;
        this.label = label;
        this.items = list;
        this.dialog = customAlertDialog;
    }
}
