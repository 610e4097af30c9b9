/*
 * Handles a dialog button click where mode picks the action: most modes dismiss the dialog, mode 9
 * does nothing, modes 15 and 16 hand the click to static handlers of the social login fragments,
 * and mode 14 throws away local edits to remote config values. Mode 14 works over the shared
 * RemoteConfigDefaults list and the two MMKV stores of RemoteConfigManager2, then saves and posts
 * an event on the shared bus. No mode keeps state between calls, so one instance can serve any
 * number of clicks.
 */
package app.receiver;

import android.content.DialogInterface;

import app.background.RemoteConfigDefaults;
import app.background.RemoteConfigManager2;
import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import app.debugtools.ConfigSyncRequest;
import app.debugtools.RemoteConfigInfo;
import com.tencent.mmkv.MMKV;
import com.pelsavio.socialprivacyscanner.view.FacebookLoginFragment;
import com.pelsavio.socialprivacyscanner.view.TwitterLoginFragment;

/**
 * Click listener shared by many dialogs; most modes simply dismiss the dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    /**
     * Fixed at construction; values not listed in the switch, negatives included, fall to the
     * default branch and dismiss.
     */
    public final int mode;

    public DialogDismissListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.dismiss();
                return;
            }
            case 3: {
                dialog.dismiss();
                return;
            }
            case 4: {
                dialog.dismiss();
                return;
            }
            case 5: {
                dialog.dismiss();
                return;
            }
            case 6: {
                dialog.dismiss();
                return;
            }
            case 7: {
                dialog.dismiss();
                return;
            }
            case 8: {
                dialog.dismiss();
                return;
            }
            case 9: {
                // The dialog is left as it is.
                return;
            }
            case 10: {
                dialog.dismiss();
                return;
            }
            case 11: {
                dialog.dismiss();
                return;
            }
            case 12: {
                dialog.dismiss();
                return;
            }
            case 13: {
                dialog.dismiss();
                return;
            }
            case 14: {
                // Drop local edits: restore each edited entry from the cloud store,
                // save, then post a ConfigSyncRequest.
                for (RemoteConfigInfo info : RemoteConfigDefaults.defaults) {
                    // Entries that were never edited keep their current value; only edited ones
                    // are touched.
                    if (info.isEdited()) {
                        MMKV cloudStore = RemoteConfigManager2.cloudValueStore;
                        String key = info.getConfigKey();
                        // decodeString returns the given default of null when the cloud store has
                        // no value for the key, so such an entry ends up holding null.
                        info.setValue(cloudStore.decodeString(key, null));
                        // Clearing the flag marks the entry as matching the cloud value again.
                        info.setEdited(false);
                        RemoteConfigManager2.editedKeysStore.reKey(key);
                        cloudStore.reKey(key);
                    }
                }
                // Saved once after the loop, so all restored entries are written together, and the
                // sync request is posted only after that save.
                RemoteConfigDefaults.saveCurrentData();
                EventBus.post(
                        EventBusHolder.getInstance(),
                        new ConfigSyncRequest());
                return;
            }
            case 15: {
                // Whether the dialog closes in this mode is up to the fragment's static handler,
                // which receives the dialog and the button index.
                FacebookLoginFragment.ignorePromiseDialogClick(dialog, which);
                return;
            }
            case 16: {
                TwitterLoginFragment.onPromiseDialogNoOp(dialog, which);
                return;
            }
            case 17: {
                dialog.dismiss();
                return;
            }
            case 18: {
                dialog.dismiss();
                return;
            }
            case 19: {
                dialog.dismiss();
                return;
            }
            case 20: {
                dialog.dismiss();
                return;
            }
            case 21: {
                dialog.dismiss();
                return;
            }
            case 22: {
                dialog.dismiss();
                return;
            }
            case 23: {
                dialog.dismiss();
                return;
            }
            case 24: {
                dialog.dismiss();
                return;
            }
            case 25: {
                dialog.dismiss();
                return;
            }
            case 26: {
                dialog.dismiss();
                return;
            }
            case 27: {
                dialog.dismiss();
                return;
            }
            default: {
                dialog.dismiss();
                return;
            }
        }
    }
}
