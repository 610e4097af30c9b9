/*
 * Shows how many calls and texts have been blocked and opens the matching record list when a row
 * is tapped. The counts come from fresh BlockRecordQuery queries on every resume, so they update
 * after the user returns from a record screen. Both row layouts are registered in
 * onActivityCreated to this fragment's onClick, which dispatches by view id.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.record.BlockRecordQuery;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.feature.FeatureSettings;

public class HistoryFragment extends AntiSpamBaseFragment {

    private TextView callHistoryDesc;
    private TextView textHistoryDesc;
    private LinearLayout textHistoryLayout;
    private LinearLayout callHistoryLayout;
    private ImageView textHistoryDivider;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callHistoryDesc = (TextView) getActivity().findViewById(R.id.tv_call_history_desc);
        textHistoryDesc = (TextView) getActivity().findViewById(R.id.tv_text_history_desc);
        textHistoryLayout = (LinearLayout) getActivity().findViewById(R.id.ll_text_blocked_history);
        callHistoryLayout = (LinearLayout) getActivity().findViewById(R.id.ll_call_blocked_history);
        textHistoryDivider = (ImageView) getActivity().findViewById(R.id.iv_text_history_devider);
        // INVISIBLE hides the text row and its divider but keeps their space in the layout.
        if (FeatureSettings.isTextBlockSupported()) {
            textHistoryLayout.setVisibility(View.VISIBLE);
            textHistoryDivider.setVisibility(View.VISIBLE);
        } else {
            textHistoryLayout.setVisibility(View.INVISIBLE);
            textHistoryDivider.setVisibility(View.INVISIBLE);
        }
        textHistoryLayout.setOnClickListener(this);
        callHistoryLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The call row opens RecordActivity and the text row opens RecordActivity4SMS; other ids
        // are ignored.
        switch (v.getId()) {
        case R.id.ll_call_blocked_history:
            Intent callIntent = new Intent(getActivity(), RecordActivity.class);
            startActivity(callIntent);
            break;
        case R.id.ll_text_blocked_history:
            Intent textIntent = new Intent(getActivity(), RecordActivity4SMS.class);
            startActivity(textIntent);
            break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calltext_block_history, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int callLogNum = 0;
        int textLogNum = 0;
        // Only the row count is needed, so each cursor is closed right after getCount. A null
        // cursor is logged and its count stays 0.
        Cursor callCursor = BlockRecordQuery.queryCallRecords();
        if (callCursor != null) {
            callLogNum = callCursor.getCount();
            callCursor.close();
        } else {
            Logger.error("error occurred when query.");
        }
        Cursor textCursor = BlockRecordQuery.queryTextRecords();
        if (textCursor != null) {
            textLogNum = textCursor.getCount();
            textCursor.close();
        } else {
            Logger.error("error occurred when query.");
        }
        // The count is passed as a string into each localized format text, so 3 blocked calls puts
        // "3" into call_blocked_nums.
        callHistoryDesc.setText(String.format(getString(R.string.call_blocked_nums), String.valueOf(callLogNum)));
        textHistoryDesc.setText(String.format(getString(R.string.text_blocked_nums), String.valueOf(textLogNum)));
    }
}
