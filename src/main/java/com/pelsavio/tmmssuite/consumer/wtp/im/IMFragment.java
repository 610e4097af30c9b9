/*
 * Lists the messaging apps named in BrowserHandlerF.packageNames, each with a checkbox that stores
 * a per-package WtpSettings flag. onCreate calls loadAppsAsync, which resolves every package on a
 * worker thread and posts one AppInfo per package to handler. The handler appends each AppInfo to
 * apps and refreshes ItemAdapter on the handler's thread. A row can be changed only while the IM
 * setting and PermissionUtil both allow it and the app is installed. Rows for apps that are not
 * installed fall back to the bundled labels and icons set up in populateAppMaps.
 */
package com.pelsavio.tmmssuite.consumer.wtp.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.util.PackageUtil;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.browseroper.BrowserHandlerF;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IMFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
	/**
	 * Display names used in two ways: lowercased, each must occur as a substring of a package name
	 * for that package to match, and the raw name is also a key into appIcons.
	 */
	private static final int[] appNameResIds = {
		R.string.im_app_line,
		R.string.im_app_whatsapp
	};
	/**
	 * Maps a package name to its display name, only for packages matched in populateAppMaps; it is
	 * the fallback label and fills the not-installed text.
	 */
	private static final Map<String, String> installedLabels;
	/**
	 * Holds two kinds of keys: display names mapped to bundled drawable ids, and matched package
	 * names copied from those entries.
	 */
	private static final Map<String, Integer> appIcons;
	WtpSettings safeSurfSettings;
	private ItemAdapter adapter;
	private PackageManager packageManager = null; 
    private ListView listView = null;
    private Context context = null;
    /**
     * Rows in the order their packages finish resolving; created in loadAppsAsync and appended
     * only in handler.
     */
    List<AppInfo> apps = null;
    /**
     * Counts installed packages found by the loader; areAllItemsEnabled compares it with the row
     * count.
     */
    private int installedCount = 0;
    
	static {
		installedLabels = new HashMap<String, String>();
		appIcons = new HashMap<String, Integer>();
	}
	
	/**
	 * For each package, the first display name whose lowercase form is contained in the package
	 * name wins because of the break, and its label and icon id are copied under the package name.
	 */
	private void populateAppMaps() {
		appIcons.put(getString(R.string.im_app_line), R.drawable.icon_line);
		appIcons.put(getString(R.string.im_app_whatsapp), R.drawable.icon_whatsapp);		
		
		for (String pkgName : BrowserHandlerF.packageNames) {
			for (int appNameResId : appNameResIds) {
				String appName = getString(appNameResId);
				// Locale.ENGLISH keeps the lowercasing the same on every device locale, so that
				// letters such as "I" do not become locale-specific characters.
				if (pkgName.contains(appName.toLowerCase(Locale.ENGLISH))) { 
					installedLabels.put(pkgName, appName);
					// This lookup by display name works only because the two name keys were put at
					// the top of this method.
					appIcons.put(pkgName, appIcons.get(appName));
					break;
				}
			}
		}
	}
	
	/**
	 * Both the IM usage flag and the permission check must be true for any row to be editable.
	 */
	private boolean isSafeSurfEnabled() {
		return safeSurfSettings.getValue(WtpSettings.usedInImKey) && PermissionUtil.hasPermission();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the fragment has left its activity are dropped instead of
			// being added to the list.
			if(!IMFragment.this.isAdded() || IMFragment.this.isDetached()) {
				return;
			}
			IMFragment.this.apps.add((AppInfo)msg.obj);
		    IMFragment.this.adapter.notifyDataSetChanged();
		}
	};
	
	private void loadAppsAsync() {
		context = getActivity().getApplicationContext();
		packageManager = PackageUtil.getPackageManager();
				
		safeSurfSettings = WtpSettings.getInstance();
		// A list that already exists is kept, so a second call appends to it.
		if (apps == null) {
			apps = new ArrayList<AppInfo>();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The fallback maps are filled before the loop because the not-installed branch
				// reads them.
				populateAppMaps();
				
				for (String pkgName : BrowserHandlerF.packageNames) {
					PackageInfo pkgInfo = null;
					// A missing package makes getPackageInfo throw; the exception is swallowed and
					// the null pkgInfo marks the row as not installed.
					try {
						pkgInfo = packageManager.getPackageInfo(pkgName,
								PackageManager.GET_DISABLED_COMPONENTS);
					} catch (Exception e) {
					}
					AppInfo appInfo = new AppInfo();
					appInfo.packageName = pkgName;
					
					if (pkgInfo != null && pkgInfo.applicationInfo != null) {
						installedCount++;
						appInfo.installed = true;
						appInfo.icon = pkgInfo.applicationInfo
								.loadIcon(packageManager);
						// loadLabel returns a CharSequence, so the String cast can throw; in that
						// case the label comes from installedLabels.
						try {
							appInfo.label = (String) pkgInfo.applicationInfo
									.loadLabel(packageManager);
						} catch (Exception e) {
							e.printStackTrace();
							appInfo.label = installedLabels.get(appInfo.packageName);
						}					
					} else {
						appInfo.installed = false;				
						appInfo.label = installedLabels.get(appInfo.packageName);
						// A package that matched no display name has no icon id, so its row keeps
						// a null icon.
						Integer iconId = appIcons.get(appInfo.packageName);
						if (null != iconId) {
							appInfo.icon = getResources().getDrawable(iconId);
						}
					}
					
					// Each package is sent as its own message, so the list grows one row at a time
					// as the packages resolve.
					handler.obtainMessage(0, appInfo).sendToTarget();
				}
			}
		}).start();
	}
	
	public void refreshList() {
		// safeSurfSettings is null until loadAppsAsync has run, and in that case there is nothing
		// to refresh.
		if(safeSurfSettings == null) return;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		loadAppsAsync();
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		view  = inflater.inflate(R.layout.wtp_im_fragment, null);
		adapter = new ItemAdapter();
		listView = ((ListView)view.findViewById(R.id.app_listview));
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);				
		return view;
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Flipping the checkbox fires its change listener from getView, which saves the flag and
		// tracks the event.
		ViewHolder holder = (ViewHolder)view.getTag();
		if(holder != null){
			holder.checkBox.setChecked(!holder.checkBox.isChecked());
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	class ViewHolder{
		 public ImageView icon;
		 public TextView nameView;
		 public CheckBox checkBox;
		 public TextView descView;
	 }
	
	class AppInfo {
		public Drawable icon;
		public String packageName;
		public String label;
		public boolean installed = false;
	}
	
	
	private class ItemAdapter extends BaseAdapter {	
		 
		@Override
		public int getCount() {			
			return apps != null ? apps.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			// This returns true only when the feature is usable and every row counted so far is an
			// installed app.
			return isSafeSurfEnabled() && getCount() == installedCount;
		}

		@Override
		public boolean isEnabled(int position) {
			AppInfo appInfo = apps.get(position);
			return isSafeSurfEnabled() && appInfo.installed;
		}
		
		private String getNotInstalledText(String packageName) {
			// The same label is passed twice to fill both format arguments of the string resource.
			return getString(R.string.im_not_installed, installedLabels.get(packageName), installedLabels.get(packageName));
		}

		@Override
		public View getView(final int position, View convertView,			
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			AppInfo appInfo = apps.get(position);
			// Recycled rows reuse the ViewHolder stored in their tag, so the findViewById lookups
			// run only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.wtp_im_app_child, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_app_name);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_selected);
				viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}			
			viewHolder.icon.setImageDrawable(appInfo.icon);
			viewHolder.nameView.setText(appInfo.label);
			// The text is always set, but it is shown only for apps that are not installed.
			viewHolder.descView.setVisibility(appInfo.installed ? View.GONE : View.VISIBLE);
			viewHolder.descView.setText(getNotInstalledText(appInfo.packageName));
			viewHolder.checkBox.setEnabled(isSafeSurfEnabled() && appInfo.installed);
			// The old listener is cleared first so that setting the stored value on a recycled row
			// does not write settings or send a tracking event.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			viewHolder.checkBox.setChecked(safeSurfSettings.getValue(safeSurfSettings.getKey(appInfo.packageName)));
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The row's AppInfo is read again by its captured position each time the
					// checkbox changes.
					AppInfo appInfo = apps.get(position);
					safeSurfSettings.setValue(safeSurfSettings.getKey(appInfo.packageName), isChecked);
					
					// Any package name containing "line" is tracked as Line, and every other
					// package is tracked as WhatsApp.
					if (appInfo.packageName.contains("line")) {
						Tracker.trackEvent(getActivity(), Tracker.CATEGORY_IM,
								getActivity().getClass().getSimpleName(), isChecked ? "EnableLine" : "DisableLine", 1);
					} else {
						Tracker.trackEvent(getActivity(), Tracker.CATEGORY_IM,
								getActivity().getClass().getSimpleName(), isChecked ? "EnableWhatsApp" : "DisableWhatsApp", 1);
					}
				}
			});						
			return convertView;
		}		
	}
}
