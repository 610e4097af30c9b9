/*
 * Test screen that drives a VPN product through the TmVpnFragment in its layout and through
 * YamatoVPN status queries. onCreate finds the fragment, registers this activity for VPN state
 * callbacks, and registers ErrorEventReceiver, which onDestroy removes. It then labels the enable
 * button from the current product state. The button handlers query status and then enable or
 * disable the product, install the CA, or start or stop the local VPN. onActivityResult continues
 * those flows when launched screens return, and every state change refreshes the label.
 */
package com.pelsavio.vpn.test;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVpnFragment;
import com.pelsavio.vpn.common.TmVpnServiceStateCallback;
import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.utils.FeedbackUtils;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.logic.VpnStateService;

@SuppressLint("NewApi") public class YamatoTest extends Activity implements
		TmVpnServiceStateCallback {
	private static final String TAG = "YamatoTest";
	IRemoteTmVPNService mTmVpnService;
	protected IRemoteTmVPNService mRemoteVpnService = null;
	TmVpnFragment tmFrag;
	private Button btnEnableFeedback;
	ErrorEventReceiver errRecev;
	/**
	 * Created with the activity on the UI thread, so anything posted to it runs on that thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Opens the feedback mail on the UI thread. A Handler on the calling thread deletes the debug
	 * log and zip cache 100 ms later.
	 */
	private void collectDebugLog(View view) {
		runOnUiThread(new Runnable() {
			public void run() {
				//send and envalap notification
    			FeedbackUtils.sendEMail(YamatoTest.this, "feedback@mail.example", "collect debug log");
			}
		});
		new Handler().postDelayed(new Runnable() {
			public void run() {
				//remove debug log file, and zip file
				FeedbackUtils.removeCache(YamatoTest.this);
			}
		}, 100);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	public class ErrorEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			action = intent.getAction();
			if (action.compareTo("com.pelsavio.vpn.PROXY_USED") == 0) {
				Log.e(TAG, "proxy error received ! ");
			} else if (action.compareTo("com.pelsavio.vpn.HOTSPOT_USED") == 0) {
				Log.e(TAG, "hotspot error received ! ");
			} else if (action.compareTo("com.pelsavio.vpn.VPN_SWITCH") == 0) {
				byte[] data = intent.getExtras().getByteArray("ACCOUNT_CONFIG");
				if (data == null) {
					Log.e(TAG, "config is null");
					return;
				}
				Log.e(TAG, ("received config:" + new String(data)));
			}
		}
	}

	/**
	 * Writes a single zip entry named after the text following the last '/'; for example,
	 * "/data/x/log.txt" becomes "log.txt". Data is copied in 2048-byte chunks. IOExceptions are
	 * printed rather than thrown, and both streams close in finally.
	 */
	final void compressFile(String file, String compressedFile) {
		try {
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(compressedFile)));
			byte data[] = new byte[2048];

			BufferedInputStream bis = null;

			FileInputStream fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis, data.length);
			try {
				String fileName = file.substring(file.lastIndexOf("/") + 1);
				ZipEntry zipEntry = new ZipEntry(fileName);
				zos.putNextEntry(zipEntry);

				int bytesRead = 0;
				while ((bytesRead = bis.read(data, 0, data.length)) != -1) {
					zos.write(data, 0, bytesRead);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				bis.close();
				zos.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	
	/**
	 * Posts through the UI-thread handler so the label changes on the thread that owns the button,
	 * whichever thread calls this. true shows "disable vpn product".
	 */
	final void updateBtnEnableText(final boolean enabled) {
		handler.post(new Runnable() {
			public void run() {
				btnEnableProduct.setText((enabled?"disable":"enable")+" vpn product");
			}
		});
	}
	
	/**
	 * Passes the product flag from YamatoVPN to the button label. A failure while requesting
	 * status is logged, and FeedbackUtils is still constructed afterwards.
	 */
	private void updateView(){
		try {
			YamatoVPN.getStatus(getApplicationContext(),
					new YamatoVPN.VPNCallback() {
						public void result(boolean vpn, boolean product) {
							updateBtnEnableText(product);
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "check product vpn enable failed : " + e.getMessage());
			e.printStackTrace();
		}
		new FeedbackUtils(this.getApplicationContext());
	}
	
	public void OnEnableFeedback(View view) {
		Log.d(TAG, "enable feedback");
		new FeedbackUtils(this.getApplicationContext());
	}

	public void OnToggleSendDebugLog(View view) {
		Log.d(TAG, "send out debug log");
		this.collectDebugLog(view);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivity");
		// Any cancelled result turns the product VPN off, whatever the request code.
		if (resultCode == Activity.RESULT_CANCELED) {
			Log.e(TAG, "result canceled");
			tmFrag.enableProductVPN(false);
		} else if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 3) { // call from install CA
				// Records CA_STORE before calling onStartLocalVpn, which checks that same key, so
				// the flow starts the service instead of showing the CA dialog again.
				PreferenceUtils.saveCAPreferences(getApplicationContext(),
						"CA_STORE", true);
				onStartLocalVpn(null);
			} else if (requestCode == 2) {
			} else if (requestCode == 1) {
				tmFrag.startLocalVPN();
			}

		}

	}

	Button btnEnableProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activate_premium);
		setTitle(getApplication().getPackageName()
				.replace("com.pelsavio.vpn.", "")
				+ " - " + VersionInfo.getFullVerString());

		tmFrag = (TmVpnFragment) getFragmentManager().findFragmentById(
				R.integer.default_country_position);
		// Registers this activity to receive tmVpnServiceReady and vpnServiceStateChange.
		tmFrag.registerVPNStateCallback(this);

		errRecev = new ErrorEventReceiver();
		IntentFilter recevFilter = new IntentFilter();
		recevFilter.addAction("com.pelsavio.vpn.PROXY_USED");
		recevFilter.addAction("com.pelsavio.vpn.HOTSPOT_USED");
		recevFilter.addAction("com.pelsavio.vpn.VPN_SWITCH");
		// Must stay paired with the unregisterReceiver call in onDestroy.
		this.registerReceiver(errRecev, recevFilter);

		// Must be assigned before updateView, whose callback sets this button's text.
		btnEnableProduct = (Button) findViewById(R.id.button2);
		
		updateView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(errRecev);
	}

	@Override
	public void tmVpnServiceError(int err) {
	}

	@Override
	public void vpnServiceStateReady(VpnStateService mService) {
	}

	@Override
	public void tmVpnServiceReady(IRemoteTmVPNService mTmVpnService) {
		this.mTmVpnService = mTmVpnService;
	}

	/**
	 * Chooses an action from the reported status. Both on disables the product. VPN off enables
	 * the product with a config and then either installs the CA or starts the service. VPN on with
	 * the product off only enables the product. Product on with VPN off takes the VPN-off branch.
	 */
	public void onEnableVPNProduct(View view) {
		if (tmFrag == null || tmFrag.isOSSupportVPN()) {
			Log.e(TAG, "onEnableVPNProduct");
			try {
				YamatoVPN.getStatus(getApplicationContext(),
						new YamatoVPN.VPNCallback() {
							public void result(boolean vpn, boolean product) {
								Log.d(TAG,
										"before enable/disable status --- callback product enable : "
												+ product + " , vpn : " + vpn);
								if (product && vpn) {
									Log.d(TAG, "need to disable product");
									tmFrag.enableProductVPN(false);
								} else if (!vpn) {
									Log.d(TAG,
											"need to enable product and establish the vpn connection");
									// Builds {"NginxConfig":{"SERVER_URL","LOCALE","GUID"}} and
									// passes it to the fragment as a string.
									JSONObject objValue = new JSONObject();
									JSONObject objKey = new JSONObject();
									try {
										objValue.put("SERVER_URL",
												"vpn-server.example");
										objValue.put("LOCALE", "Locale");
										objValue.put("GUID", "Guid");

										objKey.put("NginxConfig", objValue);
										tmFrag.enableProductVPN(true,
												objKey.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// This path asks the fragment about the certificate, whereas
									// onStartLocalVpn checks the CA_STORE preference instead.
									if (!tmFrag.isTrustedCertExist()) {
										tmFrag.showCAInstallationDialog();
									} else {
										tmFrag.startLocalVpnService();
									}
								} else if (vpn && !product) {
									Log.d(TAG, "need to enable product");
									tmFrag.enableProductVPN(true);
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onPasue() {
		super.onPause();
		Log.e(TAG, "onPause");
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}

	/**
	 * Acts only when the fragment reports OS support. Without the CA_STORE preference, the CA
	 * dialog appears, and a later result with code 3 sets the preference and calls back here.
	 */
	public void onStartLocalVpn(View view) {
		Log.e(TAG, "onStartLocalVpn");

		if (tmFrag.isOSSupportVPN()) {
			if (!PreferenceUtils.isAddCAInPreferences(getApplicationContext(),
					"CA_STORE")) {
				tmFrag.showCAInstallationDialog();
			} else {
				tmFrag.startLocalVpnService();
			}
		}
	}

	public void onStopVPN(View view) {
		Log.e(TAG, "onStopVpn");
		tmFrag.stopCharonVPNService();
	}

	@Override
	public void vpnServiceStateChange(int serviceState) {
		Log.e(TAG, "vpnServiceStateChange !!!, vpnState: " + serviceState);
		// The launch is posted with runOnUiThread, so it runs on the UI thread whichever thread
		// reports the change. Request code 0 matches no OK branch in onActivityResult, although a
		// cancelled result still turns the product off.
		if(serviceState == 4) {
			runOnUiThread(new Runnable() {
				public void run() {
					Intent configureIntent = new Intent(); 
					configureIntent.setComponent(new ComponentName("com.pelsavio.vpn.testtuner", "com.pelsavio.vpn.testtuner.YamatoTestTuner")); 
					startActivityForResult(configureIntent, 0);
				}
			});
		}
		// Every state change, including 4, refreshes the enable button label.
		updateView();
		
	}
}
