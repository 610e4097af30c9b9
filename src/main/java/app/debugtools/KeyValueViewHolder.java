package app.debugtools;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a key and its value in the debug and tracking lists.
 */
public final class KeyValueViewHolder extends RecyclerView.ViewHolder {
    public TextView keyView;
    public TextView valueView;

    public KeyValueViewHolder(View view) {
        super(view);
        keyView = (TextView) view.findViewById(2131362815);
        valueView = (TextView) view.findViewById(2131364375);
    }
}
