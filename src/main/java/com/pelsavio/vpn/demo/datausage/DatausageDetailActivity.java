/*
 * Shows and edits one app's data policy. The package name arrives as an intent extra, and its
 * stored quota and policy type are read from the "DATA" preferences into a text field and a
 * spinner. A pie chart shows every app's share of combined Wi-Fi and mobile traffic, with the
 * current app highlighted. Saving writes the quota and type back, resets the app's alert flag when
 * the policy changed, updates the traffic helper, and broadcasts a block request when a blocking
 * policy is already exceeded. A headless VPN fragment lifts an earlier block, and a debug action
 * mails a zipped logcat dump.
 */
package com.pelsavio.vpn.demo.datausage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVpnServiceStateCallback;
import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.dryamato.DrYamatoVpnFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.strongswan.android.logic.VpnStateService;

@SuppressLint("NewApi")
public class DatausageDetailActivity extends Activity implements TmVpnServiceStateCallback {

	private static final String TAG = "DETAIL";
	private String currentAppName;

	private String currentPkg;
	/**
	 * Stored quota limit for currentPkg, read once in onCreate and shown by setValus when
	 * positive.
	 */
	private long currTotal;
	private SharedPreferences settings;
	private static final String data = "DATA";
	/**
	 * Policy type for the app: it starts as the stored value and then follows the spinner position
	 * on each selection.
	 */
	int currType;
	PieChart pieChart;

	private Spinner spinner;
	private EditText edittextQuota;
	private TextView textviewQuota;

	/**
	 * Maps package name to app label for every installed package; setValus fills it before the
	 * chart is drawn.
	 */
	private HashMap appInfoMap = new HashMap<String, String>();
	private PackageManager packageManager;
	private DrYamatoVpnFragment tmDryamatoFrag;

	@Override
	protected void onActivityResult(int req, int res, Intent extra) {
		super.onActivityResult(req, res, extra);

		Log.e(TAG, "onActivity, : req:" + req);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.abs__action_bar_tab_bar_view);

		Log.d(TAG, "testing app launch");
		Intent intent = getIntent();
		currentPkg = intent.getStringExtra("traffic_package");
		Log.d("MAPPER", "passed pkg:" + currentPkg);

		// The views must be looked up before setValus fills them.
		findViews();

		currTotal = readQuota(currentPkg);
		currType = readType(currentPkg);
		setValus();

		// Added by tag only, with no container view; onSave uses it to unblock an app.
		tmDryamatoFrag = new DrYamatoVpnFragment();
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.add(tmDryamatoFrag, "TmVPNFrag");
		trans.commit();
		// Register callback
		tmDryamatoFrag.registerVPNStateCallback(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
	}

	public void onSendDebug(View view) {
		sendDebug();
	}

	/**
	 * prevPolicy is read back only when the new type is not 2, so switching away from 2 unblocks
	 * the app. When the new type is 2, prevPolicy stays 0 and the alert flag is always reset.
	 * Example: a stored type of 2 with spinner position 1 gives prevPolicy 2, an unblock call and
	 * a flag reset to 0.
	 */
	public void onSave(View view) {

		int prevPolicy = 0;

		if (currType != 2) {
			prevPolicy = readType(currentPkg);
		}

		if (prevPolicy == 2) {
			tmDryamatoFrag.unBlockApp(currentPkg);
		}

		if (prevPolicy != currType) {
			TrafficHelper.getInstance(getApplicationContext()).getNotifyMapper().put(currentPkg, 0);
		}

		// An empty or non-digit entry saves a limit of 0; a digit string too long for a long makes
		// parseLong throw.
		String quota = edittextQuota.getText().toString();

		long limit = 0;

		if (!TextUtils.isEmpty(quota)) {
			if (TextUtils.isDigitsOnly(quota)) {
				limit = Long.parseLong(quota);
			}
		}

		// commit writes synchronously, so the service's next readQuota and readType calls see the
		// new values.
		writeQuota(currentPkg, limit, currType);

		Log.d(TAG, "saved pkg:" + currentPkg + " quota limit:" + limit + " type:" + currType);

		TrafficHelper.getInstance(getApplicationContext()).forceUpdate(currentPkg, currType);

		ConcurrentHashMap<String, TrafficData> mapper = TrafficHelper.getInstance(
				getApplicationContext()).getAggreateMapper();

		// Blocks right away instead of waiting for the service's next check. The uid comes from
		// the aggregate table, so the package needs an entry there.
		if (currType == 2
				&& TrafficHelper.getInstance(getApplicationContext()).getTotalTrafficUsedByPackage(currentPkg) > limit) {
			Intent intent = new Intent("action_package_policy");
			intent.putExtra("traffic_package", currentPkg);
			intent.putExtra("package_policy_type", currType);

			TrafficData app = mapper.get(currentPkg);
			intent.putExtra("traffic_pkg_uid", app.uid);
			getApplicationContext().sendBroadcast(intent);
		}

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	}

	/**
	 * Uses the same keys as the service: the limit under the package name and the type under the
	 * package name plus "_type", both 0 when unset.
	 */
	public long readQuota(String key) {
		settings = getSharedPreferences(data, 0);
		return settings.getLong(key, 0);
	}

	public int readType(String key) {
		settings = getSharedPreferences(data, 0);
		return settings.getInt(key + "_type", 0);
	}

	public void writeQuota(String key, long quota, int policy) {
		settings = getSharedPreferences(data, 0);
		settings.edit().putLong(key, quota).putInt(key + "_type", policy).commit();
	}

	private void findViews() {
		spinner = (Spinner) findViewById(R.integer.wtp_main_status_width);
		textviewQuota = (TextView) findViewById(R.integer.template_status_weight);
		edittextQuota = (EditText) findViewById(R.integer.wtp_main_status_height);
		pieChart = (PieChart) findViewById(R.integer.tab_min_with);
	}

	/**
	 * Sums each package's Wi-Fi and mobile bytes, skipping zero entries, and gives each labelled
	 * package an entry equal to its share of the grand total. Example: an app with 300 Wi-Fi and
	 * 100 mobile bytes beside another app with 600 gives shares 0.4 and 0.6. Bytes of unlabelled
	 * packages still count in the total, so the shares can sum to less than 1.
	 */
	private void renderPiechart() {
		Log.d("MAPPER", "renderPiechart");

		ConcurrentHashMap<String, TrafficData> wifiMapper = TrafficHelper.getInstance(getApplicationContext())
				.getWifiMapper();
		ConcurrentHashMap<String, TrafficData> mobileMapper = TrafficHelper.getInstance(getApplicationContext())
				.getMobileMapper();

		ConcurrentHashMap<String, Long> aggMapper = new ConcurrentHashMap<String, Long>();

		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<String> labels = new ArrayList<String>();

		long total = 0;
		for (String key : wifiMapper.keySet()) {
			TrafficData app = wifiMapper.get(key);

			if (app.currentTotal > 0) {
				total += app.currentTotal;
				aggMapper.put(key, app.currentTotal);
			}
		}

		for (String key : mobileMapper.keySet()) {
			TrafficData app = mobileMapper.get(key);

			if (app.currentTotal > 0) {
				total += app.currentTotal;

				if (aggMapper.containsKey(key)) {
					aggMapper.put(key, aggMapper.get(key) + app.currentTotal);
				} else {
					aggMapper.put(key, app.currentTotal);
				}
			}
		}

		// index counts only labelled packages, which keeps entries and labels aligned; currIndex
		// stays -1 when the current package has no entry.
		int index = 0;
		int currIndex = -1;
		for (String key : aggMapper.keySet()) {

			Log.d("MAPPER", " pie chart label name:" + (String) appInfoMap.get(key));
			Log.d("MAPPER", "currPkg:" + currentPkg + " key:" + key);

			if (appInfoMap.get(key) != null) {

				if (key.equals(currentPkg)) {
					currIndex = index;
				}

				labels.add((String) appInfoMap.get(key));
				Log.d("MAPPER", "total: " + total + " data.currentTotal:" + aggMapper.get(key)
						+ " portpkg data:" + (((float) aggMapper.get(key)) / ((float) total)));
				Entry e = new Entry((((float) aggMapper.get(key)) / ((float) total)), index++);
				entries.add(e);
			}
		}

		Log.d("MAPPER", "label size:" + labels.size() + " entry size:" + entries.size());

		PieDataSet set = new PieDataSet(entries, "traffic usage");

		set.setColors(ColorTemplate.COLORFUL_COLORS);

		pieChart.animateY(3000);

		PieData tmpData = new PieData(labels, set);
		tmpData.setHighlightEnabled(true);

		Log.d("MAPPER", " Get INDEX:" + currIndex);

		Highlight highlight = new Highlight(currIndex, currIndex);

		pieChart.setUsePercentValues(true);
		pieChart.setDescription("App's Traffic Usage");

		pieChart.highlightValues(new Highlight[] { highlight });

		pieChart.setData(tmpData);

	}

	/**
	 * The toast is posted to the UI thread. The collection runs 100 ms later on the looper of the
	 * thread that called this method.
	 */
	private void sendDebug() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(DatausageDetailActivity.this, "collecting debug log...", Toast.LENGTH_LONG).show();
			}
		});

		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {

				try {
					String path = getCacheDir().getAbsolutePath();
					// logcat -d dumps the current buffer and exits, so the read loop below ends at
					// end of stream.
					Process p = Runtime.getRuntime().exec("logcat -d -v long");
					File logFile = new File(path, "YAMAYO_1.5_DebugLog.txt");
					Log.d(TAG, "Preparing debug log collection. file: " + logFile.getAbsolutePath());
					// Deleting the old file first means each run starts from an empty file.
					if (logFile.exists()) {
						logFile.delete();
					}
					logFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(logFile);
					PrintStream ps = new PrintStream(fos);
					InputStreamReader isr = new InputStreamReader(p.getInputStream());
					BufferedReader reader = new BufferedReader(isr);
					String line = "";
					while ((line = reader.readLine()) != null) {
						ps.println(line);
					}
					reader.close();
					isr.close();
					ps.close();
					fos.close();
					// The zip is written to external storage and attached by file URI; the
					// plain-text copy stays in the cache directory.
					compressFile(logFile.getAbsolutePath(), Environment.getExternalStorageDirectory()
							+ "/YAMATO_1.5_DebugLog.zip");

					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "dev_one@mail.example",
							"dev_two@mail.example" });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "YAMATO DebugLog Version :"
							+ VersionInfo.getFullVerString());
					emailIntent.putExtra(Intent.EXTRA_TEXT, "");
					emailIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "YAMATO_1.5_DebugLog.zip")));
					// Any IOException along the way is only printed, and then no chooser is shown.
					startActivity(Intent.createChooser(emailIntent, "send email"));
					Log.d(TAG, "Email debug log finished");
					return;
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}

			}
		}, 100);

	}

	/**
	 * Writes a zip with a single entry, named after the part of the source path that follows its
	 * last "/", and copies the data in 2048-byte chunks.
	 */
	final void compressFile(String srcFileStr, String zipFileStr) {
		try {
			BufferedInputStream origin = null;
			ZipOutputStream out = null;

			out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileStr)));
			byte data[] = new byte[2048];
			FileInputStream fi = new FileInputStream(srcFileStr);
			origin = new BufferedInputStream(fi, 2048);
			try {
				ZipEntry entry = new ZipEntry(srcFileStr.substring(srcFileStr.lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, 2048)) != -1) {
					out.write(data, 0, count);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				origin.close();
				out.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * currType takes the spinner position directly, so the item order decides which position means
	 * notify (1) and which means block (2) in the service's checks.
	 */
	private void setValus() {
		ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.anim.alpha_in,
				R.layout.abs__screen_simple_overlay_action_mode);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView parent, View view, int pos, long id) {
				currType = pos;
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});

		// A stored limit of 0 is treated as unset and leaves both fields empty.
		if (currTotal > 0) {
			textviewQuota.setText(String.valueOf(currTotal) + " BYTES");
			edittextQuota.setText(String.valueOf(currTotal));
		}

		// Type 0 leaves the spinner at its default first item, position 0.
		if (currType > 0) {
			spinner.setSelection(currType);
		}

		// The labels are loaded before renderPiechart runs, because it leaves out any package
		// without one.
		packageManager = getPackageManager();
		List<PackageInfo> pkgAppsList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo pkg : pkgAppsList) {
			String appName = packageManager.getApplicationLabel(pkg.applicationInfo).toString();
			appInfoMap.put(pkg.packageName, packageManager.getApplicationLabel(pkg.applicationInfo).toString());
			Log.d("MAPPER", "pkg: " + pkg.packageName + " put app name:" + appName);
		}

		renderPiechart();
	}

	/**
	 * These VPN callbacks are required by the interface and do nothing here.
	 */
	@Override
	public void vpnServiceStateChange(int state) {
	}

	@Override
	public void vpnServiceStateReady(VpnStateService state) {
	}

	@Override
	public void tmVpnServiceReady(IRemoteTmVPNService service) {
	}

	@Override
	public void tmVpnServiceError(int err) {

	}

}
