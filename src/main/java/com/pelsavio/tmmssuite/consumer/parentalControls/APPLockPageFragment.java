/*
 * Shows a grid of the device's launchable apps in which the user marks apps to lock, and keeps
 * that choice in the "SHAREDPREFS_APP_LOCKED" preferences and in AppLockManager. onCreate starts a
 * background scan that fills appList and registers a package add/remove receiver. onStart binds
 * the widgets through the host activity and wires the enable switcher, sort button and grid.
 * onResume brings the switch in line with the saved setting and the granted permissions. The scan
 * thread, the receiver and the UI all share appList and guard it by synchronizing on the list
 * itself. Each change they make posts a message to handler, which refreshes the adapter and the
 * counts on the handler's thread.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelsavio.billingsecurity.util.LauncherUtil;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.core.util.PackageUtil;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.HintLockSettingActivity;

public class APPLockPageFragment extends Fragment {
	/**
	 * These view fields are looked up through the host activity in onStart, so they stay null
	 * until onStart has run.
	 */
	private RelativeLayout permAlertBar = null;
	private TextView alertMsg = null;
	private GridView appGrid = null;
	private View overlayLayout = null;
	private TextView unlockCountView = null;
	private TextView lockedCountView = null;
	private Switcher enableSwitcher = null;
	private ImageView sortLockButton = null;
	/**
	 * Keys are package names of locked apps. The stored value is always 0 and only the key's
	 * presence is read, through contains. The "com.android.settings" key also marks that the
	 * settings app has already been force-locked once.
	 */
	private SharedPreferences lockPrefs = null;
	
	// app_check_state: 1 = locked, 2 = unlocked
	private List<Map<String, Object>> appList = null;
	
	/**
	 * A new adapter is created on every onStart and set on the grid.
	 */
	private AppAdapter adapter = null;
	private BroadcastReceiver packageReceiver = null;
	/**
	 * Kept in step by hand: addApp, removeApp, lockSettingsApp and toggleAppLock each add or
	 * subtract one as entries change between state 1 and state 2.
	 */
	private int lockedCount = 0;
	// 1 = sort by name, 0 = sort locked apps first
	private int sortMode = 1;
	/**
	 * Set in loadApps. On a 1080 px wide screen, itemWidth is 270 and iconWidth is 180. getView
	 * applies them only on narrow portrait-only layouts.
	 */
	private int screenWidth = 0;
	private int itemWidth = 0;
	private int iconWidth = 0;
	/**
	 * The default launcher is left out of the grid by isLaunchable.
	 */
	private String launcherPackage = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
	 * message's what code and object are ignored: every message only triggers a redraw and a count
	 * update.
	 */
	private Handler handler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
        	// Messages that arrive while the fragment is detached are dropped, so the adapter and
        	// count views are not touched.
        	if(!isAdded() || isDetached())
        		return;
        		
        	adapter.notifyDataSetChanged();
        	
        	updateCounts();
        }
    };
	
	private void loadApps() {
		sortMode = AppSettings.getAppLockSortMode();
		lockPrefs = getActivity().getSharedPreferences("SHAREDPREFS_APP_LOCKED", Context.MODE_PRIVATE);
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		itemWidth = screenWidth / 4;
		iconWidth = screenWidth / 6;
		
		// An existing list is reused rather than replaced.
		if(appList == null) {
			appList = new ArrayList<Map<String, Object>>();
		}
		
		// Counting restarts at zero; addApp adds one for each locked entry the scan thread adds.
		lockedCount = 0;
		launcherPackage = LauncherUtil.getLauncherPackageName(getActivity());
		// The package scan and icon loading run off the calling thread. Each accepted app is added
		// and then announced to handler by its own message, so the grid fills in as the scan goes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PackageInfo packageInfo = null;
				PackageManager pm = PackageUtil.getPackageManager();
				List<String> packages = PackageUtil.getInstalledPackages(getActivity(), true);
				for(String packageName : packages) {
					try {
						// If the lookup fails, only that package is skipped.
						packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_DISABLED_COMPONENTS);
					} catch (Exception e) {
						e.printStackTrace();
						packageInfo = null;
					}
					
					if(packageInfo != null && packageInfo.applicationInfo != null) {
						if(isLaunchable(packageInfo.applicationInfo)) {
							Map<String, Object> match = new HashMap<String, Object>();
							match.put("icon", packageInfo.applicationInfo.loadIcon(pm));
							match.put("app_name", packageInfo.applicationInfo.loadLabel(pm));
							match.put("package_name", packageInfo.applicationInfo.packageName);
							// Only the presence of the package key decides the state: 1 if
							// present, 2 otherwise.
							if(lockPrefs.contains(packageInfo.applicationInfo.packageName)) {
								match.put("app_check_state", 1);
							} else {
								match.put("app_check_state", 2);
							}
							
							addApp(match);
							
							handler.obtainMessage(0, match).sendToTarget();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * When enabled, the sort icon shows the current sortMode. When disabled, the grid is switched
	 * off and the overlay is shown; the overlay's no-op click listener from onStart swallows taps
	 * on it.
	 */
	private void updateViewState(Boolean enableState) {
		if(enableState) {
			//enabled
			sortLockButton.setEnabled(true);
			if(sortMode == 1) {
				sortLockButton.setImageResource(R.drawable.btn_sort_lock);
			} else {
				sortLockButton.setImageResource(R.drawable.btn_sort_lock_active);
			}
			appGrid.setEnabled(true);
			overlayLayout.setVisibility(View.GONE);
		} else {
			//disabled
			sortLockButton.setEnabled(false);
			sortLockButton.setImageResource(R.drawable.btn_sort_lock_disabled);
			appGrid.setEnabled(false);
			overlayLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes the first entry whose package matches and subtracts one from the count if that entry
	 * was locked. It then re-sorts in the current mode. An empty or null name does nothing.
	 */
	private void removeApp(String packageName) {
		if(!TextUtils.isEmpty(packageName)) {
			synchronized(appList) {
				for(Map<String, Object> app : appList) {
					if(app.get("package_name").equals(packageName)) {
						if(((Integer)app.get("app_check_state")) == 1) {
							lockedCount--;
						}
						// The break right after this removal is what keeps the for-each loop from
						// stepping on after the list has changed.
						appList.remove(app);
						break;
					}
				}
			}
			
			if(sortMode == 1) {
				sortByName();
			} else {
				sortByLockState();
			}
		}
	}
	
	/**
	 * Appends under the list lock and then re-sorts the whole list. Each insertion therefore costs
	 * a full sort.
	 */
	private void addApp(Map<String, Object> app) {
		synchronized(appList) {
			appList.add(app);
		}
		
		if(((Integer)app.get("app_check_state")) == 1) {
			lockedCount++;
		}
		
		if(sortMode == 1) {
			sortByName();
		} else {
			sortByLockState();
		}
	}
	
	/**
	 * Rejects a null or empty package, a detached fragment, this app's own package and the default
	 * launcher. Anything else is accepted only if at least one launch activity resolves for the
	 * package.
	 */
	private boolean isLaunchable(ApplicationInfo applicationInfo) {
		if(applicationInfo == null || TextUtils.isEmpty(applicationInfo.packageName)
				|| getActivity() == null
				|| applicationInfo.packageName.equals(getActivity().getPackageName())
				|| applicationInfo.packageName.equals(launcherPackage)) {
			return false;
		}
		
		List<ResolveInfo> resolveInfos = ActivityHelper.queryLaunchActivities(getActivity(), applicationInfo.packageName);
		return (resolveInfos != null && resolveInfos.size() != 0) ? true : false;
	}
	
	@SuppressWarnings("deprecation")
	private void alignDropdownIcon() {
		// Only logged-in users see the permission bar. It is hidden when both the usage-access and
		// overlay permissions are granted.
		if(NetworkJobManager.getInstance(getActivity()).isLogin()) {
			if(PermissionUtil.hasUsageAccessPermission(getActivity()) && PermissionUtil.hasOverlayPermission(getActivity())) {
				permAlertBar.setVisibility(View.GONE);
			} else {
				permAlertBar.setVisibility(View.VISIBLE);
				
				try {
					final Activity activity = getActivity();
					final ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
					if(vto != null && vto.isAlive()) {
						// The position is computed after the next layout pass, when view bounds
						// are known.
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								ImageView ivDropdown = (ImageView)activity.findViewById(R.id.icon_dropdown);
								
								View layoutBody = activity.findViewById(R.id.layout_body);
								View layoutSwitcher = activity.findViewById(R.id.layout_switcher);
								View layoutIconSwitcher = activity.findViewById(R.id.layout_icon_switch);
								
								View switcherEnable = activity.findViewById(R.id.switcher_enable);
								
								// Adding the left edges of the nested containers gives the
								// switcher's left edge in layoutBody's parent coordinates, and
								// half the switcher's width is then added. Example: lefts 0, 20
								// and 300, switcher left 10 and width 80 give x = 370; a 24 px
								// arrow is set at 358 so it sits centred under the switcher.
								int x = 0;
								if(layoutBody != null)
									x += layoutBody.getLeft();
								if(layoutSwitcher != null)
									x += layoutSwitcher.getLeft();
								if(layoutIconSwitcher != null)
									x += layoutIconSwitcher.getLeft();
								if(switcherEnable != null)
									x += (switcherEnable.getLeft() + (switcherEnable.getWidth())/2);
								
								if(ivDropdown != null) {
									ivDropdown.setX(x - ivDropdown.getWidth()/2);
								}
								
								// The listener removes itself, so each call positions the arrow
								// once.
								if(vto.isAlive()) {
									vto.removeGlobalOnLayoutListener(this);
								}
							}
						});
					}
				} catch (Exception e) {
			        e.printStackTrace();
			    }
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void alignAppCountLayouts() {
		try {
			final Activity activity = getActivity();
			final ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
			if(vto != null && vto.isAlive()) {
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						LinearLayout layoutAppsCount = (LinearLayout)activity.findViewById(R.id.layout_apps_count);
						LinearLayout layoutAllAppCount = (LinearLayout)activity.findViewById(R.id.layout_all_app_count);
						
						int totalWidth = layoutAppsCount.getWidth();
						int halfWidth = totalWidth / 2;
						if(layoutAllAppCount.getWidth() > halfWidth) {
							LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)layoutAllAppCount.getLayoutParams();
							llp.width = halfWidth;
							layoutAllAppCount.setLayoutParams(llp);
						}
						
						if(vto.isAlive()) {
							vto.removeGlobalOnLayoutListener(this);
						}
					}
				});
			}
		} catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * The view named for the unlocked count receives the total number of listed apps; the locked
	 * view receives lockedCount.
	 */
	private void updateCounts() {
		synchronized(appList) {
			unlockCountView.setText(String.valueOf(appList.size()));
			lockedCountView.setText(String.valueOf(lockedCount));
		}
	}
	
	/**
	 * Opens the hint screen with hint_extra_type 1, and only when the settings app is in the list;
	 * the break keeps it to one launch.
	 */
	private void openLockSettings() {
		synchronized(appList) {
			for(Map<String, Object> app : appList) {
				if(app.get("package_name").equals("com.android.settings")) {
					Intent intent = new Intent(getActivity(), HintLockSettingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("hint_extra_type", 1);
					startActivity(intent);
					
					break;
				}
			}
		}
	}
	
	private void sortByName() {
		synchronized(appList) {
			Collections.sort(appList, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
					// Collator.getInstance gives locale-aware ordering for the default locale.
					return Collator.getInstance().compare((String)lhs.get("app_name"), (String)rhs.get("app_name"));
				}
			});
		}
	}
	
	/**
	 * Puts locked apps (state 1) before unlocked ones (state 2), and orders apps within each group
	 * by name. Example: B locked and A unlocked gives B, A, even though A comes first by name.
	 */
	private void sortByLockState() {
		synchronized(appList) {
			Collections.sort(appList, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
					int lhsState = (Integer)lhs.get("app_check_state");
					int rhsState = (Integer)rhs.get("app_check_state");
					
					if(lhsState == 1 && rhsState == 2) {
						return -1;
					} else if(lhsState == 2 && rhsState == 1) {
						return 1;
					} else {
						return Collator.getInstance().compare((String)lhs.get("app_name"), (String)rhs.get("app_name"));
					}
				}
			});
		}
	}
	
	private void lockSettingsApp() {
		// Runs the forced lock only while the marker key is absent. It locks the settings app if
		// that app is listed and still unlocked.
		if (!lockPrefs.contains("com.android.settings")) {
			// lock settings app forcely when AppLock is turned on at first time
			synchronized (appList) {
				for (Map<String, Object> app : appList) {
					if (app.get("package_name")
							.equals("com.android.settings")) {
						if ((Integer) app.get("app_check_state") == 2) {
							// An empty preferences map means no app has been locked yet, so the
							// manager is given its context before the first addApp.
							if(lockPrefs.getAll().size() == 0) {
								AppLockManager.getInstance().setContext(MainService.getInstance());
							}
							
							lockedCount++;
							app.put("app_check_state", 1);
							AppLockManager.getInstance().addApp(app);
							
							// sort again
							if (sortMode == 0) {
								sortByLockState();
							}
							
							adapter.notifyDataSetChanged();

							updateCounts();
							break;
						}
					}
				}
			}
			// The marker is written even when the settings app was not found, so the forced lock
			// never runs again.
			lockPrefs.edit().putInt("com.android.settings", 0).apply();
		}
	}
    
	private void registerPackageReceiver() {
		// The null check prevents a second registration. Registering on the application context
		// ties the receiver to the application, not the activity, and onDestroy unregisters it.
		if(packageReceiver == null) {
			packageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					PackageInfo packageInfo = null;
					String action = intent.getAction();
					String packageName = null;
					Uri data = intent.getData();
					if (data != null) {
						// Package broadcasts carry a "package:<name>" URI, whose scheme-specific
						// part is the package name.
						packageName = data.getSchemeSpecificPart();
					}

					if (!TextUtils.isEmpty(packageName)) {
						// Builds the entry the same way as the scan in loadApps. A package whose
						// lock key is still present, such as a reinstalled locked app, is also
						// handed back to AppLockManager.
						if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
							PackageManager pm = PackageUtil.getPackageManager();
							try {
								packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_DISABLED_COMPONENTS);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if(packageInfo != null && packageInfo.applicationInfo != null) {
								if(isLaunchable(packageInfo.applicationInfo)) {
									Map<String, Object> app = new HashMap<String, Object>();
			    		            app.put("icon", packageInfo.applicationInfo.loadIcon(pm));
			    		            app.put("app_name", packageInfo.applicationInfo.loadLabel(pm));
			    		            app.put("package_name", packageName);
			    		            
			    		            if(lockPrefs.contains(packageInfo.applicationInfo.packageName)) {
			    		            	app.put("app_check_state", 1);
			    		            	AppLockManager.getInstance().addApp(app);
			    		            } else {
			    		            	app.put("app_check_state", 2);
			    		            }
			    		            
			    		            addApp(app);
			    		            
			    		            handler.obtainMessage(0, app).sendToTarget();
								}
							}
						} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
							// The preference key is left in place, which is what lets the added
							// branch lock the package again after a reinstall.
							if(lockPrefs.contains(packageName)) {
								AppLockManager.getInstance().removeApp(packageName);
							}
							
							removeApp(packageName);
							
							handler.obtainMessage(1, packageName).sendToTarget();
						}
					}
				}	
			};
			IntentFilter filter = new IntentFilter();
			// Package add and remove broadcasts only match a filter that declares the "package"
			// data scheme.
			filter.addDataScheme("package"); // scheme is package
			filter.addAction(Intent.ACTION_PACKAGE_ADDED); 
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			getActivity().getApplicationContext().registerReceiver(packageReceiver, filter);
		}
	}
	
	/**
	 * An unregister failure is only logged. The field is cleared either way, so a later register
	 * creates a new receiver.
	 */
	private void unregisterPackageReceiver() {
		if(packageReceiver != null) {
			try {
				getActivity().getApplicationContext().unregisterReceiver(packageReceiver);
			} catch(Exception e) {
				e.printStackTrace();
			}
			packageReceiver = null;
		}
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated root is returned, but the widgets are found through the activity in
        // onStart, not through rootView.
        View rootView = inflater.inflate(R.layout.parental_controls_app_lock_fragment, container, false);
        alignAppCountLayouts();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated on a configuration change, so appList, the receiver
        // and the scan thread carry over while onStart binds the new views.
        setRetainInstance(true);
        loadApps();
        registerPackageReceiver();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	AppSettings.setAppLockSortMode(sortMode);
    	unregisterPackageReceiver();
    }
    
    @Override
    public void onResume() {
    	// The switch shows on only if the saved setting is on and both permissions are granted. A
    	// missing permission turns the switch off without changing the saved setting.
    	Boolean enable = AppSettings.isAppLockEnabled();
    	if(enable && (!PermissionUtil.hasUsageAccessPermission(getActivity()) || !PermissionUtil.hasOverlayPermission(getActivity())))
    		enable = false;
    	// The lock-settings hint is shown at most once, and only while this page is visible.
    	if(enable && getUserVisibleHint() && !AppSettings.isLockSettingHintShown()) {
    		AppSettings.setLockSettingHintShown(true);
    		openLockSettings();
    	}
    	enableSwitcher.setChecked(enable);
    	updateViewState(enable);
    	alignDropdownIcon();
    	adapter.notifyDataSetChanged();
    	updateCounts();
    	
    	super.onResume();
    }
    
    @Override  
    public void onSaveInstanceState(Bundle paramBundle) {  
    	super.onSaveInstanceState(paramBundle);
    	// The sort mode is saved here as well as in onDestroy.
    	AppSettings.setAppLockSortMode(sortMode);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	FragmentActivity activity = getActivity();
    	permAlertBar = (RelativeLayout)activity.findViewById(R.id.perm_alert_bar);
    	alertMsg = (TextView)activity.findViewById(R.id.alert_msg);
    	alertMsg.setText(R.string.permissions_app_lock_alert_msg);
    	permAlertBar.setVisibility(View.GONE);
		// Tapping the permission bar opens the permissions dialog, tagged as coming from app lock.
		permAlertBar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), PermissionsDialogActivity.class);
				i.putExtra("is_source", "from_app_lock");
				startActivity(i);
			}
		});
		((ImageView)activity.findViewById(R.id.alert_tip)).setImageResource(R.drawable.icon_status_attention_medium);
		sortLockButton = (ImageView)activity.findViewById(R.id.img_sort_lock);
		enableSwitcher = (Switcher)activity.findViewById(R.id.switcher_enable);
		unlockCountView = (TextView)activity.findViewById(R.id.tv_app_unlock_count);
		lockedCountView = (TextView)activity.findViewById(R.id.tv_app_locked_count);
		
		adapter = new AppAdapter();
		appGrid = (GridView)activity.findViewById(R.id.gv_apps);
		appGrid.setAdapter(adapter);
		// A grid item click only refreshes the counts. Toggling a lock is done by the per-view
		// listeners set in getView.
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,  
                                    int position, long id) {
				updateCounts();
			}
		});
		
		overlayLayout = activity.findViewById(R.id.layout_overlay);
		// Half-transparent overlay; the empty click listener consumes taps so the grid under it
		// cannot be used while the lock is disabled.
		overlayLayout.setAlpha(0.7f);
		overlayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//do nothing
			}
		});
		
		sortLockButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		sortLockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				// Switches between the two sort modes, updates the icon to match and re-sorts the
				// list at once.
				if(sortMode == 0) {
					sortMode = 1;
					sortLockButton.setImageResource(R.drawable.btn_sort_lock);
					sortByName();
				} else {
					sortMode = 0;
					sortLockButton.setImageResource(R.drawable.btn_sort_lock_active);
					sortByLockState();
				}
				
				adapter.notifyDataSetChanged();
			}
		});
		// Makes the icon match the sortMode restored in loadApps.
		if(sortMode == 1) {
			sortLockButton.setImageResource(R.drawable.btn_sort_lock);
		} else {
			sortLockButton.setImageResource(R.drawable.btn_sort_lock_active);
		}
		enableSwitcher.setOnCheckedChangeListener(new Switcher.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View v, boolean isChecked) {
				if(isChecked) {
					// A logged-out user gets the switch turned back off and a credential request
					// from the host activity. The return skips saving the setting.
					if(!NetworkJobManager.getInstance(getActivity()).isLogin()) {
						enableSwitcher.setChecked(false);
						((ParentalControlsActivity)getActivity()).queryCredentialFromPc();
						return;
					}
					
					// With both permissions granted the one-time hint may open; otherwise the
					// permissions dialog opens, and enabling continues in both cases.
					if(PermissionUtil.hasUsageAccessPermission(getActivity()) && PermissionUtil.hasOverlayPermission(getActivity())) {
						if(!AppSettings.isLockSettingHintShown()) {
							AppSettings.setLockSettingHintShown(true);
							openLockSettings();
						}
					} else {
						Intent i = new Intent(getActivity(), PermissionsDialogActivity.class);
						i.putExtra("is_source", "from_app_lock");
						startActivity(i);
					}
					
					// Non-empty preferences mean some app is already locked, so the manager gets
					// its context here. lockSettingsApp covers the empty case.
					if(lockPrefs.getAll().size() != 0) {
						AppLockManager.getInstance().setContext(MainService.getInstance());
					}
					
					updateViewState(true);

					lockSettingsApp();
				} else {
					// Turning off stops the manager but keeps the preferences, so the chosen apps
					// are locked again when the switch returns on.
					AppLockManager.getInstance().disableLock();
					AppLockManager.getInstance().unregisterLock();
					
					updateViewState(false);					
				}
				
				// The switch state is saved even when a permission is still missing.
				AppSettings.setAppLockEnabled(isChecked);
			}
		});
		
		alignDropdownIcon();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {    
    	super.setUserVisibleHint(isVisibleToUser);
    	// The null check covers calls that come before onStart has bound the switcher. The hint
    	// opens once, only for a visible page with the switch on and both permissions granted.
    	if(isVisibleToUser && !AppSettings.isLockSettingHintShown()
    			&& enableSwitcher != null && enableSwitcher.isChecked()
    			&& PermissionUtil.hasUsageAccessPermission(getActivity()) && PermissionUtil.hasOverlayPermission(getActivity())) {
    		openLockSettings();
    		AppSettings.setLockSettingHintShown(true);
    	}    
    }
    
    /**
     * Holds the child views of one grid cell so recycled cells skip repeated findViewById calls.
     */
    private final class ViewHolder {
    	public ViewGroup container;
    	public ImageView appIcon;
        public ImageView lockMark;
        public TextView appName;
    }
    
	private class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Before loadApps has created the list, the adapter reports zero items.
			int count = 0;
			if(appList != null) {
				synchronized(appList) {
					count = appList.size();
				}
			}
			
			return count;
		}
		
		@Override
		public Object getItem(int position) {
			Object item;
			synchronized(appList) {
				item = appList.get(position);
			}
			return item;
		}
		
		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids change whenever the list is re-sorted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, Object> item;
			synchronized(appList) {
				item = appList.get(position);
			}
			
			ViewHolder holder;
			// A cell layout is inflated only when no recycled view is supplied; recycled views
			// carry their holder as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.parental_controls_app_lock_item, null);
				holder.container = (ViewGroup)convertView.findViewById(R.id.layout_item);
				holder.appIcon = (ImageView)convertView.findViewById(R.id.iv_app_icon);
                holder.lockMark = (ImageView)convertView.findViewById(R.id.iv_locked_mark);
                holder.appName = (TextView)convertView.findViewById(R.id.tv_app_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.appIcon.setImageDrawable((Drawable)item.get("icon"));
			holder.appName.setText((String)item.get("app_name"));
			// State 2 shows the empty box; any other state shows the selected box.
			if(((Integer)item.get("app_check_state")) == 2) {
				holder.lockMark.setImageResource(R.drawable.btn_check_lock_box);
			} else {
				holder.lockMark.setImageResource(R.drawable.btn_check_lock_box_selected);
			}
			
			// Only on portrait-only configurations narrower than 640 dp do cells get a fixed width
			// of a quarter of the screen and icons a sixth.
			if(getActivity().getResources().getBoolean(R.bool.portrait_only) && screenWidth  < ActivityHelper.dpToPx(getActivity(), 640.0F)) {
				ViewGroup.LayoutParams parms = holder.container.getLayoutParams();
				parms.width = itemWidth;
				holder.container.setLayoutParams(parms);
				parms = holder.appIcon.getLayoutParams();
				parms.width = iconWidth;
				holder.appIcon.setLayoutParams(parms);
			}
			
			// The icon, lock mark and name all toggle the same entry. The entry is read by
			// position when the click happens, not when the cell is bound.
			holder.appIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public synchronized void onClick(View v) {
					toggleAppLock(position);
				}
			});
			
			holder.lockMark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleAppLock(position);
				}
			});
			
			holder.appName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleAppLock(position);
				}
			});
			
			return convertView;
		}
		
		/**
		 * Does nothing while the switch is off. Locking an unlocked app adds one to the count,
		 * registers the app with the manager and stores the preference key; unlocking reverses
		 * these steps.
		 */
		private void toggleAppLock(final int position) {
			if(enableSwitcher.isChecked()) {
				Map<String, Object> apk = null;
				synchronized(appList) {
					apk = appList.get(position);
				}
				final String packageName = (String)apk.get("package_name");
				
				if(((Integer)apk.get("app_check_state")) == 2) {
					//lock to enable app locking
					if(lockedCount == 0 && enableSwitcher.isChecked()) {
						AppLockManager.getInstance().setContext(MainService.getInstance());
					}
					
					lockedCount++;
					apk.put("app_check_state", 1);
					AppLockManager.getInstance().addApp(apk);

					lockPrefs.edit().putInt(packageName, 0).apply();
				} else { 
					// Unlocking the settings app needs confirmation. This branch returns early and
					// does its own re-sort and refresh when Yes is pressed, because the code after
					// the dialog would run before the user answers.
					if(packageName.equals("com.android.settings")) {
						//in case of app is "com.android.settings"
						final AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
			            dialog.setMessage(R.string.app_lock_uncheck_setting_warning)
			            .setPositiveButton(R.string.scanning_back_dialog_yes, new DialogInterface.OnClickListener(){
			            	@Override
			            	public void onClick(DialogInterface dialog, int which) {
			            		lockedCount--;
		                    	// When the last locked app is released, the manager's lock is
		                    	// disabled.
		                    	if(lockedCount == 0) {
		                    		AppLockManager.getInstance().disableLock();
		                    	}
		                    	
		                    	if(enableSwitcher.isChecked()) {
		                    		synchronized(appList) {
			                        	// The entry is found again by package name, not by
			                        	// position, because the list may have been re-sorted while
			                        	// the dialog was open.
			                        	for(Map<String, Object> app : appList) {
			                        		if(app.get("package_name").equals(packageName)) {
			                        			app.put("app_check_state", 2);
			                        			break;
			                        		}
			                        	}
			                        }
		                    	}
		                    	
		                    	AppLockManager.getInstance().removeApp(packageName);
		                    	lockPrefs.edit().remove(packageName).apply();
		                    	
		                    	//sort again
		                    	if(sortMode == 0) {
		                    		sortByLockState();
		                    	}
		                    	
		                    	adapter.notifyDataSetChanged();
		                        
		                        updateCounts();
			            	}
			            })
			            .setNegativeButton(R.string.scanning_back_dialog_no, new DialogInterface.OnClickListener(){
			            	@Override
			            	public void onClick(DialogInterface dialog, int which) {
			            	}
			            }).create().show();
			            return;
					} else {
						//unlock to disable app locking
                    	lockedCount--;
                    	// Same release rule as the dialog path: a count of zero disables the
                    	// manager's lock.
                    	if(lockedCount == 0) {
                    		AppLockManager.getInstance().disableLock();
                    	}
                    	
                        apk.put("app_check_state", 2);
                        AppLockManager.getInstance().removeApp(packageName);
                        lockPrefs.edit().remove(packageName).apply();
					}
				}
				
				//sort again
				if(sortMode == 0) {
					sortByLockState();
				}
				
				adapter.notifyDataSetChanged();
				
				updateCounts();
			}
		}
	}
}
