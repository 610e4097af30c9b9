/*
 * Deletes photo files on a background thread and then refreshes the PhotoActivity that started it.
 * doInBackground edits the path lists, and onPostExecute, on the UI thread, redraws the adapter,
 * updates the empty state and menu, and shows a toast.
 */
package app.dialog;

import android.os.AsyncTask;
import android.widget.Toast;

import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class DeletePhotosTask extends AsyncTask
{

  public final int type;
  public final PhotoActivity activity;


  public DeletePhotosTask(final PhotoActivity _activity, int type)
  {
    super();
    this.type = type;
    this.activity = _activity;
  }

  @Override
  public final Object doInBackground(final Object[] aobj)
  {
    switch (this.type) {
      // Type 0 deletes every path the adapter lists; any other type deletes only the activity's
      // selected paths.
      case 0: {
        final PhotoListAdapter adapter = this.activity.adapter;
        Logger2.info("PhotoActivity", "delete all photos from sd card");
        final ArrayList paths = adapter.photoPaths;
        for (Object path : paths) {
          if (!new File((String) path).delete()) {
            // A toast must be shown from the UI thread, so each failure is posted there from the
            // worker; a failed file does not stop the loop.
            adapter.activity.runOnUiThread(
                () -> Toast.makeText(adapter.activity, "Delete File Error!", 0).show());
          }
        }
        // Both lists are emptied after the loop, so the adapter reports zero items afterwards.
        adapter.activity.photoPaths.clear();
        paths.clear();

        return null;
      }
      default:
        Iterator iterator;
        for (iterator = activity.selectedPaths.iterator(); iterator.hasNext(); ) {
          final String s = (String) iterator.next();
          final File file = new File(s);
          if (file.delete()) {
            // Only a file that was actually deleted leaves photoPaths, and only its first matching
            // entry, so a failed delete keeps its row.
            for (int i = 0; i < activity.photoPaths.size(); ++i) {
              if ((activity.photoPaths.get(i)).equals(s)) {
                activity.photoPaths.remove(i);
                break;
              }
            }
          } else {
            activity.runOnUiThread(
                () -> Toast.makeText(activity, "Delete File Error!", 0).show());
          }
        }
        return null;

    }

  }

  @Override
  public final void onPostExecute(final Object aVoid)
  {
    switch (this.type) {
      case 0:
        // The same refresh runs for both types; type 0 also hides menu item 0 when the options
        // menu exists, while the other type finishes and forgets the action mode.
        this.activity.dismissDialog(0x107);
        this.activity.adapter.notifyDataSetChanged();
        this.activity.updateEmptyState();
        this.activity.invalidateOptionsMenu();
        Toast.makeText(this.activity.getApplicationContext(), 0x7f1202b6, 0).show();
        if (this.activity.optionsMenu != null && this.activity.optionsMenu.findItem(0) != null) {
          this.activity.optionsMenu.findItem(0).setVisible(false);
        }
        return;
      default:
        this.activity.dismissDialog(0x107);
        this.activity.adapter.notifyDataSetChanged();
        this.activity.updateEmptyState();
        if (this.activity.actionMode != null) {
          this.activity.actionMode.finish();
          this.activity.actionMode = null;
        }
        this.activity.invalidateOptionsMenu();
        Toast.makeText(this.activity.getApplicationContext(), 0x7f1202b6, 0).show();
    }

  }
}
