/*
 * Presents premium features as swipeable pages, with one page and one indicator dot for each
 * feature title. onCreate builds the title list in a fixed order and then removes titles whose
 * feature is unavailable, hidden or restricted. It picks the starting page from an intent extra,
 * inflates the pages, wires the pager, the purchase and close buttons, and the dots. onResume
 * moves the pager to that page. The title list, the page list and the dot list are built from the
 * same count, so one index selects matching entries in all three.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.feature.FeatureGate;
import app.guide.listener.DebouncedClickListener;
import app.license.LicenseUtils;
import app.log.Logger2;
import app.receiver.MultiPageChangeListener;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PremiumFeaturesActivity extends TrackedActivity {

	public ViewPager viewPager = null;
	public MultiPageChangeListener pageChangeListener = null;
	public Button purchaseButton = null;
	public NetworkJobManager jobManager = null;
	/**
	 * Index of the page to show and highlight; it stays 0 unless the intent names a known title.
	 */
	public int selectedIndex = 0;

	public ArrayList pageViews = null;

	public HashMap extras = null;

	public ArrayList featureTitles = null;
	public ArrayList pageIndicators = null;

	public static final MMKV premiumPrefs = MMKV.mmkvWithID("premium_sharedprefs_summary");
	
	/**
	 * Source screen of the purchase flow, read from the "from" extra; it stays "none" when that
	 * extra is absent.
	 */
	public String fromSource = "none";
	public boolean fromCloudMessage = false;

	/**
	 * Picks the singular string only when quantity is exactly 1; 0 and every other count use the
	 * plural string. args fills the chosen format.
	 */
	public final String formatPlural(final Object[] args, final int  singularId, final int  pluralId, final int  quantity) {
		return quantity == 1 ? String.format(getString(singularId), args) : String.format(getString(pluralId), args);
	}

	/**
	 * Returns null for a negative time. Otherwise it describes how long ago the time was, using
	 * the largest unit that is at least one: months of 30 days, then days, hours and minutes.
	 */
	public final String formatTimeAgo(final long time) {
		if (time < 0) {
			return null;
		}
		long diff = (new Date()).getTime() - time;
		// 2592000000 ms is 30 days of 86400000 ms. Each smaller unit counts only the remainder
		// left after the larger one: a difference of 31 days 2 hours gives months 1, so the result
		// is "1 month". A difference of 3 days 5 hours gives months 0 and days 3.
		long n = diff / 2592000000L;
		int months = (int) n;
		n = diff % 2592000000L / 86400000L;
		int days = (int) n;
		n = diff % 86400000L / 3600000L;
		int hours = (int) n;
		n = diff % 3600000L / 60000L;
		int min = (int) n;

		if (months > 0) {
			return formatPlural(new Object[] {months}, R.string.freetrial_time_months_ago_singular, R.string.freetrial_time_months_ago_plural, months);
		}

		if (days > 0) {
			return formatPlural(new Object[] {days}, R.string.antimalware_purchase_time_days_ago_singular_descrip, R.string.antimalware_purchase_time_days_ago_plural_descrip, days);
		} else if (hours > 0) {
			return formatPlural(new Object[] {hours}, R.string.antimalware_purchase_time_hours_ago_singular_descrip, R.string.antimalware_purchase_time_hours_ago_plural_descrip, hours);
		} else if (min > 0) {
			return formatPlural(new Object[] {min}, R.string.antimalware_purchase_time_minutes_ago_singular_descrip, R.string.antimalware_purchase_time_minutes_ago_plural_descrip, min);
		} else {
			// Differences under one minute, and times in the future where every part is zero or
			// negative, are all reported as one minute ago.
			return formatPlural(new Object[] {1}, R.string.antimalware_purchase_time_minutes_ago_singular_descrip, R.string.antimalware_purchase_time_minutes_ago_plural_descrip, 1);
		}
	}

	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.premium_feature_layout);
		setTitle(R.string.sec_menu_purchase);
		AppUtils.applyActivityStyle(this);
		jobManager = NetworkJobManager.getInstance(this);

		if(pageViews == null){
			pageViews = new ArrayList();
		}

        if(extras == null){
        	extras = new HashMap();
        }

        if(featureTitles == null){
        	featureTitles = new ArrayList();
        }

		// Titles are added in display order; the pages and dots follow this same order.
		featureTitles.add(getString(R.string.email_protection_boostercard_desc_title));
		featureTitles.add(getString(R.string.antimalware_boostercard_home_protection_title));
		featureTitles.add(getString(R.string.instant_antivirus_scan_title));
		featureTitles.add(getString(R.string.boostercard_wifiadvisor_title));
		featureTitles.add(getString(R.string.payment_protection_boostercard_desc_title));
		featureTitles.add(getString(R.string.parent_profile_ui_title));
		// With the extra page enabled, instant_antivirus_scan_title is added a second time.
		// remove(Object) and indexOf act only on the first equal entry, so one copy can remain
		// after the removal for gate 5.
		if(AppUtils.hasExtraFeaturePage())
			featureTitles.add(getString(R.string.instant_antivirus_scan_title));
		featureTitles.add(getString(R.string.ldp_title));
		featureTitles.add(getString(R.string.location_logger_boostercard_desc_title));
		featureTitles.add(getString(R.string.video_advisor_boostercard_desc_title));
		featureTitles.add(getString(R.string.battery_advisor_boostercard_desc_title));

		// Each gated feature is dropped by its title when FeatureGate reports it as unavailable or
		// hidden for the given feature number.
		if (!FeatureGate.isFeatureAvailable(1, PremiumFeaturesActivity.this) || FeatureGate.isFeatureHidden(1, PremiumFeaturesActivity.this)) {
			featureTitles.remove(getString(R.string.email_protection_boostercard_desc_title));
		}

		if (!FeatureGate.isFeatureAvailable(2, PremiumFeaturesActivity.this) || FeatureGate.isFeatureHidden(2, PremiumFeaturesActivity.this)) {
			featureTitles.remove(getString(R.string.payment_protection_boostercard_desc_title));
		}

		if (!FeatureGate.isFeatureAvailable(9, PremiumFeaturesActivity.this) || FeatureGate.isFeatureHidden(9, PremiumFeaturesActivity.this)) {
			featureTitles.remove(getString(R.string.antimalware_boostercard_home_protection_title));
		}

		// The LDP page is dropped by the A/B test, by gate 3, or when the license has an empty
		// bizType and LDP is restricted for this app.
		if (ABTest.shouldHideLDPFeature() || !FeatureGate.isFeatureAvailable(3, PremiumFeaturesActivity.this) || FeatureGate.isFeatureHidden(3, PremiumFeaturesActivity.this)
				|| (jobManager.getLicenseStatus().bizType.length()==0 && AppUtils.isLdpRestricted(this))) {
			featureTitles.remove(getString(R.string.ldp_title));
		}

		if (!FeatureGate.isFeatureAvailable(4, PremiumFeaturesActivity.this) || FeatureGate.isFeatureHidden(4, PremiumFeaturesActivity.this)) {
			featureTitles.remove(getString(R.string.location_logger_boostercard_desc_title));
		}

		if (!FeatureGate.isFeatureAvailable(5, PremiumFeaturesActivity.this) || FeatureGate.isFeatureHidden(5, PremiumFeaturesActivity.this)) {
			featureTitles.remove(getString(R.string.instant_antivirus_scan_title));
		}

		if (!FeatureGate.isFeatureAvailable(8, PremiumFeaturesActivity.this) || FeatureGate.isFeatureHidden(8, PremiumFeaturesActivity.this)) {
			featureTitles.remove(getString(R.string.boostercard_wifiadvisor_title));
		}

		if (!FeatureGate.isFeatureAvailable(11, PremiumFeaturesActivity.this) || FeatureGate.isFeatureHidden(11, PremiumFeaturesActivity.this)) {
			featureTitles.remove(getString(R.string.battery_advisor_boostercard_desc_title));
		}

		// The intent_extra_from extra names the title to open on. The email and payment protection
		// labels are first mapped to page titles, and a title that is not in the list falls back
		// to page 0.
		String from = getIntent().getStringExtra("intent_extra_from");
		if(!TextUtils.isEmpty(from)) {
			if(from.equals(getString(R.string.sec_item_label_email_protect)))
				from = getString(R.string.email_protection_boostercard_desc_title);
			if(from.equals(getString(R.string.sec_item_label_payment_protect)))
				from = getString(R.string.instant_antivirus_scan_title);
			int index = featureTitles.indexOf(from);
			if(index < 0)
			   index = 0;
			this.selectedIndex = index;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		// One page is inflated per remaining title, so the page count always equals the title
		// count.
		int size=featureTitles.size();
        for(int i=0; i<size; i++) {
            View view = inflater.inflate(R.layout.premium_feature_item_layout, null);
            pageViews.add(view);
        }

        if(pageChangeListener == null)
        	pageChangeListener = new MultiPageChangeListener(this, 4);

		Intent intent = getIntent();
		if (intent != null) {
			// The source and the cloud-message flag are logged for purchase tracking. Without a
			// "from" extra, the cloud flag is reset to false as well.
			fromSource = intent.getStringExtra("from");
			fromCloudMessage = intent.getBooleanExtra("is_from_cloud_msg", false);
			
			if (fromSource == null) {
				fromSource = "none";
				fromCloudMessage = false;
			}
			Logger2.info("TrackPurchaseFrom", "PremiumFeaturesActivity, from page: " + fromSource + ", is cloud msg = " + fromCloudMessage);
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(new PremiumFeaturesPagerAdapter(this, 1));

        purchaseButton = (Button) findViewById(R.id.premium_btn);
        purchaseButton.setOnClickListener(new DebouncedClickListener(new PremiumFeaturesClickListener(PremiumFeaturesActivity.this)));

        // Only a logged-in user on a free license sees the download-now text; every other user
        // sees the start-trial text.
        if(jobManager.isLogin() && LicenseUtils.isFreeLicense(jobManager)) {
            purchaseButton.setText(R.string.grace_period_bt_ltcard_download_now);
        } else {
            purchaseButton.setText(R.string.freetrial_startnow);
        }

		TextView close_button = (TextView) findViewById(R.id.close_btn);
		close_button.setOnClickListener(new DebouncedClickListener(new PremiumFeaturesCloseListener(PremiumFeaturesActivity.this)));

        if(pageIndicators == null){
        	pageIndicators = new ArrayList();
        }

        // The dots are squares 5 dp wide, and each has a left margin of the same 5 dp, so they sit
        // one dot-width apart. With density 2 that is 10 px for the size and 10 px for the gap.
        int pageIndicatorWidth = AppUtils.dpToPx(this, 5F);
		int pageIndicatorHeight = pageIndicatorWidth;
		int pageSize = featureTitles.size();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageIndicatorWidth, pageIndicatorHeight);
		params.leftMargin = pageIndicatorWidth;
		LinearLayout dotLayout = (LinearLayout)findViewById(R.id.preimum_features_page_indicator);
		for (int i = 0; i < pageSize; i++) {
		    final ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.page_indicator_a);
		    dotLayout.addView(imageView, params);
		    pageIndicators.add(imageView);
		}
		((ImageView)pageIndicators.get(selectedIndex)).setImageResource(R.drawable.page_indicator_c);
	}

	@Override
	public final void onDestroy() {
		if(viewPager != null && pageChangeListener != null) {
			// detach the page change listener from the pager
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		// Runs on every resume, so coming back to this screen returns the pager to selectedIndex.
		viewPager.setCurrentItem(selectedIndex);
		super.onResume();
	}
	
}
