package com.pelsavio.tmmssuite.tracker;

import android.graphics.Color;

/** The main screen's footer colours under test: "background,text", e.g. "#D32F2F,#FFFFFF". */
public final class FooterColor {

    public final int backgroundColor;
    public final int textColor;

    public FooterColor(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /** Null when the value is unset or not two colours. */
    public static FooterColor parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split("[,|]");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new FooterColor(Color.parseColor(parts[0].trim()), Color.parseColor(parts[1].trim()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
