package com.pelsavio.socialprivacyscanner.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.pelsavio.socialprivacyscanner.R
import com.pelsavio.socialprivacyscanner.manager.FragmentCacheHelper

/**
 * One tab of the scanner (0 Facebook, 1 Twitter): a container in which that network's login,
 * web view and result pages replace each other.
 */
class ShellFragment : BaseFragment() {

    private val pageId: Int
        get() = arguments?.getInt(ARG_PAGE_ID, 0) ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        frame.id = R.id.fragment_container
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            // The login page is the first page of each tab: index 0 for Facebook, 4 for Twitter.
            if (pageId == 1) {
                FragmentCacheHelper.addFragment(childFragmentManager, TwitterLoginFragment.newInstance(), 1, 4)
            } else {
                FragmentCacheHelper.addFragment(childFragmentManager, FacebookLoginFragment.newInstance(), 0, 0)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        return FragmentCacheHelper.onBackPressed(pageId)
    }

    companion object {
        private const val ARG_PAGE_ID = "page_id"

        @JvmStatic
        fun newInstance(pageId: Int): ShellFragment {
            val fragment = ShellFragment()
            fragment.arguments = Bundle().apply { putInt(ARG_PAGE_ID, pageId) }
            return fragment
        }
    }
}
