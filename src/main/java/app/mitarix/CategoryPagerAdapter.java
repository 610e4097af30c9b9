/*
 * Supplies a fixed set of three list pages to a FragmentPagerAdapter. Each page is a new
 * MitaRixListFragment whose arguments carry an int under "category", mapped from its position.
 */
package app.mitarix;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class CategoryPagerAdapter extends FragmentPagerAdapter {
    @Override
    public final int getCount() {
        return 3;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = new MitaRixListFragment();
        Bundle bundle = new Bundle();
        int category;
        // Positions 0, 1 and 2 map to categories 1, 2 and 3, so position 1 gives category 2. The
        // -1 default can only be reached by positions outside the three that getCount reports.
        switch (position) {
            case 0:
                category = 1;
                break;
            case 1:
                category = 2;
                break;
            case 2:
                category = 3;
                break;
            default:
                category = -1;
        }
        bundle.putInt("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CategoryPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }
}
