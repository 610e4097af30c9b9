/*
 * Lists apps in an expandable list with a pinned group header, lets the user tick apps, and passes
 * each chosen package to PackageUtil.handleAppAction. When the fragment resumes, it moves any app
 * whose location changed into the right group. MoveableAppLoader reports each app through
 * onAppInfoLoaded and then calls onDataLoaded. Both are posted to the handler, so adapter and view
 * updates run on the looper of the thread that built the fragment. onRefresh clears the adapter
 * and starts a new load, and PackageMonitor callbacks add or drop single rows between loads.
 * selectedPackages carries the acted-on names from the move button or the detail dialog to
 * onResume, which clears it after checking.
 */
package com.pelsavio.appmanager.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.pelsavio.appmanager.AppActionListener;
import com.pelsavio.appmanager.MoveableAppLoader;
import com.pelsavio.appmanager.model.AppGroup;
import com.pelsavio.appmanager.model.AppInfo;
import com.pelsavio.appmanager.util.PackageMonitor;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import util.TmUtils;
import com.pelsavio.tmmssuite.core.util.PackageUtil;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.uicomponent.CustomDialog;

import java.util.HashSet;

/**
 * Acts as the listener for list clicks, loader results, adapter selection changes, pinned-header
 * updates and package events, so each of these reaches the code below.
 */
public class AppMoveableFragment extends AppManagerBaseFragment implements OnChildClickListener,
		OnGroupClickListener, MoveableAppLoader.AppLoadCallback, AppActionListener,
		PinnedHeaderExpandableListView.HeaderUpdateListener, PackageMonitor.PackageChangeListener {

	private PinnedHeaderExpandableListView listView;
	private MoveableAppAdapter adapter;
	private MoveableAppLoader appLoader;
	private PackageMonitor packageMonitor;
	private Button moveButton;
	private CheckBox selectAllBox;
	private View statusView;
	private ViewGroup groupView;

	public AppMoveableFragment() {

	}

	@Override
	public void onCreate(Bundle data) {
		super.onCreate(data);
		setMenuResource(2);
		// The loader is built before any view exists. Its results come back only through
		// onAppInfoLoaded and onDataLoaded, which route through the handler.
		appLoader = new MoveableAppLoader(getActivity());
		appLoader.setCallback(this);
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the fragment machinery attaches the view; the
		// InflateParams lint warning is suppressed for this reason.
		View view = inflater.inflate(R.layout.app_movable_fragment_layout, null);

		listView = (PinnedHeaderExpandableListView) view
				.findViewById(R.id.listview_move);
		adapter = new MoveableAppAdapter(this);
		adapter.setCallback(this);
		statusView = view.findViewById(R.id.layout_status);
		listView.setAdapter(adapter);
		listView.setOnHeaderUpdateListener(this);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		// A new monitor is registered for each view and unregistered in onDestroyView, so package
		// events arrive only while the list exists.
		packageMonitor = new PackageMonitor();
		packageMonitor.register(getActivity(), false, this);

		// Expands groups by index, using the list's current row count as the upper bound; groups
		// added later by the loader are not expanded here.
		int count = listView.getCount();
		for (int i = 0; i < count; ++i) {
			listView.expandGroup(i);
		}

		moveButton = (Button) view.findViewById(R.id.btn_move);
		selectAllBox = (CheckBox) view
				.findViewById(R.id.checkbox_select_all_moveable_apps);

		moveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces selectedPackages with the adapter's checked set, so the next onResume
				// re-checks exactly the apps acted on by this click.
				selectedPackages = adapter.getCheckedPackages();
				if (selectedPackages != null && selectedPackages.size() > 0) {
					for (String packageName : selectedPackages) {
						PackageUtil.handleAppAction(getActivity(), packageName);
					}
				} else {
					// A null or empty selection only shows this toast. The tracker event below
					// fires in both cases.
					Toast.makeText(getActivity(), R.string.move_need_select_apps,
							Toast.LENGTH_LONG).show();
				}
				Tracker.trackEvent(getActivity(), Tracker.category,
						AppMoveableFragment.class.getSimpleName(),
						"moveFile", 1);
			}
		});

		selectAllBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pushes the box's new state to every row at once through the adapter.
				adapter.selectAll(selectAllBox.isChecked());
			}

		});
		return view;
	}

	/**
	 * Shared by the move button, the detail dialog and onResume. It holds package names whose
	 * location may have changed while another screen was in front.
	 */
	private HashSet<String> selectedPackages = new HashSet<>();

	@Override
	public void onResume() {
		super.onResume();
		// For each acted-on app still listed, asks the loader for its current location. If the
		// location differs from the stored one, the row is removed, updated and added again, so it
		// lands in the group for its new location. For example, an app stored under one location
		// and now reported under another leaves its old group and joins the other.
		if (selectedPackages != null && selectedPackages.size() > 0) {
			for (String packageName : selectedPackages) {
				AppInfo app = adapter.findApp(packageName);
				if (app != null) {
					AppInfo.AppLocation location = appLoader.getAppLocation(packageName);
					if (app.getLocation() != location) {
						adapter.removeItem(packageName);
						app.setLocation(location);
						adapter.addItem(app, true);
					}
				}
			}
			// Cleared so later resumes do not re-check apps that were already settled.
			selectedPackages.clear();
		}
	}

	@Override
	public void onDestroyView() {
		if (packageMonitor != null) {
			packageMonitor.unregister();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Cancels loading and drops queued handler messages, so no app or data message reaches the
		// adapter or views after the fragment is destroyed.
		if (appLoader != null) {
			appLoader.cancel();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		if (handler != null) {
			// Posted first so the move button is disabled while loading; MSG_ONDATA enables it
			// again once the loader finishes.
			handler.obtainMessage(MSG_ONLOADING).sendToTarget();
		}
		if (adapter != null) {
			adapter.clearItems();
		}
		if (appLoader != null) {
			appLoader.load();
		}
	}

	@Override
	public void onDataLoaded() {
		// May be called off the UI thread, so the work is deferred to the handler rather than
		// touching views here.
		handler.obtainMessage(MSG_ONDATA).sendToTarget();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Frequency sorting is not offered for this list.
		menu.findItem(R.id.menu_sort_by_freq).setVisible(false);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Rows carry a ViewHolder tag. Clicking anywhere on a row toggles its checkbox; a row
		// without a tag is ignored, and the click is consumed either way.
		ViewHolder h = (ViewHolder) v.getTag();

		if (h != null) {
			h.checkBox.setChecked(!h.checkBox.isChecked());
		}

		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView listView, View view,
			int groupPosition, long id) {
		// The toggle is done here, and true is returned so the list's default handling does not
		// toggle the group a second time. The header's expand indicator is then set from the
		// resulting state.
		if (listView.isGroupExpanded(groupPosition)) {
			listView.collapseGroup(groupPosition);
		} else {
			listView.expandGroup(groupPosition);
		}

		GroupViewHelper.setExpanded(view, listView.isGroupExpanded(groupPosition));

		return true;
	}

	@Override
	public void onSortChanged(SortType sortType, boolean isAsendent) {
		adapter.sort(sortType, isAsendent);
	}

	private static final int MSG_ONLOADING = 0;
	private static final int MSG_ONAPP = 1;
	private static final int MSG_ONDATA = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops messages that arrive after the fragment has left its activity, because the
			// views they would update may no longer be shown.
			if (!AppMoveableFragment.this.isAdded() || AppMoveableFragment.this.isDetached()) {
				return;
			}
			switch (msg.what) {
				case MSG_ONAPP:
					AppInfo app = (AppInfo) msg.obj;
					adapter.addItem(app, false);
					break;
				case MSG_ONDATA:
					statusView.setVisibility(View.GONE);
					// Applies the user's current sort once the full set has arrived, instead of
					// sorting after each MSG_ONAPP.
					onSortChanged(getSortType(), isSortAscending());
					moveButton.setEnabled(true);
					break;
				case MSG_ONLOADING:
					moveButton.setEnabled(false);
					break;
			}
		}

	};

	@Override
	public void onPackageAdded(String packageName, int uid) {
		// The app's own package is never listed.
		if (packageName.equals(getActivity().getPackageName())) {
			return;
		}
		PackageManager pm = PackageUtil.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
			AppInfo ai = appLoader.createAppInfo(pinfo);
			// A package that cannot be found by the time this runs is logged and not added.
			adapter.addItem(ai, true);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Logger.error("onPackageAdded: "
					+ packageName + " is not found");
		}
	}

	@Override
	public void onPackageChanged(String packageName, int uid, String[] components) {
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
		adapter.removeItem(packageName);
	}

	@Override
	public void onPackagesRemoved(String[] packages) {
	}

	@Override
	public void updateGroupHeader(int groupPosition) {
		// Binds the single shared header view to the group at this position and sets its expand
		// indicator. It then copies each group's expanded state into that group's app list, and
		// requests a layout so the pinned header redraws.
		AppGroup group = (AppGroup) adapter.getGroup(groupPosition);
		View headerView = getGroupView();
		GroupViewHelper.bindGroup(headerView, group);
		GroupViewHelper.setExpanded(headerView, listView.isGroupExpanded(groupPosition));
		for (int i = 0; i < adapter.getGroupCount(); ++i) {
			group = (AppGroup) adapter.getGroup(i);
			GroupViewHelper.setExpanded(group.getApps(), listView.isGroupExpanded(i));
		}
		listView.requestLayout();
	}

	public void showMoveDialog(int group, int child) {
		// Shows the child's label, last-used time, formatted size and version. Confirming adds the
		// package to selectedPackages without replacing earlier entries, so onResume re-groups it
		// along with any others.
		AppInfo app = (AppInfo) adapter.getChild(group, child);
		final AppInfo actApp = app;
		View contentView = DetailViewBuilder.build(getActivity(), null,
				app.getLabel(), null, ActivityHelper.formatTime(app.getLastUsed()), null,
				TmUtils.formatFileSize(app.getSize()), null, app.getVersionName());

		new CustomDialog.AlertDialogBuilder(getActivity())
				.setTitle(app.getTitle())
				.setView(contentView)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.move, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedPackages.add(actApp.getPackageName());
						PackageUtil.handleAppAction(getActivity(), actApp.getPackageName());
						Tracker.trackEvent(getActivity(), Tracker.category,
								AppMoveableFragment.class.getSimpleName(),
								"moveFileOnDetail", 1);
					}
				})
				.create().show();
	}

	@Override
	public void onSelectionChanged() {
		if (adapter.getCheckedCount() == adapter.getCheckedPackages().size()) {
			selectAllBox.setChecked(true);
		} else {
			selectAllBox.setChecked(false);
		}
	}

	@Override
	public void onAppInfoLoaded(AppInfo app) {
		handler.obtainMessage(MSG_ONAPP, app).sendToTarget();
	}

	@Override
	@SuppressLint("InflateParams")
	public View getGroupView() {
		// Inflated once and reused for every pinned-header update. Explicit list layout params are
		// set because the view is inflated without a parent.
		if (groupView == null) {
			groupView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.app_manager_group, null);
			groupView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		return groupView;
	}

}
