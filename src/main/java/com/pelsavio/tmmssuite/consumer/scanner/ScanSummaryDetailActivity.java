/*
 * Shows a read-only detail page for one scan record whose values arrive as intent extras: scan
 * time, number of files scanned, number of risks found and a risk type. The found-count label
 * reads as a privacy count when risk_type is 2 and as a threat count otherwise. The Up button
 * finishes the activity, and onStart reports the screen to Tracker.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import android.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseSherlockFragmentActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.LogTagUtil;

import java.sql.Date;

public class ScanSummaryDetailActivity extends BaseSherlockFragmentActivity {


    private static final String TAG = LogTagUtil.getTag(ScanSummaryDetailActivity.class);


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Tracker.register(this);

        setContentView(R.layout.scan_summary_detail);

        // Actionbar settings
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable d = AssetDrawables.getInstance(getApplicationContext()).getDrawable("ico_action_bar_tball.png");
        getSupportActionBar().setIcon(d);
        getSupportActionBar().setTitle(R.string.details);

        TextView scanTime = (TextView) findViewById(R.id.tv_scan_time);
        TextView scannedFileNum = (TextView) findViewById(R.id.tv_scanned_file_num);
        TextView foundDesc = (TextView) findViewById(R.id.tv_scanned_found_num_desc);
        TextView foundRiskNum = (TextView) findViewById(R.id.tv_scanned_found_num);

        Intent i = getIntent();
        // Missing extras fall back to 0, and risk_type falls back to 1, so a bare intent shows
        // time zero, zero counts and the threat label.
        long scanTimeValue = i.getLongExtra("scan_time", 0);
        int scanFileNumValue = i.getIntExtra("scan_file_num", 0);
        int scanFoundRisk = i.getIntExtra("scan_found_risk", 0);
        int riskType = i.getIntExtra("risk_type", 1);

        // The stored value is milliseconds since the epoch, wrapped in a Date for DateFormatter.
        scanTime.setText(DateFormatter.format(this, new Date(scanTimeValue)));
        scannedFileNum.setText(Integer.toString(scanFileNumValue));
        if (riskType == 2) {
            foundDesc.setText(R.string.scan_summary_detail_privacy_num);
        } else {
            foundDesc.setText(R.string.scan_summary_detail_threat_num);
        }
        foundRiskNum.setText(Integer.toString(scanFoundRisk));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean r = true;

        int itemId = item.getItemId();
        Logger.log(TAG, "onOptionsItemSelected" + String.valueOf(itemId));

        // Only Up is handled here; any other item goes to the superclass, and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button.
            finish();
        } else {
            r = super.onOptionsItemSelected(item);
        }

        return r;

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
}
