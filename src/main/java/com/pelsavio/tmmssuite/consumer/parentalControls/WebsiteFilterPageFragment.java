/*
 * Drives a page that turns web filtering on or off, picks one of three filter levels, opens the
 * block-list, approved-list and history screens, and runs an uninstall-protection switch backed by
 * device admin. onCreateView wires the views and both switch listeners. onActivityCreated loads
 * the shared WtpSettings and binds click listeners. onResume then re-syncs the switch, the disable
 * mask, the counts, the alert bar and the uninstall state each time the page shows. Uninstall
 * protection moves through a status value held by UninstallProtectionStatus, which is advanced by
 * permission checks, admin requests and a delayed re-check. A hole rectangle around the level area
 * is measured after layout and handed to HintLockSettingActivity the first time the hint is due,
 * and AppSettings records that it was shown.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.consumer.wtp.WtpBWListActivity;
import com.pelsavio.tmmssuite.consumer.wtp.WtpHistoryActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.DeviceAdminHelper;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.ClickTracker;
import com.pelsavio.tmmssuite.tracker.DeviceTracker;
import com.pelsavio.tmmssuite.tracker.FeatureTracker;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.consumer.antitheft.uninstallprotection.EnableAlertDialog;
import com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionStatus;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.HelpUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.wtp.database.ApprovedListCounter;
import com.pelsavio.tmmssuite.wtp.storage.BlockCounter;
import com.pelsavio.tmmssuite.wtp.database.BlockListCounter;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.uicomponent.CommonAlertDialog;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.HintLockSettingActivity;

public class WebsiteFilterPageFragment extends Fragment {
	
	private static final String logTag = LogTagUtil.getLogTag(WebsiteFilterPageFragment.class);
	
	private FrameLayout contentLayer = null;
	private RelativeLayout switcherLayout = null;
	private RelativeLayout blackListLayout = null;
	private RelativeLayout whiteListLayout = null;
	private RelativeLayout historyLayout = null;
	private RelativeLayout uninstallLayout = null;
	private TextView historyDesc = null;
	private ScrollView contentScroll = null;
	private TextView levelDesc = null;
	
	/**
	 * Assigned in onActivityCreated and null before then; only onPcStatusChanged checks for null,
	 * and every other reader assumes it is set.
	 */
	WtpSettings pcSettings;
	private Switcher enableSwitcher = null;
	private boolean hintPending = false;
	/**
	 * Last admin state seen by this page; updateAfterAdminChanged compares it with the live state
	 * to tell a fresh activation from one already handled.
	 */
	private boolean deviceAdminActivated = false;
	
	private RelativeLayout bodyLayout = null;
	private RelativeLayout permAlertBar = null;
	private TextView alertMsg = null;
	private ImageView dropdownIcon = null;
	
	private Switcher uninstallSwitcher = null;
	private TextView blackListDesc;
	private TextView whiteListDesc;
	/**
	 * Ordered opposite to the level numbers: index i shows level 2 - i, so index 0 is level 2.
	 */
	private ImageView[] levelIcons;
	private TextView[] levelLabels;
	
	/**
	 * Created once in onAttach and filled in by layout listeners; its width stays 0 until
	 * measured, which showHintLockSetting uses as the "not measured yet" test.
	 */
	private HintLockSettingActivity.HoleRect holeRect = null;
	/**
	 * 16dp in pixels, set in onCreate and added on every side of the hole.
	 */
	private int holeMargin = 0;
	
	private Handler handler = new Handler();
	/**
	 * Set when the user turns uninstall protection on and cleared once the admin notice is
	 * recorded, so the remote wipe tip shows at most once per request.
	 */
	private boolean awaitingAdmin = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = (View) inflater.inflate(R.layout.parental_controls_website_fragment, container, false);
		
		this.bodyLayout = (RelativeLayout) v.findViewById(R.id.layout_body);
		this.contentLayer = (FrameLayout) v.findViewById(R.id.layout_content);
		this.switcherLayout = (RelativeLayout) v.findViewById(R.id.layout_switcher);
		this.dropdownIcon = (ImageView) v.findViewById(R.id.icon_dropdown);
		this.permAlertBar = (RelativeLayout) v.findViewById(R.id.perm_alert_bar);
		this.alertMsg = (TextView) v.findViewById(R.id.alert_msg);
		this.alertMsg.setText(R.string.main_action_accessibility);
		// Hidden until onResume finds the user logged in without accessibility.
		this.permAlertBar.setVisibility(View.GONE);
		
		this.permAlertBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionTutorialActivity.showAccessibilityTutorial(getActivity());
			}
		});
		
		ImageView alertTip = (ImageView) v.findViewById(R.id.alert_tip);
		alertTip.setImageResource(R.drawable.icon_status_attention_medium);
		
		levelIcons = new ImageView[3];
		levelIcons[0] = (ImageView) v.findViewById(R.id.pc_image_low);
		levelIcons[1] = (ImageView) v.findViewById(R.id.pc_image_middle);
		levelIcons[2] = (ImageView) v.findViewById(R.id.pc_image_high);
		
		levelLabels = new TextView[3];
		// Label text is reversed against the view ids so each label matches its icon: index 0 gets
		// the level 2 text, index 2 the level 0 text.
		levelLabels[0] = (TextView) v.findViewById(R.id.pc_level_0);
		levelLabels[0].setText(R.string.pc_level_2);
		levelLabels[1] = (TextView) v.findViewById(R.id.pc_level_1);
		levelLabels[1].setText(R.string.pc_level_1);
		levelLabels[2] = (TextView) v.findViewById(R.id.pc_level_2);
		levelLabels[2].setText(R.string.pc_level_0);
		
		blackListLayout = (RelativeLayout) v.findViewById(R.id.rl_pc_black_list);
		whiteListLayout = (RelativeLayout) v.findViewById(R.id.rl_pc_white_list);
		historyLayout = (RelativeLayout) v.findViewById(R.id.rl_pc_history);
		uninstallLayout = (RelativeLayout) v.findViewById(R.id.rl_uninstall_protection);
		historyDesc = (TextView) v.findViewById(R.id.pc_history_desc);
		
		levelDesc = (TextView) v.findViewById(R.id.pc_description);
		levelDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtil.openHelp(getActivity(), "WRS1");
			}
		});
		
		this.bodyLayout.setVisibility(View.VISIBLE);
		this.blackListDesc = (TextView)v.findViewById(R.id.pc_black_list_desc);
		this.whiteListDesc = (TextView)v.findViewById(R.id.pc_white_list_desc);
		this.enableSwitcher = (Switcher) v.findViewById(R.id.switcher_enable);
		this.enableSwitcher.setOnCheckedChangeListener(new Switcher.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean checked) {
				// Turning on needs a login. When logged out, the switch is forced back off, login
				// is requested through the host (which must be a ParentalControlsActivity), and
				// the return skips onPcStatusChanged, so PC_ENABLED is not written.
				if (checked) {
					NetworkJobManager njm = NetworkJobManager.getInstance(getActivity());
					if (!njm.isLogin()) {
						// First, set the status to off, then go login
						enableSwitcher.setChecked(false);
						FeatureTracker.track(getActivity().getApplicationContext(), "fromParentalControl");
						ClickTracker.track('E');
						((ParentalControlsActivity)getActivity()).queryCredentialFromPc();
						return;
					}
					
					// Missing accessibility only opens the tutorial; onPcStatusChanged still runs
					// with true, so the feature is stored as enabled while the controls stay
					// masked.
					if (!PermissionUtil.isAccessibilityGranted()) {
						PermissionTutorialActivity.showAccessibilityTutorial(getActivity());
					} else if (!AppSettings.isHintLockShown()) {
						showHintLockSetting();
						AppSettings.setHintLockShown(true);
				    }
				}
				
				onPcStatusChanged(checked);
			}
		});
		
		contentScroll = (ScrollView) v.findViewById(R.id.scroll_content);
		// Returning true eats every touch, so the content cannot scroll while logged out, disabled
		// or lacking accessibility; false lets the scroll view handle the touch normally.
		contentScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NetworkJobManager njm = NetworkJobManager.getInstance(getActivity());
				if (!njm.isLogin() || !pcSettings.get(WtpSettings.PC_ENABLED) || !PermissionUtil.isAccessibilityGranted()) {
					return true;
				}
				return false;
			}
		});
		
		//Uninstall switcher
		this.uninstallSwitcher = (Switcher) v.findViewById(R.id.up_switcher);
		this.uninstallSwitcher.setOnCheckedChangeListener(new Switcher.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean checked) {
				AppSettings.setAdminRequested(false);
				Logger.debug(logTag, "press status to:"+checked);
				// Request code 2 links the EnableAlertDialog result to onActivityResult, which
				// goes on to continueAdminActivation only on RESULT_OK. Turning the switch off
				// deactivates admin at once.
				if(checked) {
					awaitingAdmin = true;
					getActivity().showDialog(2);
					Intent enableAdmin = new Intent(getActivity(), EnableAlertDialog.class);
					startActivityForResult(enableAdmin, 2);
				} else {
					deactivateUninstallProtection();
				}
			}
		});
		
		return v;
	}
	
	/**
	 * Called with 1 from the block-list row and 2 from the approved-list row; the function type is
	 * always 2 here.
	 */
	private void openWtpList(int listType) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(getActivity(), WtpBWListActivity.class);
		bundle.putInt("wtp_list_type", listType);
		bundle.putInt("wtp_func_type", 2);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Masks or unmasks the controls first, then stores the flag, then redraws the levels from the
	 * stored values. Enabling restores the saved level highlight, and disabling shows the off
	 * text.
	 */
	private void onPcStatusChanged(Boolean status) {
		if (this.pcSettings == null)
		{
			Logger.warn(logTag, "onPcStatusChanged, mPcSettings is null");
		} else {
			String event = status ? "FeatureEnabled" : "FeatureDisabled";
			if (status) {
				// When open PC feature, check if permission is enabled; 
				if (PermissionUtil.isAccessibilityGranted()) {
					enableControls();
				} else {
					disableControls();
				}
			} else 
				disableControls();
			
			pcSettings.set(WtpSettings.PC_ENABLED, status);
			updateLevelSelection(pcSettings.get(WtpSettings.PC_ENABLED), pcSettings.get(WtpSettings.PC_LEVEL));
			Tracker.track(this.getActivity().getApplicationContext(), Tracker.CATEGORY_PARENTAL, WebsiteFilterPageFragment.class.getSimpleName(), 
					event, 1);
			DeviceTracker.track(getContext(), status ? "on" : "off");
		}
	}
	
	/**
	 * Maps the level to its icon index as 2 - level, e.g. level 0 gives index 2. PC_LEVEL is
	 * written and reported only when it differs. When disabled, nothing is highlighted and the
	 * text shows off. When enabled with a level outside 0..2 (such as -1), activeIndex falls
	 * outside 0..2, so nothing is highlighted and the text is left as it was.
	 */
	private void updateLevelSelection(boolean enable, int level) {
		int activeIndex = 2 - level;
		for (int i=0; i<3; i++) {
			if (activeIndex == i && enable) {
				// Storing before reportLevelChange matters because that method reads the level
				// back from settings.
				if (pcSettings.get(WtpSettings.PC_LEVEL) != level) {
					pcSettings.set(WtpSettings.PC_LEVEL, level);
					reportLevelChange();
				}
				
				levelIcons[i].setBackgroundResource(R.drawable.btn_level_control_drag);
				levelLabels[i].setTypeface(null, Typeface.BOLD);
				updateLevelText(level);
			} else {
				levelIcons[i].setBackgroundResource(R.drawable.btn_level_control_unselected);
				levelLabels[i].setTypeface(null, Typeface.NORMAL);
			}
		}
		
		if (!enable)
			updateLevelText(-1);
	}
	
	/**
	 * Setting status 2 before the tutorial lets checkUninstallProtection, on return with both
	 * permissions granted, start admin activation.
	 */
	private void handlePermissionState(boolean overlay, boolean usage) {
		UninstallProtectionStatus.setStatus(2);
		//Go to permission tutorial
		showPermissionTutorial(overlay, usage);
	}

	/**
	 * Any value other than 0, 1 or 2, such as the -1 passed when disabled, falls to the off
	 * string.
	 */
	private void updateLevelText(int level) {
		int resId = -1;
		// Parental Filter: 2 is the highest level; 0 is the lowest level.
		switch(level) {
			case 0: resId = R.string.pc_info_low; break;
			case 1: resId = R.string.pc_info_middle; break;
			case 2: resId = R.string.pc_info_high; break;
			default: resId = R.string.off; break;
		}
		
		levelDesc.setText(resId);
	}

	/**
	 * If only overlay is missing, opens the overlay tutorial; if only usage access is missing,
	 * opens the usage tutorial; if both are missing, shows the generic PermissionAlertDialog.
	 */
	private void showPermissionTutorial(boolean overlay, boolean usage) {
		if(!overlay && usage) {
			PermissionTutorialActivity.showOverlayTutorial(getActivity());
		} else if(!usage && overlay) {
			PermissionTutorialActivity.showUsageAccessTutorial(getActivity());
		} else {
			Intent toTutorial = new Intent(getActivity(),PermissionAlertDialog.class);
			startActivity(toTutorial);
		} 
	}

	/**
	 * Sends nothing while filtering is disabled. A stored level outside 0..2 leaves event null,
	 * and that null is still passed to Tracker.
	 */
	private void reportLevelChange() {
		if (!pcSettings.get(WtpSettings.PC_ENABLED)) {
			return;
		}

		String event = null;
		switch (pcSettings.get(WtpSettings.PC_LEVEL)) {
		case 0:
			event = "ProtectionLevel_ChangedTo_Teen";
			break;
		case 1:
			event = "ProtectionLevel_ChangedTo_Pre-teen";
			break;
		case 2:
			event = "ProtectionLevel_ChangedTo_Child";
			break;
		}
		
		Tracker.track(
				getActivity(), 
				Tracker.CATEGORY_PARENTAL, 
				WebsiteFilterPageFragment.class.getSimpleName(),
				event, 
				1);
	}
	
	/**
	 * Leaves the label typefaces untouched, so a bold label can remain while all icons show as
	 * unselected.
	 */
	private void disableControls() {
		contentLayer.setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
		contentLayer.setEnabled(false);
		blackListLayout.setClickable(false);
		whiteListLayout.setClickable(false);
		historyLayout.setClickable(false);
		uninstallLayout.setClickable(false);
		uninstallSwitcher.setCanChange(false);
		for (int i=0; i<3; i++) {
			levelIcons[i].setClickable(false);
			levelIcons[i].setBackgroundResource(R.drawable.btn_level_control_unselected);
		}
	}
	
	/**
	 * Does nothing without accessibility, so no caller can unmask the controls without it. It ends
	 * by redrawing the level highlight, which the mask had cleared.
	 */
	private void enableControls() {
		if(!PermissionUtil.isAccessibilityGranted()) {
			return;
		}

		contentLayer.setForeground(null);
		contentLayer.setEnabled(true);
		blackListLayout.setClickable(true);
		whiteListLayout.setClickable(true);
		historyLayout.setClickable(true);
		uninstallLayout.setClickable(true);
		uninstallSwitcher.setCanChange(true);
		for (int i=0; i<3; i++) {
			levelIcons[i].setClickable(true);
		}
		
		//update level view
		updateLevelSelection(pcSettings.get(WtpSettings.PC_ENABLED), pcSettings.get(WtpSettings.PC_LEVEL));
	}
	
	/**
	 * Runs from onActivityCreated, after the views exist. Setting a click listener makes a view
	 * clickable, so the enable or disable call in the later onResume decides the final
	 * clickability.
	 */
	public void bindListeners() {
		for (int i=0; i<3; i++) {
			levelIcons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int level = -1;
					// Finds the tapped icon by id and converts it to a level, e.g. tapping index 0
					// gives level 2; an unmatched id leaves -1.
					for (int j=0; j<3; j++) {
						if (v.getId() == levelIcons[j].getId())
							level = 2 - j;
					}
					updateLevelSelection(pcSettings.get(WtpSettings.PC_ENABLED), level);
				}
			});
		}
		
		blackListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.track(getActivity().getApplicationContext(), Tracker.CATEGORY_WTP, WebsiteFilterPageFragment.class.getSimpleName(), 
						"WebFilter_BlockedList", 1);
				openWtpList(1);
			}
		});
		
		whiteListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.track(getActivity().getApplicationContext(), Tracker.CATEGORY_WTP, WebsiteFilterPageFragment.class.getSimpleName(), 
						"WebFilter_ApprovedLList", 1);
				openWtpList(2);
			}
		});
		
		historyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getActivity(), WtpHistoryActivity.class);
				i.putExtra("WtpHistoryType", 1);
				startActivity(i);
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must happen here, before onResume, which dereferences pcSettings without a check.
		this.pcSettings = WtpSettings.getInstance();
		this.deviceAdminActivated = DeviceAdminHelper.isAdminActive(getActivity().getApplicationContext());
		bindListeners();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Shows the lock hint once when the page becomes visible with filtering on and
		// accessibility granted; enableSwitcher is null if this runs before onCreateView.
		if (isVisibleToUser && enableSwitcher != null && enableSwitcher.isChecked()
			&& PermissionUtil.isAccessibilityGranted() && !AppSettings.isHintLockShown()) {
			showHintLockSetting();
			AppSettings.setHintLockShown(true);
		}
		
		Logger.info(logTag, "WebsiteFilterPageFragment setUserVisibleHint isVisibleToUser=" + isVisibleToUser);
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		
		// The switch first mirrors the stored flag, then is forced off below unless login and
		// accessibility also hold; this method does not itself write PC_ENABLED.
		this.enableSwitcher.setChecked(pcSettings.get(WtpSettings.PC_ENABLED));
		
		// Permission re-check
		NetworkJobManager njm = NetworkJobManager.getInstance(getActivity());
		if (njm.isLogin() && pcSettings.get(WtpSettings.PC_ENABLED) && PermissionUtil.isAccessibilityGranted())
			enableControls();
		else {
			disableControls();
			enableSwitcher.setChecked(false);
		}
		
		BlockListCounter blcc = new BlockListCounter(getActivity());
		int blCount = blcc.getCount();
		ApprovedListCounter alcc = new ApprovedListCounter(getActivity());
		int alCount = alcc.getCount();
		blackListDesc.setText(String.format(getString(R.string.wtp_block_list_count), blCount));
		whiteListDesc.setText(String.format(getString(R.string.wtp_approved_list_count), alCount));
		
		// Permission
		if (NetworkJobManager.getInstance(getActivity()).isLogin()) {
			if (!PermissionUtil.isAccessibilityGranted()) {
				permAlertBar.setVisibility(View.VISIBLE);
				
				try {
					final ViewTreeObserver observer = getActivity().getWindow().getDecorView().getViewTreeObserver();
					if (observer != null && observer.isAlive()) {
						// One-shot listener that centres the dropdown arrow under the switch after
						// layout. It sums the left offsets of body, switcher row and switch plus
						// half the switch width, e.g. 0 + 16 + 200 + 40 = 256, and with a 20px
						// arrow gives x = 246. It then removes itself.
						observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								int left = 0;
								if (bodyLayout != null) {
									left += bodyLayout.getLeft();
								}
								
								if (switcherLayout != null) {
									left += switcherLayout.getLeft();
								}
								
								if (enableSwitcher != null) {
									left += enableSwitcher.getLeft() + enableSwitcher.getWidth() / 2;
								}
								
								if (dropdownIcon !=  null) {
									dropdownIcon.setX(left - dropdownIcon.getWidth() / 2);
								}
								
								if (observer.isAlive())
									observer.removeGlobalOnLayoutListener(this);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				permAlertBar.setVisibility(View.GONE);
			}
		}
		
		int blockCount = BlockCounter.getCount(getActivity(), 1);
		historyDesc.setText(String.format(getString(R.string.wtp_block_count), String.valueOf(blockCount)));
		
		//hint lock
		if (getUserVisibleHint() && enableSwitcher.isChecked() && !AppSettings.isHintLockShown()) {
			showHintLockSetting();
			AppSettings.setHintLockShown(true);
		}
		checkUninstallProtection();
	}
	
	/**
	 * Runs from onAttach so the rect is ready before the hint is needed, and is skipped once the
	 * hint was shown. Left is taken relative to layout_main when the target lies right of it, top
	 * relative to the visible frame, then the margin is added on each side. Example: target at
	 * x=100, y=300, 600x200, layout_main left 40, frame top 60, margin 48 gives left 12, top 192,
	 * width 696, height 296.
	 */
	private void computeHoleRect() {
		if (AppSettings.isHintLockShown())
			return;
		
		try {
			final ViewTreeObserver vto = getActivity().getWindow().getDecorView().getViewTreeObserver();
			if (vto != null && vto.isAlive())
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						View target = getActivity().findViewById(R.id.layout_level);
						View layoutMain = getActivity().findViewById(R.id.layout_main);
						int[] location = new int[2];
						target.getLocationOnScreen(location);

						Rect vr = new Rect();
						getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(vr);
						holeRect.left = location[0] > layoutMain.getLeft() ? (location[0] - layoutMain.getLeft()) : location[0];
						holeRect.top = location[1] - vr.top;
						holeRect.width = target.getWidth();
						holeRect.height = target.getHeight();
						holeRect.left -= holeMargin;
						holeRect.top -= holeMargin;
						holeRect.width += (2 * holeMargin);
						holeRect.height += (2 * holeMargin);
						
						// Without accessibility, in portrait or when either screen side is under
						// 600dp, top moves up by the alert bar's height less 9dp.
						if (!PermissionUtil.isAccessibilityGranted()) {
							Configuration config = getResources().getConfiguration();
							if(config.orientation == Configuration.ORIENTATION_PORTRAIT ||
									config.screenWidthDp<600 || config.screenHeightDp<600) {
								holeRect.top = holeRect.top - permAlertBar.getHeight() + ActivityHelper.dpToPx(getActivity(), 9.0F);
							}
						}
						
						Logger.info(logTag, "WebsiteFilterPageFragment getHoleRect mHoleRect="+ holeRect.left+", "+ holeRect.top+", "+ holeRect.width+", "+ holeRect.height+", layoutMain.getLeft()="+layoutMain.getLeft());
						
						if (vto.isAlive())
							vto.removeGlobalOnLayoutListener(this);
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showHintLockSetting() {
		// A width of 0 means the rect was never measured, so this measures on the next layout pass
		// and launches from there; otherwise it launches at once. Both paths send the rect and
		// type 3 with CLEAR_TOP.
		if (holeRect.width != 0) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("hint_extra_hole_rect", holeRect);
			Intent intent = new Intent(getActivity(), HintLockSettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("hint_extra_type", 3);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		} else {
			try {
				final ViewTreeObserver vto = getActivity().getWindow().getDecorView().getViewTreeObserver();
				if (vto != null && vto.isAlive())
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							View target = getActivity().findViewById(R.id.layout_level);
							View layoutMain = getActivity().findViewById(R.id.layout_main);
							int[] location = new int[2];
							target.getLocationOnScreen(location);

							Rect vr = new Rect();
							getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(vr);
							holeRect.left = location[0] > layoutMain.getLeft() ? (location[0] - layoutMain.getLeft()) : location[0];
							holeRect.top = location[1] - vr.top;
							holeRect.width = target.getWidth();
							holeRect.height = target.getHeight();
							holeRect.left -= holeMargin;
							holeRect.top -= holeMargin;
							holeRect.width += (2 * holeMargin);
							holeRect.height += (2 * holeMargin);
							
							Logger.info(logTag, "WebsiteFilterPageFragment showHint mHoleRect="+ holeRect.left+", "+ holeRect.top+", "+ holeRect.width+", "+ holeRect.height+", layoutMain.getLeft()="+layoutMain.getLeft());
							// show hint lock
							Bundle bundle = new Bundle();
							bundle.putSerializable("hint_extra_hole_rect", holeRect);
							Intent intent = new Intent(getActivity(), HintLockSettingActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("hint_extra_type", 3);
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
							
							if (vto.isAlive())
								vto.removeGlobalOnLayoutListener(this);
						}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The retained instance keeps holeRect and the other fields across configuration changes,
		// which is why onAttach creates the rect only when it is null.
		setRetainInstance(true);
		Context context = getActivity();
		this.holeMargin = ActivityHelper.dpToPx(context, 16.0F);
	}
	
	@Override
	public void onAttach(Activity activity) {
		if (this.holeRect == null) {
			this.holeRect = new HintLockSettingActivity.HoleRect();
		}
		
		// Needs holeRect to be non-null, hence the creation just above.
		computeHoleRect();
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.hintPending && AppSettings.isHintLockPending()) {
			AppSettings.setHintLockPending(false);

			if (AppSettings.isAdminRequested()) {
				AppSettings.setAdminRequested(false);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
       
		// Result 100 on request 1 turns protection off; RESULT_OK on request 2 resumes the admin
		// flow.
		if (100 == resultCode && requestCode == 1) {
            deactivateUninstallProtection();
        }
		
		if(requestCode == 2 &&
				resultCode == Activity.RESULT_OK) {
			continueAdminActivation();
		}
	}
	
	/**
	 * Clears deviceAdminActivated so a later re-check can treat a new activation as fresh and show
	 * the tip again.
	 */
	private void deactivateUninstallProtection() {
		Logger.debug(logTag, "deactiveUninstallProtetcion");
		Tracker.track(getActivity(), 
					  Tracker.CATEGORY_PARENTAL, 
					  getClass().getSimpleName(), 
					  "DisableUP", 
					  "fromPC", 
					  1);
		DeviceAdminHelper.deactivateAdmin(getActivity());
		UninstallProtectionStatus.setStatus(5);
		AppSettings.setUninstallDisabledByPc(true);
		AppSettings.setUninstallDisabledNotified(true);
		deviceAdminActivated = false;
	}
	
	/**
	 * Only called from updateAfterAdminChanged, when admin has just become active for a pending
	 * request.
	 */
	private void showRemoteWipeTip() {
		CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.remote_wipe_popup_title)
				.setMessage(R.string.remote_wipe_popup_desc)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        builder.create().show();
	}
	
	/**
	 * Status 1 is reset to 0, after which missing permissions lead to a tutorial and granted ones
	 * to an admin request if admin is inactive. Any other status updates the notice flags,
	 * refreshes the switch now and schedules a re-check 500 ms later.
	 */
	private void checkUninstallProtection() {
		boolean overlay = PermissionUtil.hasOverlayPermission(getActivity());
		boolean usage = PermissionUtil.hasUsageAccess(getActivity());
		
		Logger.debug(logTag, "checkUninstallProtectionProcess isAlertWindow="+overlay+", isUsageAccess="+usage);
		
		int status = UninstallProtectionStatus.getStatus();
		if(1 == status) {
			Logger.debug(logTag, "back from login");
			UninstallProtectionStatus.setStatus(0);
			Logger.debug(logTag, "back from login then check permission");
			if (!overlay || !usage) {
				handlePermissionState(overlay, usage);
				
			} else if (!DeviceAdminHelper.isAdminActive(getActivity())) {
				startAdminActivation();
			}
		} else {
			// Same value as read above, since nothing changed it on this branch.
			status = UninstallProtectionStatus.getStatus();
			Logger.debug(logTag, "status:"+status+"isAlertWindow:"+overlay+"isUsageAccess"+usage);
			if (status == 2) {
				if (overlay && usage && !DeviceAdminHelper.isAdminActive(getActivity())) {
					startAdminActivation();
					// This return skips both the delayed re-check and the immediate refresh.
					return;
				}
				
			} else if (status == 4) {
				if (awaitingAdmin && !AppSettings.isAdminNotified()) {
					AppSettings.setAdminNotified(true);
					awaitingAdmin = false;
				}
				
			} else if (status == 5) {
				if (AppSettings.isAdminNotified()) {
					AppSettings.setAdminNotified(false);
				}
			}
			
			Logger.debug(logTag, "post delay to check admin");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The delayed task may run after the fragment has left its activity, so it
					// stops there.
					if(!isAdded() || isDetached())
						return;
					
					updateAfterAdminChanged();
					refreshUninstallUI();
				}
			}, 500);
			
			refreshUninstallUI();
		}
	}
	
	/**
	 * Reads the status with getStatus(activity, false). Statuses 0, 1 and 3 turn the switch off
	 * and 2 turns it on; any other value leaves the switch as it is.
	 */
	private void refreshUninstallUI() {
		if(getActivity()==null) return;
		
		int status = UninstallProtectionStatus.getStatus(getActivity(), false);
		Logger.debug(logTag, "refreshUI status:"+status);
		switch(status) {
		case 0:
		case 3:
			uninstallSwitcher.setChecked(false);
			break;
		case 1:
			uninstallSwitcher.setChecked(false);
			break;
		case 2:
			uninstallSwitcher.setChecked(true);
			break;
		}
	}
	
	/**
	 * Runs after the EnableAlertDialog returns OK: with both permissions granted it asks for
	 * admin, otherwise it routes to the matching tutorial.
	 */
	private void continueAdminActivation() {
		boolean isAlertWindow = PermissionUtil.hasOverlayPermission(getActivity());
		boolean isUsageEnabled = PermissionUtil.hasUsageAccess(getActivity());
		
		if(isAlertWindow && isUsageEnabled) {
			startAdminActivation();
		} else {
			handlePermissionState(isAlertWindow, isUsageEnabled);
		}
	}
	
	private void startAdminActivation() {
		Logger.debug(logTag, "startAdminActiveProcess");
		// Status 3 is set before the system request starts.
		UninstallProtectionStatus.setStatus(3);
		DeviceAdminHelper.startAdminRequest(getActivity());
	}
	
	/**
	 * Compares the stored admin flag with the live state. A new activation sets status 4, tracks
	 * EnableUP and may show the remote wipe tip. A lost activation only clears the flag. A
	 * still-active admin only records the notice for a pending request, without showing the tip.
	 */
	private void updateAfterAdminChanged() {
		Logger.debug(logTag, "updateAfterAdminChanged,mDeviceAdminActivated:"+deviceAdminActivated);
		Context context = getActivity();
		if(context==null) return;
		
		if(!deviceAdminActivated && DeviceAdminHelper.isAdminActive(context)) {
			deviceAdminActivated = true;
			UninstallProtectionStatus.setStatus(4);
			Context c = context.getApplicationContext();
			AppSettings.refresh(c);
			if (awaitingAdmin && !AppSettings.isAdminNotified()) {
				AppSettings.setAdminNotified(true);
				showRemoteWipeTip();
				awaitingAdmin = false;
			}
			Tracker.track(context, 
					  Tracker.CATEGORY_PARENTAL, 
					  getClass().getSimpleName(), 
					  "EnableUP", 
					  "fromPC", 
					  1);
		} else if(deviceAdminActivated && !DeviceAdminHelper.isAdminActive(context)) {
			deviceAdminActivated = false;
		} else if (deviceAdminActivated && DeviceAdminHelper.isAdminActive(context)) {
			Context c = context.getApplicationContext();
			AppSettings.refresh(c);
			if (awaitingAdmin && !AppSettings.isAdminNotified()) {
				AppSettings.setAdminNotified(true);
				awaitingAdmin = false;
			}
		}
	}
	
}
