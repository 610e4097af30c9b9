/*
 * Launcher screen for the privacy scanner. On create it prepares the update manager's preferences
 * and files, then blocks device models listed as unsupported. Otherwise it shows a loading dialog
 * while a background update runs. When the update returns, a logged-in user whose scan result is
 * stored in a content provider is forwarded to the result screen. Other users stay here, where the
 * sign-in button opens the login activity. The shared progress dialog field is shown and dismissed
 * by helpers called from creation, the update task, the jump check and menu handling.
 */
package com.pelsavio.socialprivacyscanner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.socialprivacyscanner.ui.PrivacyScanActivity;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.R;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.core.sys.AppLogger;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.tracker.TrackerInfo;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.uicomponent.CommonDialog;

import java.io.IOException;

import org.json.JSONObject;

public class FBWelcomeActivity extends TrackedMenuActivity {
    /**
     * Intent extra key; when it is true, onCreate skips the loading dialog and the whole update
     * and jump sequence.
     */
    public static String extraNoNetwork = "extraNoNetwork";

    /**
     * Created on the first showProgressDialog call and reused afterwards; null until then.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the activity started by the sign-in button also closes this screen;
        // the request code is not checked, and any other result leaves it open.
        if (resultCode == 1) finish();
    }

    /**
     * The update call runs off the main thread, and onPostExecute runs on the main thread only
     * after it returns, so the jump check and dialog dismissal always follow the update.
     */
    private void AUProcessHandler() throws IOException {
        AppLogger.info("Start AU Process");
        new AsyncTask<Void, Void, Void>() {
            // Holds the update call's return code for logging; stays -1 until doInBackground sets
            // it.
            int update = -1;

            @Override
            protected Void doInBackground(Void... params) {
                update = UpdateManager.getInstance(getApplicationContext()).update();
                AppLogger.info("update:" + update);
                return null;
            }

            @Override
            protected void onPostExecute(Void aRes) {
                // Writes the first-launch marker, so later launches read a non-empty value and
                // skip updateNewerAUPatternVersion in onCreate.
                SharedPreferenceControl.putString("fpsaAUFirstLaunch", "true");
                // checkForJump may already finish the activity; the dismissal after it covers the
                // case where no jump happened and the dialog is still showing.
                checkForJump();
                dismissProgressDialog();

            }
        }.execute(new Void[]{null, null, null});
    }

    private void checkForJump() {
        if (isFbUserLoginIn()) {

            Intent intent = new Intent();
            // jumpToLastScanResult sets the target class and bundle on this intent, and it is
            // started only when that succeeds.
            if (jumpToLastScanResult(FBWelcomeActivity.this, intent)) {
                intent.putExtra(PrivacyScanActivity.JUMP2RESULT, true);
                startActivity(intent);
                dismissProgressDialog();
                finish();
            }

        } else {
            // Users who are not logged in stay here, and the page view is tracked with the launch
            // intent's data URI when an intent exists.
            if (Tracker.isEnabled()) {
                Intent intent = getIntent();
                if (intent == null) {
                    Tracker.trackPageView(getClass().getSimpleName());
                } else {
                    Tracker.trackScreenWithUri(getClass().getSimpleName(), intent.getData());
                }
            }

        }

    }

    /**
     * Compares Build.MODEL case-insensitively with each entry of the unsupported_device array. Any
     * exception is only printed, and the device then counts as supported.
     */
    private boolean chkIsUnsupportedDevice() {
        boolean isUnsupported = false;
        try {
            String[] unSupportedModelArr = getResources().getStringArray(R.array.unsupported_device);
            String currModel = Build.MODEL;
            for (String rawModel : unSupportedModelArr) {
                if (currModel.toLowerCase().equals(rawModel.toLowerCase())) {
                    //Equals unsupported device
                    isUnsupported = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUnsupported;
    }

    /**
     * Does nothing when no dialog exists or it is hidden, and exceptions from dismiss are
     * swallowed, so it can be called several times in one flow.
     */
    private void dismissProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public static boolean isFbUserLoginIn() {
        // Requires both the loggedIn flag and a non-empty stored account name; a flag without an
        // account still counts as logged out.
        return SharedPreferenceControl.getBoolean("loggedIn") && !TextUtils.isEmpty(SharedPreferenceControl.getString("logingAcc"));
    }

    /**
     * Reads the content column of the provider's first row and parses it as JSON. Its FBPSE object
     * is put as a string under "scan" in a bundle, which becomes the intent's "bundle" extra, with
     * PrivacyScanActivity as the target. Returns false when the query yields null or parsing
     * fails. With no rows, content stays empty and the JSON parse throws.
     */
    public static boolean jumpToLastScanResult(Context context, Intent intent) {
        String url = "content://com.pelsavio.tmmspersonal.provider.private/private";
        Cursor cursor = context.getContentResolver().query(Uri.parse(url), null,
                null, null, null);

        if (cursor != null) {
            AppLogger.debug("Cursor:" + cursor.getCount());
            String content = "";
            if (cursor.moveToFirst()) {
                content = cursor.getString(cursor
                        .getColumnIndex("content"));
                // This loop only logs every row; only the first row's value is used.
                do {
                    AppLogger.verbose(cursor.getString(cursor
                            .getColumnIndex("content")));
                } while (cursor.moveToNext());
            }
            // Closed before parsing, so the cursor is released even when parsing throws.
            cursor.close();

            try {
                JSONObject fb = new JSONObject(content).getJSONObject("FBPSE");
                Bundle bundle = new Bundle();
                bundle.putString("scan", fb.toString());
                intent.setClass(context, PrivacyScanActivity.class);
                intent.putExtra("bundle", bundle);
                return true;
            } catch (Exception e) {
                AppLogger.error(e.getMessage());
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records launch timing for the start-up trace before anything else runs; onStart and
        // onResume record the later steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.socialprivacyscanner.FBWelcomeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ActivityHelper.applyTheme(this);
        // Inherited field that onOptionsItemSelected relies on, so it must be set before any menu
        // interaction.
        mMenuComOperation = new MenuCommonOperation(this);

        // Failures here are only printed; start-up continues either way.
        try {
            UpdateManager.getInstance(getApplicationContext()).initPreference();
            UpdateManager.installFiles(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (chkIsUnsupportedDevice()) {
            //Show unsupport message and finish activity
            showUnsupportedAlertDialog();
        } else {
            setupPromiseDialog();
            Intent intent = getIntent();
            // Tracking, the loading dialog and the update all run only when an intent exists and
            // extraNoNetwork is absent or false.
            if (null != intent && intent.getBooleanExtra(extraNoNetwork, false) == false) {
                TrackerInfo.setTriggerFrom(intent.getIntExtra("FBScanTriggerFrom", 0));
                showProgressDialog(getString(R.string.wv_loading));
                // Read before AUProcessHandler starts, because its task writes "true" when it
                // finishes; an empty value therefore means no update has completed before this
                // launch.
                String isAUFirstLogin = SharedPreferenceControl.getString("fpsaAUFirstLaunch", "");
                try {
                    AUProcessHandler();
                    if ("".equals(isAUFirstLogin)) {
                        UpdateManager.updateNewerAUPatternVersion();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        boolean processResult;
        int itemId = menu.getItemId();
        // When the shared menu helper handles the item, the dialog is dismissed and true is
        // returned; otherwise the superclass handles it.
        boolean bRes = mMenuComOperation.handleMenuItem(itemId);
        if (bRes) {
            processResult = bRes;
            dismissProgressDialog();
        } else {
            processResult = super.onOptionsItemSelected(menu);
        }
        return processResult;
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.socialprivacyscanner.FBWelcomeActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.socialprivacyscanner.FBWelcomeActivity");
        super.onStart();
    }

    private void setupPromiseDialog() {
        findViewById(R.id.promise_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new CommonDialog.Builder(FBWelcomeActivity.this))
                        .setTitle(R.string.promise_dialog_title)
                        .setMessage(R.string.promise_dialog_desc)
                        .setPositiveButton(getString(R.string.promise_dialog_btn_ok), new DialogInterface.OnClickListener() {
                            // The OK button needs no action of its own; the dialog closes when it
                            // is pressed.
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                        .show();
            }
        });
    }

    private void showProgressDialog(String msg) {
        try {
            if (null != mProgressDialog) {
                mProgressDialog.show();
            } else {
                // The first call creates an indeterminate, non-cancelable dialog with an empty
                // title; later calls re-show that dialog and ignore msg.
                mProgressDialog = ProgressDialog.show(this, "", msg, true, false);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Tracks the event and then starts the login activity with request code 0; its result arrives
     * in onActivityResult.
     */
    public void btnSignInFB_onClick(View view) {
        Tracker.trackEvent(FBWelcomeActivity.this, Tracker.CATEGORY, TrackerInfo.getSource(), "FBPrivacyScan", 1);
        final Intent intent = new Intent(
                getBaseContext(), FaceBookMainActivity.class);
        startActivityForResult(intent, 0);
    }

    private void showUnsupportedAlertDialog() {
        try {
            // API 11 and later wrap the context in the AppCompat light dialog theme and use the
            // info icon; older versions use the activity itself and the alert icon. Both dialogs
            // cannot be cancelled, so OK is the only way out, and it finishes the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                (new CommonDialog.Builder(new ContextThemeWrapper(this, android.support.design.R.style.Theme_AppCompat_Light_Dialog)))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.unsupport_dialog_title)
                        .setMessage(R.string.unsupport_dialog_desc)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FBWelcomeActivity.this.finish();
                            }
                        })
                        .show();
            } else {
                (new CommonDialog.Builder(this))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.unsupport_dialog_title)
                        .setMessage(R.string.unsupport_dialog_desc)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FBWelcomeActivity.this.finish();
                            }
                        })
                        .show();
            }
        } catch (Exception exConstruct) {
            exConstruct.printStackTrace();
        }
    }
}
