/*
 * Routes list item clicks by a mode fixed at construction. Mode 0 opens the tapped photo in a
 * detail screen. Mode 1 toggles an app's selection in the running-apps list, keeps the app
 * whitelist in step and updates the action button. Any other mode forwards the click to a spinner.
 * The callback is cast to the type each mode expects, so a listener built with a mismatched
 * callback and mode fails with ClassCastException on the first click.
 */
package app.dialog;

import com.pelsavio.tmmspersonal.R;

import app.debug.AppListAdapter;
import app.debug.AppEntry;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.pelsavio.optimizer.ui.RunningAppsActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoDetailActivity;

import app.connectivity.ConnectivityUtils;
import app.prefs.PrefsHolder;

import org.angmarch.views.NiceSpinner;

final public class ItemClickListener implements AdapterView.OnItemClickListener {
    final public int mode;
    /**
     * Typed loosely as KeyEvent.Callback, which both Activity and View implement, so one field can
     * hold any of the three hosts.
     */
    final public KeyEvent.Callback callback;

    public ItemClickListener(KeyEvent.Callback callback, int i) {
        mode = i;
        this.callback = callback;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        AppListAdapter appListAdapter2;
        switch (this.mode) {
            case 0:
                PhotoActivity photoActivity = (PhotoActivity) callback;
                // Position i indexes photoPaths directly, so the grid must list photos in exactly
                // the same order as photoPaths.
                photoActivity.currentPath = (String) photoActivity.photoPaths.get(i);
                Intent intent = new Intent(photoActivity, PhotoDetailActivity.class);
                intent.putExtra("file_path", photoActivity.currentPath);
                // Request code 2 identifies this launch when the detail screen's result comes back
                // to the activity.
                photoActivity.startActivityForResult(intent, 2);
                return;
            case 1:
                RunningAppsActivity runningAppsActivity = (RunningAppsActivity) callback;
                // While scanState is 5, clicks are ignored completely: no selection change, no
                // whitelist change, no button update.
                if (runningAppsActivity.scanState != 5) {
                    AppEntry appEntry = (AppEntry) runningAppsActivity.appAdapter.items.get(i);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_memory_boost_app);
                    // The row checkbox's current state decides the direction. An unchecked row
                    // becomes selected and a checked row deselected. The flag is set on the
                    // adapter item, and notifyDataSetChanged redraws rows from that flag.
                    if (!checkBox.isChecked()) {
                        appListAdapter2 = ((RunningAppsActivity) callback).appAdapter;
                        ((AppEntry) appListAdapter2.items.get(i)).selected = true;
                        appListAdapter2.notifyDataSetChanged();
                        // With forceStop off, selecting an app takes its title off the whitelist
                        // and deselecting adds it back. The whitelist therefore tracks the clicked
                        // apps the user left unselected.
                        if (!((RunningAppsActivity) callback).forceStop) {
                            String str3 = appEntry.title;
                            String str4 = ConnectivityUtils.brandPrefix;
                            // Reload, removal and save run under the class lock as one step. The
                            // store is rewritten only when the title was actually on the list.
                            synchronized (ConnectivityUtils.class) {
                                ConnectivityUtils.loadWhiteList();
                                if (ConnectivityUtils.whiteList != null && ConnectivityUtils.whiteList.contains(str3)) {
                                    ConnectivityUtils.whiteList.remove(str3);
                                    PrefsHolder.mmkv.encode("system_tuner_white_list", ConnectivityUtils.whiteList);
                                }
                            }
                        }
                    } else {
                        appListAdapter2 = ((RunningAppsActivity) callback).appAdapter;
                        ((AppEntry) appListAdapter2.items.get(i)).selected = false;
                        appListAdapter2.notifyDataSetChanged();
                        if (!((RunningAppsActivity) callback).forceStop) {
                            ConnectivityUtils.addToWhiteList(appEntry.title);
                        }
                    }
                    // The button is enabled only while at least one item is checked. For example,
                    // deselecting the last selected row disables it and switches its text colour.
                    if (((RunningAppsActivity) callback).appAdapter.getCheckedItems().size() > 0) {
                        ((RunningAppsActivity) callback).actionButton.setEnabled(true);
                        ((RunningAppsActivity) callback).actionButton.setTextColor(((RunningAppsActivity) callback).getResources().getColor(2131099707));
                        return;
                    } else {
                        ((RunningAppsActivity) callback).actionButton.setEnabled(false);
                        ((RunningAppsActivity) callback).actionButton.setTextColor(((RunningAppsActivity) callback).getResources().getColor(2131100003));
                        return;
                    }
                }
                return;
            default:
                ((NiceSpinner) callback).select(adapterView, view, i, j);
                return;
        }
    }
}
