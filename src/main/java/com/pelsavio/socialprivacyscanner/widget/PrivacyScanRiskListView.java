package com.pelsavio.socialprivacyscanner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

/** The list of risky privacy settings, under a header line that names what the list shows. */
public class PrivacyScanRiskListView extends ListView {

    private final TextView mHeaderView;

    public PrivacyScanRiskListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = new TextView(context);
        addHeaderView(mHeaderView, null, false);
    }

    public void setHeaderViewVisibility(boolean visible) {
        mHeaderView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHeaderMsg(int resId) {
        mHeaderView.setText(resId);
    }
}
