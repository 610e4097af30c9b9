/*
 * Hosts a three-page tab strip. It builds the page list, attaches a pager adapter and a tab
 * indicator found in the activity's layout, restores the last selected tab, and installs a
 * PageChangeListener on both the pager and the indicator. The instance is retained across
 * configuration changes, so the page list survives while the views are rebound on each
 * onActivityCreated. The selected index travels under the tab_index key from onSaveInstanceState
 * back to onActivityCreated.
 */
package app.scan.ui;

import app.receiver.TabPagerAdapter;
import app.log.Logger2;
import app.pattern.ui.PatternUpdateFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class TabbedFragment extends Fragment {
    public static final String TAG = Logger2.getTag(TabbedFragment.class);
    public ArrayList tabPages = null;
    public TabPageIndicator tabIndicator = null;
    public ViewPager viewPager = null;
    public int currentTab = 0;

    public final void onActivityCreated(Bundle savedInstanceState) {
        Logger2.log(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Reset first because a retained instance keeps its old field value. Without a saved
        // index, the pager reopens on tab 0. A missing key reads as -1 and also leaves tab 0.
        currentTab = 0;
        if (savedInstanceState != null && savedInstanceState.getInt("tab_index", -1) != -1) {
            currentTab = savedInstanceState.getInt("tab_index");
            Logger2.log(TAG, "currentItem = " + currentTab);
        }
        // Built only once per retained instance. The order here is the tab order, so index 1 is
        // the PatternUpdateFragment page.
        if (this.tabPages == null) {
            this.tabPages = new ArrayList();
            this.tabPages.add(new AccountClickListener());
            this.tabPages.add(new PatternUpdateFragment());
            this.tabPages.add(new DbCursorUtil());
        }
        ViewPager viewPager = (ViewPager) getActivity().findViewById(2131361912);
        this.viewPager = viewPager;
        viewPager.setAdapter(new TabPagerAdapter(this, getFragmentManager(), 1));
        this.tabIndicator = (TabPageIndicator) getActivity().findViewById(2131361911);
        this.tabIndicator.setViewPager(this.viewPager);
        Logger2.log(TAG, "setCurrentItem = " + this.currentTab);
        this.viewPager.setCurrentItem(this.currentTab);
        this.viewPager.addOnPageChangeListener(new PageChangeListener(this, 0));
        this.tabIndicator.setOnPageChangeListener(new PageChangeListener(this, 1));
    }

    public final void onCreate(final Bundle savedInstanceState) {
        Logger2.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Retaining the instance is what lets tabPages outlive activity recreation, which the null
        // check in onActivityCreated relies on.
        setRetainInstance(true);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log(TAG, "onCreateView");
        return inflater.inflate(2131558907, container, false);
    }

    public final void onDestroy() {
        super.onDestroy();
        Logger2.log(TAG, "call onDestroy");
    }

    public final void onDetach() {
        super.onDetach();
        Logger2.log(TAG, "call onDetach");
    }

    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.log(TAG, "mPager.getCurrentItem() = " + this.viewPager.getCurrentItem());
        // Needs onActivityCreated to have assigned viewPager first; the index saved here is read
        // back there.
        outState.putInt("tab_index", this.viewPager.getCurrentItem());
    }
}
