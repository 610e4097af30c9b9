/*
 * Base for pager pages that load lazily and sort from the options menu. Static maps turn a menu
 * item id into a SortType and a default direction. onOptionsItemSelected picks the direction,
 * records the chosen id and calls applySort, while onPrepareOptionsMenu redraws the activity's
 * menu icons. loadData runs at most once per created fragment, either from onStart when this page
 * is current or from AppPagerAdapter.onPageSelected, and the loaded flag guards both paths.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.log.Logger2;
import com.pelsavio.appmanager.ui.AppManagerActivity;
import app.permission.util.SystemUtils;

import java.util.HashMap;

@SuppressLint({"UseSparseArrays"})
public abstract class SortableFragment extends Fragment {
   public static final HashMap sortTypes = new HashMap();
   public static final HashMap defaultAscending = new HashMap();
   public boolean loaded;
   // Index of this page in the pager, compared with the pager's current item to decide when to
   // load.
   public int position;
   public int sortMenuId;
   // The last sort id whose icons were applied. It lags behind sortMenuId while usage access
   // blocks Size or Freq.
   public int appliedMenuId;
   public boolean ascending;

   // Starts with the same id as the Size entry, sorted descending.
   public SortableFragment() {
      this.sortMenuId = 2131363181;
      this.appliedMenuId = 2131363181;
      this.ascending = false;
   }

   public abstract void applySort(SortType type, boolean ascending);

   public abstract void loadData();

   // Any id missing from sortTypes falls back to Name.
   public static SortType getSortTypeById(int id) {
      SortType sortType = (SortType) sortTypes.get(id);
      if (sortType != null) {
         return sortType;
      }
      return SortType.Name;
   }

   public final SortType getCurrentSortType() {
      SortType sortType = (SortType)sortTypes.get(sortMenuId);
      if (sortType == null) {
         sortType = SortType.Name;
      }

      return sortType;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setHasOptionsMenu(true);
      this.loaded = false;
   }

   // Choosing the current item again flips the direction. Choosing another item uses its default
   // from defaultAscending, or ascending if it has none. Example: with Date active, picking Size
   // sets descending, and picking Size again sets ascending. The sort is applied in both branches,
   // and the item is always reported as handled.
   public final boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if (id == this.sortMenuId) {
         this.ascending = !this.ascending;
      } else {
         Boolean defaultValue = (Boolean)defaultAscending.get(id);
         this.ascending = defaultValue != null ? defaultValue : true;
      }

      this.sortMenuId = id;
      SortType type = getSortTypeById(id);
      Logger2.logD("onOptionsItemSelected:" + type + ";" + this.ascending);
      // Size (on API 26+) and Freq need usage access; without it the applied menu item is not updated
      if (((type != SortType.Size || Build.VERSION.SDK_INT < 26) && !type.equals(SortType.Freq)) || SystemUtils.hasUsageStatsAccess(this.getActivity())) {
         this.appliedMenuId = this.sortMenuId;
         ((AppManagerActivity)this.getActivity()).updateMenuIcons(this.sortMenuId, this.ascending);
         this.applySort(type, this.ascending);
         return true;
      } else {
         this.applySort(type, this.ascending);
         return true;
      }
   }

   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      AppManagerActivity activity = (AppManagerActivity)this.getActivity();
      SortType type = getSortTypeById(this.sortMenuId);
      Logger2.logD("onPrepareOptionsMenu:" + type + ";" + this.ascending);
      // Shows the last applied sort instead while the chosen one still lacks usage access,
      // matching the check in onOptionsItemSelected.
      if (((type == SortType.Size && Build.VERSION.SDK_INT >= 26) || type.equals(SortType.Freq)) && !SystemUtils.hasUsageStatsAccess(this.getActivity())) {
         activity.updateMenuIcons(this.appliedMenuId, this.ascending);
      } else {
         activity.updateMenuIcons(this.sortMenuId, this.ascending);
      }

      Logger2.logD("onPrepareOptionsMenu:" + getSortTypeById(this.sortMenuId));
   }

   public final void onStart() {
      super.onStart();
      AppManagerActivity activity = (AppManagerActivity)this.getActivity();
      if (activity != null) {
         ViewPager viewPager = activity.viewPager;
         // With no pager, page 0 counts as the current page.
         int currentItem = viewPager != null ? viewPager.getCurrentItem() : 0;
         if (currentItem == this.position && !this.loaded) {
            this.loadData();
            this.loaded = true;
         }
      }

   }

   static {
      Integer sizeId = 2131363181;
      sortTypes.put(sizeId, SortType.Size);
      Integer dateId = 2131363178;
      sortTypes.put(dateId, SortType.Date);
      Integer nameId = 2131363180;
      sortTypes.put(nameId, SortType.Name);
      Integer freqId = 2131363179;
      sortTypes.put(freqId, SortType.Freq);
      // Size defaults to descending; every other type defaults to ascending.
      defaultAscending.put(sizeId, Boolean.FALSE);
      Boolean ascendingByDefault = Boolean.TRUE;
      defaultAscending.put(dateId, ascendingByDefault);
      defaultAscending.put(nameId, ascendingByDefault);
      defaultAscending.put(freqId, ascendingByDefault);
   }
}
