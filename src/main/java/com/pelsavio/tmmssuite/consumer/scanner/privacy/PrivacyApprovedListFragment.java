/*
 * Shows the approved-apps list as a page of the privacy settings pager. Views are looked up on the
 * host activity once it exists. The adapter is also the item-click listener and is refreshed on
 * each resume. Destruction closes the cursor the adapter holds.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsavio.tmmspersonal.R;

public class PrivacyApprovedListFragment extends SherlockFragment {

	ApprovedListAdapter adapter;
	Context appContext = null;
	private SherlockFragmentActivity hostActivity = null;
	private LinearLayout emptyLayout;
	private ListView listView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostActivity = getSherlockActivity();
		appContext = hostActivity.getApplicationContext();
		emptyLayout = (LinearLayout) hostActivity.findViewById(R.id.empty_approve_list);
		listView = (ListView) hostActivity.findViewById(R.id.approved_list);
		
		// Tapping the empty-list layout goes to its own listener, which is given this fragment.
		emptyLayout.setOnClickListener(new ApprovedHeaderClickListener(this));
		
		adapter = new ApprovedListAdapter(this, appContext, R.layout.privacy_approved_list_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object survives configuration changes, so onCreate and onDestroy run only
		// once for it.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(
				com.pelsavio.tmmssuite.consumer.main.R.layout.privacy_approved_list,
				container, false);
		return v;
	}

	@Override
	public void onDestroy() {
		// Each check covers a case with nothing to close: no adapter, no cursor yet, or a cursor
		// already closed.
		if (adapter!=null && adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
			adapter.getCursor().close();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh needs the adapter created in onActivityCreated, which the lifecycle runs before
		// onResume.
		adapter.refresh();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
