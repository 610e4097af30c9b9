/*
 * Runs one of several jobs chosen by taskType, casting the Activity to the screen type each code
 * expects. Code 0 polls the foreground app for the lock screen. Codes 1 to 3 load a scan history
 * record for a realtime alert screen and open ScanDetailActivity with it. Code 4 rescans installed
 * packages for a conflict, then shows or dismisses dialogs on the main entry screen. Any other
 * code filters the scam alert list, and code 5 also ends its action mode afterwards. The value
 * doInBackground returns reaches onPostExecute on the UI thread; a code paired with another
 * Activity type fails with ClassCastException.
 */
package app.receiver;

import com.pelsavio.tmmspersonal.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ActionMode;
import android.widget.TextView;

import app.browserhistory.MpaNetworkUtils;
import app.callblock4.EmergencyContactStore;
import app.callblock4.TripleKey;
import app.dialog2.DialogBuilder;
import app.guard.SecurityHelper;
import app.util.AppUtils;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import app.scan3.ScanRecordManager;
import app.tracking.LockPhoneThread;
import common.CommonUtils;
import scanentry.ScanHistoryItem;

import com.pelsavio.callblock.ui.CallblockScamAlertListActivity;
import com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert;
import com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert4Fake;
import com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert4PUA;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.EntryKeyListener;
import com.pelsavio.tmmssuite.consumer.main.ui.MainEntryDialogListener;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class BackgroundTask extends AsyncTask<Void, Void, Object> {
    public final Activity context;
    /**
     * Selects the branch in all three callbacks and must match the concrete type of context.
     */
    public final int taskType;

    public BackgroundTask(Activity ctx, int code) {
        this.taskType = code;
        this.context = ctx;
    }

    @Override
    public void onPreExecute() {
        switch (taskType) {
            case 4: {
                // Starts the conflict fields from false and null for this run, so onPostExecute
                // only reacts to values set while doInBackground runs.
                TmmsSuiteComMainEntry ctx = (TmmsSuiteComMainEntry) this.context;
                ctx.conflictFound = false;
                ctx.conflictNeedsResolve = false;
                ctx.conflictingPackage = null;
                super.onPreExecute();
                break;
            }
            default:
                super.onPreExecute();
                break;
        }
    }

    @Override
    public final Object doInBackground(Void[] params) {
        Object obj;
        switch (taskType) {
            case 0: {
                // Watches the foreground app until it leaves the emergency package or changes unexpectedly
                LockScreenActivity lockScreen = (LockScreenActivity) this.context;
                // Two phases: until the emergency app is seen, a switch between two other apps
                // ends the watch; after it is seen, only a long stay in another app ends it.
                boolean foundEmergency = false;
                String currentPkg = null;
                boolean keepLooping = true;
                int dismissCount = 0;
                // Every exit path resets LockPhoneThread.suppressed to false, and the task returns
                // null, so onPostExecute takes its default branch.
                while (keepLooping) {
                    try {
                        // Polls every 100 ms; an interrupt is only logged and the loop keeps
                        // running.
                        Thread.sleep(100L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    String foreground = MpaNetworkUtils.getForegroundPackageName(lockScreen.getApplicationContext());
                    // A null foreground package or emergency package ends the watch at once.
                    if (foreground == null || lockScreen.emergencyPackage == null) {
                        LockPhoneThread.suppressed = false;
                        keepLooping = false;
                    } else if (!foundEmergency) {
                        if (foreground.equals(lockScreen.emergencyPackage)) {
                            foundEmergency = true;
                        } else if (currentPkg != null && !foreground.equals(currentPkg)) {
                            LockPhoneThread.suppressed = false;
                            keepLooping = false;
                        }
                        // Example: app A then the emergency app moves to the second phase, while
                        // app A then app B ends the watch.
                        currentPkg = foreground;
                    } else if (foreground.equals(lockScreen.emergencyPackage)) {
                        dismissCount = 0;
                    } else {
                        // Example: six polls in a row on another app take dismissCount from 1 to
                        // 6, and only the sixth ends the watch (about 600 ms); returning to the
                        // emergency app in between resets it to 0.
                        dismissCount++;
                        if (dismissCount <= 5) {
                            continue;
                        }
                        Logger2.log(LockScreenActivity.TAG, "LockScreen tryAddView");
                        LockPhoneThread.suppressed = false;
                        keepLooping = false;
                    }
                }
                return null;
            }
            case 1: {
                RealtimeAlert alert = (RealtimeAlert) this.context;
                // Reads the record off the UI thread using the alert's historyId, returning it,
                // possibly null, for onPostExecute; codes 2 and 3 do the same for their alert
                // types.
                ScanRecordManager manager = ScanRecordManager.secondaryInstance;
                obj = manager.getScanHistory(alert.historyId);
                break;
            }
            case 2: {
                RealtimeAlert4Fake alert = (RealtimeAlert4Fake) this.context;
                ScanRecordManager manager = ScanRecordManager.secondaryInstance;
                obj = manager.getScanHistory(alert.historyId);
                break;
            }
            case 3: {
                RealtimeAlert4PUA alert = (RealtimeAlert4PUA) this.context;
                ScanRecordManager manager = ScanRecordManager.secondaryInstance;
                obj = manager.getScanHistory(alert.historyId);
                break;
            }
            case 4: {
                // Holds the shared instanceLock while refreshing installedPackages and choosing
                // the conflicting package, so threads woken by notifyAll resume only after both
                // steps are done.
                Object lock = TmmsSuiteComMainEntry.instanceLock;
                synchronized (lock) {
                    TmmsSuiteComMainEntry entry = (TmmsSuiteComMainEntry) this.context;
                    entry.installedPackages = AppUtils.getInstalledPackages(entry, true);
                    TmmsSuiteComMainEntry.pickConflictingPackage((TmmsSuiteComMainEntry) this.context);
                    lock.notifyAll();
                    Logger2.log("MainEntry", "Notify threads");
                    // Always true; onPostExecute only passes it on to the superclass.
                    Boolean result = true;
                    obj = result;
                }
                break;
            }
            default: {
                // Rebuilds the list without entries whose dirty flag is set, saves the rest, and
                // assigns a new list to items instead of editing the old one in place.
                ArrayList<TripleKey> remaining = new ArrayList<>();
                CallblockScamAlertListActivity scamList = (CallblockScamAlertListActivity) this.context;
                Iterator<TripleKey> it = ((ArrayList<TripleKey>) scamList.items).iterator();
                while (it.hasNext()) {
                    TripleKey key = it.next();
                    if (!key.dirty) {
                        remaining.add(key);
                    }
                }
                scamList.items = remaining;
                EmergencyContactStore.INSTANCE.saveContactsAndNotify(remaining);
                // Posts a UI-thread runnable built from this task with code 3.
                scamList.runOnUiThread(new app.background2.BackgroundTask(this, 3));
                obj = null;
                break;
            }
        }
        return obj;
    }

    @Override
    public void onPostExecute(Object result) {
        Activity act;
        ScanHistoryItem item;
        switch (taskType) {
            case 1: {
                item = (ScanHistoryItem) result;
                // A missing history record opens nothing.
                if (item == null) {
                    break;
                }
                act = this.context;
                Context ctx = act.getApplicationContext();
                // Copies the record's fields into extras; only this RealtimeAlert path, with
                // highPrivacyUpdate set, also adds the newly added leak bits and privacy level.
                Intent intent = new Intent(ctx, ScanDetailActivity.class);
                intent.putExtra("KEY_VIRUS_NAME", item.virusName);
                intent.putExtra("KEY_PACKAGE_NAME", item.packageName);
                intent.putExtra("KEY_APP_NAME", item.appName);
                intent.putExtra("KEY_FILE_PATH", item.fileLocate);
                intent.putExtra("KEY_TYPE", item.appType);
                intent.putExtra("KEY_VIRUS_TYPE", app.util.AppUtils.getVirusType(item));
                intent.putExtra("KEY_LEAK_BITS", item.marsLeak);
                intent.putExtra("KEY_BEHAVIOR_BITS", item.behaviorLeak);
                intent.putExtra("KEY_FROM_REALTIME", true);
                if (((RealtimeAlert) act).highPrivacyUpdate) {
                    intent.putExtra("KEY_NEW_ADD_LEAK_BITS", item.marsNewAddLeak);
                    intent.putExtra("KEY_NEW_ADD_LEAK_LEVEL", item.marsNewAddPrivacyLevel);
                }
                act.startActivity(intent);
                break;
            }
            case 2: {
                // Same extras as code 1 but without the new-leak fields.
                item = (ScanHistoryItem) result;
                if (item == null) {
                    break;
                }
                act = this.context;
                Context ctx = act.getApplicationContext();
                Intent intent = new Intent(ctx, ScanDetailActivity.class);
                intent.putExtra("KEY_VIRUS_NAME", item.virusName);
                intent.putExtra("KEY_PACKAGE_NAME", item.packageName);
                intent.putExtra("KEY_APP_NAME", item.appName);
                intent.putExtra("KEY_FILE_PATH", item.fileLocate);
                intent.putExtra("KEY_TYPE", item.appType);
                intent.putExtra("KEY_VIRUS_TYPE", app.util.AppUtils.getVirusType(item));
                intent.putExtra("KEY_LEAK_BITS", item.marsLeak);
                intent.putExtra("KEY_BEHAVIOR_BITS", item.behaviorLeak);
                intent.putExtra("KEY_FROM_REALTIME", true);
                act.startActivity(intent);
                break;
            }
            case 3: {
                // Identical to code 2; only the alert type read in doInBackground differs.
                item = (ScanHistoryItem) result;
                if (item == null) {
                    break;
                }
                act = this.context;
                Context ctx = act.getApplicationContext();
                Intent intent = new Intent(ctx, ScanDetailActivity.class);
                intent.putExtra("KEY_VIRUS_NAME", item.virusName);
                intent.putExtra("KEY_PACKAGE_NAME", item.packageName);
                intent.putExtra("KEY_APP_NAME", item.appName);
                intent.putExtra("KEY_FILE_PATH", item.fileLocate);
                intent.putExtra("KEY_TYPE", item.appType);
                intent.putExtra("KEY_VIRUS_TYPE", app.util.AppUtils.getVirusType(item));
                intent.putExtra("KEY_LEAK_BITS", item.marsLeak);
                intent.putExtra("KEY_BEHAVIOR_BITS", item.behaviorLeak);
                intent.putExtra("KEY_FROM_REALTIME", true);
                act.startActivity(intent);
                break;
            }
            case 4: {
                Boolean flag = (Boolean) result;
                TmmsSuiteComMainEntry entry = (TmmsSuiteComMainEntry) this.context;
                // Three outcomes: conflictNeedsResolve shows the conflict dialog, conflictFound
                // alone shows the setup reminder, and neither dismisses both dialogs and may start
                // first-launch handling.
                boolean needsResolve = entry.conflictNeedsResolve;
                if (needsResolve || entry.conflictFound) {
                    if (needsResolve) {
                        // Built once and stored on the Activity, so later runs reuse it and only
                        // show it again if it is hidden.
                        if (entry.conflictDialog == null) {
                            DialogBuilder dialogBuild = new DialogBuilder(entry);
                            TextView msgView = new TextView(entry);
                            msgView.setPadding(0, 10, 0, 0);
                            TmmsSuiteComMainEntry entry1 = entry;
                            Resources res = entry1.getResources();
                            // The message is HTML with a link built by SecurityHelper, so
                            // LinkMovementMethod is set to make the link clickable.
                            msgView.setText(Html.fromHtml(entry1.getString(R.string.setup_account_conflict_pkg_text, res.getString(R.string.product_name_full), SecurityHelper.buildMoreDetailUrl(entry1, "Full", "PREINSTALLPKGCONFLICT"))));
                            msgView.setMovementMethod(LinkMovementMethod.getInstance());
                            dialogBuild.canceledOnTouchOutside = false;
                            dialogBuild.setTitle(R.string.account_uninstall_runtime_title);
                            dialogBuild.customView = msgView;
                            MainEntryDialogListener posListener = new MainEntryDialogListener(entry, 1);
                            dialogBuild.setNegativeButton(R.string.IDS_IR_CLOSE, posListener);
                            EntryKeyListener keyListener = new EntryKeyListener(entry, 1);
                            dialogBuild.keyListener = keyListener;
                            entry.conflictDialog = dialogBuild.create();
                        }
                        // Wrapped so that a failure to show the dialog is only logged.
                        try {
                            Dialog dialog = entry.conflictDialog;
                            if (!dialog.isShowing()) {
                                entry.conflictDialog.show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // The reminder differs from the conflict dialog in using plain formatted
                        // text, a cancel button with listener code 2 and key listener code 0.
                        if (entry.setupReminderDialog == null) {
                            DialogBuilder dialogBuild = new DialogBuilder(entry);
                            dialogBuild.canceledOnTouchOutside = false;
                            dialogBuild.setTitle(R.string.setup_account_setup_reminder_title);
                            TmmsSuiteComMainEntry entry2 = entry;
                            Resources res = entry2.getResources();
                            String text = String.format(res.getString(R.string.setup_account_setup_reminder_text), entry2.getResources().getString(R.string.product_name_full));
                            dialogBuild.message = text;
                            MainEntryDialogListener posListener = new MainEntryDialogListener(entry, 2);
                            dialogBuild.setNegativeButton(R.string.gen_cancel_btn, posListener);
                            EntryKeyListener keyListener = new EntryKeyListener(entry, 0);
                            dialogBuild.keyListener = keyListener;
                            entry.setupReminderDialog = dialogBuild.create();
                        }
                        try {
                            Dialog dialog = entry.setupReminderDialog;
                            if (!dialog.isShowing()) {
                                entry.setupReminderDialog.show();
                            }
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    }
                    // Both dialog branches then broadcast the finish action, set
                    // is_delayed_first_tip and leave before the first-launch logic below.
                    Logger2.log("MainEntry", "Send broadcast to finish setup account dialog");
                    Intent intent = new Intent("com.pelsavio.tmmssuite.setupaccount.finish");
                    Logger2.sendBroadcast(entry, intent);
                    PrefsHolder.store.putBoolean("is_delayed_first_tip", true);
                    super.onPostExecute(flag);
                    break;
                }
                // No conflict: hide either dialog still showing from an earlier run; failures
                // while dismissing are only logged.
                Dialog dialog = entry.setupReminderDialog;
                if (dialog != null) {
                    try {
                        Dialog d = entry.setupReminderDialog;
                        boolean showing = d.isShowing();
                        if (showing) {
                            Dialog d2 = entry.setupReminderDialog;
                            d2.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Dialog dialog2 = entry.conflictDialog;
                if (dialog2 != null) {
                    try {
                        Dialog d2 = entry.conflictDialog;
                        boolean showing = d2.isShowing();
                        if (showing) {
                            Dialog d3 = entry.conflictDialog;
                            d3.dismiss();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                // fromPage 117 never starts first launch; 115 or 4 start it only when logged in,
                // the prefilled email is non-empty and equals the account, and no CommonUtils
                // progress dialog is showing; any other page starts it only when the prefilled
                // email is empty, e.g. page 2 with no prefill.
                if (entry.fromPage != 117) {
                    if (entry.fromPage == 115 || entry.fromPage == 4 || !TextUtils.isEmpty(entry.networkManager.prefillEmail())) {
                        if ((entry.fromPage == 115 || entry.fromPage == 4) && entry.networkManager.isLogin() && !TextUtils.isEmpty(entry.networkManager.prefillEmail()) && entry.networkManager.prefillEmail().equals(entry.networkManager.getAccount())) {
                            Dialog progress = CommonUtils.progressDialog;
                            if (progress == null || !progress.isShowing()) {
                                entry.handleFirstLaunch();
                            }
                        }
                    } else {
                        entry.handleFirstLaunch();
                    }
                }

                super.onPostExecute(flag);
                break;
            }
            case 5: {
                // Runs after the default doInBackground branch: closes any open action mode,
                // clears the field so it is not finished twice, and rebuilds the options menu.
                CallblockScamAlertListActivity act2 = (CallblockScamAlertListActivity) this.context;
                ActionMode am = act2.actionMode;
                if (am != null) {
                    am.finish();
                    ActionMode am2 = null;
                    act2.actionMode = am2;
                }
                act2.invalidateOptionsMenu();
                break;
            }
            // Code 0 and any code not listed only reach the superclass.
            default:
                super.onPostExecute(result);
                break;
        }
    }
}
