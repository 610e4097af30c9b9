/*
 * Lists apps as uninstall candidates, keeps a count and total size on screen, and removes the apps
 * the user selects. User-removable apps go to the system ACTION_DELETE screen; other apps go to
 * PackageUtil.handleAppAction and are remembered in pendingPackages. UninstallAppLoader delivers
 * apps through onAppInfoLoaded and onDataLoaded, which post to the handler, and onRefresh resets
 * the counters and starts a new load. PackageMonitor callbacks keep rows in step with installs and
 * removals, and onResume drops pending packages that the package manager no longer knows. A
 * settings link requests usage access, and onActivityResult then loads usage stats into the
 * adapter for frequency sorting.
 */
package com.pelsavio.appmanager.ui;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.pelsavio.appmanager.AppActionListener;
import com.pelsavio.appmanager.UninstallAppLoader;
import com.pelsavio.appmanager.model.UninstallAppInfo;
import com.pelsavio.appmanager.util.PackageMonitor;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import util.TmUtils;
import com.pelsavio.tmmssuite.core.util.PackageUtil;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.uicomponent.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Applies InflateParams suppression to the whole class, because both layouts here are inflated
 * without a parent.
 */
@SuppressLint("InflateParams")
public class AppUninstallFragment extends AppManagerBaseFragment implements OnChildClickListener,
		OnGroupClickListener, UninstallAppLoader.UninstallLoadCallback, AppActionListener,
		PackageMonitor.PackageChangeListener {

	/**
	 * Request code for the uninstall screen. onActivityResult has no case for it, so its result is
	 * only logged.
	 */
	private final static int ACTION_RESULT = 1;
	private PinnedHeaderExpandableListView listView;
	private UninstallAppAdapter adapter;
	private UninstallAppLoader loader;
	private Button uninstallButton;
	private PackageMonitor packageMonitor;
	private TextView scanCountView;
	private TextView scanSizeView;
	private ProgressBar progressBar;
	private View noUsageLayout;
	private View noUsageLollipopLayout;
	private View bodyLayout;
	/**
	 * Names of selected apps that were not removable by the user and were handed to
	 * handleAppAction, plus system apps still present after a removal event. onResume checks these
	 * names and drops the ones that have disappeared.
	 */
	private List<String> pendingPackages = new ArrayList<>();

	private void uninstallPackage(String pkg) {
		// Builds a package URI, for example package:com.example.app for the package
		// com.example.app. Each call starts a separate system uninstall activity, so selecting
		// three removable apps launches three screens.
		Uri packageUri = Uri.parse("package:" + pkg);
		Intent uninstallIntent =
				new Intent(Intent.ACTION_DELETE, packageUri);
		startActivityForResult(uninstallIntent, ACTION_RESULT);
	}

	public AppUninstallFragment() {
	}

	@Override
	public void onCreate(Bundle data) {
		super.onCreate(data);
		setMenuResource(0);
		loader = new UninstallAppLoader(getActivity());
		loader.setCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_uninstall_fragment_layout, null);
		listView = (PinnedHeaderExpandableListView) view.findViewById(R.id.listview_uninstall);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar_scan);
		scanCountView = (TextView) view.findViewById(R.id.tv_scan_num);
		scanSizeView = (TextView) view.findViewById(R.id.tv_scan_size);

		noUsageLayout = view.findViewById(R.id.layout_no_usage);
		noUsageLollipopLayout = view.findViewById(R.id.layout_no_usage_lolipop);
		bodyLayout = view.findViewById(R.id.layout_body);

		// Starts with the list visible and both no-usage panels hidden; only onSortChanged changes
		// this later.
		bodyLayout.setVisibility(View.VISIBLE);
		noUsageLayout.setVisibility(View.GONE);
		noUsageLollipopLayout.setVisibility(View.GONE);

		// On API 26 and later, the size label and value are hidden, although the handler and
		// onSelectionChanged still write the size text.
		if (Build.VERSION.SDK_INT >= 26) {
			view.findViewById(R.id.tv_scan_occupied).setVisibility(View.GONE);
			scanSizeView.setVisibility(View.GONE);
		}
		adapter = new UninstallAppAdapter(this);
		adapter.setCallback(this);
		listView.setAdapter(adapter);
		// No pinned-header binding is used for this list.
		listView.setOnHeaderUpdateListener(null);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		packageMonitor = new PackageMonitor();
		packageMonitor.register(getActivity(), false, this);

		int count = listView.getCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}

		uninstallButton = (Button) view.findViewById(R.id.uninstall_btn);

		uninstallButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<UninstallAppInfo> apps = adapter.getSelectedApps();
				if (apps != null && apps.size() > 0) {
					for (UninstallAppInfo app : apps) {
						// Each selected app is handled according to its own removable flag, so a
						// single click can open uninstall screens for some apps and pass others to
						// handleAppAction.
						if (app.isRemovableByUser()) {
							uninstallPackage(app.getPackageName());
						} else {
							// Recorded before the hand-off, so onResume can remove the row once
							// the package is gone.
							pendingPackages.add(app.getPackageName());
							PackageUtil.handleAppAction(getActivity(), app.getPackageName());
						}
					}
				} else {
					Toast.makeText(getActivity(), R.string.uninstall_need_select_apps,
							Toast.LENGTH_SHORT).show();
				}
				Tracker.trackEvent(getActivity(), Tracker.category,
						AppUninstallFragment.class.getSimpleName(),
						"uninstallAPP", 1);
			}

		});

		TextView goToSettings = (TextView) view.findViewById(R.id.go_to_settings);
		goToSettings.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View view) {
				// If no activity handles the usage-access settings intent, startActivityForResult
				// throws. The dialog then explains that usage access could not be opened.
				try {
					Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
					// 12031: request code for the usage access permission screen
					startActivityForResult(intent, 12031);
				} catch (Exception e) {
					Logger.error("Could not to REQUEST_PERMISSION_USAGE");
					e.printStackTrace();
					new CustomDialog.AlertDialogBuilder(getActivity()).setTitle(R.string.app_name)
							.setMessage(R.string.app_man_failed_access_usage)
							.setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		if (loader != null) {
			loader.cancel();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (packageMonitor != null) {
			packageMonitor.unregister();
		}
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		// The adapter is cleared before the loading message is processed, so the reset counters
		// and the empty list appear together while the progress bar shows.
		if (adapter != null) {
			adapter.clearItems();
		}
		if (handler != null) {
			handler.obtainMessage(MSG_ONLOADING).sendToTarget();
		}
		if (loader != null) {
			loader.load();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ViewHolder h = (ViewHolder) v.getTag();
		if (h != null) {
			h.checkBox.setChecked(!h.checkBox.isChecked());
		}
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView listView, View view,
								int groupPosition, long id) {
		// Consuming every group click without toggling keeps groups in whatever state onCreateView
		// left them.
		return true;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onSortChanged(SortType sortType, boolean isAsendent) {
		if (sortType == SortType.Freq) {
			if (Build.VERSION.SDK_INT < 21) {
				if (loader.hasLegacyUsageStats()) {
					noUsageLayout.setVisibility(View.GONE);
					bodyLayout.setVisibility(View.VISIBLE);
				} else {
					bodyLayout.setVisibility(View.GONE);
					noUsageLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (loader.hasUsageStats()) {
					bodyLayout.setVisibility(View.GONE);
					noUsageLollipopLayout.setVisibility(View.VISIBLE);
				} else {
					noUsageLollipopLayout.setVisibility(View.GONE);
					bodyLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Any sort type other than frequency always shows the list and hides both no-usage
			// panels. The adapter is re-sorted after panel visibility is settled, on every path.
			noUsageLayout.setVisibility(View.GONE);
			noUsageLollipopLayout.setVisibility(View.GONE);
			bodyLayout.setVisibility(View.VISIBLE);
		}
		adapter.sort(sortType, isAsendent);
	}

	private static final int MSG_ONLOADING = 0;
	private static final int MSG_ONAPP = 1;
	private static final int MSG_ONDATA = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Ignores messages once the fragment is no longer attached, since the views they
			// update may be gone.
			if (!AppUninstallFragment.this.isAdded() || AppUninstallFragment.this.isDetached()) {
				return;
			}
			switch (msg.what) {
				case MSG_ONAPP:
					UninstallAppInfo app = (UninstallAppInfo) msg.obj;
					adapter.addItem(app, false);
					break;
				case MSG_ONDATA:
					// Runs after the last app: enables uninstalling, hides progress, applies the
					// current sort, then shows and stores the totals. For example, 12 listed apps
					// store a count of 12 and their summed size from the adapter.
					uninstallButton.setEnabled(true);
					progressBar.setVisibility(View.GONE);
					onSortChanged(getSortType(), isSortAscending());
					scanCountView.setText(adapter.getCount() + "");
					scanSizeView.setText(TmUtils.formatFileSize(adapter.getSize()));
					AppSettings.setScannedCount(adapter.getCount());
					AppSettings.setScannedSize(adapter.getSize());
					break;
				case MSG_ONLOADING:
					// Resets the visible totals to zero and blocks uninstalling until MSG_ONDATA
					// re-enables the button.
					uninstallButton.setEnabled(false);
					scanCountView.setText("0");
					scanSizeView.setText("0KB");
					progressBar.setVisibility(View.VISIBLE);
					break;
			}
		}

	};

	@Override
	public void onPackageAdded(String packageName, int uid) {
		Logger.debug("onPackageAdded: "
				+ packageName + ", reason: " + uid);
		// The app's own package is never listed.
		if (packageName.equals(getActivity().getPackageName())) {
			return;
		}
		PackageManager pm = PackageUtil.getPackageManager();
		try {
			// Any existing row is removed first, so an update or reinstall replaces the entry
			// instead of duplicating it. If createUninstallAppInfo returns null, the package stays
			// off the list.
			adapter.removeItem(packageName);
			PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
			UninstallAppInfo ai = loader.createUninstallAppInfo(pinfo);
			if (ai != null) {
				adapter.addItem(ai, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("onPackageAdded: "
					+ packageName + " is not found");
		}
	}

	@Override
	public void onPackageChanged(String packageName, int uid, String[] components) {
		Logger.debug("onPackageChanged: " + packageName + ", uid: " + uid);
	}

	@Override
	public boolean onPackageIntent(Intent intent, String packageName, int uid, boolean doit) {
		return false;
	}

	@Override
	public void onPackagesUpdated(String[] packages) {
	}

	@Override
	public void onPackageRemoved(String packageName, int uid) {
		Logger.debug("onPackageRemoved: "
				+ packageName + ", reason: " + uid);
		// The row is always dropped. Unless the second argument is 1, the package is looked up
		// again, including uninstalled and disabled entries.
		adapter.removeItem(packageName);
		if (uid != 1) {
			PackageManager pm = PackageUtil.getPackageManager();
			PackageInfo pinfo = null;
			UninstallAppInfo ai;
			try {
				// the package may still be present, e.g. as an uninstalled or disabled system app
				pinfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
				ai = loader.createUninstallAppInfo(pinfo);
				// A package the manager still knows and that is not removable by the user is put
				// back in the list and tracked as pending. A failed lookup is swallowed, and the
				// row stays removed.
				if (ai != null && !ai.isRemovableByUser()) {
					pendingPackages.add(packageName);
					adapter.addItem(ai, true);
				}
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onPackagesRemoved(String[] packages) {
	}

	@Override
	public void onDataLoaded() {
		handler.obtainMessage(MSG_ONDATA).sendToTarget();
	}

	@Override
	public void onAppInfoLoaded(UninstallAppInfo app) {
		handler.obtainMessage(MSG_ONAPP, app).sendToTarget();
	}

	@Override
	public void onSelectionChanged() {
		scanCountView.setText(adapter.getCount() + "");
		scanSizeView.setText(TmUtils.formatFileSize(adapter.getSize()));
		// The button is disabled between MSG_ONLOADING and MSG_ONDATA, so the totals are shown
		// during a scan but stored only once loading has finished.
		if (uninstallButton.isEnabled()) {
			AppSettings.setScannedCount(adapter.getCount());
			AppSettings.setScannedSize(adapter.getSize());
		}
	}

	@Override
	public void onResume() {
		// Names are collected first and removed after the loop, because removing from
		// pendingPackages while the for-each loop iterates over it would throw
		// ConcurrentModificationException.
		List<String> removedPendingPackages = new ArrayList<>();
		for (String packageName : pendingPackages) {
			PackageManager pm = PackageUtil.getPackageManager();
			try {
				// The lookup includes uninstalled and disabled packages, so a package stays
				// pending until the manager reports NameNotFoundException for it.
				pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
			} catch (PackageManager.NameNotFoundException e) {
				adapter.removeItem(packageName);
				removedPendingPackages.add(packageName);
			}
		}

		for (String packageName : removedPendingPackages) {
			pendingPackages.remove(packageName);
		}

		removedPendingPackages.clear();
		super.onResume();
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		Logger.info("requestCode: " + reqCode + ", resultCode: " + resultCode);
		switch (reqCode) {
			case 12031:
				// Returning from usage-access settings reloads the stats. A null or empty map
				// leaves the adapter unchanged, and the list is re-sorted only when frequency is
				// the active sort.
				Map<String, UsageStats> stats = loader.loadUsageStats(getActivity());
				if (stats != null && !stats.isEmpty()) {
					adapter.updateUsageStats(stats);
					if (getSortType() == SortType.Freq) {
						onSortChanged(getSortType(), isSortAscending());
					}
				}
				break;
		}
	}
}
