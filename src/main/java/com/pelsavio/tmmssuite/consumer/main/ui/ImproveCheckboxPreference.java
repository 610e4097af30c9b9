/*
 * Checkbox preference that reshapes its row when bound. The title wraps onto several lines, and
 * the summary takes tappable links plus a feature click listener. The checkbox gets a custom
 * button drawable sized from a reference bitmap, and its clicks pass through a debouncer into
 * CheckboxClickListener, which toggles this preference and notifies its change listener.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.guide.listener.DebouncedClickListener;
import app.onboarding.OnFeatureClickListener;

public class ImproveCheckboxPreference extends CheckBoxPreference {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Both constructors set this to -1, and onBindView only applies it when it is positive.
     */
    public final int summaryResId;
    /**
     * Applied after summaryResId in onBindView, so when both are set this text wins.
     */
    public String summaryText;

    public ImproveCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.summaryResId = -1;
        this.summaryText = null;
    }

    public ImproveCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.summaryResId = -1;
        this.summaryText = null;
    }

    /**
     * Stores the text so every later onBindView re-applies it, and also hands it to the base
     * summary.
     */
    public final void setSummaryText(String value) {
        this.summaryText = value;
        super.setSummary(value);
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(16908310);
        // The title wraps onto extra lines instead of being cut to one line with an ellipsis.
        title.setSingleLine(false);
        title.setEllipsize(null);
        TextView summaryView = (TextView) view.findViewById(16908304);
        if (this.summaryResId > 0) {
            summaryView.setText(this.summaryResId);
        }
        if (this.summaryText != null) {
            summaryView.setText(this.summaryText);
        }
        // LinkMovementMethod makes links inside the summary text tappable. Being clickable with an
        // OnFeatureClickListener of kind 2 sends other taps on the summary to that listener.
        summaryView.setMovementMethod(LinkMovementMethod.getInstance());
        summaryView.setClickable(true);
        summaryView.setOnClickListener(new OnFeatureClickListener(2));
        // A missing checkbox view, or a drawable that is not a BitmapDrawable, only prints a stack
        // trace. The title and summary changes above stay applied.
        try {
            CheckBox checkBox = (CheckBox) view.findViewById(16908289);
            checkBox.setButtonDrawable(2131231122);
            checkBox.setClickable(true);
            // The debouncer wraps CheckboxClickListener, which flips the checked state and calls
            // the change listener with the new value.
            checkBox.setOnClickListener(new DebouncedClickListener(new CheckboxClickListener(this)));
            // Size the checkbox to match the bitmap of the reference drawable
            BitmapDrawable bdDrawable = (BitmapDrawable) getContext().getResources().getDrawable(2131230993);
            int height = bdDrawable.getBitmap().getHeight();
            int width = bdDrawable.getBitmap().getWidth();
            // Sizes are raw bitmap pixels: a 48×48 bitmap makes the checkbox 48 pixels wide and 48
            // high.
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
