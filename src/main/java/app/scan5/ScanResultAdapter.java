/*
 * RecyclerView adapter that shows one description line per ScanItem2 and opens a detail screen on
 * tap. onCreateViewHolder inflates the row and routes its clicks through a DebouncedClickListener
 * back to onClick here. onBindViewHolder builds the text from the item's name or path and the
 * comma-separated tags in virusName, then stores the position as the row's tag. onClick reads that
 * tag back and looks the item up in the click host fragment's own list, not in this adapter's
 * items.
 */
package app.scan5;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.listener.DebouncedClickListener;
import app.evrivo.ui.EvriVoAppListFragment;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;
import security.scan.ScanItem2;

import java.util.ArrayList;

public final class ScanResultAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Must be set before the adapter is attached, because getItemCount() dereferences it.
     */
    public ArrayList items;
    public FragmentActivity activity;
    /**
     * When this is null, taps are ignored.
     */
    public EvriVoAppListFragment clickHost;

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ScanItemViewHolder holder = (ScanItemViewHolder) viewHolder;
        ScanItem2 item = (ScanItem2) this.items.get(position);
        String label;
        // Type 1 uses the app name; every other type uses the file path.
        if (item.type == 1) {
            label = item.appName;
        } else {
            label = item.filePath;
        }

        String riskTag = null;
        String sourceTag = null;

        String bits = item.virusName;
        // With an empty virusName no text is set, so the view keeps whatever text it already had.
        if (!TextUtils.isEmpty(bits)) {
            if (!TextUtils.isEmpty(bits)) {
                // Field 0 is skipped, field 1 is the risk tag and field 2 the source tag. For
                // "X,PUA,Other", riskTag is "PUA" and sourceTag is "Other"; missing fields become
                // empty strings.
                String[] parts = bits.split(",");
                riskTag = parts.length > 1 ? parts[1].trim() : "";
                sourceTag = parts.length > 2 ? parts[2].trim() : "";
            }
            String text;
            // The checks run in order and ignore case: a RANSOM source wins over any risk tag,
            // then Fake, then PUA, and anything else gets the fallback text. Each chosen string
            // resource serves as a format pattern with the label as its argument.
            if (!TextUtils.isEmpty(sourceTag) && sourceTag.equalsIgnoreCase("RANSOM")) {
                text = String.format(this.activity.getString(2131887638),label);
                holder.descriptionView.setText(text);
            }else if (!TextUtils.isEmpty(riskTag) && riskTag.equalsIgnoreCase("Fake")) {
                text = String.format(this.activity.getString(2131887635),label);
                holder.descriptionView.setText(text);
            }else if (!TextUtils.isEmpty(riskTag) && riskTag.equalsIgnoreCase("PUA")) {
                text = String.format(this.activity.getString(2131887637),label);
                holder.descriptionView.setText(text);
            }else{
                text = String.format(this.activity.getString(2131887636),label);
                holder.descriptionView.setText(text);
            }
        }
        // onClick finds the item through this position tag, so the tag must be set on every bind.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View view) {
        EvriVoAppListFragment host = this.clickHost;
        if (host != null) {
            // Assumes the tag is the Integer set in onBindViewHolder; a missing tag fails on
            // unboxing.
            int position = (Integer) view.getTag();
            EvriVoAppListFragment parent = host;
            ScanItem2 scanItem = (ScanItem2) parent.items.get(position);

            // Copies the item's fields into extras one by one, including type and the two bit
            // fields, so the detail activity receives plain values.
            Intent i = new Intent(parent.activity, ScanDetailActivity.class);
            i.putExtra("KEY_VIRUS_NAME", scanItem.virusName);
            i.putExtra("KEY_PACKAGE_NAME", scanItem.packageName);
            i.putExtra("KEY_APP_NAME", scanItem.appName);
            i.putExtra("KEY_LEAK_BITS", scanItem.leakBits);
            i.putExtra("KEY_FILE_PATH", scanItem.filePath);
            i.putExtra("KEY_TYPE", scanItem.type);
            i.putExtra("KEY_VIRUS_TYPE", scanItem.virusType);
            i.putExtra("KEY_BEHAVIOR_BITS", scanItem.behaviorBits);
            parent.startActivity(i);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(2131558795, parent, false);
        ScanItemViewHolder holder = new ScanItemViewHolder(v);
        holder.descriptionView = (TextView) v.findViewById(2131363921);

        // The listener wraps this adapter as its handler, so row taps end up in onClick above.
        v.setOnClickListener(new DebouncedClickListener(this));
        return holder;
    }
}
