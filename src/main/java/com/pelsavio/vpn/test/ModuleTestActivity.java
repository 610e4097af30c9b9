/*
 * Hand-driven test screen for the VPN module: its buttons flip per-package enable flags in the
 * SQLite store, turn the fragment's test product VPN on or off, start or stop the unit-test
 * thread, and start or stop the local VPN. onCreate binds the views, looks up the TmVpnFragment
 * and registers this activity as its state callback, so tmVpnServiceReady can later hand over the
 * remote service; until then the handlers that need it log and return. onResume redraws the toggle
 * labels from the database, the fragment and the worker objects. VPN state arrives through the
 * callback methods and reaches the screen through runOnUiThread, and updateVpnStatus records the
 * flag that gates the white-list toggle.
 */
package com.pelsavio.vpn.test;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVpnFragment;
import com.pelsavio.vpn.common.TmVpnServiceStateCallback;
import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.providers.policy.PolicyPersistanceHelper;
import com.pelsavio.vpn.service.TmVpnWatchdogService;
import com.pelsavio.vpn.utils.FeedbackUtils;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.vpn.utils.PreferenceUtils;
import com.pelsavio.vpn.utils.ProxyUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.strongswan.android.logic.VpnStateService;

@SuppressLint("NewApi")
public class ModuleTestActivity extends Activity implements TmVpnServiceStateCallback {
    private static final String TAG = "QA_ModuleTest";
    private TmVpnFragment tmFrag;
    /**
     * Set only by tmVpnServiceReady and null until then; every handler shown here that uses it
     * checks for null first.
     */
    IRemoteTmVPNService mTmVpnService;
    /**
     * Its isRunning flag is true from construction, so right after onCreate the traffic button
     * shows the stop label.
     */
    private GenerateTrafficThread mGenerateThread;
    /**
     * Its isRunning() decides both whether OnToggleUnitTest starts or stops it and which label
     * updateUnitTestView shows.
     */
    private VpnTestThread mTestThread;
    private Button btnToggleDP;
    private Button btnToggleTMMS;
    private Button btnToggleTest;
    private Button btnToggleUnitTest;
    private Button btnGenerateTraffic;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregisterReceiver throws for a receiver that is not registered.
     */
    ErrorEventReceiver errRecev;

    private TextView txtViewToggleDP;
    private TextView txtViewToggleTMMS;

    private TextView textViewSystemBrowserPackageName;

    private TextView textViewDeviceInfo;
    /**
     * Package names used as keys for the per-product enable flags in VpnSqliteAdapter.
     */
    String mDPPkgName = "com.trend.vpn.directpass";
    String mTMMSPkgName = "com.trend.vpn.tmms";

    TextView textviewVPNState;
    private TextView textviewTestProductEnableState;
    private TextView textviewEnableWhiteList;
    /**
     * Last answer from isVpnConnected, kept in a field so the toast Runnable in OnIsVpnConnected
     * can read it; a failed remote call leaves the old value in place.
     */
    boolean mVpnConnResult = false;

    protected IRemoteTmVPNService mRemoteVpnService = null;

    static final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Like the other update*View methods, it only sets text on views, so it must run on the UI
     * thread; its callers here are onResume and click handlers.
     */
    private void updateTestProductView(boolean isEnable) {
        if (isEnable) {
            btnToggleTest.setText("Disable Test Product");
            textviewTestProductEnableState.setText("Test Product Enabled");
            

        }
        else {
            btnToggleTest.setText("Enable Test Product");
            textviewTestProductEnableState.setText("Test Product Disabled");
        }
    }

    /**
     * The button text names the action opposite to the state shown in the label, so after a toggle
     * both must be redrawn from the returned value.
     */
    private void updateDPView(boolean isEnable) {
        if (isEnable) {
            Log.e(TAG, "isDP on");

            btnToggleDP.setText("Disable DP");
            txtViewToggleDP.setText("DP Enabled");
        }
        else {
            Log.e(TAG, "isDP off");

            btnToggleDP.setText("Enable DP");
            txtViewToggleDP.setText("DP Disabled");
        }
    }

    private void updateGenerateTrafficTestView(boolean isRunning) {
        if (isRunning) {
            btnGenerateTraffic.setText("Stop Generate Traffic");
        }
        else {
            btnGenerateTraffic.setText("Start Generate Traffic");
        }
    }

    private void updateTMMSView(boolean isEnable) {
        if (isEnable) {
            Log.e(TAG, "isTMMS on");

            btnToggleTMMS.setText("Disable TMMS");
            txtViewToggleTMMS.setText("TMMS Enabled");
        }
        else {
            Log.e(TAG, "isTMMS off");

            btnToggleTMMS.setText("Enable TMMS");
            txtViewToggleTMMS.setText("TMMS Disabled");
        }
    }

    /**
     * Package-private and final, unlike the private updaters, so other classes in this package can
     * call it.
     */
    final void updateUnitTestView(boolean isRunning) {
        if (isRunning) {
            btnToggleUnitTest.setText("Stop Unit Test");
        }
        else {
            btnToggleUnitTest.setText("Start Unit Test");
        }
    }

    private void updateFeebackUI() {
    }

    /**
     * Reads the DP and TMMS flags from the database, the test product flag from the fragment and
     * the running state of both workers, then redraws each toggle and the device info. Runs from
     * onResume, so changes made elsewhere show on return, and it needs tmFrag, mTestThread and
     * mGenerateThread, which onCreate sets before onResume runs.
     */
    private void updateViews() {
        Log.d(TAG, "update module test views");

        VpnSqliteAdapter sqliteAdaptertest = VpnSqliteAdapter
                .getInstance(getApplicationContext());
        boolean isEnableDP = sqliteAdaptertest.getProductEnableFromDB(mDPPkgName);
        boolean isEnableTMMS = sqliteAdaptertest.getProductEnableFromDB(mTMMSPkgName);

        updateDPView(isEnableDP);
        updateTMMSView(isEnableTMMS);

        boolean isTestEnable = tmFrag.isProductVPNEnable();
        updateTestProductView(isTestEnable);

        updateUnitTestView(mTestThread.isRunning());

        updateGenerateTrafficTestView(mGenerateThread.isRunning);

        updateCurrentDeviceInfo();

        updateFeebackUI();
    }

    /**
     * Builds a multi-line status text from the module version, the device info and two capability
     * checks, recomputed on each call.
     */
    private void updateCurrentDeviceInfo() {
        textViewDeviceInfo.setText("yamato vpn module :" + VersionInfo.getFullVerString()
                + "\n device info :"
                + PackageChecker.getMyDeviceInfo(true) + "\n is device support ? "
                + PackageChecker.isVPNComponentsExist(getApplicationContext())
                + "\n is wifi ap enable ? "
                + ProxyUtils.isWifiAPEnable(getApplicationContext()));
    }

    /**
     * Asks the package manager which activities can view an http URL and returns the package of
     * the first one whose app has the system flag and whose package name contains "browser". When
     * nothing matches or the lookup throws, the caller gets an empty string instead.
     */
    private String getSystemBrowserPackageName() {
        List<ResolveInfo> resInfoList;
        String packageName = "";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://policy-server.example/1.0/android.json"));

            resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);

            for (int i = 0; i < resInfoList.size(); i++) {
                ApplicationInfo appInfo = resInfoList.get(i).activityInfo.applicationInfo;
                // FLAG_SYSTEM has the bit value 1, so comparing the masked flags with 1 tests
                // exactly that bit.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    if (appInfo.packageName.contains("browser")) {
                        packageName = appInfo.packageName;
                        // Stops at the first match, so the order of queryIntentActivities decides
                        // the result when several system browsers exist.
                        break;
                    }
                }
            }

        }
        catch (Exception e) {
            packageName = "";
        }

        Log.d(TAG, "get system browser package name " + packageName);

        return packageName;
    }

    /**
     * Called from the GenerateTrafficThread loop; a new task is built each time because an
     * AsyncTask can run only once, and its result is only logged.
     */
    final void sendRequest() {
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setURL("https://tw.yahoo.com/");
        task.execute(new Void[0]);
    }

    /**
     * Flips one package's enable flag: reads it, writes the inverse together with the current
     * version string, then runs the fragment's check2StopService. Returns the new value, so the
     * caller can redraw without reading the database again.
     */
    private boolean switchPackageStatus(String pkgName) {
        VpnSqliteAdapter sqliteAdaptertest = VpnSqliteAdapter
                .getInstance(getApplicationContext());
        // Example: a stored true becomes false, and false is both written back and returned.
        boolean mEnable = !sqliteAdaptertest.getProductEnableFromDB(pkgName);
        sqliteAdaptertest.setEnableProduct2DB(pkgName, mEnable,
                VersionInfo.getFullVerString());
        tmFrag.check2StopService();

        return mEnable;
    }

    public void OnIsVpnConnected(View v) {
        Log.e(TAG, "OnIsVpnConnected");
        if (null == mTmVpnService) {
            Log.e(TAG, "mTmVpnService is null");

        }
        else {
            try {
                // If this remote call throws, mVpnConnResult keeps its earlier value and the toast
                // below still shows that value.
                mVpnConnResult = mTmVpnService.isVpnConnected();

            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Click handlers run on the UI thread, where runOnUiThread runs the Runnable at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            "Is VPN Connected , ret value = " + mVpnConnResult,
                            Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    public void OnEnableFeedback(View v) {
    }

    public void OnBlockDevice(View v) {
        FeedbackUtils feedback = new FeedbackUtils(getApplicationContext());
        feedback.feedbackBlockDevice(PackageChecker.getMyDeviceInfo(true));
    }

    public void OnStartWatchDog(View v) {
        Log.e(TAG, "OnStartWatchDog");
        startService(new Intent(this, TmVpnWatchdogService.class));
    }

    public void OnMupSignout(View v) {
        Log.e(TAG, "OnMupSignout");

        Intent intent = new Intent();
        // Broadcasts the disable-product action with this app's own package name under
        // KEY_PRODUCT_PKG.
        intent.setAction("com.pelsavio.vpn.DISABLE_PRODUCT");
        intent.putExtra("KEY_PRODUCT_PKG", getApplication().getPackageName());
        sendBroadcast(intent);
    }

    public void OnTestPolicy(View v) {
        Log.e(TAG, "OnTestPolicy");

        // getPolicy may give null, in which case nothing is logged; each item is only written to
        // the log.
        ArrayList<PolicyItem> policyList = PolicyPersistanceHelper.getInstance(this).getPolicy();
        if (policyList != null) {
            for (PolicyItem item : policyList) {
                Log.e(TAG, "[[type:" + item.getType() + "], [group: " + item.getGroup()
                        + "] [item:" + item.getItem() + "]]");
            }
        }

    }

    public void OnToggleDP(View v) {
        Log.e(TAG, "OnToggleDP");
        boolean isDPEnable = switchPackageStatus(mDPPkgName);
        updateDPView(isDPEnable);
    }

    public void OnToggleTMMS(View v) {
        Log.e(TAG, "OnToggleTMMS");
        boolean isTMMSEnable = switchPackageStatus(mTMMSPkgName);
        updateTMMSView(isTMMSEnable);
    }

    public void OnToggleTestProduct(View v) {
        Log.e(TAG, "OnToggleTestProduct");
        // The current state comes from the fragment, not from the label, so the toggle stays right
        // even if the view is stale.
        boolean isEnable = tmFrag.isProductVPNEnable();
        isEnable = !isEnable;
        tmFrag.enableProductVPN(isEnable);

        updateTestProductView(isEnable);
    }

    /**
     * Refuses to act while no trusted certificate exists; otherwise it starts or stops the test
     * thread according to its running state. The button label is not redrawn here.
     */
    public void OnToggleUnitTest(View v) {
        boolean isCAExist = tmFrag.isTrustedCertExist();
        if (!isCAExist) {
            Toast.makeText(this, "Before start UnitTest function, please install CA",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!mTestThread.isRunning()) {
            mTestThread.start();
        }
        else {
            mTestThread.stop();
        }
    }

    public void OnToggleGenerateTraffic(View v) {
    }

    public void OnWhiteListEnable(View v) {
        // The gate uses isVpnConnected, which only updateVpnStatus writes.
        Log.e(TAG, "OnWhiteListEnable" + " - " + "isVpnConnected : " + isVpnConnected);

        if (!isVpnConnected) {
            Toast.makeText(this, "Before switch WhiteList function, please start VPN",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The stored preference decides the direction: when it is false the white list is enabled
        // and true is saved, otherwise it is disabled and false is saved, so the label and
        // preference always match what was sent to the fragment.
        boolean ret = PreferenceUtils.isWhiteListEnablePreferences(ModuleTestActivity.this,
                "IS_WHITELIST_ENABLE");
        if (!ret) {

            tmFrag.enableWhiteList(!ret);
            textviewEnableWhiteList.setText("WhiteList Enabled");
            PreferenceUtils.saveWhiteListEnablePreferences(ModuleTestActivity.this,
                    "IS_WHITELIST_ENABLE", true);
        }
        else {
            textviewEnableWhiteList.setText("WhiteList Disabled");
            tmFrag.enableWhiteList(!ret);
            PreferenceUtils.saveWhiteListEnablePreferences(ModuleTestActivity.this,
                    "IS_WHITELIST_ENABLE", false);
        }
    }

    /**
     * Written by updateVpnStatus, which may run off the UI thread, and read by OnWhiteListEnable
     * on the UI thread.
     */
    private boolean isVpnConnected = false;

    public void OnToggleSendDebugLog(View v) {
        Log.d(TAG, "send out debug log");
        collectDebugLog(v);
    }

    /**
     * Stores the flag first and then posts the label change to the UI thread, so it can be called
     * from any thread.
     */
    final void updateVpnStatus(final boolean status) {
        isVpnConnected = status;

        runOnUiThread(new Runnable() {
            public void run() {
                if (status) {
                    textviewVPNState.setText("VPN Started");
                }
                else {
                    textviewVPNState.setText("VPN Stopped ");
                }
            }
        });
    }

    /**
     * Shows two toasts on the UI thread, then posts a Runnable to run 100 ms later on a Handler
     * bound to the calling thread's looper, which must exist, as it does for a click handler.
     */
    private void collectDebugLog(View v) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(),
                        "System browser -- " + textViewSystemBrowserPackageName.getText(),
                        Toast.LENGTH_LONG).show();

                Toast.makeText(getApplicationContext(),
                        "Generating logs to send out..., pls wait a second ", Toast.LENGTH_LONG)
                        .show();

            }
        });

        new Handler().postDelayed(new Runnable() {
            public void run() {

            }
        }, 100);
    }

    /**
     * Writes a zip at destFilePath holding one entry named after the part of srcFilePath after its
     * last slash, copying the source in 2048-byte chunks. Errors are printed and not rethrown, so
     * the caller cannot tell whether the archive was written.
     */
    final void compressFile(String srcFilePath, String destFilePath) {
        final int BUFFER_LEN = 2048;

        try {
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(destFilePath)));

            byte data[] = new byte[BUFFER_LEN];

            FileInputStream in = new FileInputStream(srcFilePath);
            BufferedInputStream origin = new BufferedInputStream(in, BUFFER_LEN);
            try {
                // Example: "/sdcard/log/debug.txt" gives the entry name "debug.txt"; a path with
                // no slash gives lastIndexOf -1, so the whole path becomes the name.
                ZipEntry entry = new ZipEntry(srcFilePath
                        .substring(srcFilePath.lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                // read returns -1 at end of stream, and only count bytes are written, so the last
                // partial buffer carries no stale bytes.
                while ((count = origin.read(data, 0, BUFFER_LEN)) != -1) {
                    out.write(data, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                origin.close();
                // Closing the ZipOutputStream also finishes the archive's central directory,
                // without which the zip cannot be read.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivity");

        // Any cancelled result turns the test product VPN off, whatever request it answered.
        if (resultCode == RESULT_CANCELED) {
            Log.e(TAG, "result canceled");
            tmFrag.enableProductVPN(false);

        }
        else if (resultCode == RESULT_OK) {
            // Request code 1 starts the local VPN through the fragment, 2 does nothing, and 3
            // records the CA as stored and then runs onStartLocalVpn; other codes are ignored.
            switch (requestCode) {
            case 1:
                tmFrag.startLocalVPN();
                break;

            case 2:
                break;

            case 3:
                PreferenceUtils
                        .saveCAPreferences(getApplicationContext(), "CA_STORE", true);
                try {
                    // onStartLocalVpn toggles the test product first, so this path flips that
                    // setting as well as trying to start the VPN.
                    onStartLocalVpn(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billingsecurity_dialog);
        Log.d(TAG, "testing app launch");

        textViewSystemBrowserPackageName = (TextView) findViewById(R.id.test_system_browser);
        textViewDeviceInfo = (TextView) findViewById(R.id.test_device_info);
        txtViewToggleDP = (TextView) findViewById(R.id.module_test_toggle_dp);
        txtViewToggleTMMS = (TextView) findViewById(R.id.module_test_toggle_tmms);

        textviewVPNState = (TextView) findViewById(R.id.test_vpn_state);
        textviewTestProductEnableState = (TextView) findViewById(R.id.module_test_toggle_product_text);
        textviewEnableWhiteList = (TextView) findViewById(R.id.module_test_whitelist_enable_text);
        btnToggleDP = (Button) findViewById(R.id.module_test_toggle_dp_button);
        btnToggleTMMS = (Button) findViewById(R.id.module_test_toggle_tmms_button);
        btnToggleTest = (Button) findViewById(R.id.module_test_toggle_test_product_button);
        btnToggleUnitTest = (Button) findViewById(R.id.module_test_toggle_unittest);
        btnGenerateTraffic = (Button) findViewById(R.id.module_test_toggle_generate_traffic);

        // The fragment must be present under this id or the next line throws; registering makes
        // the fragment call the TmVpnServiceStateCallback methods below.
        tmFrag = (TmVpnFragment) getFragmentManager().findFragmentById(R.integer.default_country_position);
        tmFrag.registerVPNStateCallback(this);

        errRecev = new ErrorEventReceiver();
        IntentFilter filter = new IntentFilter();
        String PROXY_USED_ACTION = "com.pelsavio.vpn.PROXY_USED";
        String HOTSPOT_USED_ACTION = "com.pelsavio.vpn.HOTSPOT_USED";
        // Both broadcast actions are delivered to errRecev until onDestroy unregisters it.
        filter.addAction(PROXY_USED_ACTION);
        filter.addAction(HOTSPOT_USED_ACTION);
        registerReceiver(errRecev, filter);

        // Both workers must exist before onResume, because updateViews reads them.
        mTestThread = new VpnTestThread(this);
        mGenerateThread = new GenerateTrafficThread(this);

        updateGenerateTrafficTestView(mGenerateThread.isRunning);

        textViewSystemBrowserPackageName.setText(getSystemBrowserPackageName());
        updateCurrentDeviceInfo();

        PermissionUtils.isGrantedVpnRelatedPermissions(getApplicationContext());
        PermissionUtils.checkPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionUtils.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(errRecev);
    }

    /**
     * Not an override of onPause; the framework calls the onPause below, so this method runs only
     * when called by name.
     */
    protected void onPasue() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");

        updateViews();
    }

    /**
     * Requires the CA flag in preferences and a remote service, returning early without either;
     * with both present it only logs and checks the connection, starting nothing.
     */
    public void onStartCloudVpn(View v) throws RemoteException {
        Log.e(TAG, "onStartCloudVpn");

        boolean isCAExist = PreferenceUtils.isAddCAInPreferences(getApplicationContext(),
                "CA_STORE");
        if (!isCAExist) {
            tmFrag.showCAInstallationDialog();
            return;
        }

        if (mTmVpnService == null) {
            Log.e(TAG, "mTmVpnService == null ");
            return;
        }

        Log.e(TAG, " VPN is Conn: "
                + String.valueOf(mTmVpnService.isVpnConnected()));
        if (mTmVpnService != null) {
            if (!mTmVpnService.isVpnConnected()) {
            }
        }
    }

    /**
     * Toggles the test product first, then checks in order OS support, a trusted certificate and
     * the remote service, returning at the first that fails; only when all pass does it ask the
     * fragment to start the local VPN service. Because the toggle comes first, an early return
     * still leaves the product flag flipped.
     */
    public void onStartLocalVpn(View v) throws RemoteException {
        OnToggleTestProduct(v);
        Log.e(TAG, "onStartLocalVpn");

        boolean isSupport = tmFrag.isOSSupportVPN();
        if (!isSupport) {
            return;
        }

        boolean isCAExist = tmFrag.isTrustedCertExist();
        if (!isCAExist) {
            tmFrag.showCAInstallationDialog();
            return;
        }

        if (mTmVpnService == null) {
            Log.e(TAG, "mTmVpnService == null ");
            return;
        }

        mVpnConnResult = mTmVpnService.isVpnConnected();
        Log.e(TAG, " VPN is Conn: " + String.valueOf(mVpnConnResult));
        if (mTmVpnService != null) {
            tmFrag.startLocalVpnService();
        }
    }

    public void onStopVpn(View v) {
        Log.e(TAG, "onStopVpn");

        // Stops through the fragment without checking the remote service, so it works before
        // tmVpnServiceReady has run.
        tmFrag.stopCharonVPNService();
    }

    /**
     * Keeps the remote service for later handlers; the two isVpnConnected calls are separate
     * remote calls whose answers are only logged.
     */
    @Override
    public void tmVpnServiceReady(IRemoteTmVPNService tmVpnService) {
        mTmVpnService = tmVpnService;
        try {
            Log.e(TAG, "tmVpnService connected:"
                    + String.valueOf(tmVpnService.isVpnConnected()));

            if (tmVpnService.isVpnConnected()) {
                Log.e(TAG, "VPN connected");
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void tmVpnServiceError(int errCode) {
    }

    @Override
    public void vpnServiceStateReady(VpnStateService vpnStateService) {
    }

    @Override
    public void vpnServiceStateChange(int state) {
        Log.e(TAG, "vpnServiceStateChange !!!");
        // 4 is the error state
        if (state == 4) {
            Log.e(TAG, "vpn status : error, can not establish vpn");

            ModuleTestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ModuleTestActivity.this,
                            "VPN Status : Error Occurs.", Toast.LENGTH_LONG).show();
                }
            });
        }

        try {
            YamatoVPN.getStatus(getApplicationContext(), new YamatoVPN.Status() {
                @Override
                public void sendStatus(final String status) {
                    ModuleTestActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ModuleTestActivity.this,
                                    "VPN Status : " + status, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the proxy and hotspot actions registered in onCreate; as an inner class it holds a
     * reference to this activity while it is registered.
     */
    public class ErrorEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


}
