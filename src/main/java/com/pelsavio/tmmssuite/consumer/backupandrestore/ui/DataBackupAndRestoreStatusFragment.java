/*
 * Shows a backup summary made of a device name, a "used/free" size line, the last sync date and a
 * backed-up or not-backed-up picture chosen for phone or tablet. onCreateView inflates the layout
 * and shows the restore button only in landscape. onActivityCreated then looks up the status views
 * and replays any bundle held on DataBackupAndRestoreActivity. updateStatus draws a bundle and
 * stores it there as pending, so a re-created fragment can draw the same status again.
 * updateStatus relies on initViews having run first.
 */
package com.pelsavio.tmmssuite.consumer.backupandrestore.ui;

import com.pelsavio.tmmspersonal.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.pelsavio.tmmssuite.consumer.backupandrestore.util.BackupStateChecker;
import com.pelsavio.tmmssuite.util.DeviceUtil;

import java.sql.Date;

public class DataBackupAndRestoreStatusFragment extends SherlockFragment {

    /**
     * Image that shows the backed-up or not-backed-up picture; the field shares its name with the
     * initViews method.
     */
    private ImageView initViews;
    private TextView deviceNameView;
    private TextView sizeView;
    private TextView syncDateView;
    private Button button;

    /**
     * Views are looked up through the activity rather than the inflated fragment view, so this
     * only finds them once the fragment view is attached, which is the case by onActivityCreated.
     */
    private void initViews() {
        initViews = (ImageView) getActivity().findViewById(R.id.dataInitImg);
        deviceNameView = (TextView) getActivity().findViewById(R.id.txtDeviceName);
        sizeView = (TextView) getActivity().findViewById(R.id.txtSize);
        syncDateView = (TextView) getActivity().findViewById(R.id.lastSyncDate);

    }

    /**
     * A null bundle is ignored, and a fragment with no activity returns before touching any view.
     */
    public void updateStatus(Bundle bundle) {

        if (bundle != null) {
            if (getActivity() == null) {
                return;

            }
            // The bundle is stored before drawing, so onActivityCreated of a later instance can
            // replay it.
            DataBackupAndRestoreActivity.setPendingBundle(bundle);
            deviceNameView.setText(bundle.getString("device_name"));
            String totalSyncSize = "";
            // A missing "item_nums" reads as -1, and only an exact 0 forces the shown used size to
            // zero whatever "used_size" says.
            long itemNums = bundle.getInt("item_nums", -1);
            long usedSize = bundle.getLong("used_size");
            if (itemNums == 0) {
                usedSize = 0;
            }
            long totalUsedSize = bundle.getLong("total_used_size");
            long totalStorageSize = bundle.getLong("total_storage_size");
            totalSyncSize += BackupStateChecker.formatSize(usedSize);
            totalSyncSize += "/";
            // The free part is total storage minus total used; for example, storage 5000 and used
            // 1200 format 3800, giving "<used>/<free> <free label>".
            totalSyncSize += BackupStateChecker.formatSize(totalStorageSize - totalUsedSize);
            totalSyncSize += " " + getString(R.string.free);
            sizeView.setText(totalSyncSize);
            String lastSyncDate = bundle.getString("last_sync_date");
            // A value of "-1" or an empty string means no sync has happened, so the not-synced
            // text and picture are shown.
            if (lastSyncDate.equals("-1") || lastSyncDate.length() == 0) {
                syncDateView.setText(R.string.not_synced);
                if (DeviceUtil.isTablet(getActivity())) {
                    initViews.setImageDrawable(getResources().getDrawable(R.drawable.entry_notbackedup_tablet));
                } else {
                    initViews.setImageDrawable(getResources().getDrawable(R.drawable.entry_notbackedup_phone));
                }
            } else {
                // The stored value is read as seconds and scaled to milliseconds, so "1500"
                // becomes 1500000 ms; a non-numeric string throws NumberFormatException.
                long syncDateLong = Long.valueOf(lastSyncDate) * 1000L;

                Date syncDate = new Date(syncDateLong);
                // java.sql.Date extends java.util.Date, so the device's locale date format can
                // format it directly.
                syncDateView.setText(getString(R.string.last_backup) + " "
                        + DateFormat.getDateFormat(getActivity()).format(syncDate));
                if (DeviceUtil.isTablet(getActivity())) {
                    initViews.setImageDrawable(getResources().getDrawable(R.drawable.entry_backedup_tablet));
                } else {
                    initViews.setImageDrawable(getResources().getDrawable(R.drawable.entry_backedup_phone));
                }
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        initViews();
        // Replays the status stored by an earlier updateStatus call, now that the view fields are
        // set.
        if (DataBackupAndRestoreActivity.getPendingBundle() != null) {
            updateStatus(DataBackupAndRestoreActivity.getPendingBundle());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view
        // itself.
        View convertView = inflater.inflate(R.layout.backup_portion, container, false);
        Configuration config = getActivity().getResources().getConfiguration();
     // Check if it's portrait orientation
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            button = (Button) convertView.findViewById(R.id.btnRestore);
            button.setVisibility(View.GONE);
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape shows the restore button
            button = (Button) convertView.findViewById(R.id.btnRestore);
            button.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the button is hidden in portrait.
        button.setOnClickListener(new ButtonClickListener(this));

        return convertView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }

}
