/*
 * Backs an uninstall list of SelectableItem rows, each wrapping a ScanItem2, and draws each row
 * through a recycled ItemViewHolder. Row checkboxes write their state back through
 * ItemCheckListener, the removal helpers drop the first row matching a package name or a file
 * path, and getSelectedItems hands the checked items to the host. notifyDataSetChanged is
 * overridden so every change also sets the host's select-all box to checked only when all rows are
 * checked. The items list and both activity references are public fields set from outside;
 * `activity` must be set before rows are drawn, and a null `hostActivity` skips the select-all
 * sync.
 */
package scan.result.ui;

import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.Logger2;

import app.scan7.ScanSettings;

import app.text2.EnumMappers;

import com.pelsavio.tmmssuite.consumer.R;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.AdviceUninstallResult;

import security.scan.ScanItem2;

import java.util.ArrayList;

public final class UninstallListAdapter extends BaseAdapter {
    public static final String TAG = Logger2.tagOf(UninstallListAdapter.class);
    /**
     * Raw list of SelectableItem; getCount treats null as empty.
     */
    public ArrayList items;
    /**
     * Used only for the select-all sync, while `activity` supplies the inflater, strings,
     * resources and package manager.
     */
    public AdviceUninstallResult hostActivity;
    public AdviceUninstallResult activity;

    /**
     * Removes only the first row whose package name matches, then notifies so the select-all box
     * is rechecked; a null name does nothing.
     */
    public final void removeByPackageName(String packageName) {
        if (packageName != null) {
            for (int i = 0; i < this.items.size(); i++) {


                Logger2.debug(TAG, "PkgName:" + ((SelectableItem) this.items.get(i)).info.packageName + "," + packageName);

                if (packageName.equals(((SelectableItem) this.items.get(i)).info.packageName)) {
                    this.items.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
    }
    }

    /**
     * Same as removeByPackageName but matches on filePath, which identifies rows that have no
     * package.
     */
    public final void removeByPath(String path) {
        if (path != null) {
            for (int i = 0; i < this.items.size(); i++) {
                if (path.equals(((SelectableItem) this.items.get(i)).info.filePath)) {
                    this.items.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Returns the wrapped ScanItem2 objects of the checked rows in list order; the list is empty
     * when nothing is checked.
     */
    public final ArrayList getSelectedItems() {
        ArrayList<ScanItem2> selectedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (((SelectableItem) items.get(i)).checked) {
                selectedItems.add(((SelectableItem) items.get(i)).info);
            }
        }
        return selectedItems;
    }

    @Override
    public final int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position, so ids shift after a removal.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        Logger2.debug(TAG, "List size:" + this.items.size() + ", Position:" + position);
        SelectableItem selectableItem = (SelectableItem) this.items.get(position);
        ScanItem2 scanItem = ((SelectableItem) this.items.get(position)).info;
        View itemView = view;
        ItemViewHolder item;
        // A row is inflated only when none is recycled; the underlined uninstall label is set once
        // per inflated row because it never changes.
        if (itemView == null) {
            itemView = LayoutInflater.from(this.activity).inflate(R.layout.uninstall_listitem, null);
            item = new ItemViewHolder();
            item.iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            item.nameView = (TextView) itemView.findViewById(R.id.app_name);
            item.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            item.warningView = (TextView) itemView.findViewById(R.id.warning);
            item.actionView = (TextView) itemView.findViewById(R.id.app_action);
            SpannableString target = new SpannableString(this.activity.getString(R.string.label_action_uninstall));
            target.setSpan(new UnderlineSpan(), 0, target.length(), 0);
            item.actionView.setText(target);


            itemView.setTag(item);

        } else {
            item = (ItemViewHolder) itemView.getTag();
        }

        // The listener is replaced on every bind so a recycled checkbox reports to its current
        // position. When setChecked below changes a recycled box's state, this new listener fires,
        // writes back the same value and notifies the adapter.
        item.checkBox.setOnCheckedChangeListener(new ItemCheckListener(this, position));

        int type = scanItem.type;
        StringBuilder message = new StringBuilder();
        message.append("Uninstall :");
        message.append(type);
        message.append(":");
        message.append(scanItem.appName);
        message.append(":");
        message.append(scanItem.filePath);

        Logger2.debug(TAG, message.toString());

        // Type 1 (app) rows take the installed app's icon and fall back to the default icon if the
        // lookup throws. Type 2 (file) rows show the path with the file icon, and any other type
        // shows the path when it is non-null, with the default icon.
        if (type == 1) {
            try {
                PackageManager packageManager = this.activity.getPackageManager();
                item.iconView.setImageDrawable(packageManager.getApplicationIcon(scanItem.packageName));
            } catch (Exception ex) {
                Logger2.debug(TAG, "NameNotFoundException");
                item.iconView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.icon));
            }

            item.nameView.setText(scanItem.appName);
        } else if (type == 2) {
            item.nameView.setText(scanItem.filePath);

            StringBuilder pathMessage = new StringBuilder();
            pathMessage.append("UniFile Path:");
            pathMessage.append(scanItem.filePath);
            Logger2.debug(TAG, pathMessage.toString());
            item.iconView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.uniapp_icon));

        } else {
            if (scanItem.filePath != null) {
                item.nameView.setText(scanItem.filePath);

            }


            item.iconView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.icon));
        }

        item.checkBox.setChecked(selectableItem.checked);
        Logger2.debug(TAG, "appName:" + scanItem.appName + "," + selectableItem.checked);

        // The warning is shown when the item's newAddPrivacyLevel is at least the threshold mapped
        // from the current protection level.
        int toSmallLevel = EnumMappers.toSmallLevel(ScanSettings.getProtectionLevel());
        if (scanItem.newAddPrivacyLevel >= toSmallLevel) {
            item.warningView.setVisibility(View.VISIBLE);
        } else {
            item.warningView.setVisibility(View.GONE);
        }

        return itemView;
    }

    @Override
    public final boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public final void notifyDataSetChanged() {
        // keep the host's select-all box in sync with the checked items
        AdviceUninstallResult hostActivity = this.hostActivity;
        if (hostActivity != null) {
            // Counts the rows of the host's adapter field, not of this adapter. With zero rows, 0
            // equals 0, so the select-all box is checked.
            int selectedCount = hostActivity.adapter.getCount();
            UninstallListAdapter adapter = hostActivity.adapter;
            int checkedCount = 0;
            for (int i = 0; i < adapter.items.size(); i++) {
                if (((SelectableItem) adapter.items.get(i)).checked) {
                    checkedCount++;
                }
            }

            if (selectedCount == checkedCount) {
                hostActivity.selectAllBox.setChecked(true);
            } else {
                hostActivity.selectAllBox.setChecked(false);
            }
        }
        // Runs after the sync so the list redraws with the updated state.
        super.notifyDataSetChanged();
    }
}
