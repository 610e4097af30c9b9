/*
 * Row holder with public fields for three text views and a footer view; the constructor leaves
 * them null, so whoever creates it must assign them.
 */
package app.report.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class FourTextViewHolder extends RecyclerView.ViewHolder {
    public TextView firstText;
    public View footerView;
    public TextView secondText;
    public TextView thirdText;

    public FourTextViewHolder(View view)
    {
        super(view);
    }
}
