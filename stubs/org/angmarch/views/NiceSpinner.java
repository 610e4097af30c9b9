// Stand-in for NiceSpinner (org.angmarch.views.NiceSpinner, JitPack only, not served here): a text
// view that shows the selected item and, when tapped, a drop-down list of its items. Items come
// from attachDataSource(...) or the layout's android:entries; picking one selects it, shows it and
// tells the listener.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NiceSpinner extends AppCompatTextView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final List<Object> items = new ArrayList<>();
    private ArrayAdapter<Object> adapter;
    private ListPopupWindow popup;
    private int selectedIndex = -1;
    private OnSpinnerItemSelectedListener onSpinnerItemSelectedListener;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDropDownShowing()) {
                    dismissDropDown();
                } else {
                    showDropDown();
                }
            }
        });
        int entries = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "entries", 0);
        if (entries != 0) {
            attachDataSource(Arrays.asList((Object[]) context.getResources().getTextArray(entries)));
        }
    }

    public <T> void attachDataSource(List<T> dataset) {
        items.clear();
        items.addAll(dataset);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items);
        if (popup != null) {
            popup.setAdapter(adapter);
        }
        if (items.isEmpty()) {
            selectedIndex = -1;
            setText(null);
        } else {
            setSelectedIndex(0);
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItemAtPosition(int position) {
        return items.get(position);
    }

    public Object getSelectedItem() {
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int position) {
        if (position < 0 || position >= items.size()) {
            throw new IllegalArgumentException("Position " + position + " is out of bounds (" + items.size() + " items)");
        }
        selectedIndex = position;
        setText(String.valueOf(items.get(position)));
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.onSpinnerItemSelectedListener = listener;
    }

    public OnSpinnerItemSelectedListener getOnSpinnerItemSelectedListener() {
        return onSpinnerItemSelectedListener;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public boolean isDropDownShowing() {
        return popup != null && popup.isShowing();
    }

    public void showDropDown() {
        if (adapter == null || items.isEmpty()) {
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setAdapter(adapter);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    select(parent, view, position, id);
                }
            });
        }
        popup.show();
    }

    public void dismissDropDown() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /** Selects the item as a tap on it would: shows it, tells both listeners, closes the list. */
    public void select(AdapterView<?> parent, View view, int position, long id) {
        setSelectedIndex(position);
        if (onSpinnerItemSelectedListener != null) {
            onSpinnerItemSelectedListener.onItemSelected(this, view, position, id);
        }
        if (onItemSelectedListener != null && parent != null) {
            onItemSelectedListener.onItemSelected(parent, view, position, id);
        }
        dismissDropDown();
    }
}
