/*
 * RecyclerView holder whose title, right text and two layout fields start null; the constructor
 * only passes the view to the superclass.
 */
package app.evrivo.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SummaryItemHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView rightText;
    public LinearLayout left;
    public LinearLayout right;

    public SummaryItemHolder(View view) {
        super(view);
    }
}
