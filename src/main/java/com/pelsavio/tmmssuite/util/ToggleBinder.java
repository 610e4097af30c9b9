package com.pelsavio.tmmssuite.util;

import android.view.View;
import android.widget.CompoundButton;

/** Makes a whole settings row toggle its check box when tapped. */
public final class ToggleBinder implements View.OnClickListener {
    private final View row;
    private final CompoundButton checkBox;

    public ToggleBinder(View row, CompoundButton checkBox) {
        this.row = row;
        this.checkBox = checkBox;
    }

    public void bind() {
        row.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        checkBox.toggle();
    }
}
