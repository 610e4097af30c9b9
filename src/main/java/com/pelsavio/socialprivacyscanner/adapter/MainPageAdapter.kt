/*
 * Supplies a fixed two-page pager in which each position builds a ShellFragment carrying that
 * page's index, with a matching tab title. Position 0 is the Facebook page and position 1 is the
 * Twitter page.
 */
package com.pelsavio.socialprivacyscanner.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pelsavio.socialprivacyscanner.view.ShellFragment

/**
 * Adapter for creating fragment pages of different social media
 */
class MainPageAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    //number of pages (order: Facebook->Twitter)
    override fun getCount(): Int {
        return 2;
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                ShellFragment.newInstance(0);
            }
            1 -> {
                ShellFragment.newInstance(1);
            }
            else -> {
                // Any position other than 0 or 1 falls back to the index-0 fragment, while
                // getPageTitle returns "Error" for the same position.
                ShellFragment.newInstance(0);
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            0 -> {
                return "Facebook";
            }
            1 -> {
                return "Twitter";
            }
            else -> {
                return "Error";
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }
}
