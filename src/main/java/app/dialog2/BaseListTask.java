/*
 * Runs a list action off the main thread and then updates the screen. doInBackground calls back
 * into the activity: mode 0 processes all items, and any other mode processes each entry of its
 * selectedItems set. onPostExecute, which AsyncTask runs on the main thread, then refreshes the
 * options menu and shows a short toast.
 */
package app.dialog2;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelsavio.uicomponent.BaseListActivity;

import java.util.HashSet;
import java.util.Iterator;

public final class BaseListTask extends AsyncTask {
    public final int mode;
    public final BaseListActivity activity;

    public BaseListTask(BaseListActivity baseListActivity, int mode) {
        this.mode = mode;
        this.activity = baseListActivity;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        // Mode 0 works on every item; any other mode value works only on the current selection.
        switch (this.mode) {
            case 0:
                this.activity.processAllItems();
                return null;
            default:
                BaseListActivity baseListActivity = this.activity;
                HashSet hashSet = baseListActivity.selectedItems;
                // A null or empty selection does no work, but the task still reaches onPostExecute
                // and shows the toast.
                if (hashSet != null && hashSet.size() > 0) {
                    Iterator it = hashSet.iterator();
                    while (it.hasNext()) {
                        baseListActivity.processItem(it.next());
                    }
                }
                return null;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        BaseListActivity baseListActivity = this.activity;
        switch (this.mode) {
            case 0:
                baseListActivity.invalidateOptionsMenu();
                // The third argument 0 is Toast.LENGTH_SHORT.
                Toast.makeText(baseListActivity.getApplicationContext(), 2131886774, 0).show();
                return;
            default:
                int status = BaseListActivity.status;
                // Only the selection path reloads the list before the menu is invalidated; mode 0
                // only invalidates the menu.
                baseListActivity.refreshList();
                baseListActivity.invalidateOptionsMenu();
                Toast.makeText(baseListActivity.getApplicationContext(), 2131886774, 0).show();
                return;
        }
    }
}
