/*
 * A RecyclerView adapter shows ScanItem2 scan results. onCreateViewHolder inflates a row and
 * caches its icon, title, summary and action button. onBindViewHolder fills them by item type: 1
 * for an app, 2 for a file, with a fallback for anything else. Each bind attaches a detail
 * listener to the row and a RemoveItemClickListener carrying the position to the button. The
 * public items list is shared: RemoveItemClickListener, ResultCallback and removeItemByPath all
 * mutate it and call notifyDataSetChanged themselves.
 */
package scan.result.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger2;
import app.guide.listener.DebouncedClickListener;
import strings.StringUtils2;
import app.security.ThreatLabel;

import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;

import java.util.ArrayList;

import security.scan.ScanItem2;

public final class ScanResultAdapter extends RecyclerView.Adapter {
    /**
     * Removes only the first row whose filePath equals path, then notifies and restarts the result
     * screen. When nothing matches, nothing happens.
     */
    public final void removeItemByPath(String path) {
        for (int i = 0; i < items.size(); i++) {
            String filepath = ((ScanItem2) items.get(i)).filePath;
            if (filepath.equals(path)) {
                Logger2.debug(ScanResultAdapter.TAG, StringUtils2.appendAll(
                        new StringBuilder("FilePath:"), ((ScanItem2) items.get(i)).filePath, ",", path));
                items.remove(i);
                this.notifyDataSetChanged();
                this.activity.startActivity(new Intent(this.activity, ScanningResultActivity.class));
                break;
            }
        }

    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    // The third comma-separated part of the threat name is its category
    private static boolean checkRiskToDataSecurity(String threatName, String category) {
        // For "A, B, RANSOM ,C" the third part trims to "RANSOM" and matches case-insensitively.
        // Names with fewer than three parts, or empty names, give false.
        String threatCategory = null;
        if (!TextUtils.isEmpty(threatName)) {
            String[] parts = threatName.split(",");
            if (parts.length > 2) {
                threatCategory = parts[2].trim();
            }
        }
        return !TextUtils.isEmpty(threatCategory) && threatCategory.equalsIgnoreCase(category);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResultViewHolder viewHolder = (ResultViewHolder) holder;
        // Skips binding when the list is null or has shrunk below this position since the layout
        // pass.
        if (items == null || items.size() < position + 1) {
            return;
        }

        ScanItem2 scanItem = (ScanItem2) items.get(position);
        if (scanItem != null) {
            Drawable appIcon = null;
            // Fresh listeners are made on every bind, so a recycled holder acts on its current
            // item and position.
            viewHolder.itemView.setOnClickListener(new DebouncedClickListener(new ScanDetailClickListener(this, scanItem)));

            viewHolder.actionButton.setOnClickListener(new DebouncedClickListener(new RemoveItemClickListener(this, this.activity, position)));
            String str = StringUtils2.newBuilder(scanItem.type, "type:", ";pkgname:") +
                    scanItem.packageName + ";" + "filePath:" + scanItem.filePath + ";";
            Logger2.debug(TAG, str);
            // The app icon comes from PackageManager. Any exception, such as an uninstalled
            // package, falls back to a default drawable.
            if (scanItem.type == 1) {
                try {
                    PackageManager pm = this.activity.getPackageManager();
                    String pkgName = scanItem.packageName;
                    appIcon = pm.getApplicationIcon(pkgName);
                } catch (Exception e) {
                    Logger2.error(TAG, "NameNotFoundException");

                    ScanningResultActivity localContext = this.activity;
                    Resources res = localContext.getResources();
                    appIcon = res.getDrawable(2131231516);
                }
                viewHolder.iconView.setImageDrawable(appIcon);
                viewHolder.titleView.setText(scanItem.appName);

                ScanningResultActivity localContext = this.activity;
                String s = localContext.getString(2131887452);

                // Labels of 10 or more characters get text size 10 to fit the button.
                if (s.length() >= 10) {
                    viewHolder.actionButton.setTextSize(10);
                }
                viewHolder.actionButton.setText(s);

                // A RANSOM category adds a prefix string. Otherwise a PUA name gets its own
                // summary, and everything else gets the generic app summary.
                if (checkRiskToDataSecurity(scanItem.virusName, "RANSOM")) {

                    viewHolder.summaryView.setText(localContext.getResources().getString(2131888044) + " " + localContext.getResources().getString(2131886344));
                } else {
                    if (ThreatLabel.isPua(scanItem.virusName)) {
                        viewHolder.summaryView.setText(localContext.getResources().getString(2131886249));
                    } else {
                        viewHolder.summaryView.setText(localContext.getResources().getString(2131886344));
                    }
                }

            } else if (scanItem.type == 2) {
                // File items use the path as their title and a fixed file icon.
                viewHolder.titleView.setText(scanItem.filePath);
                ScanningResultActivity localContext = this.activity;
                viewHolder.iconView.setImageDrawable(localContext.getResources().getDrawable(2131231517));
                if (localContext.getString(2131887451).length() >= 10) {
                    viewHolder.actionButton.setTextSize(10);
                }
                viewHolder.actionButton.setText(localContext.getString(2131887451));

                // Uses the same ransom, PUA and default order as the app case, but with a
                // file-specific default string.
                if (checkRiskToDataSecurity(scanItem.virusName, "RANSOM")) {

                    viewHolder.summaryView.setText(localContext.getResources().getString(2131888044) + " " + localContext.getResources().getString(2131887016));
                } else {
                        if (ThreatLabel.isPua(scanItem.virusName)) {
                            viewHolder.summaryView.setText(localContext.getResources().getString(2131886249));
                        } else {
                            viewHolder.summaryView.setText(localContext.getResources().getString(2131887016));
                        }
                    }
            } else {
                // For unknown types only the title, when a path exists, and a default icon are
                // set.
                if (scanItem.filePath != null) {
                    viewHolder.titleView.setText(scanItem.filePath);
                }
                ScanningResultActivity localContext = this.activity;
                viewHolder.iconView.setImageDrawable(localContext.getResources().getDrawable(2131231516));

            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType1) {
        // Inflated against parent for layout params, without attaching, as RecyclerView requires.
        View v = inflater.inflate(2131558733, parent, false);
        ResultViewHolder viewHolder = new ResultViewHolder(v);
        viewHolder.iconView = (ImageView) v.findViewById(2131362523);
        viewHolder.titleView = (TextView) v.findViewById(2131363918);
        viewHolder.summaryView = (TextView) v.findViewById(2131363989);
        viewHolder.actionButton = (Button) v.findViewById(2131364175);
        return viewHolder;
    }

    public static final String TAG = Logger2.makeTag(ScanningResultActivity.class);
    public final ScanningResultActivity activity;
    public final LayoutInflater inflater;
    /**
     * Public and mutated directly by the listeners and callback, which also issue the notify
     * calls.
     */
    public ArrayList items = null;

    /**
     * Holds the same activity. RemoveItemClickListener casts it back to ScanningResultActivity.
     */
    public AppLockPage host = null;


    public ScanResultAdapter(ArrayList l1, ScanningResultActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        // The caller's list is stored by reference, so removals here also change the caller's
        // list.
        items = l1;
        host = activity;
    }

}
