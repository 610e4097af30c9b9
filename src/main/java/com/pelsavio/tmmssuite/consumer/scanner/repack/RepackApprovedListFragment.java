/*
 * Shows the approved list in a ListView backed by ApprovedListAdapter, which also receives item
 * clicks. The fragment is retained across configuration changes. The adapter is created in
 * onActivityCreated and refreshed on every resume, and its cursor is closed when the fragment is
 * destroyed.
 */
package com.pelsavio.tmmssuite.consumer.scanner.repack;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class RepackApprovedListFragment extends SherlockFragment {

	private LinearLayout listContainer;
	private ListView listView;
	ApprovedListAdapter adapter;
	Context context = null;
	private SherlockFragmentActivity activity = null;	
		
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
				
	    super.onActivityCreated(savedInstanceState);
	    // Views are found through the activity rather than the fragment's own view, so the
	    // inflated layout must already be attached to the activity's hierarchy at this point.
	    activity = getSherlockActivity();
	    context = activity.getApplicationContext();
	    
	    listContainer = (LinearLayout) activity.findViewById(2131559171);
        listView = (ListView) activity.findViewById(2131559172);
        
        listContainer.setOnClickListener(new ListContainerClickListener(this));
        
        // The adapter gets the fragment and the application context, and it is also the item click
        // listener for the list.
        adapter = new ApprovedListAdapter(this, context, 2130903179);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2130903178, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		//need to close adapter's cursor
		if (adapter!=null && adapter.getCursor()!=null && !adapter.getCursor().isClosed()){
			adapter.getCursor().close();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		//need to refresh the list every time
		super.onResume();
		// adapter is set in onActivityCreated, which runs before onResume in the fragment
		// lifecycle, so it is non-null here.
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
