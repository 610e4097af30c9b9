/*
 * Plain preference whose bound title wraps instead of being cut off, and whose summary, when
 * present, gets a fixed right padding.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MultiLineTitlePreference extends Preference {
    public MultiLineTitlePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiLineTitlePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineTitlePreference(Context context) {
        super(context);
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(16908310);
        title.setSingleLine(false);
        title.setEllipsize(null);
        TextView summaryView = (TextView) view.findViewById(16908304);
        // The summary lookup is null-checked so rows without a summary view skip the padding step;
        // the title lookup has no such check.
        if (summaryView != null) {
            // Only the right padding changes, to 12 raw pixels; the left, top and bottom paddings
            // are kept.
            summaryView.setPadding(summaryView.getPaddingLeft(), summaryView.getPaddingTop(), 12, summaryView.getPaddingBottom());
        }
    }
}
