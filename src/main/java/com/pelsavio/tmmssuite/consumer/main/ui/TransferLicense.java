/*
 * Activity that lists licenses the user can transfer and reports failures of the list and transfer
 * requests. onCreate reads the GK_KEY and key_finish_when_empty extras and binds a RecyclerView to
 * the adapter. It registers a local receiver for the success and error actions of both requests,
 * starts a timeout timer and a progress dialog, and asks NetworkJobManager for the list. Static
 * helpers read the error code from a result intent and pick the dialog for it. onResume and
 * onDestroy set and clear the shared AppAuthHandleActivity.sessionActive flag, and onDestroy also
 * stops the timer and unregisters the receiver.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import guide.BackPressedEvent;
import app.log.Logger2;
import app.dialog2.DialogBuilder;
import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import app.receiver.DialogCancelListener;
import app.receiver.MultiActionReceiver;
import strings.StringUtils2;
import app.background.TimeoutCountDownTimer;
import app.util.AppUtils;
import com.pelsavio.tmmssuite.HelpActivity;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.ArrayList;

public class TransferLicense extends TrackedActivity {

    private static  final String logTag = "TransferLicense";

    public NetworkJobManager jobManager;

    public ProgressDialog progressDialog = null;

    /**
     * Filled from the GK_KEY extra in onCreate and passed to the list request; null when the extra
     * is absent.
     */
    public String gkKey = "";

    public RecyclerView recyclerView = null;

    /**
     * Built with this activity at construction, then attached to the RecyclerView in onCreate.
     */
    public final TransferLicenseAdapter adapter = new TransferLicenseAdapter(this);

    public final ArrayList licenseList = new ArrayList<>();

    public final SparseArray indexedItems = new SparseArray<>();

    public boolean finishWhenEmpty = false;

    /**
     * Returned by getErrorCode when the intent carries no JobResult.
     */
    public static final int DEFAULT_ERROR_CODE = 0;

    public CountDownTimer timeoutTimer = null;

    public final MultiActionReceiver broadcastReceiver = new MultiActionReceiver(this,29);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug(logTag, "onCreate");

        setContentView(2131558915);
        TelemetryCollectionManager.transferPageView();

        getSupportActionBar().setTitle(getString(2131888544));

        AppUtils.setupActionBar(this);

        Intent intent = getIntent();
        gkKey = intent.getStringExtra("GK_KEY");

        jobManager = NetworkJobManager.getInstance(this);
        finishWhenEmpty = intent.getBooleanExtra("key_finish_when_empty", false);

        recyclerView = (RecyclerView) findViewById(2131363862);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        final IntentFilter Filter = new IntentFilter();
        // The receiver hears only these four actions: success and error for the list request, and
        // success and error for the transfer request.
        Filter.addAction("com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.succ");
        Filter.addAction("com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.erro");
        Filter.addAction("com.pelsavio.tmmssuite.ExtTransferLicenseRequest.succ");
        Filter.addAction("com.pelsavio.tmmssuite.ExtTransferLicenseRequest.erro");
        Logger2.registerLocalReceiver(this, broadcastReceiver, Filter);

        // The timer starts before the request is sent and runs until onDestroy cancels it.
        timeoutTimer = new TimeoutCountDownTimer(this, 5).start();

        showProgressDialog();
        jobManager.startExtGetTransferLicenseList(false, this.gkKey);
    }

    @Override
    public final void onDestroy() {
        Logger2.debug(logTag, "onDestroy");
        super.onDestroy();
        // Posts EmptyUiMarker on the shared bus on every destroy, before the timer and receiver
        // are released.
        EventBus.post(EventBusHolder.get(), new EmptyUiMarker());
        AppAuthHandleActivity.sessionActive = false;
        // Cancelling is wrapped so that a failure there cannot keep the receiver from being
        // unregistered below.
        try{
            if (timeoutTimer != null){
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        } catch (Exception e) {

        }
        AppUtils.unregisterLocalReceiver(this, broadcastReceiver);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar home button posts the same BackPressedEvent as the back key, then lets
        // the superclass handle the item.
        if (item.getItemId() == android.R.id.home) {
            EventBus.post(EventBusHolder.get(), new BackPressedEvent());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        EventBus.post(EventBusHolder.get(), new BackPressedEvent());
        super.onBackPressed();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppAuthHandleActivity.sessionActive = true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 103 with result 10 or 20 opens the main entry and finishes; any other result
        // keeps this screen. Request 239 always goes home, forwarding granted_permissions as
        // key_granted_p only when the list is non-empty; a null data intent counts as no list.
        if (requestCode == 103) {
            if (resultCode == 10) {
                final Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
                startActivity(intent);
                finish();
            } else if (resultCode == 20) {
                final Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
                startActivity(intent);
                finish();
            }
        } else if (requestCode == 239){
            ArrayList<String> grantedPermissionList = data != null ? data.getStringArrayListExtra("granted_permissions") : null;
            Intent gotoHome = new Intent(this, TmmsSuiteComMainEntry.class);
            if (grantedPermissionList != null && !grantedPermissionList.isEmpty()) {
                gotoHome.putExtra("key_granted_p", grantedPermissionList);
            }
            startActivity(gotoHome);
            finish();
        }
    }

    public final void showProgressDialog() {
        // A new dialog is built only when none exists or the old one is hidden, so repeated calls
        // do not stack dialogs. It stays cancelable, with cancellation handled by
        // DialogCancelListener, and a failing show() is swallowed.
        if (progressDialog == null || !progressDialog.isShowing()) {
            Logger2.debug(logTag, "showProgressDlg");
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(2131888725));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogCancelListener(this,10));
            try{
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The field is cleared only after dismiss() returns normally; if dismiss throws, the reference
     * stays.
     */
    public static void dismissProgressDialog( TransferLicense license ) {
        Logger2.debug(logTag, "dismissProgressDlg");
        if (null != license.progressDialog && license.progressDialog.isShowing()) {
            try {
                license.progressDialog.dismiss();
                license.progressDialog = null;
            } catch (Exception e) {
            }
        }
    }


    /**
     * Returns DEFAULT_ERROR_CODE (0) when the extras hold no JobResult; otherwise that result must
     * be an Integer, or the cast throws ClassCastException.
     */
    public static int getErrorCode(TransferLicense license, Intent intent ) {
        int errorCode = DEFAULT_ERROR_CODE;
        JobResult result = JobResult.getJobResult(intent.getExtras());
        if (result == null) {
            return errorCode;
        }
        errorCode = ((Integer)result.result).intValue();

        Logger2.info(logTag, "err:" + errorCode);
        return errorCode;
    }

    /**
     * Codes below 90000000 get the generic message, and exactly 98000007 gets its own message. Any
     * other code from 90000000 up gets a custom view whose HTML text carries the help URL and the
     * code, with clickable links. For example the default code 0 takes the first branch. Every
     * branch then reports a non-fatal exception naming the code.
     */
    public static void showTransferError( int errorCode, TransferLicense license, boolean byUser) {
        if(errorCode < 90000000) {
            license.showErrorDialog(license.getString(2131888622), license.getString(2131888621), byUser);
        } else if(errorCode == 98000007) {
            license.showErrorDialog(license.getString(2131888622), license.getString(2131888305), byUser);
        } else {
            LayoutInflater inflater = license.getLayoutInflater();
            View fetchFailView = inflater.inflate(2131558642,null);
            TextView mFailMessageView=(TextView) fetchFailView.findViewById(2131363999);
            String line4Html=String.format(license.getResources().getString(2131888540), HelpActivity.buildHelpUrl(license), StringUtils2.concat(errorCode, ""));
            mFailMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            mFailMessageView.setText(Html.fromHtml(line4Html));

            // This dialog uses listener mode 1 and cannot be cancelled, so only the button or the
            // key listener closes it.
            DialogBuilder builder = new DialogBuilder(license);
            builder.setTitle(2131888629);
            builder.customView = fetchFailView;
            builder.setPositiveButton(2131887572, new TransferClickListener(1, license, byUser));
            builder.keyListener = new TransferKeyListener(1, license, byUser);
            builder.cancelable = false;
            builder.create().show();
        }
        FireBaseTracker.trackNonFetalException(new Exception("Transfer License Failure", new Throwable(StringUtils2.concat(errorCode, "Transfer License Error Code:"))));
    }

    public final void showErrorDialog(String title, String message, boolean byUser) {

        // Shows nothing unless isRunning() is true; build or show failures are printed and
        // dropped. Listener mode 0 is used here, unlike the mode 1 of the custom-view dialog.
        if(isRunning()) {
            try {
                DialogBuilder builder = new DialogBuilder(this);
                builder.title = title;
                builder.message = message;
                builder.setPositiveButton(2131887572, new TransferClickListener(0, this, byUser));
                builder.keyListener = new TransferKeyListener(0, this, byUser);
                builder.cancelable = false;
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
