/*
 * Lists scan-history records of one risk type, read from ScanHistoryDb through a cursor adapter,
 * and opens ScanSummaryDetailActivity for a tapped row. The risk type comes from the
 * scan_summary_risk_type extra and defaults to 1. The adapter queries once when it is created,
 * requeries on each onResume and has its cursor closed in onDestroy. Each row shows the scan time
 * plus either a real-time label or a manual-scan label with the file count. A tap copies that
 * row's columns into the detail intent.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antimalware.db.ScanHistoryDb;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseSherlockListActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;

import java.sql.Date;

public class ScanSummaryHistoryActivity extends BaseSherlockListActivity {

    private HistoryAdapter adapter = null;
    private static final String TAG = LogTagUtil.getTag(ScanSummaryHistoryActivity.class);
    /**
     * using Threat as default;
     */
    private int riskType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        Tracker.register(this);

        setContentView(R.layout.scan_summary);

        //Actionbar settings
        getSupportActionBar().setTitle(R.string.scan_summary_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable d = AssetDrawables.getInstance(getApplicationContext()).getDrawable("ico_action_bar_tball.png");
        getSupportActionBar().setIcon(d);

        ActivityHelper.init(this);

        // The empty view appears in place of the list whenever the cursor has no rows.
        getListView().setEmptyView(findViewById(R.id.empty));
        Intent i = getIntent();
        riskType = i.getIntExtra("scan_summary_risk_type",
                1);
        adapter = new HistoryAdapter(
                (Context) this,
                R.layout.scan_summary_item,
                riskType
                );


        setListAdapter(adapter);
        // The adapter doubles as the click listener so it can read its own cursor at the clicked
        // position.
        getListView().setOnItemClickListener(adapter);
    }

    @Override
    protected void onDestroy() {

        // Closes the adapter's cursor on exit. The checks skip a missing adapter, a missing cursor
        // or a cursor that is already closed.
        if (adapter != null && adapter.getCursor() != null) {
            if (!adapter.getCursor().isClosed()) {
                adapter.getCursor().close();
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean r = true;

        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button.
            finish();
        } else {
            r = super.onOptionsItemSelected(item);
        }

        return r;

    }

    @Override
    public void onResume() {
        Logger.log(TAG, "onResume()");
        super.onResume();
        // Requerying on each resume picks up scans recorded while the screen was in the
        // background.
        adapter.reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tracker.trackView(getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Binding is done by hand in newView and bindView, so the empty column and view-id arrays
     * given to the superclass map nothing.
     */
    private class HistoryAdapter extends SimpleCursorAdapter
        implements AdapterView.OnItemClickListener{

        /**
         * The same cursor is handed to the superclass through changeCursor, and reload requeries
         * it in place rather than replacing it.
         */
        private Cursor cursor;


        public HistoryAdapter(Context context, int layout, int risktype) {
            // Starts with no cursor; the queried one is swapped in right afterwards by
            // refreshCursor.
            super(context, layout, null, new String[] {}, new int[] {});

            cursor = ScanHistoryDb.getInstance(getApplicationContext()).queryByRiskType(risktype);

            refreshCursor();
        }

        private void openDetail(int position) {

            Cursor cur = getCursor();
            // Moves the shared cursor to the tapped row before reading its columns. The extra keys
            // match the ones ScanSummaryDetailActivity reads, plus scan_type.
            cur.moveToPosition(position);

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ScanSummaryDetailActivity.class);
            intent.putExtra("scan_time",
                    cur.getLong(cur.getColumnIndex("ScanTime")));
            intent.putExtra("scan_file_num",
                    cur.getInt(cur.getColumnIndex("ScannedFileNum")));
            intent.putExtra("scan_found_risk",
                    cur.getInt(cur.getColumnIndex("RiskFileNum")));
            intent.putExtra("risk_type",
                    cur.getInt(cur.getColumnIndex("RiskType")));
            intent.putExtra("scan_type",
                    cur.getInt(cur.getColumnIndex("ScanType")));

            startActivity(intent);

        }

        public void refreshCursor() {
            changeCursor(cursor);
        }

        public void reload(){
            if (cursor != null && !cursor.isClosed()) {
                // requery refreshes the existing cursor in place, and the adapter is then told to
                // redraw.
                cursor.requery();
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void bindView(View view, Context context, Cursor cur) {

            HistoryViewHolder viewHolder = (HistoryViewHolder) view.getTag();

            Long scanTimeValue = cur
                    .getLong(cur.getColumnIndex("ScanTime"));

            int type = cur.getInt(cur.getColumnIndex("ScanType"));

            int filecount = cur.getInt(cur.getColumnIndex("ScannedFileNum"));

            viewHolder.timeView.setText(DateFormatter.format(context,
                    new Date(scanTimeValue.longValue())));

            String scanInfoText = null;
            // ScanType 1 marks a real-time scan and shows only a label. Any other value reads as a
            // manual scan: the label, then the separator, then the summary string with the file
            // count formatted in.
            if (type == 1) {
                scanInfoText = getString(R.string.realtimescan);

            } else {
                scanInfoText = getString(R.string.manualscanlog) +
                        getString(R.string.log_sep) +
                        String.format(getString(R.string.scan_summary_info), filecount);
            }

            viewHolder.infoView.setText(scanInfoText);
        }

        @Override
        public View newView(Context context, Cursor cur, ViewGroup parent) {

            View v = super.newView(context, cur, parent);

            HistoryViewHolder viewHolder = new HistoryViewHolder();

            TextView time = (TextView) v.findViewById(R.id.tv_summary_time);
            TextView info = (TextView) v.findViewById(R.id.tv_summary_info);

            viewHolder.timeView = time;
            viewHolder.infoView = info;

            ImageView icon = (ImageView) v.findViewById(R.id.scan_summary_detail);
            viewHolder.icon = icon;

            // rowId is read here once per created view, and bindView does not update it.
            int rowId = cur.getInt(cur.getColumnIndex("_id"));
            viewHolder.rowId = rowId;

            v.setTag(viewHolder);

            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            HistoryViewHolder viewHolder = (HistoryViewHolder) view.getTag();

            // Views without a holder tag are ignored; rows built by newView always carry one.
            if (viewHolder != null) {
                // click on list
                openDetail(position);
            }
        }

    }


    /**
     * Per-row cache of child views, stored as the row's tag in newView and read back in bindView
     * and onItemClick.
     */
    class HistoryViewHolder {

        TextView timeView;
        TextView infoView;
        ImageView icon;
        int rowId;
    }
}
