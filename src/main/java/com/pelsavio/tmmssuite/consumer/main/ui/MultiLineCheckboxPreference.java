/*
 * Checkbox preference whose title wraps onto several lines and whose checkbox gets a custom button
 * drawable sized from a reference bitmap. Summary and click handling stay with the base class.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MultiLineCheckboxPreference extends CheckBoxPreference {
    public MultiLineCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiLineCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(16908310);
        title.setSingleLine(false);
        title.setEllipsize(null);
        // A missing checkbox view, or a drawable that is not a BitmapDrawable, is printed and
        // ignored. The title changes above stay in place.
        try {
            CheckBox checkBox = (CheckBox) view.findViewById(16908289);
            checkBox.setButtonDrawable(2131231122);
            BitmapDrawable bdDrawable = (BitmapDrawable) getContext().getResources().getDrawable(2131230993);
            int height = bdDrawable.getBitmap().getHeight();
            int width = bdDrawable.getBitmap().getWidth();
            // Layout sizes are raw bitmap pixels; for example, a 40×40 bitmap gives a 40×40
            // checkbox.
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
