/*
 * Runs a demo screen that controls a VPN fragment and a monitoring service through on-off switches
 * and an options menu. onCreate registers two broadcast receivers, attaches a DrYamatoVpnFragment,
 * registers this activity for its state callbacks and wires each switch so that a toggle either
 * sends a numeric command to AppMonitorService or updates the fragment's features and the stored
 * preferences. onResume reloads the switch states from the fragment and from preferences, and
 * updateMenu copies the stored server key into the static currentGateway, which menuVPNStart later
 * uses to look up a profile. A debug action dumps logcat to a cache file, zips it to external
 * storage and opens an email chooser.
 */
package com.pelsavio.vpn.demo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVpnServiceStateCallback;
import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.demo.AppMonitorService;
import com.pelsavio.vpn.dryamato.DrYamatoVpnFragment;
import com.pelsavio.vpn.dryamato.data.YamatoVPNProfile;
import com.pelsavio.vpn.dryamato.data.YamatoVPNProfileManager;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.global.YamatoVPNState;
import com.pelsavio.vpn.service.TmVpnWatchdogService;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

@SuppressLint("NewApi") public class MWCDemoYamatoActivity extends Activity implements TmVpnServiceStateCallback
{
    /**
     * Static, so one handler is shared by every instance of the activity, and a runnable posted by
     * any instance stays queued until it runs or is removed. It is used only for the delayed posts
     * in checkProxy and in the auto-restart chain, and it ignores any Message it receives.
     */
    final static Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            int msg_type = msg.what;
        }

    };
    private static final String TAG = "MWC";
    protected IRemoteTmVPNService mRemoteVpnService = null;
    DrYamatoVpnFragment tmDryamatoFrag;
    private int vpn_mode = 2;
    private Menu menu;
    // For vpn monitor switches
    private Switch swApp;
    private Switch swWifi;
    private Switch swComp;
    // For vpn features
    private Switch swAdBlock;
    private Switch swKeepOn;
    private Switch swAlwaysCompression;
    private Switch swAutoRestart;
    //For profile
    private YamatoVPNProfile vpnProfile;
    private boolean isVpnConnected = false;
    private boolean adBlockEnabled;
    private boolean isKeepOn;
    TextView txtviewSaving;
    private boolean app;
    private boolean wifi;
    private boolean comp;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; both calls must use this
     * same instance.
     */
    private MWCDemoYamatoActivity.CommandReceiver receiver;
    MWCDemoYamatoActivity.ErrorEventReceiver errRecev;

    /**
     * Static, so the value outlives a single activity instance. It is assigned only in updateMenu,
     * and only when the options menu exists; setupVPNProfile reads it as the lookup key.
     */
    private static String currentGateway = "";

    /**
     * Posts one runnable that runs 10000 ms (10 s) later and only writes three debug log lines;
     * nothing cancels it.
     */
    private void checkProxy()
    {
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "features DrYamatoConstant.DRYAMATO_COMMAND_WIFI_PROTECT:1");
                Log.d(TAG, "features DrYamatoConstant.DRYAMATO_COMMAND_COMPRESS:2");
                Log.d(TAG, "features DrYamatoConstant.DRYAMATO_COMMAND_UKNOWN:255");

            }
        };

        // start the timer
        handler.postDelayed(runnable, 10000);
    }

    /**
     * Receives only ACTION_IMAGE_COMPRESS_RESULT, the single action in its filter. It runs on the
     * main thread because onCreate registers it without a handler, which is why it can touch
     * txtviewSaving directly.
     */
    class CommandReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            Log.d(TAG, " get Broadcast message: " + action);

            if (action.equals("ACTION_IMAGE_COMPRESS_RESULT"))
            {
                // Missing extras fall back to 0, so a broadcast without "saving" shows "0".
                long _after = intent.getLongExtra("after", 0);
                long _before = intent.getLongExtra("before", 0);
                int _saving = intent.getIntExtra("saving", 0);
                Log.d(TAG, "get compressed results, before:" + _before + ", after:" + _after + ", saving:" + _saving);
                // Concatenating with "" turns the int into text, so a saving of 37 displays as
                // "37".
                txtviewSaving.setText("" + _saving);
            }
        }
    }

    /**
     * Both actions get the same handling: the MESSAGE extra is shown as a short toast.
     */
    class ErrorEventReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            Log.d(TAG, " get Broadcast message: " + action);

            if (action.equals("com.pelsavio.vpn.PROXY_USED"))
            {
                String _message = intent.getStringExtra("MESSAGE");
                Toast.makeText(context, _message, Toast.LENGTH_SHORT).show();
            } else if (action.equals("com.pelsavio.vpn.HOTSPOT_USED"))
            {
                String _message = intent.getStringExtra("MESSAGE");
                Toast.makeText(context, _message, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     @desc Compress a file as zip format file
     @param fn the path of original file
     @param savename the path of compressed file
     */
    final void compressFile(String fn, String savename)
    {
        // Writes a zip that holds exactly one entry, copying the source in 2048-byte chunks.
        // IOExceptions are printed and swallowed, so the caller cannot tell whether the archive
        // was written.
        try
        {
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(savename)));

            byte data[] = new byte[2048];

            FileInputStream fi = new FileInputStream(fn);
            BufferedInputStream origin = new BufferedInputStream(fi, 2048);

            try
            {
                // The entry name is the part after the last '/', so "/cache/log.txt" becomes
                // "log.txt". When there is no '/', lastIndexOf returns -1, the start index becomes
                // 0 and the whole name is kept.
                ZipEntry entry = new ZipEntry(fn.substring(fn.lastIndexOf("/") + 1));
                zos.putNextEntry(entry);
                int count;

                // read returns -1 at end of file. The last chunk can be shorter than 2048 bytes,
                // so only count bytes are written.
                while ((count = origin.read(data, 0, 2048)) != -1)
                {
                    zos.write(data, 0, count);
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                origin.close();
                // Closing the ZipOutputStream finishes the archive by writing its trailing
                // directory. Without this the zip would be incomplete.
                zos.close();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because it looks up the switches in the inflated layout. Five
     * of the switches start AppMonitorService with an APP_COMMAND value that differs between on
     * and off. The two others write preferences instead, and one of those also updates the
     * fragment.
     */
    private void findViews()
    {

        swApp = (Switch) findViewById(R.id.swApp);
        swWifi = (Switch) findViewById(R.id.swWifi);
        swComp = (Switch) findViewById(R.id.swComp);
        swAdBlock = (Switch) findViewById(R.id.swAdBlock);
        swKeepOn = (Switch) findViewById(R.id.swKeepOn);
        swAlwaysCompression = (Switch) findViewById(R.id.swAlwaysCompression);
        swAutoRestart = (Switch) findViewById(R.id.swAutoRestart);
        //App
        swApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // App switch: sends 1 when checked and 2 when unchecked.
                Intent appMonitorIntent = new Intent(getApplicationContext(), AppMonitorService.class);
                if (isChecked)
                {
                    appMonitorIntent.putExtra("APP_COMMAND", 1);
                } else
                {
                    appMonitorIntent.putExtra("APP_COMMAND", 2);
                }
                startService(appMonitorIntent);
            }
        });

        //Wifi
        swWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // Wifi switch: sends 3 when checked and 4 when unchecked.
                Intent appMonitorIntent = new Intent(getApplicationContext(), AppMonitorService.class);
                if (isChecked)
                {
                    appMonitorIntent.putExtra("APP_COMMAND", 3);
                } else
                {
                    appMonitorIntent.putExtra("APP_COMMAND", 4);
                }
                startService(appMonitorIntent);
            }
        });

        //Compression
        swComp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // Compression switch: sends 5 or 6, and shows or hides the savings text that
                // CommandReceiver fills in.
                Intent appMonitorIntent = new Intent(getApplicationContext(), AppMonitorService.class);
                if (isChecked)
                {
                    txtviewSaving.setVisibility(View.VISIBLE);
                    appMonitorIntent.putExtra("APP_COMMAND", 5);
                } else
                {
                    txtviewSaving.setVisibility(View.GONE);
                    appMonitorIntent.putExtra("APP_COMMAND", 6);
                }
                startService(appMonitorIntent);
            }
        });

        //AdBlock
        swAdBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // AdBlock switch: sends 7 when checked and 8 when unchecked.
                Intent appMonitorIntent = new Intent(getApplicationContext(), AppMonitorService.class);
                if (isChecked)
                {
                    appMonitorIntent.putExtra("APP_COMMAND", 7);
                } else
                {
                    appMonitorIntent.putExtra("APP_COMMAND", 8);
                }
                startService(appMonitorIntent);
            }
        });

        //Keep on
        swKeepOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // Keep-on switch: sends 10 when checked and 11 when unchecked.
                Intent appMonitorIntent = new Intent(getApplicationContext(), AppMonitorService.class);
                if (isChecked)
                {
                    appMonitorIntent.putExtra("APP_COMMAND", 10);
                } else
                {
                    appMonitorIntent.putExtra("APP_COMMAND", 11);
                }
                startService(appMonitorIntent);
            }
        });

        //Always compression
        swAlwaysCompression.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if (isChecked)
                {
                    // Persists the choice so onResume can restore the switch, then pushes (2, 4)
                    // to the fragment; unchecking pushes (0, 4).
                    PreferenceUtils.setCompression(getApplicationContext(), true);
                    tmDryamatoFrag.updateFeatures
                        (2, 4);
                } else
                {
                    PreferenceUtils.setCompression(getApplicationContext(), false);
                    tmDryamatoFrag.updateFeatures
                        (0, 4);
                }
            }
        });

        //Auto restart
        swAutoRestart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // Checking the switch schedules the chain. Unchecking removes no callback; the
                // pending autoRestartRunnable instead reads this preference on its next run and
                // stops reposting.
                PreferenceUtils.setAutoRestart(getApplicationContext(), isChecked);
                if (isChecked)
                {
                    setAutoRestartAlarm();
                }
            }
        });
    }

    /**
     * Reloads the profile for currentGateway on every call, so a server chosen since the last
     * start is picked up. A null profile only shows a toast and starts nothing.
     */
    private void menuVPNStart()
    {
        Log.e(TAG, "menuVPNStart");
        setupVPNProfile();
        if (vpnProfile == null)
        {
            Toast.makeText(getApplicationContext(), "PLEASE select vpn gateway", Toast.LENGTH_LONG).show();
        } else
        {
            // Token, product type and account are overwritten on the profile object before it is
            // handed to startCloudVpnService.
            vpnProfile.token = "";
            vpnProfile.productType = 4;
            vpnProfile.account = "demo.account@mail.example";
            tmDryamatoFrag.startCloudVpnService(vpnProfile, 0L, 0);
        }
    }

    /**
     * Shows a toast first, then does the work 100 ms later on a Handler bound to the calling
     * thread. The dump is copied line by line into a cache file, zipped to the external storage
     * root and attached to an ACTION_SEND chooser.
     */
    private void sendDebug()
    {
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                Toast.makeText(MWCDemoYamatoActivity.this, "collecting debug log...", Toast.LENGTH_LONG).show();
            }
        });

        new Handler().postDelayed(new Runnable()
        {
            @Override public void run()
            {
                try
                {
                    String cachePath = MWCDemoYamatoActivity.this.getCacheDir().getAbsolutePath();
                    // "-d" makes logcat print the current buffer and exit, so the readLine loop
                    // below ends; "-v long" selects the verbose output format.
                    Process process = Runtime.getRuntime().exec("logcat -d -v long");
                    File logFile = new File(cachePath, "YAMAYO_1.5_DebugLog.txt");
                    Log.d(TAG, "Preparing debug log collection. file: " + logFile.getAbsolutePath());
                    // Any earlier dump is removed, so the file holds only this run's output.
                    if (logFile.exists())
                    {
                        logFile.delete();
                    }
                    logFile.createNewFile();

                    FileOutputStream fos = new FileOutputStream(logFile);
                    PrintStream ps = new PrintStream(fos);
                    InputStreamReader isr = new InputStreamReader(process.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        ps.println(line);
                    }
                    // The streams are closed before compressFile reads the file, so every line has
                    // been flushed to disk first.
                    bufferedReader.close();

                    isr.close();

                    ps.close();

                    fos.close();

                    // The zip path written here must match the attachment path built below;
                    // otherwise the chooser gets a Uri to a file that was never created.
                    compressFile(logFile.getAbsolutePath(),
                        Environment.getExternalStorageDirectory() + "/YAMATO_1.5_DebugLog.zip");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"log.reviewer1@mail.example","log.reviewer2@mail.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "YAMATO DebugLog Version :" + VersionInfo.getFullVerString());
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(
                        new File(Environment.getExternalStorageDirectory(), "YAMATO_1.5_DebugLog.zip")));
                    startActivity(Intent.createChooser(intent, "send email"));
                    Log.d(TAG, "Email debug log finished");

                } catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }, 100);
    }

    /**
     * Each run checks the preference. If auto restart is still on, it sends CHARON_VPN_COMMAND 153
     * to CharonVpnService and reposts itself; if it is off, it only logs, which ends the chain.
     */
    Runnable autoRestartRunnable = new Runnable()
    {
        @Override public void run()
        {

            if (!PreferenceUtils.isAutoRestart(getApplicationContext()))
            {
                Log.d(TAG, "[setAutoRestartAlarm]" + " isAutoRestart: false");
            } else
            {
                Log.d(TAG, "[setAutoRestartAlarm]");
                Intent monIntent = new Intent(getApplicationContext(), CharonVpnService.class);
                monIntent.putExtra("CHARON_VPN_COMMAND", 153);
                startService(monIntent);

                // 10 * 60000 = 600000 ms, so the next restart follows ten minutes later.
                handler.postDelayed(autoRestartRunnable, 10 * 60000);  // 10 minutes

            }

        }
    };

    /**
     * Removing callbacks first keeps at most one chain pending. Checking the switch twice
     * therefore leaves one scheduled run, not two. The first run comes after the delay, not
     * immediately.
     */
    final void setAutoRestartAlarm()
    {
        //Remove old handler callback
        handler.removeCallbacks(autoRestartRunnable);

        // Start the initial runnable task by posting through the handler
        handler.postDelayed(autoRestartRunnable, (10 * 60000));  // 10 minutes

    }

    /*
     @desc load the vpn profile of the current gateway
     @require NONE
     @return NONE
     */

    private void setupVPNProfile()
    {
        // Null when the manager has no profile for the current key; menuVPNStart tests for that.
        vpnProfile = YamatoVPNProfileManager.getVPNProfile(currentGateway);
        if (vpnProfile != null)
        {
            Log.d(TAG, "vpn profile gateway: " + vpnProfile.getGateway());
        } else
        {
            Log.e(TAG, "vpn profile is NULL !! ");
        }
    }

    /**
     @desc update switch view
     @parm NONE
     @return NONE
     */
    private void updateSwitchViews()
    {
        // CompoundButton.setChecked calls the OnCheckedChangeListener when the state changes.
        // Restoring the states here can therefore send APP_COMMAND intents, just as a user toggle
        // would.
        swApp.setChecked(tmDryamatoFrag.isSecureAppEnabled());
        swWifi.setChecked(tmDryamatoFrag.isProtectInsecureWifiEnabled());
        swAdBlock.setChecked(tmDryamatoFrag.isAdBlockEnabled());
        swComp.setChecked(tmDryamatoFrag.isDataCompressionEnabled());
        swKeepOn.setChecked(tmDryamatoFrag.isKeepVpnOnEnabled());
    }

    //Click the button, start watch dog service
    public void OnStartWatchDog(View v)
    {
        Log.e(TAG, "OnStartWatchDog");
        // Starts TmVpnWatchdogService with no extras.
        Intent service = new Intent(this, TmVpnWatchdogService.class);
        startService(service);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivity, : req:" + requestCode);

        // A cancelled result disables the product VPN whatever the request code was.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            Log.e(TAG, "result canceled, request code:" + requestCode);
            tmDryamatoFrag.enableProductVPN(false);
        } else if (resultCode == Activity.RESULT_OK)
        {

            // load added certificate
            if (requestCode == 3)
            {
                //Set flag
                PreferenceUtils.saveCAPreferences(getApplicationContext(), "CA_STORE", true);

                tmDryamatoFrag.startCloudVPN();

            } else if (requestCode == 2)
            {
                tmDryamatoFrag.startCloudVPN();
            } else if (requestCode == 1)
            {
                tmDryamatoFrag.startLocalVPN();
            }
        }
    }

    public void onClickSelectVpnServer(View v)
    {
        // When the user comes back from the picker, onResume runs updateMenu, which refreshes
        // currentGateway and the menu title.
        startActivity(new Intent(this, SelectVpnServerActivity.class));
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abs__list_menu_item_icon);

        Log.d(TAG, "testing app launch");

        // Both receivers registered in onCreate are unregistered in onDestroy, so every
        // registration has exactly one matching removal.
        receiver = new CommandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_IMAGE_COMPRESS_RESULT");
        registerReceiver(receiver, filter);

        txtviewSaving = (TextView) findViewById(R.id.txtviewSaving);

        // The fragment is added with a tag and no container view. The state callback is registered
        // on the instance right after commit, which only schedules the transaction.
        tmDryamatoFrag = new DrYamatoVpnFragment();
        FragmentTransaction fragTran = this.getFragmentManager().beginTransaction();
        fragTran.add(tmDryamatoFrag, "TmVPNFrag");
        fragTran.commit();
        tmDryamatoFrag.registerVPNStateCallback(this);

        errRecev = new ErrorEventReceiver();
        IntentFilter intFilt = new IntentFilter();

        intFilt.addAction("com.pelsavio.vpn.PROXY_USED");
        intFilt.addAction("com.pelsavio.vpn.HOTSPOT_USED");
        registerReceiver(errRecev, intFilt);

        // Needs setContentView to have run already; findViews would otherwise find no switches.
        findViews();

        // Turns off persistent HTTP connections for the platform's HttpURLConnection in this
        // process.
        System.setProperty("http.keepAlive", "false");

        checkProxy();

    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        // Keeps the menu so updateMenu can relabel the start item later. Until this runs,
        // updateMenu returns early and currentGateway is not refreshed.
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.dimen.btn_scanning_marginright, menu);
        updateMenu();
        return true;
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these calls rely on onCreate having registered both.
        unregisterReceiver(errRecev);
        unregisterReceiver(receiver);
    }

    public void onOpenProtectedAppList(View v)
    {
        startActivity(new Intent(this, ProtectedAppsActivity.class));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_start:
                menuVPNStart();
                // This toast appears after menuVPNStart even when that method found no profile and
                // showed its own toast.
                Toast.makeText(getApplicationContext(), "VPN Start", Toast.LENGTH_LONG).show();
                break;

            case R.id.menu_select:
                startActivity(new Intent(this, SelectVpnServerActivity.class));
                break;

            case R.id.menu_email_debuglog:
                sendDebug();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void onPasue()
    {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    /**
     * Only defers to the framework.
     */
    @Override protected void onPause()
    {
        super.onPause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        Log.e(TAG, "onResume");
        // updateMenu runs first, so the gateway shown in the title is current before the switches
        // are restored.
        updateMenu();
        updateSwitchViews();
        // Both preference-backed switches are set explicitly in each branch. Their listeners then
        // rewrite the same value, and for compression they also repeat the fragment update.
        if (PreferenceUtils.getCompress(getApplicationContext()))
        {
            swAlwaysCompression.setChecked(true);
        } else
        {
            swAlwaysCompression.setChecked(false);
        }
        if(PreferenceUtils.isAutoRestart(getApplicationContext())){
            swAutoRestart.setChecked(true);
        }
        else
        {
            swAutoRestart.setChecked(false);
        }
    }

    public void onSendDebug(View v)
    {
        sendDebug();
    }

    public void onStopVpn(View v)
    {
        Log.e(TAG, "onStopVpn");
        // Delegates the stop to the fragment.
        tmDryamatoFrag.stopCharonVPNService();
    }

    /**
     * Required by TmVpnServiceStateCallback; takes no action here.
     */
    @Override public void tmVpnServiceError(int errorCode)
    {

    }

    @Override public void tmVpnServiceReady(IRemoteTmVPNService service)
    {

    }

    public void updateMenu()
    {
        // A null menu means onCreateOptionsMenu has not run yet, so there is nothing to relabel.
        if (menu != null)
        {
            MenuItem item = menu.findItem(R.id.menu_start);

            int index = PreferenceUtils.getVpnServer(getApplicationContext());
            // The stored index maps to a server key. For example, index 0 with key "gw1" sets
            // currentGateway to "gw1" and the title to "START VPN (gw1)".
            currentGateway = PreferenceUtils.getVpnServerKey(getApplicationContext(), index);

            item.setTitle("START VPN (" + currentGateway + ")");
        }
    }

    @Override public void vpnServiceStateChange(int vpnState)
    {
        Log.e(TAG, "vpnServiceStateChange !!!, vpnState: " + vpnState);

        // 4: error state
        if (vpnState == 4)
        {
            Log.e(TAG, "vpn status : error, can not establish vpn");
            // The toast is posted through runOnUiThread, so it works on whichever thread the
            // callback arrives.
            runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    Toast.makeText(MWCDemoYamatoActivity.this, "Can not established VPN !!!", Toast.LENGTH_LONG)
                         .show();
                }
            });
        }

        try
        {

            // The status result is received but not used. Any exception is printed and swallowed,
            // so it never reaches whoever delivered the state change.
            YamatoVPN.getStatus(this.getApplicationContext(), new YamatoVPN.OnStateResult()
            {
                @Override public void onResult(YamatoVPNState serviceState)
                {
                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Required by the callback interface; takes no action here.
     */
    @Override public void vpnServiceStateReady(VpnStateService state)
    {

    }
}
