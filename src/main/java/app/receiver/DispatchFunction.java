/*
 * Kotlin Function1 adapter that sends one callback result to one of thirteen handlers, chosen by
 * the class id given at construction, and casts the stored owner and the argument to the types
 * that handler expects. Ids 0 and 1 unlock the lock screen activity or service when the LockFlag
 * is enabled. Ids 2, 3, 8 and 11 finish their owner. Id 4 refills the optimizer app list and id 5
 * drives the welcome flow. Ids 6 and 7 refresh account settings, id 9 forwards to ABTest, id 10
 * drops a removed package from a list, and any other id opens the Wi-Fi alert screen. Every branch
 * returns Unit.INSTANCE except 9, which returns ABTest's result.
 */
package app.receiver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import app.background.RemoteConfigManager2;
import com.pelsavio.tmmssuite.consumer.license.billing.BillingCache;
import app.coroutine.EventBus;
import app.crash2.AppAuthManager;
import app.debug.AppEntry;
import app.debug.AppList;
import app.debug.AppListAdapter;
import app.feature.FeatureGate;
import app.lockscreen.listeners.LockFlag;
import app.login.listeners.ResultCallback;
import app.onboarding.EditionType;
import app.evrivo.ui.EvriVoAppListFragment;
import app.prefs.PrefsHolder;
import app.util.AppUtils;
import app.util.callbacks.CallbackHandler;
import app.wifi.checker.WifiCheckerAlertEvent;
import security.scan.ScanItem2;

import com.pelsavio.appmanager.util.PackageRemovedEvent;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountDialog;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountPageActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.AccountSettingsHelper;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiAlertActivity;
import com.pelsavio.tmmssuite.tracker.ABTest;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Routes a callback result to the owner selected by the class id. */
public final class DispatchFunction implements Function1<Object, Object> {
	/**
	 * Selects the branch in invoke; the owner passed in must be the type that this branch casts
	 * to.
	 */
	public final int $$classId;
	public final Object $$owner;
	public DispatchFunction(Object owner, int classId) {
		this.$$classId = classId;
		this.$$owner = owner;
	}

	@Override
	public final Object invoke(Object p1) {
		switch ($$classId) {
		case 0: {
			// For id 0 the owner is a LockScreenActivityClickListener, whose activity is unlocked
			// and whose retry count is reset to 0. Nothing happens while the flag is off.
			if (((LockFlag) p1).enabled) {
				LockScreenActivity lockScreenActivity = ((LockScreenActivityClickListener) $$owner).activity;
				LockScreenActivity.unlockCurrent(lockScreenActivity);
				lockScreenActivity.retryCount = 0;
			}
			return Unit.INSTANCE;
		}
		case 1: {
			if (((LockFlag) p1).enabled) {
				LockScreenUIService service = ((ServiceUnlockButtonListener) $$owner).service;
				service.unlockDevice();
				service.retryCount = 0;
			}
			return Unit.INSTANCE;
		}
		case 2: {
			((SetUpAccountDialog) $$owner).finish();
			return Unit.INSTANCE;
		}
		case 3: {
			((SetUpAccountPageActivity) $$owner).finish();
			return Unit.INSTANCE;
		}
		case 4: {
			AppList event = (AppList) p1;
			OptimizerMainEntry owner = (OptimizerMainEntry) $$owner;

			List<AppEntry> items = event.items;

			ArrayList<AppEntry> target = owner.apps;
			// The owner's list is cleared and refilled in place, and each entry's selected flag is
			// reset to false, so the new adapter starts with fresh selections.
			target.clear();

			for (int i = 0; i < items.size(); i++) {
				AppEntry item = items.get(i);
				item.selected = false;
				target.add(item);
			}

			owner.adapter = new AppListAdapter(owner, target);
			owner.itemList.setAdapter(owner.adapter);
			owner.summaryText.setText("" + target.size());
			owner.adapter.notifyDataSetChanged();

			// The clean button is enabled, with the first colour, only when the adapter reports at
			// least one checked item; otherwise it is disabled with the second colour.
			if (owner.adapter != null) {
				int checked = owner.adapter.getCheckedItems().size();
				if (checked != 0)
				{
					owner.cleanButton.setEnabled(true);
					owner.cleanButton.setTextColor(owner.getResources().getColor(2131099707));
				}
				else
				{
					owner.cleanButton.setEnabled(false);
					owner.cleanButton.setTextColor(owner.getResources().getColor(2131100003));
				}
			} else {
				owner.cleanButton.setEnabled(false);
				owner.cleanButton.setTextColor(owner.getResources().getColor(2131100003));
			}

			// An empty list shows the header and the footer with the empty message, hides the
			// content and disables cleaning. One or more entries hide the header and footer and
			// show the header text and the content instead.
			int size = target.size();
			if (size == 0) {
				owner.listHeader.setVisibility(View.VISIBLE);
				owner.listFooter.setVisibility(View.VISIBLE);
				owner.footerText.setText(Html.fromHtml(owner.getString(2131886287)));
				owner.headerText.setVisibility(View.GONE);
				owner.contentLayout.setVisibility(View.GONE);
				owner.cleanButton.setEnabled(false);
				owner.cleanButton.setTextColor(owner.getResources().getColor(2131100003));
			} else {
				owner.listHeader.setVisibility(View.GONE);
				owner.listFooter.setVisibility(View.GONE);
				owner.headerText.setVisibility(View.VISIBLE);
				owner.headerText.setText(Html.fromHtml(owner.getString(2131886281)));
				owner.contentLayout.setVisibility(View.VISIBLE);
			}

			return Unit.INSTANCE;
		}
		case 5: {
			// For id 5 the owner is a CallbackHandler whose secondary field holds the
			// WelcomeActivity. Unboxing a null Boolean result would throw NullPointerException.
			Boolean result = (Boolean) p1;
			CallbackHandler handler = (CallbackHandler) $$owner;
			if (!ABTest.isOptOutTrial()) {
				BillingCache.requestProductInfoList();
			}
			boolean booleanValue = result;
			WelcomeActivity activity = (WelcomeActivity) handler.secondary;
			// A false result fetches the remote config with -1 and calls checkAndFinish. The
			// channel checks below still run afterwards, so checkAndFinish can be reached twice.
			if (!booleanValue) {
				RemoteConfigManager2.fetchConfig(-1L, new ResultCallback(0));
				WelcomeActivity.checkAndFinish(activity);
			}

			EditionType mode = ABTest.welcomeIntroMode();
			// The partner_onboard or cht channels, or the DIRECT intro mode, only call
			// checkAndFinish. Otherwise a valid trial either finishes under the opt-out test or
			// starts the fake sign-in and launches the feature gate with code 611.
			if (!PrefsHolder.getChannel().equals("partner_onboard") && !PrefsHolder.getChannel().equals("cht") && mode != EditionType.DIRECT) {
				if (activity.isTrialValid()) {
					if (ABTest.isOptOutTrial()) {
						WelcomeActivity.checkAndFinish(activity);
					} else {
						activity.introShown = true;
						activity.startFakeSignIn();
						activity.fakeSignInDone = true;
						// Any failure while cancelling the progress dialog is only printed, so the
						// feature gate is still launched.
						try {
							Dialog progressDialog = activity.progressDialog;
							if (progressDialog != null) {
								progressDialog.cancel();
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
						FeatureGate.launch(activity, 611, "welcome_trial_valid", false);
					}
				}
			} else {
				WelcomeActivity.checkAndFinish(activity);
			}
			return Unit.INSTANCE;
		}
		case 6: {
			AccountSettingsHelper refresher = (AccountSettingsHelper) $$owner;
			if (AppAuthManager.isOidcEnabled()) {
				// The account summary is updated only when OIDC is enabled.
				refresher.getSettingsCategory().findPreference("account_preference").setSummary(com.bumptech.glide.c_2.e());
			}
			return Unit.INSTANCE;
		}
		case 7: {
			// getRefresher may return null, and then nothing is refreshed.
			AccountSettingsHelper r = ((SettingsActivity) $$owner).getRefresher();
			if (r != null) {
				r.refreshBuyRenewPreference();
			}
			return Unit.INSTANCE;
		}
		case 8: {
			SsoLoginActivity owner = (SsoLoginActivity) $$owner;
			owner.telemetryPending = false;
			owner.finish();
			return Unit.INSTANCE;
		}
		case 9:
			return ABTest.onRemoteConfigFetched((Context) $$owner, (Boolean) p1);
		case 10: {
			PackageRemovedEvent event = (PackageRemovedEvent) p1;
			EvriVoAppListFragment owner = (EvriVoAppListFragment) $$owner;

			String pkg = event.packageName;

			String msg = "onPackageRemoved: " + pkg + ", reason: " + event.eventType;
			AppUtils.log(EvriVoAppListFragment.TAG, msg);
			// Without an adapter the removal is only logged and the list is left unchanged.
			if (owner.adapter == null)
				return Unit.INSTANCE;
			// Only the first item whose package name matches is removed, and items with a null
			// package are skipped. For example, removing index 2 of 5 notifies a removal at 2 and
			// a range change from 2 over the 4 items left, then posts the package name on the
			// EventBus.
			for (int i = 0; i < owner.items.size(); i++) {
				String packageName = ((ScanItem2) owner.items.get(i)).packageName;
				if (packageName != null && packageName.equals(pkg)) {
					owner.items.remove(i);
					if (owner.items.size() == 0) {
						owner.showEmptyState();
					}
					owner.adapter.notifyItemRemoved(i);
					owner.adapter.notifyItemRangeChanged(i, owner.items.size());
					EventBus.getInstance().post(pkg);
					return Unit.INSTANCE;
				}
			}

			return Unit.INSTANCE;
		}
		case 11: {
			((ScanDetailActivity) $$owner).finish();

			return Unit.INSTANCE;
		}
		default: {
			// Any other id treats the owner as the application and starts WtpWifiAlertActivity,
			// copying the event's status, MITM type, issuer and the three booleans into extras.
			WifiCheckerAlertEvent event = (WifiCheckerAlertEvent) p1;
			Context context = (TmmsBaseApplication) $$owner;

			Intent i = new Intent(context, WtpWifiAlertActivity.class);
			i.putExtra("wifi_status", event.getStatus());
			i.putExtra("wifi_mitm", event.getMitmType());
			i.putExtra("wifi_cert_issuer", event.getIssuer());
			i.putExtra("wifi_captive_portal",  event.isCaptivePortal());
			i.putExtra("wifi_internet_access", event.isInterAccess());
			i.putExtra("wifi_encrypt", event.isEncrypt());
			// NEW_TASK is required to start an activity from a non-activity context.
			// EXCLUDE_FROM_RECENTS keeps the alert out of the recent tasks list.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(i);

			return Unit.INSTANCE;
		}
		}
	}

}
