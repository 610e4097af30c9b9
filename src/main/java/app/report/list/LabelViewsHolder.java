/*
 * Row holder for a label and two side views; the constructor leaves all three null, so its creator
 * fills them.
 */
package app.report.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LabelViewsHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public View leftView;
    public View rightView;

    public LabelViewsHolder(View view)
    {
        super(view);
    }
}
