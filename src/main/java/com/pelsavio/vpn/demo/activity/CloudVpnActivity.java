/*
 * Test activity that hosts a headless VPN fragment, registers itself for VPN state callbacks and
 * wires its buttons to small listener classes in this package. Starting the VPN goes through
 * permission, GPS and profile checks, and each failed check returns early. The fragment field is
 * package-private so that the listeners can call it directly, and g_vpnProfile is reloaded on each
 * start attempt. sendDebug and CollectDebugLogRunnable together dump logcat, zip it through
 * compressFile and offer it by email.
 */
package com.pelsavio.vpn.demo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.vpn.cloud.YamatoCloudVPNStateCb;
import com.pelsavio.vpn.cloud.YamatoCloudVpnFragment;
import com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService;
import com.pelsavio.vpn.dryamato.data.YamatoVPNProfile;
import com.pelsavio.vpn.dryamato.data.YamatoVPNProfileManager;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.strongswan.android.logic.VpnStateService;

@SuppressLint("NewApi")
public class CloudVpnActivity extends Activity implements YamatoCloudVPNStateCb {

	private final static String TAG = "YamatoTest";
	/**
	 * Package-private so that StopVpnClickListener can reach it. It is set in onCreate before any
	 * listener exists.
	 */
	YamatoCloudVpnFragment cloudVpnFrag;
	
	/**
	 * Its handleMessage matches no message, so only posted Runnables have any effect.
	 */
	private static final Handler handler = new CloudVpnHandler();
	
	private int vpn_mode = 2;

	private YamatoVPNProfile g_vpnProfile;
	private static String currentGateway = "";
	/**
	 * Stored by onCreateOptionsMenu. updateMenu checks it for null because onResume can run before
	 * the options menu is created.
	 */
	private Menu g_menu;
	
	String deviceId;
	String accountId;
	
    private Button btnStartVPN, btnStopVPN, btnPostLicense, btnBackgroundStartVPN;
    private Button btnEnableWTP, btnDisableWTP, btnAddUntrustList, btnDeleteUntrustList, btnGetUntrustLit;

	
	YamatoCloudVPNRemoteService g_yamatoService;
	
    /**
     * Passed to requestPermissions. menuVPNStart returns right after requesting, so the VPN starts
     * only on a later press once every permission is granted.
     */
    final static int PERMISSION_REQ_CODE = 1;
    
	@Override
	public void vpnServiceStateReady(VpnStateService service) {
	}

	@Override
	public void vpnServiceStateChange(int state) {
		
		// Every state is logged; only state 4 gets further handling.
		Log.e(TAG, "vpnServiceStateChange !!!, vpnState: " + state);

		// 4: VPN error state
		if(state == 4) {
			Log.e(TAG, "vpn status : error, can not establish vpn");
			// runOnUiThread posts the toast to the UI thread, or runs it at once if already there,
			// so this callback works from any thread.
			runOnUiThread(new ShowVpnErrorRunnable(this));
		}
	}

	@Override
	public void tmVpnServiceReady(YamatoCloudVPNRemoteService service) {
	}
	
	@Override
	public void tmVpnServiceError(int errType) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abs__action_mode_bar);		

		//创建VPN使用的Fragment
		Log.d(TAG, "testing app launch");
		// Added with a tag and no container view. commit() is asynchronous, so the next calls
		// reach the fragment before it is attached to this activity.
		cloudVpnFrag = new YamatoCloudVpnFragment();
		FragmentTransaction ftrans = getFragmentManager().beginTransaction();
		ftrans.add(cloudVpnFrag, "TmVPNFrag");
		ftrans.commit();
		cloudVpnFrag.registerVPNStateCallback(this);
				
		// Must follow setContentView, because findViewById searches the inflated layout. An id
		// missing from it gives null, and setOnClickListener would then throw.
		findViews();
		
		// Gets the application context rather than the activity.
		cloudVpnFrag.startWiFiStateManager(this.getApplicationContext());
	}
	
    /**
     * Returns true below API 23, or when context or permissions is null, and also for an empty
     * permission list. Otherwise it returns false at the first permission that is not granted; for
     * example, coarse location granted but storage denied gives false.
     */
    static public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    
	final void menuVPNStart() {
		Log.e(TAG, "menuVPNStart");
		
		boolean hasPermission = hasPermissions(getApplicationContext(),
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.GET_ACCOUNTS);
				
		if(!hasPermission ){
			
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.GET_ACCOUNTS},
					PERMISSION_REQ_CODE);			
			return ;
		}		
				
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts, so network-only location still opens the settings screen.
		// startActivity does not wait for a result, so the user has to press start again
		// afterwards.
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false)
		{
				Intent gpsOptionsIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(gpsOptionsIntent);
				return ;

		}
		
    	// Overwrites g_vpnProfile on every attempt, so a profile that has since been removed is
    	// never reused.
    	setupVPNProfile();
    	if(g_vpnProfile == null) {
    		Toast.makeText(getApplicationContext(), "PLEASE select vpn gateway", Toast.LENGTH_LONG).show();
    	} else {
    		g_vpnProfile.token = "";
    		g_vpnProfile.account = deviceId;
    		g_vpnProfile.deviceId = deviceId;
    		g_vpnProfile.productType = 6;
    		
    		// The fields set above are written into the profile object returned by the manager
    		// before the fragment receives it.
    		cloudVpnFrag.startCloudVpnService(g_vpnProfile, 0, 0);
    	}		

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		g_menu = menu;
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    item.getItemId();
	    
	    return super.onOptionsItemSelected(item);
	}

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
		// Runs on every resume, so it depends on the null check inside updateMenu.
		updateMenu();
	}

	/**
	 * Public View-argument handler of the form a layout onClick attribute needs; the work itself
	 * is deferred in sendDebug.
	 */
	public void onSendDebug(View vw) {
		sendDebug();
	}

	public void onStopVpn(View vw) {
		Log.e(TAG, "onStopVpn");
		// Same call as StopVpnClickListener makes.
		cloudVpnFrag.stopCharonVPNService();
	}
	
	public void updateMenu() {
        if(g_menu != null) {
        	
        }
	}

	private void setupVPNProfile() {

		// Looks up a fixed gateway. A null result makes menuVPNStart show a toast instead of
		// starting.
		g_vpnProfile = YamatoVPNProfileManager.getVPNProfile("test-gateway.example");

		if(g_vpnProfile != null)
			Log.d(TAG, "vpn profile gateway: "+g_vpnProfile.getGateway());
		else
			Log.e(TAG, "vpn profile is NULL !! ");
		
	}

	/**
	 * Compress Yamato debug files by zip format
	 * @param srcFile : source debug file path
	 * @param dstFile : output debug file path
	 */
	final void compressFile(String srcFile, String dstFile) {
		// Writes a zip with one entry named after the last path segment of srcFile; "/a/b/log.txt"
		// becomes entry "log.txt". A path with no slash gives lastIndexOf -1, plus 1 is 0, so the
		// whole string is the name. IOExceptions are printed rather than thrown, so callers cannot
		// see a failure.
		try {
			//compress internal debug file
			int BUFFER = 2048;

			// create output steream to specified output zip file
			FileOutputStream fos = new FileOutputStream(dstFile);

			// Create a zipped output stream
			ZipOutputStream out = new ZipOutputStream(
					new BufferedOutputStream(fos));

			// output data buffer
			byte data[] = new byte[BUFFER];

			// input file stream
			FileInputStream fi = new FileInputStream(srcFile);
			BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

			try {
				// extract filename from path
				String filename = srcFile.substring(srcFile.lastIndexOf("/") + 1);

				// Create a new zip entry and put to zip
				ZipEntry entry = new ZipEntry(filename);
				// The entry must be opened before any data is written to the stream.
				out.putNextEntry(entry);

				// add file to zip
				int count;
				// read returns -1 at end of file. Only count bytes are written, so a 5000-byte
				// file goes out as 2048, 2048 and then 904 bytes.
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// finally close input file stream and output stream
				origin.close();
				// Closing finishes the archive, including its central directory, and closes the
				// file stream beneath it; without this the zip cannot be read.
				out.close();
			}

			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Each button gets its own listener object that holds this activity. A view whose id resolves
     * to something other than a Button throws ClassCastException at the cast.
     */
    private void findViews() {
    	btnStartVPN = (Button)this.findViewById(R.id.button_fingerprint_icon);
    	btnStopVPN = (Button)this.findViewById(R.id.antimalware_status_image);
    	btnPostLicense = (Button)this.findViewById(R.id.button_whitelist_manager);
    	
    	btnBackgroundStartVPN = (Button)this.findViewById(R.id.divide);    	
    	
    	btnEnableWTP = (Button)this.findViewById(R.id.button_browserlock_set_protected_browser_list);
    	btnDisableWTP = (Button)this.findViewById(R.id.button_browserlock_statics_overview);
    	
    	btnAddUntrustList = (Button)this.findViewById(R.id.button_browserlock_statics_enable);
    	btnDeleteUntrustList = (Button)this.findViewById(R.id.button_browserlock_statics_disable);
    	btnGetUntrustLit = (Button)this.findViewById(R.id.button_browserlock_set_white_list);
    	
    	btnEnableWTP.setOnClickListener(new EnableWtpClickListener(this));
    	btnDisableWTP.setOnClickListener(new DisableWtpClickListener(this));
    	
    	btnAddUntrustList.setOnClickListener(new AddUntrustListClickListener(this));
    	btnDeleteUntrustList.setOnClickListener(new DeleteUntrustListClickListener(this));
    	btnGetUntrustLit.setOnClickListener(new GetUntrustListClickListener(this));    	
    	
    	btnStartVPN.setOnClickListener(new StartVpnClickListener(this));
    	btnStopVPN.setOnClickListener(new StopVpnClickListener(this));
    	
    	btnPostLicense.setOnClickListener(new PostLicenseClickListener(this));
    	btnBackgroundStartVPN.setOnClickListener(new BackgroundStartVpnClickListener(this));    	
    	
    }
    
	/**
	 * The toast runs first. Collection then runs 100 ms later on the looper of the thread calling
	 * this, which is the UI thread when it comes from onSendDebug.
	 */
	private void sendDebug() {
		
		// show a toast, then collect debug log shortly afterwards
		runOnUiThread(new ShowDebugToastRunnable(this));
		
    	Handler hd = new Handler();
    	hd.postDelayed(new CollectDebugLogRunnable(this), 100);
    }
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent extra) {
        super.onActivityResult(requestCode, resultCode, extra);
        Log.e(TAG, "onActivity, : req:"+requestCode);
        // Only RESULT_OK leads to any action; cancelled results are logged, and other result codes
        // are ignored.
        if (resultCode == RESULT_CANCELED) {
        	Log.e(TAG, "result canceled, request code:"+requestCode);
        } else if (resultCode == RESULT_OK) {
        	
            // Codes 3 and 2 both start the VPN, and 3 first stores a true "CA_STORE" preference.
            // Any other request code is ignored.
            if (requestCode == 3) {
            	PreferenceUtils.saveCAPreferences(getApplicationContext(), "CA_STORE", true);
            	cloudVpnFrag.startCloudVPN(); 
            } else if(requestCode == 2) {
            	cloudVpnFrag.startCloudVPN(); 
            }
        }
    }
}
