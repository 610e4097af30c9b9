/*
 * Shows a tabbed results screen: a ViewPager with a PageAdapter is linked to a TabLayout, and each
 * tab gets a custom view with a count, a title and an icon. The counts array holds one number per
 * tab position. onResume fills all three from WifiProtectionChecker, IntegrityHelper and
 * BillingAppHelper, while an EvriVoEvent re-reads only the third. Both paths rewrite every tab's
 * count text, count color and title from counts. onCreate builds all tab views before registering
 * with EventBus, and onDestroy unregisters.
 */
package com.pelsavio.billingsecurity.ui;

import app.settings2.ResultHolder;

import app.log.AppLog;

import app.teltebex.ui.PageAdapter;

import app.tutorial.ViewFinder;

import app.billing2.BillingAppHelper;

import app.wifi.WifiProtectionChecker;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.integrity.IntegrityHelper;

import com.google.android.material.tabs.TabLayout;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import app.evrivo.ui.ResultTabListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.evrivo.ui.EvriVoEvent;

public class EvriVoResultActivity extends TrackedMenuActivity {

    public static final String TAG = AppLog.getTag(EvriVoResultActivity.class);
    public final SparseArray tabViews = new SparseArray();
    public ResultHolder binding;
    /**
     * Indexed by tab position. Index 0 comes from the Wi-Fi protection level, index 1 is set to 1
     * when basic integrity fails, and index 2 is the installed pay count. The tab loops index it
     * by tab position, so they assume at most three tabs.
     */
    public final int[] counts = new int[3];

    /**
     * Returns the first string only for a count of exactly 1. A count of 0, 2 or any other value,
     * negatives included, gets the second string.
     */
    public final String getTabTitle(int count) {
        if (count == 1) {
            return getResources().getString(2131887694);
        }
        return getResources().getString(2131887693);
    }

    /**
     * Shows the number as text and chooses one color for zero and another for any non-zero value,
     * so counts of 3 and -1 both get the second color.
     */
    public final void updateTabCount(TextView view, int count) {
        view.setText(String.valueOf(count));
        if (count == 0) {
            view.setTextColor(getResources().getColor(2131099688));
        } else {
            view.setTextColor(getResources().getColor(2131100045));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        View root = layoutInflater.inflate(2131558793, null, false);
        // Bind the required child views; a missing one is reported by its resource name.
        int missingId = 2131363309;
        TabLayout tabs = (TabLayout) ViewFinder.findView(2131363309, root);
        if (tabs != null) {
            missingId = 2131363310;
            ViewPager pager = (ViewPager) ViewFinder.findView(2131363310, root);
            if (pager != null) {
                LinearLayout rootLayout = (LinearLayout) root;
                binding = new ResultHolder(rootLayout, tabs, pager);
                setContentView(rootLayout);
                getSupportActionBar().setTitle(2131887698);
                // The adapter is given this activity in two arguments. The tab loop reads it back
                // through adapter.pageTitle and adapter.activity and casts both to this class.
                PageAdapter adapter = new PageAdapter(this, getSupportFragmentManager(), this);
                ((ViewPager) binding.viewPager).setAdapter(adapter);
                ((TabLayout) binding.tabLayout).setupWithViewPager((ViewPager) binding.viewPager);

                // Only the first tab starts fully opaque, with its line and background. Every
                // other tab is dimmed to 0.7 alpha, has its line made INVISIBLE (value 4, which
                // keeps its space) and loses its background.
                for (int i = 0; i < ((TabLayout) binding.tabLayout).getTabCount(); i++) {
                    TabLayout.Tab tab = ((TabLayout) binding.tabLayout).getTabAt(i);
                    View tabView = LayoutInflater.from((EvriVoResultActivity) adapter.pageTitle).inflate(2131558797, null);
                    LinearLayout tabLayout = (LinearLayout) tabView.findViewById(2131362972);
                    ImageView tabLine = (ImageView) tabView.findViewById(2131362634);
                    if (i != 0) {
                        tabView.setAlpha(0.7f);
                        tabLine.setVisibility(4);
                        tabLayout.setBackground(null);
                    }

                    TextView countView = (TextView) tabView.findViewById(2131364136);
                    EvriVoResultActivity activity = (EvriVoResultActivity) adapter.activity;
                    // counts still holds its initial zeros here, because only onResume and the
                    // event handler fill it, so the first render shows 0 in the zero color until
                    // onResume updates the views.
                    activity.updateTabCount(countView, activity.counts[i]);

                    TextView descView = (TextView) tabView.findViewById(2131364135);
                    descView.setText(activity.getTabTitle(activity.counts[i]));
                    ((ImageView) tabView.findViewById(2131362633)).setImageResource(((int[]) adapter.pageTitlesOrIcons)[i]);
                    tab.setCustomView(tabView);
                }

                ((TabLayout) binding.tabLayout).addOnTabSelectedListener(new ResultTabListener(this));
                // This happens only after every tab has its custom view, because onEvriVoEvent
                // reads those views. It is paired with the EventBus call in onDestroy.
                EventBus.getDefault().register(this);
                return;
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it changes views. Only counts[2] is re-read; the other
     * two keep the values from the last onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvriVoEvent(EvriVoEvent event) {
        AppLog.debug(TAG, "onEvriVoEvent");
        counts[2] = BillingAppHelper.getInstance().getInstalledPayCount();

        // getCustomView is not null-checked. This relies on onCreate having set a custom view on
        // every tab before registering with EventBus.
        for (int i = 0; i < ((TabLayout) binding.tabLayout).getTabCount(); i++) {
            TabLayout.Tab tab = ((TabLayout) binding.tabLayout).getTabAt(i);
            View customView = tab.getCustomView();
            TextView countView = (TextView) customView.findViewById(2131364136);
            updateTabCount(countView, counts[i]);
            TextView descView = (TextView) customView.findViewById(2131364135);
            descView.setText(getTabTitle(counts[i]));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume");

        int wifiRisks = WifiProtectionChecker.getProtectionLevel(this);
        counts[0] = wifiRisks;
        // A passing integrity check leaves counts[1] unchanged; only a failure writes 1 to it.
        if (!IntegrityHelper.isBasicIntegrity()) {
            counts[1] = 1;
        }
        counts[2] = BillingAppHelper.getInstance().getInstalledPayCount();

        // Same label refresh as in onEvriVoEvent. It runs after all three counts are loaded.
        for (int i = 0; i < ((TabLayout) binding.tabLayout).getTabCount(); i++) {
            TabLayout.Tab tab = ((TabLayout) binding.tabLayout).getTabAt(i);
            View customView = tab.getCustomView();
            TextView countView = (TextView) customView.findViewById(2131364136);
            updateTabCount(countView, counts[i]);
            TextView descView = (TextView) customView.findViewById(2131364135);
            descView.setText(getTabTitle(counts[i]));
        }
    }
}
