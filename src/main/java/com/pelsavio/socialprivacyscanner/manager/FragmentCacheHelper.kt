/*
 * Keeps, for each social page, a map from page index to the fragment shown there, and uses each
 * fragment's inFront flag to mark which one gets back presses. addFragment and removeFragment
 * change the FragmentManager back stack and the map together. backToLogin pops the back stack to a
 * named entry and trims the map. Each map is a LinkedHashMap, and after a removal or a return, the
 * fragment put in front is the last one in insertion order. Calls with a null FragmentManager
 * still update the maps.
 */
package com.pelsavio.socialprivacyscanner.manager

import androidx.fragment.app.FragmentManager
import com.pelsavio.socialprivacyscanner.R
import com.pelsavio.socialprivacyscanner.constants.PrivacyScannerUIConstants
import com.pelsavio.socialprivacyscanner.view.BaseFragment

object FragmentCacheHelper {

    private val mFragmentCache = ArrayList<LinkedHashMap<Int, BaseFragment>>()
    // Page 0 is Facebook, page 1 is Twitter
    private val mFacebookCache = LinkedHashMap<Int, BaseFragment>()
    private val mTwitterCache = LinkedHashMap<Int, BaseFragment>()

    init {
        mFragmentCache.add(mFacebookCache)
        mFragmentCache.add(mTwitterCache)
    }

    /**
     * Clears inFront on every fragment, then sets it on the last one in insertion order. On an
     * empty map it does nothing.
     */
    private fun changeStateBackToLogin(elements: LinkedHashMap<Int, BaseFragment>) {
        var fragment: BaseFragment? = null
        for ((_, value) in elements) {
            fragment = value
            fragment!!.inFront = false
        }
        if (fragment == null) {
            return
        }
        fragment.inFront = true
    }

    private fun changeStateByAdd(elements: LinkedHashMap<Int, BaseFragment>) {
        for ((_, value) in elements) {
            value.inFront = false
        }
    }

    /**
     * Acts only when the removed fragment was in front. The removed fragment must already be out
     * of the map, so the last remaining entry takes the front. Removing a background fragment
     * leaves the flags untouched.
     */
    private fun changeStateByRemove(elements: LinkedHashMap<Int, BaseFragment>, fragment: BaseFragment) {
        if (!fragment.inFront) {
            return
        }
        var last: BaseFragment? = null
        for ((_, value) in elements) {
            last = value
        }
        if (last == null) {
            return
        }
        last.inFront = true
    }

    /**
     * The back press goes to the first fragment found in front. The result is false when no
     * fragment is in front.
     */
    private fun processBackAction(elements: HashMap<Int, BaseFragment>): Boolean {
        for (fragment in elements.values) {
            if (fragment.inFront) {
                return fragment.onBackPressed()
            }
        }
        return false
    }

    /**
     * Drops keys strictly above from: from 0 keeps only index 0, and from 4 keeps indexes 0
     * through 4.
     */
    private fun removeElements(cache: HashMap<Int, BaseFragment>, from: Int) {
        val iterator = cache.entries.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next().key
            if (key > from) {
                iterator.remove()
            }
        }
    }

    /**
     * pageIndex also picks the back-stack name from FRAGMENT_TAGS, so it must be a valid index
     * there. Adding an index again replaces the fragment but keeps the key's original place in the
     * LinkedHashMap order.
     */
    fun addFragment(fragmentManager: FragmentManager?, baseFragment: BaseFragment, pageId: Int, pageIndex: Int) {
        val cache: LinkedHashMap<Int, BaseFragment>
        when (pageId) {
            0 -> {
                cache = mFacebookCache
                if (fragmentManager != null) {
                    val transaction = fragmentManager.beginTransaction()
                    transaction.add(R.id.fragment_container, baseFragment, null)
                    transaction.addToBackStack(PrivacyScannerUIConstants.FRAGMENT_TAGS[pageIndex])
                    transaction.commitAllowingStateLoss()
                }
                // Every other fragment loses inFront before the new one gets it, so the new
                // fragment is the only one in front.
                changeStateByAdd(cache)
                baseFragment.inFront = true
                cache[pageIndex] = baseFragment
            }
            1 -> {
                cache = mTwitterCache
                if (fragmentManager != null) {
                    val transaction = fragmentManager.beginTransaction()
                    transaction.add(R.id.fragment_container, baseFragment, null)
                    transaction.addToBackStack(PrivacyScannerUIConstants.FRAGMENT_TAGS[pageIndex])
                    transaction.commitAllowingStateLoss()
                }
                changeStateByAdd(cache)
                baseFragment.inFront = true
                cache[pageIndex] = baseFragment
            }
            else -> {
            }
        }
    }

    fun backToLogin(fragmentManager: FragmentManager?, pageId: Int, endPageIndex: Int) {
        if (fragmentManager != null) {
            // Flag 0 pops every entry above the one named by endPageIndex and keeps that entry
            // itself.
            fragmentManager.popBackStack(
                    PrivacyScannerUIConstants.FRAGMENT_TAGS[endPageIndex], 0)
        }
        when (pageId) {
            0 -> {
                val cache = mFacebookCache
                // Facebook trims to index 0 and Twitter to indexes 0–4, whatever endPageIndex is.
                removeElements(cache, 0)
                changeStateBackToLogin(cache)
            }
            1 -> {
                val cache = mTwitterCache
                removeElements(cache, 4)
                changeStateBackToLogin(cache)
            }
            else -> {
            }
        }
    }

    /**
     * Only the maps are emptied. Fragments stay in the FragmentManager and keep their inFront
     * values.
     */
    fun clear() {
        mFacebookCache.clear()
        mTwitterCache.clear()
    }

    fun containFragment(pageId: Int, pageIndex: Int): Boolean {
        return when (pageId) {
            0 -> {
                val cache = mFacebookCache
                cache.containsKey(pageIndex)
            }
            1 -> {
                val cache = mTwitterCache
                cache.containsKey(pageIndex)
            }
            else -> false
        }
    }

    fun getFragmentByType(pageId: Int, type: Int): BaseFragment? {
        return when (pageId) {
            0 -> {
                val cache = mFacebookCache
                cache[type]
            }
            1 -> {
                val cache = mTwitterCache
                cache[type]
            }
            else -> null
        }
    }

    /**
     * Any page other than 0 or 1 reports the back press as unhandled.
     */
    fun onBackPressed(workingPage: Int): Boolean {
        return when (workingPage) {
            0 -> processBackAction(mFacebookCache)
            1 -> processBackAction(mTwitterCache)
            else -> false
        }
    }

    fun removeFragment(fragmentManager: FragmentManager?, baseFragment: BaseFragment, pageId: Int, pageIndex: Int) {
        val cache: LinkedHashMap<Int, BaseFragment>
        when (pageId) {
            0 -> {
                cache = mFacebookCache
                if (fragmentManager != null) {
                    val transaction = fragmentManager.beginTransaction()
                    // The removal is itself recorded on the back stack under the page's tag.
                    transaction.remove(baseFragment)
                    transaction.addToBackStack(PrivacyScannerUIConstants.FRAGMENT_TAGS[pageIndex])
                    transaction.commitAllowingStateLoss()
                }
                // The fragment is removed from the map before changeStateByRemove runs, so it
                // can't be picked as the new front.
                cache.remove(pageIndex)
                changeStateByRemove(cache, baseFragment)
            }
            1 -> {
                cache = mTwitterCache
                if (fragmentManager != null) {
                    val transaction = fragmentManager.beginTransaction()
                    transaction.remove(baseFragment)
                    transaction.addToBackStack(PrivacyScannerUIConstants.FRAGMENT_TAGS[pageIndex])
                    transaction.commitAllowingStateLoss()
                }
                cache.remove(pageIndex)
                changeStateByRemove(cache, baseFragment)
            }
            else -> {
            }
        }
    }
}
