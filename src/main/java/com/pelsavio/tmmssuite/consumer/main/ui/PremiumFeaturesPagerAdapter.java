/*
 * Supplies ViewPager pages from one of two owners, chosen by the type fixed at construction. Type
 * 0 serves the view list held by a CustomViewPager. Any other type serves the page views of a
 * PremiumFeaturesActivity. For that owner, each page's icon, title and summary are first built
 * from its title string and current feature data. The result is cached per position in the
 * activity's extras, then written into the page view. Pages are keyed by the view object itself,
 * which is why isViewFromObject compares by identity.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.socialprivacyscanner.view.FacebookLoginFragment;

import app.lock3.AppLockManager;
import androidx.viewpager.widget.PagerAdapter;
import app.prefs.PrefsHolder;
import summary.ScanSummaryStore;
import app.util.AppUtils;

public final class PremiumFeaturesPagerAdapter extends PagerAdapter {
    /**
     * 0 means the owner is a CustomViewPager; any other value means a PremiumFeaturesActivity. A
     * mismatched owner fails with ClassCastException on first use.
     */
    public final int type;
    public final KeyEvent.Callback owner;

    public PremiumFeaturesPagerAdapter(KeyEvent.Callback callback, int i) {
        this.type = i;
        this.owner = callback;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        switch (this.type) {
            case 0:
                viewGroup.removeView((View) obj);
                return;
            default:
                // Removes the view at position i from pageViews instead of obj; they are the same
                // object because instantiateItem returns pageViews.get(i).
                viewGroup.removeView((View) ((PremiumFeaturesActivity) this.owner).pageViews.get(i));
                return;
        }
    }

    @Override
    public final int getCount() {
        switch (this.type) {
            case 0:
                // The page count follows the owner's list, so adding or removing list entries
                // needs notifyDataSetChanged for the pager to notice.
                return ((CustomViewPager) this.owner).items.size();
            default:
                return ((PremiumFeaturesActivity) this.owner).pageViews.size();
        }
    }

    @Override
    public CharSequence getPageTitle(int i) {
        switch (this.type) {
            // Only type 1 returns null explicitly; every other type, 0 included, defers to the
            // PagerAdapter default.
            case 1:
                return null;
            default:
                return super.getPageTitle(i);
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        KeyEvent.Callback callback = this.owner;
        switch (this.type) {
            case 0:
                CustomViewPager customViewPager = (CustomViewPager) callback;
                viewGroup.addView((View) customViewPager.items.get(i));
                // The view itself is returned as the page key, matching the identity check in
                // isViewFromObject.
                return customViewPager.items.get(i);
            default:
                PremiumFeaturesActivity premiumFeaturesActivity = (PremiumFeaturesActivity) callback;
                // Caches one item per position, so the summaries below are computed the first time
                // a position is shown and reused when the page is recreated.
                PremiumFeatureItem premiumFeatureItem = (PremiumFeatureItem) premiumFeaturesActivity.extras.get(i);
                if (premiumFeatureItem == null) {
                    PremiumFeatureItem premiumFeatureItem2 = new PremiumFeatureItem();
                    String str = (String) premiumFeaturesActivity.featureTitles.get(i);
                    // An empty title leaves a bare item that is not cached, so it is rebuilt on
                    // every instantiation and shows PremiumFeatureItem's initial field values.
                    if (!TextUtils.isEmpty(str)) {
                        premiumFeatureItem2.title = str;
                        // Titles are compared in order with localised strings and the first match
                        // wins; a non-empty title matching none keeps only its title but is still
                        // cached.
                        if (str.equals(premiumFeaturesActivity.getString(2131886335))) {
                            premiumFeatureItem2.iconResId = 2131231824;
                            long j = PremiumFeaturesActivity.premiumPrefs.getLong("key_app_manager", 0L);
                            // A stored time of 0 (also the default when nothing is stored) selects
                            // the no-activity summary.
                            if (j > 0) {
                                int i2 = 0;
                                // The stored count is used only when positive; a missing value
                                // (-1) or 0 leaves i2 at 0.
                                if (PrefsHolder.store.getInt("app_man_down_app_num", -1) > 0) {
                                    i2 = PrefsHolder.store.getInt("app_man_down_app_num", -1);
                                }
                                // Counts above 1 choose the plural format, so 3 gives the plural
                                // string with 3 and the elapsed-time text, while 0 or 1 use the
                                // singular one.
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(i2 > 1 ? 2131887959 : 2131887958, Integer.valueOf(i2), premiumFeaturesActivity.formatTimeAgo(j));
                            } else {
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887969);
                            }
                        } else if (str.equals(premiumFeaturesActivity.getString(2131888761))) {
                            premiumFeatureItem2.iconResId = 2131231478;
                            premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131888769);
                        } else if (str.equals(premiumFeaturesActivity.getString(2131887608))) {
                            premiumFeatureItem2.iconResId = 2131231828;
                            long j2 = PremiumFeaturesActivity.premiumPrefs.getLong("key_pc", 0L);
                            if (j2 > 0) {
                                // The count is the number of entries in AppLockManager.lockStates,
                                // with the same plural rule.
                                int size = AppLockManager.lockStates.entrySet().size();
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(size > 1 ? 2131887957 : 2131887956, Integer.valueOf(size), premiumFeaturesActivity.formatTimeAgo(j2));
                            } else {
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887968);
                            }
                        } else if (str.equals(premiumFeaturesActivity.getString(2131886271))) {
                            premiumFeatureItem2.iconResId = 2131231366;
                            long lastRemoteLocateTime = premiumFeaturesActivity.jobManager.getLastRemoteLocateTime();
                            if (lastRemoteLocateTime > 0) {
                                // The last remote-locate time is shown as a date in the device's
                                // date format, with no time of day.
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887955, DateFormat.getDateFormat(premiumFeaturesActivity).format(Long.valueOf(lastRemoteLocateTime)));
                            } else {
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887967);
                            }
                        } else if (str.equals(premiumFeaturesActivity.getString(2131886721))) {
                            premiumFeatureItem2.iconResId = 2131231362;
                            ElapsedTime summary = ScanSummaryStore.getSummary("safe_surf_concern_summary");
                            // A missing summary and a zero count fall back to the same string.
                            if (summary != null) {
                                int i3 = summary.count;
                                if (i3 > 0) {
                                    premiumFeatureItem2.summary = premiumFeaturesActivity.getString(i3 > 1 ? 2131887963 : 2131887962, Integer.valueOf(i3), summary.getTimeText(premiumFeaturesActivity));
                                } else {
                                    premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887971);
                                }
                            } else {
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887971);
                            }
                        } else if (str.equals(premiumFeaturesActivity.getString(2131887979))) {
                            premiumFeatureItem2.iconResId = 2131231827;
                            ElapsedTime summary2 = ScanSummaryStore.getSummary("threat_last_scan_summary");
                            if (summary2 != null) {
                                int i4 = summary2.count;
                                if (i4 > 0) {
                                    premiumFeatureItem2.summary = premiumFeaturesActivity.getString(i4 > 1 ? 2131887966 : 2131887965, Integer.valueOf(i4), summary2.getTimeText(premiumFeaturesActivity));
                                } else {
                                    premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887973);
                                }
                            } else {
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887973);
                            }
                        } else if (str.equals(premiumFeaturesActivity.getString(2131886985))) {
                            premiumFeatureItem2.iconResId = 2131231825;
                            ElapsedTime summary3 = ScanSummaryStore.getSummary("fpsa_last_scan_summary");
                            // The Facebook user must also be logged in; otherwise the fallback
                            // summary appears even when a scan summary exists.
                            if (FacebookLoginFragment.isFbUserLoginIn() && summary3 != null) {
                                int i5 = summary3.count;
                                if (i5 > 0) {
                                    premiumFeatureItem2.summary = premiumFeaturesActivity.getString(i5 > 1 ? 2131887961 : 2131887960, Integer.valueOf(i5), summary3.getTimeText(premiumFeaturesActivity));
                                } else {
                                    premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887970);
                                }
                            } else {
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887970);
                            }
                        } else if (str.equals(premiumFeaturesActivity.getString(2131887595))) {
                            // Variant builds replace the title as well as the icon and summary, so
                            // the text shown differs from the title that was matched.
                            if (AppUtils.isVariantBuild()) {
                                premiumFeatureItem2.iconResId = 2131231345;
                                premiumFeatureItem2.title = premiumFeaturesActivity.getString(2131887143);
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131886286);
                            } else {
                                premiumFeatureItem2.iconResId = 2131231826;
                                premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131886350);
                            }
                        } else if (str.equals(premiumFeaturesActivity.getString(2131887357))) {
                            premiumFeatureItem2.iconResId = 2131231489;
                            premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887651);
                        } else if (str.equals(premiumFeaturesActivity.getString(2131887087))) {
                            premiumFeatureItem2.iconResId = 2131231368;
                            premiumFeatureItem2.summary = premiumFeaturesActivity.getString(2131887060);
                        }
                        // Stored only here, inside the non-empty-title branch, so only titled
                        // items are reused later.
                        premiumFeaturesActivity.extras.put(i, premiumFeatureItem2);
                    }
                    premiumFeatureItem = premiumFeatureItem2;
                }
                View view = (View) premiumFeaturesActivity.pageViews.get(i);
                // The view is attached before its children are filled, so a page view missing one
                // of those child views throws after it has already been added to the container.
                viewGroup.addView(view);
                ((ImageView) view.findViewById(2131362603)).setImageResource(premiumFeatureItem.iconResId);
                ((TextView) view.findViewById(2131362400)).setText(premiumFeatureItem.title);
                ((TextView) view.findViewById(2131364070)).setText(premiumFeatureItem.summary);
                return view;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        switch (this.type) {
            case 0:
                // Both branches compare by identity, which works because each instantiateItem
                // branch returns the very view it added.
                return view == obj;
            default:
                return view == obj;
        }
    }
}
