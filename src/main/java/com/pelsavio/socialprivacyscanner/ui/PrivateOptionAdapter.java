/*
 * Backs a single-choice list of the option values for one scan item, where each row shows an
 * option title, an optional risk note and a radio button. The chosen position lives in selectedId.
 * A click anywhere on a row is forwarded to its radio button, whose listener stores that position
 * and calls notifyDataSetChanged so every visible row recomputes its checked state. The row count
 * is fixed at three for item "20"; otherwise it is the option map size minus ignoreCount, which
 * checkIgnoreItem sets once at construction. Callers read the final choice back through
 * getSelectedId.
 */
package com.pelsavio.socialprivacyscanner.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelsavio.socialprivacyscanner.data.FBScanItemData;
import com.pelsavio.socialprivacyscanner.facebook.FacebookScanController;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class PrivateOptionAdapter extends BaseAdapter {

    /**
     * Caches one row's views; as an inner class it reads the adapter's item, mContext and
     * selectedId directly.
     */
    class ViewHolder {
        TextView titleTextView;
        TextView riskTextView;
        RadioButton selectorCheckBox;

        public ViewHolder(View rowView) {
            this.titleTextView = ((TextView) rowView.findViewById(R.id.tv_title));
            this.riskTextView = ((TextView) rowView.findViewById(R.id.tv_risk));
            this.selectorCheckBox = ((RadioButton) rowView.findViewById(R.id.cb_selector));
            // forward clicks on the whole row to the radio button
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectorCheckBox.performClick();
                }
            });
        }

        /**
         * If any option value is the string "null", the title comes from the array_switch_setting
         * resource at this position instead of the passed title, so position 1 shows that array's
         * second entry.
         */
        public void initialize(String title, final int position) {
            if(item.getPossibleValueMap().values().contains("null")){
                
                final String[] filterArray = mContext.getResources().getStringArray(R.array.array_switch_setting);
                titleTextView.setText(filterArray[position]);
            }else{
                titleTextView.setText(title);
            }
            // Cleared first because rows are recycled, and a reused row would otherwise keep
            // another row's warning.
            riskTextView.setText("");
            
            // The risk set holds positions as strings, so position 2 matches the entry "2".
            if (item.getRiskSet().contains(String.valueOf(position))) {
                riskTextView.setText(mContext.getString(R.string.privacy_group_filter_risk_message));
            }

            // Replaced on every bind so the listener captures this row's current position rather
            // than one from an earlier use of the view.
            selectorCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedId = position;
                    notifyDataSetChanged();
                }
            });

            // Checked state is recomputed from selectedId on each bind, so after
            // notifyDataSetChanged only the row whose position equals selectedId stays checked.
            selectorCheckBox.setChecked((selectedId == position));
        }
    }

    private LayoutInflater mInflater;
    private FBScanItemData item;
    private int selectedId;
    private Context mContext;
    private final int ID_20_SIZE = 3;
    /**
     * Subtracted from the map size in getCount, so a value of 1 leaves the highest position out of
     * the list.
     */
    private int ignoreCount = 0;
    private ListView listview;

    public PrivateOptionAdapter(Context context, ListView listview,FBScanItemData data, int selectedId) {
        mContext = context;
        this.listview = listview;
        item = data;
        this.selectedId = selectedId;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkIgnoreItem();
    }

    /**
     * Item ids 20, 33, 34 and 83 drop one row unless CURRENT_URL starts with the http or https
     * m.facebook.com prefix; every other id drops none.
     */
    public void checkIgnoreItem(){
        if(!"20".equals(item.getItemId()) && !"33".equals(item.getItemId()) && !"34".equals(item.getItemId()) && !"83".equals(item.getItemId())){
            ignoreCount = 0;
        }else if(!(FacebookScanController.CURRENT_URL.startsWith("http://m.facebook.com/")) && !(FacebookScanController.CURRENT_URL.startsWith("https://m.facebook.com/"))){
            ignoreCount = 1;
        }else{
            Logger.debug("CURRENT_URL:"+FacebookScanController.CURRENT_URL);
            ignoreCount = 0;
        }
    }
    
    @Override
    public int getCount() {
        // For example, a four-entry map with ignoreCount 1 gives three rows.
        return "20".equals(item.getItemId()) ? ID_20_SIZE : item.getPossibleValueMap().size()-ignoreCount;
    }

    @Override
    public Object getItem(int position) {
        return item.getPossibleValueMap().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedId() {
        return selectedId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Keeps the ListView's own checked state in step with selectedId.
        listview.setItemChecked(position, selectedId == position);
        ViewHolder viewHolder = null;
        // Inflates only when no recycled view is supplied; the holder is stored in the view's tag
        // and reused afterwards.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alert_dialog_groupview_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.initialize(item.getPossibleValueMap().get(position), position);
        return convertView;
    }
}
