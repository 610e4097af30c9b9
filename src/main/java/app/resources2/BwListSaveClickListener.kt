/*
 * Saves a BW list entry typed into a dialog. Mode 0 adds the entered address plus up to two
 * wildcard variants; any other mode edits the activity's selected item. Adding checks each form
 * against listHelper and stores through WtpDataSource.store only the forms that are not already
 * present. Editing queues an update task, then, under the list holder's lock, replaces the
 * matching cached UrlPattern so the in-memory list reflects the new address.
 */
package app.resources2

import android.content.DialogInterface
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.EditText
import android.widget.Toast
import bwlist.BwListKey
import app.callbacks2.DomainResultCache
import app.dispatch2.TaggedHolder
import app.dispatch2.UrlPattern
import app.fraud.WtpRepository
import app.log.Logger2
import app.task2.TaskRunnable
import app.util2.AppUtils
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpBWListActivity
import datasource.WtpDataSource

class BwListSaveClickListener(
    val activity: WtpBWListActivity,
    val view: View,
    val mode: Int
) : DialogInterface.OnClickListener {

    private fun addBWItem(dialog: DialogInterface, which: Int) {
        // Cleared under the DomainResultCache class lock before any input is read, even if the
        // input then turns out to be blank.
        synchronized(DomainResultCache::class.java) {
            DomainResultCache.lastCheckTimes.clear()
        }

        var title = view.findViewById<EditText>(2131361894).text.toString()
        var url: String? = view.findViewById<EditText>(2131361895).text.toString().trim()
        if (title.isEmpty()) title = ""
        // The address is trimmed and passed through stripScheme; a blank or null result shows an
        // error toast and stops.
        url = AppUtils.stripScheme(if (url.isNullOrEmpty()) "" else url)

        if (url == null || url.trim().isEmpty()) {
            Toast.makeText(activity.applicationContext, 2131886083, Toast.LENGTH_LONG).show()
            return
        }

        var assistUrl: String = url
        try {
            if (assistUrl.endsWith("/")) {
                assistUrl = "$assistUrl*"
            } else if (!assistUrl.contains("/*")) {
                val idx = assistUrl.indexOf("//")
                val start = if (idx < 0) -2 else idx
                val after = assistUrl.substring(start + 2)
                if (!after.contains("/")) {
                    assistUrl = "$assistUrl/*"
                }
            }

            try {
                if (assistUrl.contains("//www.") || assistUrl.startsWith("www.")) {
                    assistUrl = assistUrl.replaceFirst(Regex("www."), "*.")
                } else if (assistUrl.contains("//m.") || assistUrl.startsWith("m.")) {
                    assistUrl = assistUrl.replaceFirst(Regex("m."), "*.")
                } else if (!(assistUrl.contains("*.") || assistUrl.contains(".*"))) {
                    assistUrl = "*.$assistUrl"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            assistUrl = url
            e.printStackTrace()
        }

        Logger2.infoTag("WtpBWUtil", "assistUrl: $assistUrl")

        val assistUrlWithoutWildcard = if (assistUrl.startsWith("*.")) assistUrl.substring(2) else assistUrl

        val isUrlInList1 = activity.listHelper!!.containsAuthority(url)
        val isUrlInList2 = activity.listHelper!!.containsAuthority(assistUrl)
        val isUrlInList3 = activity.listHelper!!.containsAuthority(assistUrlWithoutWildcard)

        // A duplicate toast appears only when all three forms are already listed. Otherwise each
        // missing form is stored, skipping any form equal to one already handled in this call.
        if (isUrlInList1 && isUrlInList2 && isUrlInList3) {
            Toast.makeText(activity.applicationContext, 2131886241, Toast.LENGTH_LONG).show()
            return
        }

        if (!isUrlInList1) {
            WtpDataSource.store.addBWItem(activity.listHelper!!.intValue, url, title)
        }

        if (!isUrlInList2 && !TextUtils.isEmpty(assistUrl) && assistUrl != url) {
            WtpDataSource.store.addBWItem(activity.listHelper!!.intValue, assistUrl, title)
        }

        if (!isUrlInList3 && !TextUtils.isEmpty(assistUrlWithoutWildcard) && assistUrlWithoutWildcard != url && assistUrlWithoutWildcard != assistUrl) {
            WtpDataSource.store.addBWItem(activity.listHelper!!.intValue, assistUrlWithoutWildcard, title)
        }

        val listType = activity.listType
        // List types 2 and 3 get one confirmation string and every other type gets the other.
        val msgRes = if (listType == 2 || listType == 3) 2131888842 else 2131888841
        Toast.makeText(activity.applicationContext, msgRes, Toast.LENGTH_SHORT).show()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> addBWItem(dialog, which)
            else -> {
                // The edit path checks blankness on the trimmed text but stores the untrimmed
                // address, and it derives no wildcard variants.
                var title = view.findViewById<EditText>(2131361894).text.toString()
                var url: String? = view.findViewById<EditText>(2131361895).text.toString()
                if (title.isEmpty()) title = ""
                url = AppUtils.stripScheme(if (url.isNullOrEmpty()) "" else url)

                if (url == null || url.trim().isEmpty()) {
                    Toast.makeText(activity.applicationContext, 2131886083, Toast.LENGTH_LONG).show()
                    return
                }

                val repoKey = activity.listHelper!!.intValue
                val selected = activity.selectedItem!!
                val id = selected.id

                val repo = WtpDataSource.store
                // The stored item is updated through a TaskRunnable on the store's executor, while
                // the cached patterns below are patched directly.
                repo.runOnExecutor(TaskRunnable(repo, id, url, title))

                // Update cached URL patterns
                val listCache = BwListKey.of(repoKey, WtpRepository.appContext)
                val listInfo = listCache.holder
                val listTypeIndex = listCache.type
                // Scans this list type's cached bucket for the first pattern whose packageName
                // equals the item id and replaces only that one with a whitelist entry for the new
                // address; any exception is printed and swallowed.
                synchronized(listInfo) {
                    try {
                        val buckets = listInfo.lists as SparseArray<MutableList<UrlPattern>>?
                        val patterns = buckets!!.get(listTypeIndex)
                        val iterator = patterns.iterator()
                        var idx = 0
                        while (iterator.hasNext()) {
                            val pattern = iterator.next()
                            if (pattern.packageName == id) {
                                val newPattern = TaggedHolder.createWhitelistEntry(url, id)
                                patterns.set(idx, newPattern)
                                break
                            }
                            idx++
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                Logger2.debug(
                    "WtpBWListCache",
                    "BWItem edited, id: " + id + ", type: " + listCache.type + ", url: " + url
                )

                Toast.makeText(activity.applicationContext, 2131888843, Toast.LENGTH_SHORT).show()
                // Clearing selectedItem ends the edit; a later edit needs a new selection, since
                // selectedItem!! throws on null.
                activity.selectedItem = null
            }
        }
    }
}
