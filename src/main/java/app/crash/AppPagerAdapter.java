/*
 * Supplies pager pages from two parallel lists, titles and fragments. They must be the same
 * length, because the count comes from titles while the items come from fragments. As a
 * page-change listener it loads pages lazily: when a page is selected, each added SortableFragment
 * whose position matches and which has not loaded yet gets loadData once and is marked loaded.
 */
package app.crash;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import com.pelsavio.appmanager.ui.AppManagerActivity;

import java.util.ArrayList;
import java.util.List;

public final class AppPagerAdapter extends FragmentPagerAdapter implements OnPageChangeListener {
   public final ArrayList<TabInfo> titles;
   public final ArrayList<Fragment> fragments;
   public final AppCompatActivity activity;

   public AppPagerAdapter(AppManagerActivity activity, ArrayList<TabInfo> titles, ArrayList<Fragment> fragments) {
      super(activity.getSupportFragmentManager(), 0);
      this.titles = titles;
      this.fragments = fragments;
      this.activity = activity;
   }

   public int getCount() {
      return this.titles.size();
   }

   public Fragment getItem(int position) {
      return this.fragments.get(position);
   }

   public CharSequence getPageTitle(int position) {
      return this.titles.get(position).title;
   }

   public void onPageScrolled(int i, float v, int i1) {
   }

   /**
    * Every fragment held by the activity's fragment manager is cast to SortableFragment, so a
    * fragment of any other type there would throw. SortableFragment.onStart handles the page shown
    * first.
    */
   public void onPageSelected(int position) {
      FragmentActivity activity = this.activity;
      if (activity != null && activity.getSupportFragmentManager() != null) {
         List fragmentList = activity.getSupportFragmentManager().getFragments();
         if (fragmentList.size() > 0) {
            for(int i = 0; i < fragmentList.size(); ++i) {
               SortableFragment fragment = (SortableFragment)fragmentList.get(i);
               if (fragment != null && fragment.isAdded() && position == fragment.position && !fragment.loaded) {
                  fragment.loadData();
                  fragment.loaded = true;
               }
            }
         }

      }
   }

   public void onPageScrollStateChanged(int i) {
   }
}
