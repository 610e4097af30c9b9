/*
 * Opens one of four screens for a content shield list row, chosen by the row id passed at
 * construction. Ids 0 to 3 match the four rows ShieldListFragment builds, and the fragment is used
 * to start each activity.
 */
package app.teltebex.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelsavio.tmmssuite.consumer.wtp.common.WtpBWListActivity;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpHistoryActivity;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WtpFeedbackActivity;

public final class ListItemClickListener implements View.OnClickListener {
	public final Integer type;
	
	public final ShieldListFragment fragment;

	public ListItemClickListener(ShieldListFragment fragment, Integer type) {
		this.fragment = fragment;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		Fragment fragment = this.fragment;
		// Switching on an Integer unboxes it, so a null type throws NullPointerException.
		switch (type) {
		case 0:
			String str_log = ShieldListFragment.TAG;
			Intent mIntent = new Intent();
			mIntent.setClass(fragment.getActivity(), WtpBWListActivity.class);
			// Rows 0 and 1 open the same list screen and differ only in this extra: 2 for row 0, 0
			// for row 1.
			mIntent.putExtra("wtp_list_type", 2);
			fragment.startActivity(mIntent);
			break;
		case 1:
			String str_log_w = ShieldListFragment.TAG;
			Intent mIntent_w = new Intent();
			mIntent_w.setClass(fragment.getActivity(), WtpBWListActivity.class);
			mIntent_w.putExtra("wtp_list_type", 0);
			fragment.startActivity(mIntent_w);
			break;
		case 2:
			Intent in = new Intent();
			in.setClass(fragment.getActivity(), WtpHistoryActivity.class);
			in.putExtra("WtpHistoryType", 0);
			fragment.startActivity(in);
			break;
		case 3:
			fragment.startActivity(new Intent(fragment.getActivity(), WtpFeedbackActivity.class));
			break;
		// Any other id ignores the click.
		default:
			break;
		}
	}
}
