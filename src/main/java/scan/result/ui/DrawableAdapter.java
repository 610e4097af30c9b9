/*
 * Shows a list of drawables as image rows for a ScanningResultActivity, each row being an inflated
 * layout with one ImageView. Rows are recycled: a newly inflated row gets an IconViewHolder stored
 * in its tag, and a reused convertView gives its holder back through that tag. The static block
 * registers the activity class with Logger2 when this class loads.
 */
package scan.result.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;

import java.util.ArrayList;

public final class DrawableAdapter extends BaseAdapter {
    public final ArrayList drawables;
    public final ScanningResultActivity activity;

    static {
        Logger2.register(ScanningResultActivity.class);
    }

    public DrawableAdapter(ArrayList drawables, ScanningResultActivity activity) {
        this.drawables = drawables;
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty and yields 0, so the list view then asks for no rows.
        ArrayList items = this.drawables;
        int count = 0;
        if (items != null) {
            count = items.size();
        }

        return count;
    }

    @Override
    public final Object getItem(int position) {
        return this.drawables.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Drawable icon = (Drawable) this.drawables.get(position);
        IconViewHolder holder;
        View rowView;
        // The row is inflated with a null parent, so it is not attached there. The holder keeps
        // the ImageView lookup so that recycled rows skip findViewById.
        if (convertView == null) {
            rowView = LayoutInflater.from(this.activity).inflate(2131558512, null);
            holder = new IconViewHolder();
            holder.icon = (ImageView) rowView.findViewById(2131362745);
            rowView.setTag(holder);
        } else {
            // This relies on every recycled view having been created by this method, so its tag is
            // always an IconViewHolder.
            holder = (IconViewHolder) convertView.getTag();
            rowView = convertView;
        }

        holder.icon.setImageDrawable(icon);
        return rowView;
    }
}
