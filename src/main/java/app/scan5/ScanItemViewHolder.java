/*
 * Row holder whose descriptionView the constructor leaves null; ScanResultAdapter assigns it right
 * after creating the holder.
 */
package app.scan5;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ScanItemViewHolder extends RecyclerView.ViewHolder {
    public TextView descriptionView;

    public ScanItemViewHolder(final View view) {
        super(view);
    }
}
