/*
 * Shows the result of a Facebook privacy scan as a list of risky settings and lets the user change
 * each one. A scan JSON string arrives in the launching intent or later through mHandler.
 * getParsedPrivacySetting turns it into mScanDataList and a concern count, resetDataModel stores a
 * wrapped copy in a content provider, and reloadView filters the risky items into mRiskList for
 * the adapter. Tapping a row opens an option dialog, updatePrivacy launches the change through
 * FacebookScanController, and a success message on mHandler animates the row away before
 * updateSetting syncs the count, the model and the stored JSON. mAnimationView doubles as a lock
 * so only one change runs at a time, and mCancel makes mHandler drop results after the user backs
 * out of the progress dialog.
 */
package com.pelsavio.socialprivacyscanner.ui;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuItem;
import com.pelsavio.socialprivacyscanner.WebViewControl;
import com.pelsavio.socialprivacyscanner.WelcomeActivity;
import com.pelsavio.socialprivacyscanner.data.FBScanData;
import com.pelsavio.socialprivacyscanner.data.FBScanItemData;
import com.pelsavio.socialprivacyscanner.facebook.FacebookScanController;
import com.pelsavio.socialprivacyscanner.facebook.JScriptNotifyHandler;
import com.pelsavio.socialprivacyscanner.facebook.WebViewManager;
import android.animation.ObjectAnimator;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.socialprivacyscanner.util.JSONHelper;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.socialprivacyscanner.util.StringUtil;
import com.pelsavio.socialprivacyscanner.widget.PrivacyScanRiskListView;
import com.pelsavio.tmmspersonal.R;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamStatus;
import app.database.migration.UsageManager;
import com.pelsavio.tmmssuite.consumer.main.ui.RateDialogActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.core.sys.Logger;
import prefs.AppPreferences;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PrivacyScanActivity extends TrackedActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys. SIGNOUT makes onCreate run logout, and JUMP2RESULT stops onCreate from
	 * recording usage and last-scan stats.
	 */
	public static String SIGNOUT = "signout_facebook";
	public static String JUMP2RESULT = "jump_to_result";
	
	private FacebookScanController fbScanController;
	private PrivacyScanRiskListView mPrivateResultListView;
	private List<FBScanItemData> mRiskList;
	private PrivateResultAdapter mListItemAdapter;
	private TextView tvPrivacyConcern;
	private TextView tvPrivacyLabel;
	
	/**
	 * Concern count from the latest parse or, after a fix, the remaining risk-list size.
	 * mPrivacyConcernCountPre holds the value seen at the previous checkRate call, so a drop to
	 * zero can be detected.
	 */
	private int mPrivacyConcernCount = 0;
	private int mPrivacyConcernCountPre = 0 ;
	
	private String mScanJson;
	private List<FBScanData> mScanDataList;
	private ProgressDialog mUpdatedDialog;
	private View mAnimationView;
	/**
	 * Index in mRiskList of the row being changed; -1 means none. The success handler checks
	 * bounds before using it for the removal.
	 */
	private int processPosition = -1;
	private boolean isLogout = false;
	/**
	 * Set after the first empty-parse error so later empty parses do not stack more dialogs; the
	 * rescan button resets it.
	 */
	private boolean repeatAlert = false;
	/**
	 * True once the user backs out of the progress dialog, after which mHandler and both logout
	 * paths ignore results. Each showUpdatedDialog call sets it back to false.
	 */
	private boolean mCancel = false;
	/**
	 * Static, so it reflects the last instance created or destroyed; showErrorDialog only shows a
	 * dialog while it is true.
	 */
	private static boolean isRunning = false; 
	/**
	 * Holds the pending change (item id, chosen value, risk set) between the dialog's OK button
	 * and the success message in mHandler, and is reused for every change.
	 */
	private final FBScanItemData mTempScanItem = new FBScanItemData();
	private MenuCommonOperation mMenuComOperation;

	/**
	 * Both FacebookScanController and JScriptNotifyHandler are given this handler in onCreate. A
	 * what of 2 carries a setting-update result, 3 carries a scan result, and any other value is
	 * ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
 
			 Logger.debug("mCancel = " + mCancel);
             if(!mCancel)
             {

			 switch (msg.what) {
				case 2: { // setting update result
					Logger.debug("get UPDATE_SETTING_TASK callback");

					Bundle b = msg.getData();
					String str = b.getString("updatesetting");
					// Success is detected by substring, so any value containing success counts; a
					// null string takes the failure branch.
					if(str!=null && str.contains("success")){
						dismissUpdatedDialog();
	
						//update privacy count
						recordPrivacyFixConcerns();
						
						// If the chosen value is itself in the item's risk set, the setting is
						// still risky. The row stays, only its current value is refreshed, and the
						// early return skips the removal animation. The lock is released here
						// because updateSetting will not run on this path.
						Set<String> riskSet = mTempScanItem.getRiskSet();

						if(riskSet!=null){
							for (String riskId  : riskSet ){
								if (null != riskId) {
									String selectId = mTempScanItem.getCurrent();
									Logger.debug("riskId:" +  riskId + " , selectId:" + selectId);
									if(selectId.equals(riskId)){
										Logger.debug("update to the not-recommended item");
										mTempScanItem.setRiskSet(null);
										mAnimationView = null;
										mRiskList.get(processPosition).setCurrent(mTempScanItem.getCurrent());
										mListItemAdapter.notifyDataSetChanged();
										return;
									}
								}
							}
						}

						Logger.debug("processing position " + processPosition + " from listview");
						if (processPosition >= 0
								&& processPosition < mRiskList.size()
								&& mAnimationView != null) {
							
							// Removal runs as timed steps: flip to 90 degrees over 400 ms, redraw
							// the row as fixed at 400 ms and flip back, then at 800 ms wait
							// another 1300 ms, slide out and collapse, and remove the row 500 ms
							// after that, about 2600 ms after success.
							ObjectAnimator.ofFloat(mAnimationView, "rotationX",
								new float[] { 0, 90 }).setDuration(400).start();
							
							postDelayed(new Runnable() {

								@Override
								public void run() {

									final FBScanItemData item = mRiskList.get(processPosition);
									View footerView = mAnimationView.findViewById(R.id.rl_cell_block);
									footerView.setBackgroundResource(0);
								    // A tag of bottom marks the last row, which needs the last-row
								    // background.
								    int btnBackground = "bottom".equals(mAnimationView.getTag()) ?
								    		R.drawable.btn_list_last_bg_remove : R.drawable.btn_list_bg_remove;
								    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
								    	setBackgroundJellyBean(footerView, getResources().getDrawable(btnBackground));
								    }else{
								    	footerView.setBackgroundDrawable(getResources().getDrawable(btnBackground));
								    }
								
								    ImageView callIcon = (ImageView)mAnimationView.findViewById(R.id.iv_call_icon);
								    callIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_mainui_remove_ok));
								    callIcon.setVisibility(View.VISIBLE);
								
									ImageView lockIcon = (ImageView)mAnimationView.findViewById(R.id.key);
									lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_mainui_remove_lockicon));
								
								    mAnimationView.findViewById(R.id.iv_filter_arrow).setVisibility(View.GONE);
	
									TextView findMsg = (TextView)mAnimationView.findViewById(R.id.tv_detail_subitem_desc);
									findMsg.setText(getString(R.string.fix_concern_message));
									findMsg.setTextColor(getResources().getColor(R.color.fpsa_detail_title_remove));
									
									TextView msg = (TextView)mAnimationView.findViewById(R.id.tv_privacy_level);
									msg.setTextColor(getResources().getColor(R.color.fpsa_detail_subtitle_remove));
								
									// A possible-value map containing the string null is treated
									// as an on/off switch, and its label comes from
									// array_switch_setting by the chosen index. Otherwise the
									// label is looked up in the map with an Integer key. Both
									// paths parse the chosen value as an int, so a value of 1
									// gives index or key 1.
									boolean  isSwitch = false;
									Collection<String> values = item.getPossibleValueMap().values();
									if (values.contains("null")) {
										isSwitch = true;
									}
									if(isSwitch){						
										msg.setText(getResources().getStringArray(R.array.array_switch_setting)[Integer.parseInt(mTempScanItem.getCurrent())]);
									}else{							
										msg.setText((CharSequence) item.getPossibleValueMap().get(Integer.valueOf(Integer.parseInt(mTempScanItem.getCurrent()))));
									}
	

									ObjectAnimator.ofFloat(mAnimationView, "rotationX",	new float[] { 90, 0 }).setDuration(400).start();	
									Runnable action = new Runnable() {										
										public void run() {
											postDelayed(new Runnable() {

												@Override
												public void run() {

													AnimationSet set = new AnimationSet(true);
													Animation animation = AnimationUtils
															.loadAnimation(PrivacyScanActivity.this,
																	android.R.anim.slide_out_right);
													animation.setDuration(500);
													// The slide and the height collapse run together so
													// the rows below close the gap. expand hides the row
													// at once and returns an animation 100 ms longer
													// than this 500 ms slide.
													Animation animationk = expand(
															mAnimationView, false,
															animation.getDuration());
													set.addAnimation(animation);
													set.addAnimation(animationk);

													mAnimationView.startAnimation(set);
													postDelayed(new Runnable() {

														@Override
														public void run() {

															// Bounds are checked again before the row is
															// removed. updateSetting then resets processPosition
															// and recounts the concerns.
															if (processPosition >= 0
																	&& processPosition < mRiskList
																			.size()) {
																mRiskList
																		.remove(processPosition);
																mListItemAdapter
																		.notifyDataSetChanged();
																updateSetting();
															}

														}
													}, animation.getDuration());
												}

											}, 1300);
										}
									};
									postDelayed(action, 400);
										
								}
						
							}, 400);						
						
						}
						
					}else{
						// On failure the row is left as it is, and the lock is released so another
						// row can be tapped.
						dismissUpdatedDialog();
						Toast.makeText(getApplicationContext(), getString(R.string.update_result),
								Toast.LENGTH_LONG).show();
						mAnimationView = null;
					}
				}
					break;
				case 3: { // scan result
					try {
						Bundle b = msg.getData();
						// Order matters. resetDataModel parses mScanJson and sets the count that
						// recordPrivacyConcerns and recordLastScanStats save, and reloadView needs
						// the refreshed mScanDataList.
						mScanJson = b.getString("scan");
						Logger.debug("get jsonStr: " + mScanJson);
						resetDataModel();	
						recordPrivacyConcerns();
						recordLastScanStats(mPrivacyConcernCount);
						reloadView();//update listview
						dismissUpdatedDialog();
						
	
					} catch (Exception e) {
						e.printStackTrace();
						showErrorDialog();
					}
	
				}
					break;
				default:
					break;
				}
             }
		}
	};
	

	/**
	 * Takes the scan JSON from the scan key of the bundle extra. A null or empty value, or any
	 * exception, shows the error dialog, and a missing bundle leaves mScanJson unchanged.
	 */
	private void parseJson()
	{
		Logger.debug("parseJson... ");
		try {
			Bundle b = getIntent().getBundleExtra("bundle");
			if(null != b)
			{
				if(null != b.getString("scan") && !b.getString("scan").equals("")){
					mScanJson = b.getString("scan");
				}else{
					showErrorDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showErrorDialog();
		}
	}

	/**
	 * mScanDataList is cleared and refilled rather than replaced, so reloadView always reads the
	 * same instance. The stored record wraps the raw scan under FBPSE together with the account
	 * and the total. If mScanJson is null or not a JSON object, the constructor throws and the
	 * store is skipped, though the list has already been refreshed.
	 */
	private void resetDataModel()
	{
		Logger.debug("resetDataModel...");
		try {
			List<FBScanData> localDataList = getParsedPrivacySetting(mScanJson); //updated the count
			if(mScanDataList == null){
				mScanDataList = new ArrayList<FBScanData>();
			}else{
				mScanDataList.clear();
			}
			if (localDataList != null) {
				mScanDataList.addAll(localDataList);
			}
			JSONObject json = new JSONObject();
			json.put("FBPSE", new JSONObject(mScanJson));
			json.put("fb_account", getFbAccount());
			json.put("total", mPrivacyConcernCount);
			Logger.debug("reset JSON");
			Logger.debug(json.toString());
	        updatePrivateResultMetaData(json.toString());
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the API 16 setBackground call in its own method, so the caller can use
	 * setBackgroundDrawable on older versions.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void setBackgroundJellyBean(View v, Drawable drawable){
		v.setBackground(drawable);
	}
	
	/**
	 * Filters the risky items off the main thread, then swaps them into mRiskList on the main
	 * thread. The contents are replaced in place because the adapter was built over this same
	 * list.
	 */
	private void reloadView() {
		Logger.debug("reloadView...");
		new AsyncTask() {

			@Override
			protected void onPreExecute() {
				mListItemAdapter.notifyDataSetInvalidated();
			}

			@Override
			protected Object doInBackground(Object... paras) {
				List<FBScanItemData> riskList = new ArrayList<FBScanItemData>();
				try {

					for (FBScanData fbScanData : mScanDataList) {
						List<FBScanItemData> itemList = fbScanData.getItemList();
						for (FBScanItemData item : itemList) {
							if (item.isRisk()) {
								riskList.add(item);
							}
						}
					}
					Logger.info("risk number is " + riskList.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return riskList;
			}

			@Override
			protected void onPostExecute(Object result) {
				try {
					@SuppressWarnings("unchecked")
					List<FBScanItemData> riskList = (ArrayList<FBScanItemData>) result;
					Logger.info("risk list size " + riskList.size());
					// The header is hidden only when data exists and nothing is risky; an empty
					// data list still shows the risk header.
					if (riskList.size() == 0 && mScanDataList.size() > 0) {
						mPrivateResultListView.setHeaderViewVisibility(false);
					} else { 				
						mPrivateResultListView.setHeaderViewVisibility(true);
						mPrivateResultListView.setHeaderMsg(R.string.privacy_listview_header_risk);
					}
					// The number shown is mPrivacyConcernCount from parsing, not riskList.size().
					tvPrivacyConcern.setText(String.valueOf(mPrivacyConcernCount));
					checkRate();
					
					mRiskList.clear();
					mRiskList.addAll(riskList);

					mListItemAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so that showErrorDialog, which checks this static flag, does nothing after
		// destruction.
		isRunning = false;
		Logger.info("onDestroy");
	}
	
	private void hideViewELements() {
		RelativeLayout topBlock = (RelativeLayout) findViewById(R.id.rl_top_block);		
		topBlock.setVisibility(View.GONE);
		PrivacyScanRiskListView listview = (PrivacyScanRiskListView) findViewById(R.id.listview_private_scan_result);
		listview.setVisibility(View.GONE);
		
	}

	/**
	 * The dialog is not cancelable, so the only way out is OK, which finishes this activity and
	 * opens WelcomeActivity with the no-network extra set to true.
	 */
	private void showErrorDialog()
	{
		if(isRunning && !isFinishing()){
			new AlertDialogBuilder(PrivacyScanActivity.this)
			.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getString(R.string.errorMsgDialogTitle))
			.setMessage(getString(R.string.errorMsgDialogMsg))
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.dismiss();
							finish();
							goBackWelcomePage();
						}
					}).show();
		}
	}
	
	
	/**
	 * Returns true when this class is the top activity of one of the two most recent running
	 * tasks. onResume uses it to decide whether a pending rescan should start.
	 */
	private boolean chkActivityInHistory() {
		boolean isExist = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);        
        int mRecentTaskRealCount = am.getRunningTasks(2).size();  
        
        for(int i=0; i <mRecentTaskRealCount; i++)
        {
           ActivityManager.RunningTaskInfo mTmp = am.getRunningTasks(2).get(i);
           ComponentName mCN_Tmp = mTmp.topActivity;
           Logger.debug(mCN_Tmp.getClassName()+","+this.getClass().getName());
           if(mCN_Tmp.getClassName().equals(this.getClass().getName()))
           {
        	  isExist = true;
           }
        }
        return isExist;
    }
	
	private void goBackWelcomePage() {
		Intent mIntent = new Intent();
		mIntent.setClass(PrivacyScanActivity.this, WelcomeActivity.class);
		mIntent.putExtra(WelcomeActivity.extraNoNetwork,true);
		startActivity(mIntent);
	}
	
	
	/**
	 * A count of zero hides the header and colors the number green. One uses the singular label,
	 * falling back to privacy_status_label1, and more than one uses privacy_status_label1; both of
	 * these are orange.
	 */
	private void updatePrivacyCountStatus() {
		//reset private label
		if(mPrivacyConcernCount == 0){
			mPrivateResultListView.setHeaderViewVisibility(false);
			tvPrivacyLabel.setText(getString(R.string.privacy_status_label1));
			Logger.debug("tvPrivacyLabel:" + getString(R.string.privacy_status_label1));
			tvPrivacyConcern.setTextColor(getResources().getColor(R.color.fpsa_green));	
		} else {
			if(mPrivacyConcernCount == 1){
				String oddMsg = getString(R.string.privacy_status_label_odd);
				if(oddMsg == null){
					oddMsg = getString(R.string.privacy_status_label1);
				}
				tvPrivacyLabel.setText(oddMsg);
				tvPrivacyConcern.setTextColor(getResources().getColor(R.color.fpsa_orange));	
			}else{
				tvPrivacyLabel.setText(getString(R.string.privacy_status_label1));				
			}				
			tvPrivacyConcern.setTextColor(getResources().getColor(R.color.fpsa_orange));	
		}	
	}
	
	/**
	 * Keeps one record with _id 1 in the private content provider. It inserts when the query
	 * returns no rows; otherwise it updates with no selection, which affects every row.
	 */
	private void updatePrivateResultMetaData(String jsonStr) { 
		Logger.info("updated PrivateResultMetaData");
		 //read meta data from db to determine insert or update
        Cursor cursor = this.managedQuery(Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/private"),  null, null,  null, null);
		ContentValues values = new ContentValues();
		values.put("_id",  "1");
		values.put("content", jsonStr);	
		//no record, insert to DB
		if(cursor.getCount() == 0){
			getContentResolver().insert(Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/private"),values);
		}else{
			getContentResolver().update(Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/private"), values, null, null);
		}
	}
	
	
	//1. check if mPrivacyConcernCountPre != 0 and mPrivacyConcernCount == 0 then bring up rate dialog
	//2. updated mPrivacyConcernCountPre
	private void checkRate() {
		// For example, a previous count of 3 and a current count of 0 can open the rate dialog,
		// while 0 to 0 or 3 to 1 cannot.
		if(mPrivacyConcernCountPre != 0 && mPrivacyConcernCount == 0 ){
			if(!AppPreferences.hasRated() && (AntiSpamStatus.checkRateCondition() || AntiSpamStatus.checkRateFallbackCondition())){
				Intent rate = new Intent(this,RateDialogActivity.class);
				rate.putExtra("rate_extra_from", "feature_facebook");
				startActivity(rate); 
			}			
		}
		mPrivacyConcernCountPre = mPrivacyConcernCount;
	}

	private void dismissUpdatedDialog()
	{
		if(mUpdatedDialog != null && mUpdatedDialog.isShowing())
		{
			mUpdatedDialog.dismiss();
		}
	}

	/**
	 * The dialog is created once and then reused with a new message. It is not cancelable, so the
	 * back key reaches only the onKeyDown override below.
	 */
	private void showUpdatedDialog(String desc)
	{
		try {
			if(mUpdatedDialog == null) {
				mUpdatedDialog = new ProgressDialog(this) {
					@Override
			        public boolean onKeyDown(int keyCode, KeyEvent event)  {
			        	// 4 is KEYCODE_BACK. The override cancels the running web state and sets
			        	// mCancel so mHandler ignores its late result. It then releases the row
			        	// lock, clears the stored login and returns to the welcome page.
			        	if(keyCode==4)
			        	{
			        		Logger.debug("mUpdatedDialog onKeyDown KEYCODE_BACK");
			        		WebViewManager wvm = fbScanController.getState();
			        		if(wvm!=null)
			        		{
			        			wvm.cancel();
			        		}
			        		dismiss();
			        		mCancel = true;
			                if(mAnimationView!=null)
			                {
			                	mAnimationView = null;
			                }
			                clearLoginInfo();
			                goBackWelcomePage();
			                finish();
			        	}
			            return super.onKeyDown(keyCode, event);
			        }
				};
				mUpdatedDialog.setTitle("");
				mUpdatedDialog.setMessage(desc);
				mUpdatedDialog.setIndeterminate(true);
				mUpdatedDialog.setCancelable(false);
				mUpdatedDialog.show();
			} else {
				mUpdatedDialog.setMessage(desc);
				mUpdatedDialog.show();
			}
			// Reset after every show, so a new operation's results are handled again after an
			// earlier cancel; exceptions while showing are swallowed.
			mCancel = false;
		} catch(Exception e) {}
		
		
	}

	/* clear stored facebook login */
	private void clearLoginInfo() {
		SharedPreferenceControl.putBoolean("loggedIn", false);
		SharedPreferenceControl.putString("logingAcc", "");
	}
	
	/**
	 * Saves the time and the count as a string off the main thread; privacyCount is captured by
	 * value at call time.
	 */
	private void recordLastScanStats(int privacyCount){
		 new Thread(new Runnable() {
		        @Override
		        public void run() {
		        	//save last scan time
		        	AppPreferences.init(getApplicationContext());
		        	AppPreferences.setLastScanTime(System.currentTimeMillis());
		        	AppPreferences.setLastScanResult(String.valueOf(privacyCount));                
		        }
		    }).start();
		
	}
	
	/**
	 * Runs on the calling thread and stores one usage row in repository 3 with the current concern
	 * count.
	 */
	private void recordPrivacyConcerns(){
		UsageManager mDB_Config = new UsageManager(getApplicationContext(), app.task4.TaskExecutors.getInstance());
		if (mDB_Config != null) {
				mDB_Config.selectRepository(3);
				mDB_Config.insertUsage(System.currentTimeMillis(), 1, mPrivacyConcernCount,0,0, "");
		}
	}
	
	/**
	 * Uses the same repository as recordPrivacyConcerns, but runs on a new thread and passes 0, 0,
	 * 0, 1 in place of 1, count, 0, 0.
	 */
	private void recordPrivacyFixConcerns(){
		
	    new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	//record one fixed concern
	    		UsageManager mDB_Config = new UsageManager(getApplicationContext(), app.task4.TaskExecutors.getInstance());
	    		if (mDB_Config != null) {
	    				mDB_Config.selectRepository(3);
	    				mDB_Config.insertUsage(System.currentTimeMillis(), 0, 0,0,1, "");
	    		}               
	        }
	    }).start();
		
	}

	/**
	 * Sign-out has two exits: the logout page finishing, or a 20 second fallback. Both check
	 * mCancel and loggedIn, and the first to run clears loggedIn, so the second does nothing. The
	 * page listener also removes the fallback.
	 */
	private void logout()
	{
		Logger.debug("logout");
		
		//wait for sign out progress dialog
		showUpdatedDialog(getString(R.string.signing_out));
		final Runnable run = new Runnable() {
			
			public void run() {
				Logger.info("force close logout progress dialog");
				Logger.debug("mCancel = " + mCancel);
	            if(!mCancel)
	            {
				dismissUpdatedDialog();	
				if(SharedPreferenceControl.getBoolean("loggedIn")) {
					SharedPreferenceControl.putBoolean("loggedIn",false);
					SharedPreferenceControl.putString("logingAcc", "");
					// The fallback opens the main entry before deleting the stored record, and it
					// only finishes if the delete succeeds.
					Intent intent = new Intent(PrivacyScanActivity.this,TmmsSuiteComMainEntry.class);
					startActivity(intent);
					try{
				  		 getContentResolver().delete(Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/private"), null, null);
				  		 finish();		  	  
				      }catch(Exception e){}	
				  	}
				}
			}
		};
		fbScanController.getBuilder()
				.setState(fbScanController.new Logout())
				.addPageFinishedListener(
						new FacebookScanController.PageFinishedListener() {

							public void onPageFinished(String url) {
								Logger.debug("mCancel = " + mCancel);
								if(!mCancel)
								{
								mHandler.removeCallbacks(run);
								dismissUpdatedDialog();	
								if(SharedPreferenceControl.getBoolean("loggedIn")) {
									SharedPreferenceControl.putBoolean("loggedIn",false);
									SharedPreferenceControl.putString("logingAcc", "");							
								  	  try{
								  		 // This path deletes first and finishes even if the delete
								  		 // throws.
								  		 getContentResolver().delete(Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/private"), null, null);
								      }catch(Exception e){}	
								   									
									  	Intent intent = new Intent(PrivacyScanActivity.this,TmmsSuiteComMainEntry.class);
									  	startActivity(intent);
									  	finish();
									}
								}
			
							}
						}).launch();		
			
		// The 20000 ms fallback is posted on mHandler, so removeCallbacks on the same handler can
		// cancel it.
		mHandler.postDelayed(run, 20000);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_scan);
		
		mMenuComOperation = new MenuCommonOperation(this);
		// Set before anything can call showErrorDialog, which needs it to be true.
		isRunning = true;
		try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Clears the framework's private permanent-menu-key flag by reflection, so the
            // overflow menu shows in the action bar. If the field is absent, the exception is only
            // logged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Both receive mHandler, so scan and update results come back through its handleMessage.
		fbScanController = new FacebookScanController(PrivacyScanActivity.this, WebViewControl.getWebViewService(this), mHandler);
		JScriptNotifyHandler.setCallbackHandler(mHandler);
	
		tvPrivacyConcern = (TextView) findViewById(R.id.tv_privacy_scan_number);		
		tvPrivacyConcern.setTypeface(StringUtil.getRobotoRegularFont(this));
		
		tvPrivacyLabel = (TextView) findViewById(R.id.tv_right_label1);		
		tvPrivacyLabel.setTypeface(StringUtil.getRobotoRegularFont(this));
		
		// fill private concern list
		mRiskList = new ArrayList<FBScanItemData>();
		mListItemAdapter = new PrivateResultAdapter(PrivacyScanActivity.this,
				mRiskList);

		mPrivateResultListView = (PrivacyScanRiskListView) findViewById(R.id.listview_private_scan_result);
		mPrivateResultListView.setSelector(R.drawable.custom_listview_selector);
		mPrivateResultListView.setOnItemClickListener(this);
		mPrivateResultListView.setAdapter(mListItemAdapter);

		Button btnRescan = (Button) findViewById(R.id.btn_rescan);		
		btnRescan.setTypeface(StringUtil.getRobotoRegularFont(this));
		btnRescan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.info("call rescan manual");
				//track rescan button
				Tracker.trackEvent(PrivacyScanActivity.this, Tracker.DEFAULT_CATEGORY,
						com.pelsavio.tmmssuite.tracker.TrackerInfo.getSource(),
						"FBPrivacyScan", 1);
				// Reset so that a failed rescan can show the error dialog again.
				repeatAlert = false;
				callScan();
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenType = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		// Margins in pixels for two normal-size screen widths, 480 and 320; other screens keep the
		// layout margins.
		if (dm.widthPixels == 480
				&& screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mPrivateResultListView
					.getLayoutParams();
			if (p != null) {
				p.setMargins(13, -15, 13, 0); // The  Margin
				mPrivateResultListView.setLayoutParams(p);
			}
		} else if (dm.widthPixels == 320
				&& screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mPrivateResultListView
					.getLayoutParams();
			if (p != null) {
				p.setMargins(0, -15, 0, 0); // The  Margin
				mPrivateResultListView.setLayoutParams(p);
			}
		}
		// Reaching this screen marks the user as logged in. Logout and the back key in the
		// progress dialog clear loggedIn again.
		SharedPreferenceControl.putBoolean("everlogin",true);
		SharedPreferenceControl.putBoolean("loggedIn",true);
				
		// parseJson must set mScanJson before resetDataModel parses it, and reloadView needs the
		// refilled mScanDataList. isLogout is read only afterwards, so this first parse always
		// takes the non-logout branch.
		parseJson();	
		resetDataModel();	
		reloadView();
		
		isLogout = getIntent().getBooleanExtra(SIGNOUT, false);
		if(isLogout) {
			Logger.debug("logout facebook");
			UpdateManager.getInstance(getApplicationContext());
			logout();
		}
		// Usage and last-scan stats are recorded only for a fresh result, not when jumping to an
		// old result or signing out.
		if(!getIntent().getBooleanExtra(JUMP2RESULT, false) && !isLogout){
			recordPrivacyConcerns();
			recordLastScanStats(mPrivacyConcernCount);
		}		
	}

	/**
	 * The progress dialog opens when the page starts loading, and a what 3 message to mHandler
	 * carries the scan result.
	 */
	private void callScan() {
		Logger.info("refresh setting page and rescan");
		fbScanController.getBuilder()
		.setState(fbScanController.new Privacy())
		.addPageStartedListener(
				new FacebookScanController.PageStartedListener() {
					public void onPageStarted() {
						showUpdatedDialog(getString(R.string.progressDialogMsg));
					}
				}).launch();
	}

	
	private String getFbAccount()
	{
		return SharedPreferenceControl.getString("logingAcc", "");
	}
	
	/**
	 * apply a privacy setting change on the facebook page
	 * 
	 * @param itemId
	 * @param current
	 * @return true if the update was launched
	 */
	private boolean updatePrivacy(String itemId, String current) {
		// Returns false only if building or launching throws. The page-finished listener only
		// closes the dialog, and the outcome is handled when mHandler receives a what 2 message.
		try {
			fbScanController.getBuilder()
					.setState(fbScanController.new ConfigSetting())
					.putParameter("itemId", itemId)
					.putParameter("current", current)
					.addPageFinishedListener(
							new FacebookScanController.PageFinishedListener() {

								public void onPageFinished(String url) {
									dismissUpdatedDialog();									
									Logger.verbose(url);
								}
							}).launch();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	//updating the original data model with updated settings. 
	private void updateSetting(){
		Logger.debug("remove " + processPosition + " from risk list");

		// Resetting processPosition first means no row counts as active from here on. The count
		// becomes the number of rows left, so removing one of 4 rows gives 3.
		processPosition = -1;	
		//privacy concern count update
		mPrivacyConcernCount = mRiskList.size();
		
		tvPrivacyConcern.setText(String.valueOf(mPrivacyConcernCount));
		checkRate();
		updatePrivacyCountStatus();
	
		//update original data model (consolidate data model on the fly)
		for (FBScanData scanData : mScanDataList) {
			for (FBScanItemData scanItem : scanData.getItemList()) {
				if(scanItem.getItemId().equals(mTempScanItem.getItemId())){
					scanItem.setCurrent(mTempScanItem.getCurrent());
					mTempScanItem.setDesc("break");
					Logger.debug("updated original data model");
					break;
				}
			}
			if(mTempScanItem.getDesc()!=null && mTempScanItem.getDesc().length()>0) {
				break;
			}
		}
		updateParsedPrivacySetting(); //update scanJson object to newest privacy setting
		// Cleared only after the JSON sync, which needs the id.
		mTempScanItem.setItemId("");
		mAnimationView = null;

	}

	//sync updated JSON
	private void updateParsedPrivacySetting() {
		// Rewrites the item's value inside mScanJson and stores the same wrapper as
		// resetDataModel. A blank result leaves both mScanJson and the stored record unchanged.
		try {
			JSONHelper jsonHelper = new JSONHelper();
			String strScanJson = jsonHelper.updateScanJSON(mScanJson,
					mTempScanItem.getItemId(), mTempScanItem.getCurrent());
			if (StringUtil.isNotBlank(strScanJson)) {
				mScanJson = strScanJson;
				JSONObject json = new JSONObject();
				json.put("FBPSE", new JSONObject(mScanJson));
				json.put("fb_account", getFbAccount());
				json.put("total", mPrivacyConcernCount);
				Logger.debug("update JSON");
				Logger.debug(json.toString());
				updatePrivateResultMetaData(json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * re-parse Scan Data and update the privacy count
	 * 
	 * @param strJSON
	 * @return the parsed scan data, or null on logout or parse error
	 */
	private List<FBScanData> getParsedPrivacySetting(String strJSON) {
		Logger.debug("getParsedPrivacySetting...");
		List<FBScanData> tempDataList = null;
		// On logout both counts are zeroed and null is returned, so resetDataModel leaves
		// mScanDataList empty.
		if(isLogout){
			mPrivacyConcernCount = 0;
			mPrivacyConcernCountPre = 0;
		}else{
			try {
				JSONHelper jsonHelper = new JSONHelper();
				tempDataList = jsonHelper
						.parseScanJSONStrng2DataObject(strJSON);
				
				// If parsing returns null, this call throws and the catch returns null.
				Logger.info("scan data size  is " + tempDataList.size());
	
				// An empty result counts as a parse failure. The views are hidden, the error
				// dialog is shown once per repeatAlert cycle, and an empty list is returned
				// instead of null.
				if (tempDataList.size() <= 0) {
					Logger.error("prase json object fail");
					//display error message to user
					if(!repeatAlert){
						repeatAlert = true;
						hideViewELements();
						showErrorDialog();
					}
					tempDataList = new ArrayList<FBScanData>();
				} else {
					// The total is the sum over sections, so sections with 2 and 1 concerns give
					// 3.
					mPrivacyConcernCount = 0;
					for (FBScanData fbScanData : tempDataList) {
						mPrivacyConcernCount += fbScanData.getPrivacyCount();
					}
					updatePrivacyCountStatus();
					Logger.info("PrivacyConcernCount: " + mPrivacyConcernCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tempDataList;
	}
	
	/**
	 * show pop-up dialog for updating privacy setting
	 * 
	 * @param item
	 */
	private void showPrivacySettingDialog(final FBScanItemData item) {

		// The item's current value must be an int string. It is the preselected option and the
		// baseline for detecting a change.
		final int currentItemId = Integer.parseInt(item.getCurrent());
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.alert_dialog_groupview,
				null, false);
		ListView lv = (ListView) view.findViewById(R.id.listView1);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final PrivateOptionAdapter privateGroupAdapter = new PrivateOptionAdapter(
				PrivacyScanActivity.this, lv, item, currentItemId);
		lv.setAdapter(privateGroupAdapter);

		AlertDialogBuilder adb = new AlertDialogBuilder(PrivacyScanActivity.this);
		adb.setView(view);
		adb.setIcon(R.drawable.img_mainui_dialogue_icon).setTitle(R.string.privacy_rescan_dialog_title)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						Logger.info("DialogInterface onCancel");
						mAnimationView = null;
					}
				})
				.setPositiveButton(
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								int selectItemIndex = privateGroupAdapter
										.getSelectedId();
								Logger.debug(String.format("item id:%s changed itemIndex[%s>%d]",
												item.getItemId(),item.getCurrent(),
												selectItemIndex));				
								// Only a different choice whose launch succeeded stores the
								// pending change and opens the progress dialog. Every other way
								// out clears mAnimationView, because it is the lock that blocks
								// further row taps.
								if (selectItemIndex != currentItemId) {
									boolean ret = updatePrivacy(item.getItemId(),
											String.valueOf(selectItemIndex));
									if (ret) {
										// Waiting for WebViewManager finish callback, After WebViewManager finish update setting to FB Web,
										// then update the listview animation and database.
										mTempScanItem.setItemId(item.getItemId());
										mTempScanItem.setCurrent(String.valueOf(selectItemIndex));
										mTempScanItem.setRiskSet(item.getRiskSet());
										showUpdatedDialog(getString(R.string.progressDialogUpdatedMsg));
									} else {
										mAnimationView = null;
									}
								}else{
									mAnimationView = null;
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mAnimationView = null;
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * update the list view 
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.info("click at " + position);
		// A non-null mAnimationView means a change is still in progress, so taps are ignored until
		// the dialog or the success handler clears it.
		if(mAnimationView != null)
		{
			Logger.info("animation obj exist, disable item click"); 
		}else{
			try {
				final FBScanItemData item = mRiskList.get(position);
				// The tapped row view and its position are kept for the removal animation in
				// mHandler.
				mAnimationView = view; //record view is the correct Obj to animation
				processPosition = position;
				showPrivacySettingDialog(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.info("onResume: " + WelcomeActivity.isFbUserLoginIn());
		if (!WelcomeActivity.isFbUserLoginIn()) {
			hideViewELements();
			showErrorDialog();
		} else {
			//check if new pattern is available
			SharedPreferences pref = getSharedPreferences("fpsa.pref", 0);
			if(pref.getBoolean("NeedRefresh", false) && chkActivityInHistory())
			{
				Logger.debug("new pattern need reload view");
				callScan();	
				pref.edit().putBoolean("NeedRefresh", false).commit();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
	    getMenuInflater().inflate(R.menu.main_page_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    int id = item.getItemId();
	    // After starting the main entry, the item still goes on to MenuCommonOperation.
	    if(id == android.R.id.home){	
	    	//back to dashboard
	    	Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
	    	startActivity(intent);	    	
	    }
	    
	    if (mMenuComOperation.handleMenuItem(id)) return true;

	    return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mMenuComOperation.updateMenuVisibility(menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Expand or collapse the height of a view over the given duration.
	 */
	private static Animation expand(final View v, final boolean expand,
			long duration) {
		if (v == null)
			return null;

		// The measured height is the starting point. With expand false the height goes from it to
		// 0, so 120 px at interpolated time 0.25 gives 90 px.
		final int initialHeight = v.getMeasuredHeight();
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p != null) {
			p.height = expand ? 0 : initialHeight;
		}
		// The view is hidden at once, so only its shrinking space is visible during the collapse.
		v.setVisibility(View.INVISIBLE);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				final int currentHeight = expand ? (int) (initialHeight * interpolatedTime)
						: (int) (initialHeight * (1 - interpolatedTime));
				ViewGroup.LayoutParams p = v.getLayoutParams();
				if (p != null) {
					p.height = currentHeight;
				}
				v.requestLayout();
				if (interpolatedTime == 1 && !expand)
					;
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// Runs 100 ms longer than the given duration, so 500 gives 600.
		a.setDuration(100 + duration);
		return a;
	}
}
