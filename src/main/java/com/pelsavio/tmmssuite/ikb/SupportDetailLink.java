/*
 * Displays a tappable hyperlink: a TextView whose text is an HTML anchor built from a string
 * resource and a URL, with link movement enabled at construction.
 */
package com.pelsavio.tmmssuite.ikb;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;

public class SupportDetailLink extends TextView {
    public Context context = null;

    public SupportDetailLink(Context mainContext, AttributeSet attrs) {
        super(mainContext, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        this.context = mainContext;
    }

    /**
     * For a label resource reading Help and a URL u, the text becomes <a href='u'>Help</a>, which
     * Html.fromHtml turns into a clickable span. The stored context set by the constructor
     * supplies the label.
     */
    public final void setLinkText(int resId, String paramURL) {
        StringBuilder sb = new StringBuilder();
        sb.append("<a href='").append(paramURL).append("'>");
        sb.append(this.context.getString(resId)).append("</a>");
        setText(Html.fromHtml(sb.toString()));
    }

    public void setHide(boolean b) {
        // GONE rather than INVISIBLE, so a hidden link also gives up its layout space.
        setVisibility(b ? View.GONE : View.VISIBLE);
    }

    public void setSupportURL(String paramURL) {
        setLinkText(R.string.ikb_support, paramURL);
    }
}
