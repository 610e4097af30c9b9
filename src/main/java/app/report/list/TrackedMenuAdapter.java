/*
 * One adapter class serves two modes fixed by its constructor: mode 0 holds a LayoutInflater and
 * reports no items, while mode 1 holds a list of String key/value entries and binds each to a
 * KeyValueViewHolder. The final viewType field records the mode, and each method casts data back
 * to the type that mode stores, so data of another type fails with ClassCastException. In mode 0,
 * onCreateViewHolder still chooses among three layouts by RecyclerView's view type.
 */
package app.report.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.debugtools.KeyValueViewHolder;
import app.onboarding.OnFeatureClickListener;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import java.util.ArrayList;
import java.util.Map;

public final class TrackedMenuAdapter extends RecyclerView.Adapter {

    // 0: data is a LayoutInflater, 1: data is a list of key/value entries
    public final int viewType;
    public final Object data;

    /**
     * Mode 0: stores an inflater built from the activity's context.
     */
    public TrackedMenuAdapter(TrackedMenuActivity activity) {
        super();
        viewType = 0;
        data = LayoutInflater.from(activity);
    }

    private void bindEmpty(RecyclerView.ViewHolder holder, int pos) {}

    @Override
    public final int getItemCount() {
        // Any mode other than 0 is treated as the list mode, whose size is read on every call.
        switch (viewType) {
            case 0: return 0;
            default: return ((ArrayList<?>)data).size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches yield 0, since RecyclerView.Adapter's default view type is 0.
        switch (viewType) {
            case 0: return 0;
            default: return super.getItemViewType(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        switch (viewType) {
            case 0: return;
            default: {
                KeyValueViewHolder formHolder = (KeyValueViewHolder) holder;
                // pos stays within the list because getItemCount reports its size in this mode.
                Map.Entry<String, String> entry = ((ArrayList<Map.Entry<String, String>>)data).get(pos);
                String title = entry.getKey();
                String value = entry.getValue();
                formHolder.keyView.setText(title);
                formHolder.valueView.setText(value);
                // A new OnFeatureClickListener(4) is attached on each bind, replacing the previous
                // one on a recycled holder.
                formHolder.itemView.setOnClickListener(new OnFeatureClickListener(4));
                break;
            }
        }
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // this.viewType is the adapter's mode, while the parameter viewType is RecyclerView's type
        // for the row.
        switch (this.viewType) {
            case 0: {
                LayoutInflater inflater = (LayoutInflater) data;

                // Every inner case returns, so control never falls through to the outer default.
                switch (viewType) {
                    case 1: {
                        View view = inflater.inflate(2131558839, parent, false);
                        EmptyViewHolder emptyHolder = new EmptyViewHolder(view);
                        TextView titleView = view.findViewById(2131364308);
                        TextView subtitleView = view.findViewById(2131364307);
                        return emptyHolder;
                    }
                    case 2: {
                        View view = inflater.inflate(2131558840, parent, false);
                        TwoViewHolder twoHolder = new TwoViewHolder(view);
                        TextView labelView = view.findViewById(2131364194);
                        twoHolder.firstView = view.findViewById(2131362267);
                        twoHolder.secondView = view.findViewById(2131362268);
                        return twoHolder;
                    }
                    case 0:
                    default: {
                        View view = inflater.inflate(2131558838, parent, false);
                        return new SingleViewHolder(view);
                    }
                }
            }
            default: {
                // The inflater comes from the parent's context because data holds the entry list
                // in this mode.
                View view = LayoutInflater.from(parent.getContext()).inflate(2131558654, parent, false);
                return new KeyValueViewHolder(view);
            }
        }
    }

    /**
     * Mode 1: keeps the given list itself, so getItemCount and binding see its current contents.
     */
    public TrackedMenuAdapter(ArrayList data) {
        super();
        viewType = 1;
        this.data = data;
    }
}
