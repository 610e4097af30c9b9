/*
 * Routes callbacks from several subsystems (HTTP calls, list selection, switch toggles, status
 * checks, LiveData observation and selection dialogs) to one target object, with the int kind
 * choosing the branch where one interface method serves several screens. Each callback casts
 * target to the type it expects, so whoever builds an instance must pair kind and target to match
 * the callbacks that will fire. Retrofit results are bridged into a Kotlin Continuation by
 * resuming it with either the body or a failure. An instance built from a Context instead wraps a
 * process-wide DatabaseHelper, and deleteFeedback and loadFeedbacks then read and write its
 * feedback table.
 */
package app.compat2;

import app.dialog.ActionModeCallback;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Converter;
import kotlin.coroutines.Continuation;

import app.receiver.CheckBoxDialogClickListener;
import app.receiver.DialogCancelListener;


import app.guard.SecurityHelper;


import app.report.list.ReportMainAdapter;
import app.report.list.WtpReportAdapter;

import app.debug.JafAlertClickListener;
import app.debug.AdvancedJafController;



import app.dialog2.DialogBuilder;
import app.dialog2.NotifyItemRunnable;
import app.dialog2.ItemEventListener;

import app.browserhistory.MpaNetworkUtils;
import app.security.TelephonyFeature;
import com.pelsavio.tmmssuite.util.LogUtil;
import app.report.listener.ActivityMessageHandler;
import app.connectivity.ModeRunnable;
import app.settings.PreferenceHelper2;
import app.util.FraudScamReminderMgr;
import report.ReportUtils;
import category.CategorySelection;
import app.storage.DatabaseHelper;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.tencent.mmkv.MMKV;
import com.pelsavio.appreport.activity.ReportDetailPGMActivity;
import com.pelsavio.appreport.activity.ReportDetailWtpActivity;
import com.pelsavio.mpa.MpaUtil;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.SafetyNetBlockingActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.uicomponent.BaseListActivity;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import retrofit2.HttpException;

public class AppCallbackAdapter implements auth.AuthenticationCallback, Callback, Converter, ui.callbacks.OnSwitcherChangedListener, app.report2.SelectionCallback, app.callblock.pattern.PatternCallback, ItemEventListener, dialog.listeners.DialogItemListener, Observer {
    /**
     * Set once by each constructor and read only by onSwitcherChanged and onSelectionChanged,
     * where 6, 12, 13 and 14 pick specific screens and any other value falls to the default
     * branch.
     */
    public final int kind;
    /**
     * The object every callback casts to; a callback fired on an instance whose target has another
     * runtime type throws ClassCastException.
     */
    public Object target;



    /**
     * The layout argument is not stored; only the view and kind are kept.
     */
    public AppCallbackAdapter(FrameLayout layout, Object view, int kind) {
        this.kind = kind;
        this.target = view;
    }

    /**
     * Builds the database-backed instance used by deleteFeedback and loadFeedbacks, with kind
     * fixed at 1.
     */
    public AppCallbackAdapter(Context context) {
        kind = 1;
        DatabaseHelper existing = DatabaseHelper.instance;
        DatabaseHelper helper;
        // Lazily create the shared database helper
        synchronized (DatabaseHelper.class) {
            // The null check is repeated inside the lock so two threads that both saw no instance
            // create only one; the application context is used so the shared helper holds no
            // reference to a short-lived activity.
            if (DatabaseHelper.instance == null) {
                DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext(), "mpa.dat", null, 1, 0);
            }
            helper = DatabaseHelper.instance;
        }
        this.target = helper;
    }

    /**
     * Delegates to the converter held in target and wraps its result, so a null conversion comes
     * back as an empty Optional rather than null.
     */
    @Override
    public Object convert(Object obj) throws IOException {
        ResponseBody responseBody = (ResponseBody) obj;
        return Optional.ofNullable(((Converter) this.target).convert(responseBody));
    }

    /**
     * Completes a suspended Kotlin caller from a Retrofit response; outcome is 1 for a 2xx raw
     * response and 2 for anything else.
     */
    @Override
    public void onResponse(Call call, Response apiResponse2) {
        int outcome = apiResponse2.raw().isSuccessful() ? 1 : 2;
        Continuation callback = (Continuation) this.target;
        if (outcome != 1) {
            // A non-success status such as 404 resumes the coroutine with a failure carrying an
            // HttpException built from the whole response, so the caller sees it as a thrown
            // exception.
            callback.resumeWith(kotlin.ResultKt.createFailure(new HttpException(apiResponse2)));
        } else {
            // A Kotlin Result success is the plain value, so passing the body resumes the caller
            // normally; a successful response with no body resumes it with null.
            callback.resumeWith(apiResponse2.body());
        }
    }

    /**
     * Network or conversion errors resume the same continuation with a failure, so the suspended
     * caller is resumed on both the onResponse and the onFailure path.
     */
    @Override
    public void onFailure(Call call, Throwable throwable) {
        ((Continuation) this.target).resumeWith(kotlin.ResultKt.createFailure(throwable));
    }

    /**
     * Starts or extends multi-selection on a long press; returning false when selection is
     * disabled leaves the event unconsumed.
     */
    @Override
    public boolean onItemLongClick(View view, int i, Object obj) {
        BaseListActivity baseListActivity = (BaseListActivity) this.target;
        if (!baseListActivity.selectionEnabled) {
            return false;
        }
        Object tag = view.getTag();
        java.util.Collection list = baseListActivity.selectedItems;
        // A tagged view whose item is already selected consumes the press without changing the
        // selection or the title.
        if (tag != null && list.contains(obj)) {
            return true;
        }
        list.add(obj);
        // Only the first selected item opens the action mode; for example, the first long press
        // makes the size 1, starts the mode and sets the title from the format string with "1".
        if (list.size() == 1) {
            baseListActivity.actionMode = baseListActivity.startActionMode(new ActionModeCallback(baseListActivity, 1));
            baseListActivity.actionMode.setTitle(String.format(baseListActivity.getString(2131888283), String.valueOf(list.size())));
            baseListActivity.actionModeActive = true;
        }
        // Runs on every added item so the title tracks the count, such as "3" after the third long
        // press.
        baseListActivity.actionMode.setTitle(String.format(baseListActivity.getString(2131888283), String.valueOf(list.size())));
        // The list refresh is posted to the list view's queue rather than run inline; 0 marks the
        // long-press path, while onItemClick passes 1.
        baseListActivity.listView.post(new NotifyItemRunnable(this, i, 0));
        return true;
    }

    /**
     * Views without a tag are ignored. Outside action mode a tap opens the item; inside it, the
     * tap toggles the item's membership in the selection.
     */
    @Override
    public void onItemClick(ViewGroup viewGroup, View view, Object obj, int i) {
        Object tag = view.getTag();
        if (tag != null) {
            BaseListActivity baseListActivity = (BaseListActivity) this.target;
            if (baseListActivity.actionModeActive) {
                boolean contains = baseListActivity.selectedItems.contains(obj);
                java.util.Collection list = baseListActivity.selectedItems;
                if (contains) {
                    list.remove(obj);
                } else {
                    list.add(obj);
                }
                java.util.Collection list2 = baseListActivity.selectedItems;
                // Removing the last selected item leaves the set empty, which ends the action mode
                // instead of showing a count of 0.
                if (list2.size() > 0) {
                    baseListActivity.actionMode.setTitle(String.format(baseListActivity.getString(2131888283), String.valueOf(list2.size())));
                } else {
                    baseListActivity.exitActionMode();
                }
                baseListActivity.listView.post(new NotifyItemRunnable(this, i, 1));
            } else {
                baseListActivity.onItemClicked(obj);
            }
        }
    }

    /**
     * Status 0 only logs that the service has not recovered; 1 (recovered) and 2 (token expired)
     * both close the blocking screen and return to the welcome flow; any other value is logged and
     * ignored.
     */
    @Override
    public void onStatusReceived(int status) {
        LogUtil.debug("Safetynet", "checkIsRecover: Received status = " + status);
        if (status != 0) {
            SafetyNetBlockingActivity blockingActivity = (SafetyNetBlockingActivity) this.target;
            if (status != 1) {
                if (status != 2) {
                    LogUtil.debug("Safetynet", "Unexpected status received: " + status);
                    return;
                }
                LogUtil.debug("Safetynet", "Token expired, back to normal flow");
                SafetyNetBlockingActivity.finishAndReturnToWelcome(blockingActivity);
                return;
            }
            LogUtil.debug("Safetynet", " Service is recovered");
            SafetyNetBlockingActivity.finishAndReturnToWelcome(blockingActivity);
            return;
        }
        LogUtil.debug("Safetynet", "Service not recovered");
    }

    /**
     * Each emission from the observed LiveData triggers a status refresh on the target Wi-Fi scan
     * result activity.
     */
    @Override
    public void onChanged(Object value) {
        List list = (List) value;
        String tag = WifiScanResultActivity.TAG;
        ((WifiScanResultActivity) this.target).refreshStatus();
    }

    @Override
    public void onSwitcherChanged(Switcher switcher, boolean isChecked, boolean byUser) {
        // Kind 6 handles the lost-device protection switch; every other kind treats target as the
        // advanced controller and its on/off switch.
        switch (this.kind) {
            case 6:
                app.receiver.LostDeviceProtectionFragment lostDeviceProtectionFragment = (app.receiver.LostDeviceProtectionFragment) this.target;
                int permissionState = lostDeviceProtectionFragment.protectionActivity.buildPermissionFlags();
                // The rest of the flow runs when the required permissions are present or the user
                // is switching off; switching on without them goes to the permission screen at the
                // else branch.
                if (LostDeviceProtectionActivity.checkPermissionMask(permissionState) || !isChecked) {
                    // A signed-out user is sent to login first, and the LOCATE flag is stored in
                    // the MMKV settings store only if that store has been created; this path
                    // returns before any click tracking.
                    if (!NetworkJobManager.getInstance(lostDeviceProtectionFragment.protectionActivity).isLogin()) {
                        MpaUtil.recordLoginTrigger(lostDeviceProtectionFragment.protectionActivity, "fromLDP");
                        MMKV mmkv = SecurityHelper.settingsStore;
                        if (mmkv != null) {
                            mmkv.putBoolean("LOCATE", true);
                        }
                        lostDeviceProtectionFragment.protectionActivity.startLoginFlow();
                        return;
                    } else if (MpaNetworkUtils.getJobManager().isHaveLDPPremiumService() && MpaNetworkUtils.isLdpReady() && !isChecked) {
                        FragmentActivity activity2 = lostDeviceProtectionFragment.getActivity();
                        DialogBuilder builder = new DialogBuilder(activity2);
                        builder.setTitle(2131887278);
                        builder.setMessage(2131887277);
                        builder.cancelable = false;
                        builder.setNegativeButton(2131886632, new CheckBoxDialogClickListener(lostDeviceProtectionFragment, 0));
                        builder.setPositiveButton(2131886730, new CheckBoxDialogClickListener(lostDeviceProtectionFragment, 1));
                        builder.show2();
                        return;
                    } else {
                        // When no login or confirmation is needed, the fragment reapplies its
                        // current locate setting and, if its activity is still attached, refreshes
                        // the protection state from fresh permission flags.
                        lostDeviceProtectionFragment.setLocateEnabled(lostDeviceProtectionFragment.locateEnabled);
                        LostDeviceProtectionActivity protectionActivity = lostDeviceProtectionFragment.protectionActivity;
                        if (protectionActivity != null) {
                            lostDeviceProtectionFragment.updateProtectionState(protectionActivity.buildPermissionFlags());
                        }
                    }
                } else {
                    Intent intent = new Intent(lostDeviceProtectionFragment.protectionActivity, AllowPermissionsActivity.class);
                    intent.putExtra("is_source", "from_ldp");
                    // The result comes back to the fragment under request code 3.
                    lostDeviceProtectionFragment.startActivityForResult(intent, 3);
                }
                // Reached from the plain update path and the permission path, but not from the
                // login or confirmation paths, which return earlier.
                if (isChecked) {
                    // Visibility 8 is View.GONE, so the permission hint is removed from the layout
                    // once the switch is on.
                    lostDeviceProtectionFragment.permissionHint.setVisibility(8);
                    FireBaseTracker.getInstance(lostDeviceProtectionFragment.getActivity()).trackClickEvent("EV_FindMyAndroid_On_Click");
                    return;
                }
                FireBaseTracker.getInstance(lostDeviceProtectionFragment.getActivity()).trackClickEvent("EV_FindMyAndroid_Off_Click");
                return;
            default:
                AdvancedJafController jafController = (AdvancedJafController) this.target;
                if (isChecked) {
                    // The preference defaults to true, so the explanatory dialog appears until
                    // something stores false for this key.
                    boolean showAlert = PreferenceHelper2.prefs.getBoolean("if_show_turn_on_jaf_alert", true);
                    if (showAlert) {
                        OptimizerMainEntry entryActivity = jafController.entryActivity;
                        View rootView = LayoutInflater.from(entryActivity).inflate(2131558763, null);
                        CheckBox checkBox = (CheckBox) rootView.findViewById(2131362157);
                        TextView textView = (TextView) rootView.findViewById(2131364074);
                        TelephonyFeature telephonyFeature = TelephonyFeature.getInstance(entryActivity);
                        boolean hasTelephony = telephonyFeature.hasTelephony;
                        // Both the message and the title are chosen by whether the device has
                        // telephony hardware, so devices without a phone radio see different text.
                        textView.setText(hasTelephony ? 2131888601 : 2131888602);
                        DialogBuilder builder = new DialogBuilder(entryActivity);
                        builder.customView = rootView;
                        TelephonyFeature telephony = TelephonyFeature.getInstance(entryActivity);
                        int titleResId = telephony.hasTelephony ? 2131888603 : 2131888604;
                        builder.setTitle(titleResId);

                        // The positive and negative listeners both receive the dialog's check box,
                        // with modes 1 and 0, and a cancelled dialog is reported to the controller
                        // with mode 4.
                        JafAlertClickListener okListener = new JafAlertClickListener(jafController, checkBox, 1);
                        builder.setPositiveButton(2131886841, okListener);

                        JafAlertClickListener cancelListener = new JafAlertClickListener(jafController, checkBox, 0);
                        builder.setNegativeButton(2131886631, cancelListener);

                        DialogCancelListener cancelDialogListener = new DialogCancelListener(jafController, 4);
                        builder.cancelListener = cancelDialogListener;

                        builder.create().show();

                    } else {

                        OptimizerMainEntry entry = jafController.entryActivity;
                        ActivityMessageHandler handler = jafController.manager;
                        // Without the dialog, the mode change runs directly on a new background
                        // thread with mode 0; switching off does the same with mode 1, keeping the
                        // work off the calling thread.
                        ModeRunnable runnable = new ModeRunnable(handler, entry, 0);
                        Thread thread = new Thread(runnable);
                        thread.start();
                    }

                } else {
                    OptimizerMainEntry entry = jafController.entryActivity;
                    ActivityMessageHandler handler = jafController.manager;
                    ModeRunnable runnable = new ModeRunnable(handler, entry, 1);
                    Thread thread = new Thread(runnable);
                    thread.start();
                }


        }
    }

    @Override
    public void onSelectionChanged(HashSet set) {
        // Kinds 12, 13 and 14 ignore the set and open the permission screen with a source tag;
        // every other kind treats the set as keys chosen in the main report list.
        switch (this.kind) {
            case 12:
                ReportDetailPGMActivity pgmActivity = (ReportDetailPGMActivity) this.target;
                // Marks the activity so it can recognize, after returning, that it sent the user
                // to the permission screen.
                pgmActivity.returningFromSettings = true;
                Intent intent = new Intent(pgmActivity, AllowPermissionsActivity.class);
                intent.putExtra("is_source", "from_pay_guard");
                // 268435456 is FLAG_ACTIVITY_NEW_TASK, applied only on this branch.
                intent.addFlags(268435456);
                pgmActivity.startActivity(intent);
                return;

            case 13:
                // Branches 13 and 14 each set the category selection and check reminders twice,
                // once before and once after touching the target.
                CategorySelection.setSelected(true);
                FraudScamReminderMgr.checkReminders();
                ReportDetailWtpActivity wtpActivity = (ReportDetailWtpActivity) this.target;
                wtpActivity.promotionShown = true;
                CategorySelection.setSelected(true);
                FraudScamReminderMgr.checkReminders();
                Intent intent2 = new Intent(wtpActivity, AllowPermissionsActivity.class);
                intent2.putExtra("is_source", "from_content_shield");
                wtpActivity.startActivity(intent2);
                return;

            case 14:
                CategorySelection.setSelected(true);
                FraudScamReminderMgr.checkReminders();
                WtpReportAdapter adapterObj = (WtpReportAdapter) this.target;
                adapterObj.hasChanged = true;
                // This branch starts the permission screen from the adapter's activity, since the
                // adapter itself cannot start activities.
                Context context = adapterObj.activity;
                CategorySelection.setSelected(true);
                FraudScamReminderMgr.checkReminders();
                Intent intent3 = new Intent(context, AllowPermissionsActivity.class);
                intent3.putExtra("is_source", "from_content_shield");
                context.startActivity(intent3);
                return;

            default:

                Object objArg = this.target;

                // A null or empty set changes nothing.
                if (set != null && !set.isEmpty()) {
                    ReportMainAdapter reportMainAdapter = (ReportMainAdapter) objArg;
                    ArrayList seenSelection = new ArrayList();
                    ArrayList newSelection = new ArrayList();

                    // Splits the chosen keys by whether they are in seenKeys; for example, with
                    // set {a, b} and seenKeys {a}, seenSelection is [a] and newSelection is [b].
                    for (String selectedKey : (HashSet<String>) set) {
                        if (reportMainAdapter.seenKeys.contains(selectedKey)) {
                            seenSelection.add(selectedKey);
                        } else {
                            newSelection.add(selectedKey);
                        }
                    }
                    // Keys already seen are updated first, then new ones, each against the
                    // adapter's excludes collection.
                    for (String key : (ArrayList<String>) seenSelection) {
                        com.google.common.util.concurrent.f.updateVpnPreference(key, reportMainAdapter.excludes);
                    }
                    for (String key : (ArrayList<String>) newSelection) {
                        com.google.common.util.concurrent.f.updateVpnPreference(key, reportMainAdapter.excludes);
                    }
                    // The VPN state is reset only when at least one chosen key was not already in
                    // seenKeys; in the example above, key b triggers the reset.
                    if (!newSelection.isEmpty()) {
                        com.google.common.util.concurrent.f.resetVpnState(reportMainAdapter.activity);
                    }
                    // Only selectedIndex 4, 5, 6 and 9 react. When e_2.hasItemNotIn on the set and seenKeys
                    // is false, the toast for that index is shown and message 2 is sent. When it
                    // is true, only isRefreshing is set.
                    int type = reportMainAdapter.selectedIndex;
                    if (type != 4) {
                        if (type != 5) {
                            if (type != 6) {
                                if (type == 9) {
                                    if (!com.google.common.util.concurrent.e_2.hasItemNotIn(new ArrayList<>(set), reportMainAdapter.seenKeys)) {
                                        ReportUtils.showReportToast(9, reportMainAdapter.activity);
                                        reportMainAdapter.handler.sendEmptyMessage(2);
                                    } else {
                                        reportMainAdapter.isRefreshing = true;
                                    }
                                }
                            } else if (!com.google.common.util.concurrent.e_2.hasItemNotIn(new ArrayList<>(set), reportMainAdapter.seenKeys)) {
                                ReportUtils.showReportToast(6, reportMainAdapter.activity);
                                reportMainAdapter.handler.sendEmptyMessage(2);
                            } else {
                                reportMainAdapter.isRefreshing = true;
                            }
                        } else if (!com.google.common.util.concurrent.e_2.hasItemNotIn(new ArrayList<>(set), reportMainAdapter.seenKeys)) {
                            ReportUtils.showReportToast(5, reportMainAdapter.activity);
                            reportMainAdapter.handler.sendEmptyMessage(2);
                        } else {
                            reportMainAdapter.isRefreshing = true;
                        }
                    } else if (!com.google.common.util.concurrent.e_2.hasItemNotIn(new ArrayList<>(set), reportMainAdapter.seenKeys)) {
                        ReportUtils.showReportToast(4, reportMainAdapter.activity);
                        reportMainAdapter.handler.sendEmptyMessage(2);
                    } else {
                        reportMainAdapter.isRefreshing = true;
                    }
                }
                return;
        }
    }

    public AppCallbackAdapter(Uri finalIterator, ClipDescription clipDescription, Uri uri) {
        kind = 19;
        if (Build.VERSION.SDK_INT >= 25) {
            target = new app.shortcut.input.InputContentInfoWrapper(finalIterator, clipDescription, uri);
        } else {
            app.usage.UsageHelper usageHelper = new app.usage.UsageHelper();
            usageHelper.factory = finalIterator;
            usageHelper.buffers = clipDescription;
            usageHelper.state = uri;
            this.target = usageHelper;
        }
    }

    public AppCallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Requires an instance built with the Context constructor. The token is passed as a selection
     * argument bound to the placeholder rather than spliced into the where clause.
     */
    public void deleteFeedback(String token) {
        DatabaseHelper databaseHelper = (DatabaseHelper) this.target;
        databaseHelper.getWritableDatabase().delete("FeebackData", "token=?",
                new String[]{token});
    }

    /**
     * Reads every row of the feedback table with no filter or ordering and returns one record per
     * row; a null cursor or an empty table yields an empty list.
     */
    public ArrayList loadFeedbacks() {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = ((DatabaseHelper) this.target).getReadableDatabase().query("FeebackData",
                new String[]{"token", "file_name", "retry_num", "type", "extra"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Column positions are looked up once, before the loop, and reused for every row.
            int columnIndex = cursor.getColumnIndex("token");
            int columnIndex2 = cursor.getColumnIndex("file_name");
            int columnIndex3 = cursor.getColumnIndex("retry_num");
            int columnIndex4 = cursor.getColumnIndex("type");
            int columnIndex5 = cursor.getColumnIndex("extra");
            while (!cursor.isAfterLast()) {
                String string = cursor.getString(columnIndex);
                String string2 = cursor.getString(columnIndex2);
                int i = cursor.getInt(columnIndex3);
                int i2 = cursor.getInt(columnIndex4);
                String string3 = cursor.getString(columnIndex5);
                // The record takes its values in the order retry count, token, type, file name,
                // extra, which differs from the query's column order.
                com.pelsavio.mpa.feedback.FeedbackRecord record = new com.pelsavio.mpa.feedback.FeedbackRecord(i, string, i2, string2, string3);
                arrayList.add(record);
                cursor.moveToNext();
            }
            // The cursor is closed on both the empty and non-empty paths once it is non-null.
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }
}
