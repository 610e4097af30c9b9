/*
 * Supplies the pager's pages. Position 0 is a launcher fragment, 1 an EvriVoFragment and 2 a list
 * fragment, and the last two are built with EXTRA_IS_SHORTCUT set to false. The titles come from
 * string resources in the same order.
 */
package app.evrivo.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.log.Logger2;

import com.pelsavio.billingsecurity.ui.EvriVoActivity;

/**
 * Fragment pager for EvriVoActivity with three pages. Every fragment made or returned here is
 * recorded in activity.fragments under its position.
 */
public final class EvriVoPagerAdapter extends FragmentPagerAdapter {
    public final EvriVoActivity activity;

    public EvriVoPagerAdapter(EvriVoActivity evriVoActivity, FragmentManager w_2) {
        super(w_2);
        this.activity = evriVoActivity;
    }

    @Override
    public final int getCount() {
        return 3;
    }

    @Override // androidx.fragment.app.FragmentPagerAdapter
    public final Fragment getItem(int i) {
        Fragment evriVoStatusFragment;
        Logger2.debug(EvriVoActivity.TAG, "MyPageAdapter, getItem: " + i);
        // With getCount fixed at 3, only positions 0, 1 and 2 arrive here, and i % 3 leaves each
        // of them unchanged.
        switch (i % 3) {
            case 0:
                evriVoStatusFragment = new EvriVoLauncherFragment();
                break;
            case 1:
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_IS_SHORTCUT", false);
                evriVoStatusFragment = new EvriVoFragment();
                evriVoStatusFragment.setArguments(bundle);
                break;
            case 2:
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("EXTRA_IS_SHORTCUT", false);
                evriVoStatusFragment = new EvriVoListFragment();
                evriVoStatusFragment.setArguments(bundle2);
                break;
            default:
                evriVoStatusFragment = null;
                break;
        }
        // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for the
        // position yet, so this records freshly made pages.
        this.activity.fragments.put(i, evriVoStatusFragment);
        return evriVoStatusFragment;
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        EvriVoActivity evriVoActivity = this.activity;
        switch (i % 3) {
            case 0:
                return evriVoActivity.getString(2131887628);
            case 1:
                return evriVoActivity.getString(2131887629);
            case 2:
                return evriVoActivity.getString(2131887627);
            default:
                return "Error";
        }
    }

    @Override // androidx.fragment.app.FragmentPagerAdapter
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        Logger2.debug(EvriVoActivity.TAG, "MyPageAdapter, instantiateItem: " + i);
        // After a configuration change, the FragmentManager restores pages itself and getItem is
        // skipped. Recording what super.instantiateItem returns keeps activity.fragments pointing
        // at the live instances rather than at stale ones.
        Fragment fragment = (Fragment) super.instantiateItem(viewGroup, i);
        this.activity.fragments.put(i, fragment);
        return fragment;
    }
}
