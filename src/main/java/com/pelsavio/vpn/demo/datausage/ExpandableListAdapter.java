/*
 * Shows the installed packages in packageList as an expandable list: each group row shows an app's
 * icon and label, and each group has exactly one child row. The child row shows that package's
 * traffic, read from TrafficHelper, as a WiFi-versus-mobile horizontal bar chart in megabytes and
 * a raw byte total, with a button that opens DatausageDetailActivity for the package. Both row
 * builders look up the package through getItem using the group position. Recycled row views are
 * reused, so every bind resets the text, chart data and click listener.
 */
package com.pelsavio.vpn.demo.datausage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.pelsavio.tmmspersonal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	Activity context;
	private Map laptopCollections;
	List packageList;
	PackageManager packageManager;
	private Handler handler = new Handler();
	
	class ViewHolder {
		TextView apkName;
	}

	public ExpandableListAdapter(Activity context, Map laptopCollections,
			List packageList, PackageManager packageManager) {
		this.context = context;
		this.laptopCollections = laptopCollections;
		this.packageList = packageList;
		this.packageManager = packageManager;
	}

	/**
	 * Formats a byte count with a unit suffix; for example 512 gives "512Bytes" and 2048 gives
	 * "2KB" by integer division.
	 */
	final String caculateUsed(long data) {
		String calculatedData = null;
		Log.d("DETAIL", "data"+data);
		if (data < Math.pow(1024, 1)) {
			// bytes
			calculatedData = String.valueOf(data) + "Bytes";
		} else if (data < Math.pow(data, 2) && data >= Math.pow(1024, 1)) {
			// KB
			calculatedData = String.valueOf(data / 1024L) + "KB";
		} else if (data < Math.pow(data, 3) && data >= Math.pow(data, 2)) {
			// MB
			calculatedData = String.valueOf(data / (Math.pow(data, 3))) + "MB";
		} else if (data < Math.pow(data, 4) && data >= Math.pow(data, 3)) {
			// GB
			calculatedData = String.valueOf(data / (Math.pow(data, 4))) + "GB";
		}
		Log.d("DETAIL", "calcu"+calculatedData);
		return calculatedData;
	}
	
	private void updateUI(final TextView tw, final long bytes) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				tw.setText(caculateUsed(bytes));
			}
		});
	}
	

	public Object getChild(int groupPosition, int childPosititon) {
		return laptopCollections.get("HP");
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.d("POC_UI", "getChildView");
		// The child is taken from the group position, not childPosition, because each group has
		// exactly one child and it describes the group's own package.
		final PackageInfo packageInfo = (PackageInfo)getItem(groupPosition);
		String appName = packageManager.getApplicationLabel(packageInfo.
				applicationInfo).toString();

		LayoutInflater inflater = context.getLayoutInflater();


		 // A fresh layout is inflated only when there is no recycled view, so everything below
		 // must overwrite all state left from an earlier package.
		 if (convertView == null)
		 convertView = inflater.inflate(R.layout.abs__action_menu_item_layout,
		 null);
		 TextView item = (TextView) convertView
		 .findViewById(R.integer.abs__max_action_buttons);
		 Button btnDetail = (Button)convertView.findViewById(R.integer.tip_x);
		 HorizontalBarChart dataBar = (HorizontalBarChart) convertView.findViewById(R.integer.tip_y);

		 

		 final String packageName = packageInfo.packageName;
		 Log.d("POC_UI", "getChildView pkgName:"+packageName);
				 
		 // Both counts are byte totals for the package; the singleton is fetched per call with the
		 // activity as context.
		 long wifi = TrafficHelper.getInstance(context).getWifiUsedByPackage(packageName);
		 long mobile = TrafficHelper.getInstance(context).getMobileUsedByPackage(packageName);
		 
		 // The chart is hidden only when both counts are zero or negative; it is still filled
		 // below so a recycled view never keeps stale bars.
		 if (wifi <=0 && mobile <= 0) {
			 dataBar.setVisibility(View.GONE);
		 } else {
			 dataBar.setVisibility(View.VISIBLE);
		 }
		 
		 Log.d("POC_UI","wifi:"+wifi+ " mobile:"+mobile);
		 List<BarEntry> entries = new ArrayList<BarEntry>();
		 // Bytes are scaled to decimal megabytes as floats, e.g. 2,500,000 bytes becomes 2.5; the
		 // x indices 0 and 1 must match the order of the labels added below.
		 entries.add(new BarEntry(wifi / (float)1000000, 0));
		 entries.add(new BarEntry(mobile / (float)1000000, 1));


	     BarDataSet dataSet = new BarDataSet(entries, "# of MB");
	     dataSet.setBarSpacePercent(50);


	     List<String> labels = new ArrayList<String>();
	     labels.add("WiFi");
	     labels.add("Mobile");

	     
	     BarData data = new BarData(labels, dataSet);
	     
	     dataBar.setData(data);
	     dataBar.setDescription("Data Usage");

		 // The row text is the unformatted byte total, not the bar values in megabytes.
		 item.setText(TrafficHelper.getInstance(context).getTotalTrafficUsedByPackage(packageName) + " BYTES");
		 
		 // The listener is replaced on every bind, and the captured final packageName makes the
		 // button open the package this row currently shows; the extra key matches
		 // PackageDataUsageInfo.KEY_TRAFFIC_PACKAGE.
		 btnDetail.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, DatausageDetailActivity.class);
							intent.putExtra("traffic_package", packageName);
							context.startActivity(intent);
						}
					});
		 
		 // Forces the chart to redraw with the data set above, which matters when a recycled view
		 // already displayed another package.
		 dataBar.invalidate();
		return convertView;
	}

	/**
	 * Every group has a single child, which getChildView fills with the group's usage details.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return packageList.get(groupPosition);
	}

	public int getGroupCount() {
		return packageList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Log.d("MAPPER", "getGroupView groupPosition:"+groupPosition);
		LayoutInflater inflater = context.getLayoutInflater();
		
		ViewHolder holder;

		// ViewHolder pattern: the label view is looked up once per inflated layout and kept in the
		// view's tag for reuse.
		if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.abs__action_bar_tab, null);
			holder = new ViewHolder();
			holder.apkName = (TextView) convertView
					.findViewById(R.integer.optimize_orientation);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		final PackageInfo packageInfo = (PackageInfo)getItem(groupPosition);
		final Drawable ic = packageManager.getApplicationIcon(packageInfo.
				applicationInfo);
		String appName = packageManager.getApplicationLabel(packageInfo.
				applicationInfo).toString();

		// setCompoundDrawables draws with the drawable's own bounds, so the icon must be sized
		// here (60 by 60 pixels) or it may not show.
		ic.setBounds(0, 0, 60 , 60 );
		holder.apkName.setCompoundDrawables(ic, null, null, null);
		holder.apkName.setCompoundDrawablePadding(15);

		holder.apkName.setText(appName);

		return convertView;
	}

	/**
	 * Ids are the positions themselves, so they stay stable only while packageList is not
	 * reordered.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
	return true;
	}

	/**
	 * Same lookup as getGroup; both row builders rely on it and cast the result to PackageInfo.
	 */
	public Object getItem(int position) {
		return packageList.get(position);
	}

}
