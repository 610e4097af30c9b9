/*
 * Fills a list of scan results with one row per FBScanItemData, showing the item's title and its
 * current privacy setting. The setting is found by parsing getCurrent as an integer and using it
 * as a key into the option map. When any option value is the string "null", that integer indexes
 * the array_switch_setting resource instead. The last row uses a separate bottom layout.
 */
package com.pelsavio.socialprivacyscanner.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsavio.socialprivacyscanner.data.FBScanItemData;
import com.pelsavio.socialprivacyscanner.util.StringUtil;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.List;

public class PrivateResultAdapter extends BaseAdapter {
	private List<FBScanItemData> dataList;
	private LayoutInflater mInflater;
	private Context mContext;

	public PrivateResultAdapter(Context context, List<FBScanItemData> data) {
		dataList = data;
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView;
		FBScanItemData data = dataList.get(position);
		boolean switchFilter = data.getPossibleValueMap().values()
				.contains("null");
		String title = data.getTitle();
		// getCurrent must parse as an integer; otherwise Integer.parseInt throws
		// NumberFormatException.
		String privacy_level = data.getPossibleValueMap().get(
				Integer.parseInt(data.getCurrent()));

		Logger.debug("getTitle:" + title + ",privacy_level:" + privacy_level + ",getDesc:" + data.getDesc());
		// The final row is tagged "bottom" and every other row "middle", matching the layout used.
		if ((dataList.size()- 1) == position) {// last one
			rowView = mInflater.inflate(R.layout.privacy_scan_normal_item_bottom, null);
			rowView.setTag("bottom");
		} else {
			rowView = mInflater.inflate(R.layout.privacy_scan_normal_item, null);
			rowView.setTag("middle");
		}

		TextView subItem = (TextView) rowView.findViewById(R.id.tv_detail_subitem_desc);
		TextView privacy_level_view = (TextView) rowView.findViewById(R.id.tv_privacy_level);

		subItem.setTypeface(StringUtil.getRobotoRegularFont(mContext));
		subItem.setVisibility(View.VISIBLE);
		
		// An empty title falls back to the description cut after its first period, so "Hides
		// posts. More" becomes "Hides posts."; without a period after index 0, the full
		// description is shown and ellipsized at the end.
		if (title.length() == 0) {
			Logger.error("replace title to desc due to string not found.");
			title = data.getDesc();
			if (title.indexOf(".") > 0) {
				title = title.substring(0, title.indexOf(".") + 1);
			} else {
				subItem.setEllipsize(TextUtils.TruncateAt.END);
			}
		}
		subItem.setText(title);
		privacy_level_view.setTypeface(StringUtil.getRobotoRegularFont(mContext));
		// For example, a current value of "1" shows the second entry of the switch-setting array.
		if (switchFilter) {
			final String[] filterArray = mContext.getResources().getStringArray(R.array.array_switch_setting);
			privacy_level_view.setText(filterArray[Integer.parseInt(data
					.getCurrent())]);
		} else {
			privacy_level_view.setText(privacy_level);
		}
		return rowView;
	}
}
