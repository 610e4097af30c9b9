/*
 * One adapter class serves four list layouts, and the final type field picks which one. Type 0
 * shows timestamped flag records with a threat label. Type 1 shows icon rows with checkboxes. Type
 * 2 shows key rows from a string array, with their values taken from a map. Any other type shows
 * entries with cached app icons and a selection flag for each position. The untyped host, extra
 * and items fields hold different objects for each type, and each branch casts them. Types 2 and 3
 * have constructors that fill these fields; the int constructor leaves them null. The static
 * helpers cast host to EvriVoApprovedListActivity.
 */
package app.report.list;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callblock3.ViewUtils;
import app.debugtools.DebugMenuClickListener;
import app.debugtools.KeyValueViewHolder;
import app.guide.ActionClickListener;
import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;
import app.evrivo.ui.ApprovedItemHolder;
import app.evrivo.ui.ItemCheckClickListener;
import app.evrivo.ui.ItemToggleClickListener;
import app.scan5.ScanEntry;
import app.ui.model.FlagRecord;
import app.ui.model.IconItem;

import com.pelsavio.appreport.activity.ReportDetailNotificationActivity;
import com.pelsavio.billingsecurity.ui.EvriVoApprovedListActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class ReportListAdapter extends RecyclerView.Adapter {
    /**
     * Every switch branches on this field, and it is final, so an adapter keeps one layout kind
     * for its whole life.
     */
    public final int type;
    /**
     * Type 0 casts this to a ReportDetailNotificationActivity, type 2 to a String[] of keys, and
     * the default branch to an EvriVoApprovedListActivity.
     */
    public Object host;
    /**
     * Types 0 and 1 and the default branch cast this to a LayoutInflater; type 2 casts it to the
     * HashMap of key to displayed value.
     */
    public Object extra;
    /**
     * Types 0 and 1 and the default branch cast this to an ArrayList; the type 2 constructor
     * stores its DebugMenuClickListener here instead.
     */
    public Object items;

    /**
     * Leaves host, extra and items null, so getItemCount reports 0 until items is set.
     * onCreateViewHolder for types 0, 1 and the default branch also needs extra set to a
     * LayoutInflater first.
     */
    public ReportListAdapter(int type) {
        super();
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // Types other than 2 count the items list, and a null list counts as empty; type 2 counts
        // the key array, which must not be null.
        switch (this.type) {
            case 0: {
                ArrayList<?> list = (ArrayList<?>) this.items;
                return list == null ? 0 : list.size();
            }
            case 1: {
                ArrayList<?> list = (ArrayList<?>) this.items;
                return list == null ? 0 : list.size();
            }
            case 2:
                return ((String[]) this.host).length;
            default: {
                ArrayList<?> list = (ArrayList<?>) this.items;
                return list == null ? 0 : list.size();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.type) {
            case 0: {
                // Inflated with no parent, so layout params declared on the layout's root are not
                // applied; the other types pass the parent with attachToRoot false.
                View inner = ((LayoutInflater) this.extra).inflate(2131558844, null);
                FourTextViewHolder vh = new FourTextViewHolder(inner);
                vh.firstText = (TextView) inner.findViewById(2131364181);
                vh.secondText = (TextView) inner.findViewById(2131364187);
                vh.thirdText = (TextView) inner.findViewById(2131364300);
                vh.footerView = inner.findViewById(2131362268);
                return vh;
            }
            case 1: {
                View inner = ((LayoutInflater) this.extra).inflate(2131558585, parent, false);
                ReportItemHolder vh = new ReportItemHolder(inner);
                vh.container = (RelativeLayout) inner.findViewById(2131363521);
                vh.icon = (ImageView) inner.findViewById(2131362608);
                vh.title = (TextView) inner.findViewById(2131363918);
                vh.checkBox = (CheckBox) inner.findViewById(2131362136);
                return vh;
            }
            case 2: {
                // Takes the inflater from the parent's context, because for type 2 extra holds the
                // value map, not an inflater.
                View inner = LayoutInflater.from(parent.getContext()).inflate(2131558654, parent, false);
                KeyValueViewHolder vh = new KeyValueViewHolder(inner);
                vh.keyView = (TextView) inner.findViewById(2131362815);
                vh.valueView = (TextView) inner.findViewById(2131364375);
                return vh;
            }
            default: {
                View inner = ((LayoutInflater) this.extra).inflate(2131558782, parent, false);
                ApprovedItemHolder vh = new ApprovedItemHolder(inner);
                vh.root = (RelativeLayout) inner.findViewById(2131363484);
                vh.icon = (ImageView) inner.findViewById(2131362567);
                vh.name = (TextView) inner.findViewById(2131363918);
                vh.checkBox = (CheckBox) inner.findViewById(2131362114);
                return vh;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.type) {
            case 0: {
                ArrayList<?> list = (ArrayList<?>) this.items;
                // Returns early if the list is null or has shrunk below this position; the holder
                // then keeps whatever it showed before.
                if (list == null || list.size() <= position) {
                    return;
                }
                FlagRecord record = (FlagRecord) list.get(position);
                FourTextViewHolder vh = (FourTextViewHolder) holder;
                Date date = new Date(record.timestamp);
                ReportDetailNotificationActivity activity = (ReportDetailNotificationActivity) this.host;
                String dateStr = Logger2.formatDate(activity, date);
                String timeStr = Logger2.formatTime(activity, new Date(record.timestamp));
                String label;
                // ViewUtils.toThreatLevel combines the flags and the level; ordinals 0, 1 and 2
                // each pick a string resource, and any other ordinal gives an empty label.
                switch (ViewUtils.toThreatLevel(record.flags, record.level).ordinal()) {
                    case 0:
                        label = activity.getString(2131888197);
                        break;
                    case 1:
                        label = activity.getString(2131888198);
                        break;
                    case 2:
                        label = activity.getString(2131886487);
                        break;
                    default:
                        label = "";
                        break;
                }
                vh.firstText.setText(label);
                String combined = dateStr + " " + timeStr;
                vh.secondText.setText(combined);
                vh.thirdText.setText(record.label);
                // Only the final row shows the footer; with 3 records, position 2 shows it while 0
                // and 1 hide it, and setting both ways resets recycled holders.
                int lastIndex = list.size() - 1;
                View footer = vh.footerView;
                if (position == lastIndex) {
                    footer.setVisibility(View.VISIBLE);
                } else {
                    footer.setVisibility(View.GONE);
                }
                return;
            }
            case 1: {
                ReportItemHolder vh = (ReportItemHolder) holder;
                ArrayList<?> list = (ArrayList<?>) this.items;
                if (list == null || list.size() <= position) {
                    return;
                }
                IconItem item = (IconItem) ((ArrayList<?>) this.items).get(position);
                Drawable icon = item.icon;
                if (icon == null) {
                    // 8 is View.GONE; the icon is hidden when the item carries no drawable.
                    vh.icon.setVisibility(8);
                } else {
                    vh.icon.setImageDrawable(icon);
                }
                vh.title.setText(item.title);
                CompoundButton cb = vh.checkBox;
                // The old listener is removed before setChecked; otherwise setting a recycled box
                // would fire the listener bound to its previous position.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(item.selected);

                // A tap on the container toggles the checkbox through CheckToggleListener, wrapped
                // in DebouncedClickListener, and that toggle then reaches the checked-change
                // listener set below.
                DebouncedClickListener toggleClick = new DebouncedClickListener(
                        new CheckToggleListener(vh));
                vh.container.setOnClickListener(toggleClick);

                // This listener is attached after setChecked, so the programmatic state restore
                // does not reach it; later changes report this row's position.
                WifiItemCheckListener listener = new WifiItemCheckListener(this, position);
                cb.setOnCheckedChangeListener(listener);
                return;
            }
            case 2: {
                KeyValueViewHolder vh = (KeyValueViewHolder) holder;
                String[] keys = (String[]) this.host;
                String key = keys[position];
                vh.keyView.setText(key);
                // The value comes from the map the constructor fills; a key that is missing from
                // the map gives null text.
                CharSequence value = (CharSequence) ((HashMap<?, ?>) this.extra).get(key);
                vh.valueView.setText(value);
                // A row click hands this adapter, the row's key and the code 6 to
                // ActionClickListener.
                vh.itemView.setOnClickListener(new ActionClickListener(this, key, 6));
                return;
            }
            default: {
                ApprovedItemHolder vh = (ApprovedItemHolder) holder;
                ScanEntry entry = (ScanEntry) ((ArrayList<?>) this.items).get(position);
                // The row text is the entry's packageName field, while its label field is the key
                // used for the icon cache and the package lookup below.
                vh.name.setText(entry.packageName);
                String pkg = entry.label;
                EvriVoApprovedListActivity activity = (EvriVoApprovedListActivity) this.host;
                Drawable icon;
                // On a cache hit the drawable stored in the activity's itemMap is reused; on a
                // miss the icon is loaded through PackageManager.
                if (activity.itemMap != null && activity.itemMap.containsKey(pkg)) {
                    icon = (Drawable) activity.itemMap.get(pkg);
                } else {
                    try {
                        ApplicationInfo info = activity.packageManager.getApplicationInfo(pkg, 0);
                        icon = info.loadIcon(activity.packageManager);
                    } catch (PackageManager.NameNotFoundException nnf) {
                        // If the package is not installed, a bundled drawable is shown instead.
                        nnf.printStackTrace();
                        icon = activity.getResources().getDrawable(2131231314);
                    }
                    // The loaded or fallback icon is stored, so later binds of the same label skip
                    // the package lookup; nothing is cached when itemMap is null.
                    if (activity.itemMap != null && !activity.itemMap.containsKey(pkg)) {
                        activity.itemMap.put(pkg, icon);
                    }
                }
                vh.icon.setImageDrawable(icon);
                CheckBox cb = vh.checkBox;
                // selectedList holds one Boolean for each item, filled by replaceItems. When empty
                // it means nothing is selected; otherwise it must reach this position.
                if (!activity.selectedList.isEmpty() && (Boolean) activity.selectedList.get(position)) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }

                // The row and the checkbox each get their own debounced listener carrying the
                // position and the entry; only the row listener also gets the holder.
                DebouncedClickListener rowClick = new DebouncedClickListener(
                        new ItemCheckClickListener(this, position, vh, entry));
                vh.root.setOnClickListener(rowClick);

                DebouncedClickListener toggleClick = new DebouncedClickListener(
                        new ItemToggleClickListener(this, position, entry));
                cb.setOnClickListener(toggleClick);
                return;
            }
        }
    }

    /**
     * Type 3 constructor: the first argument becomes host and the second only supplies the
     * LayoutInflater; items stays null until replaceItems sets it.
     */
    public ReportListAdapter(EvriVoApprovedListActivity activity, EvriVoApprovedListActivity context) {
        super();
        this.type = 3;
        this.host = activity;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.extra = (Object) inflater;
    }

    /**
     * Type 2 constructor: the key array becomes host and its length is the row count. Every key
     * starts with the same value; duplicate keys share one map entry but still get one row each.
     */
    public ReportListAdapter(String[] keys, DebugMenuClickListener listener) {
        super();
        this.type = 2;
        this.host = keys;
        this.items = listener;
        HashMap<String, Object> map = new HashMap<>();
        this.extra = (Object) map;
        int len = keys.length;
        for (int i = 0; i < len; i++) {
            String key = keys[i];
            map.put(key, "▶\ufe0f");
        }
    }

    /**
     * Reads the object that selectedMap maps the entry's label to, removes it from approvedList,
     * then removes the label. The read must come before the removal, and a label not in the map
     * changes nothing.
     */
    public static void removeApproved(ReportListAdapter adapter, ScanEntry entry) {
        EvriVoApprovedListActivity activity = (EvriVoApprovedListActivity) adapter.host;
        if (activity.selectedMap.containsKey(entry.label)) {
            activity.approvedList.remove(activity.selectedMap.get(entry.label));
            activity.selectedMap.remove(entry.label);
        }
    }

    /**
     * Sets the new list and rebuilds selectedList with one FALSE per item, for example 4 items
     * give four FALSE values, so it lines up by index with items in onBindViewHolder. It does not
     * notify the adapter, and a null list fails at size().
     */
    public static void replaceItems(ReportListAdapter adapter, ArrayList newItems) {
        adapter.items = (Object) newItems;
        ArrayList<?> list = (ArrayList<?>) adapter.items;
        EvriVoApprovedListActivity activity = (EvriVoApprovedListActivity) adapter.host;
        activity.selectedList.clear();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            activity.selectedList.add(Boolean.FALSE);
        }
    }

}
