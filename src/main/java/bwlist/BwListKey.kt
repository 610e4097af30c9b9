package bwlist

import android.content.Context
import android.util.SparseArray
import app.dispatch2.TaggedHolder
import app.dispatch2.UrlPattern
import datasource.WtpDataSource
import wtpmodel.BlockListItem

/**
 * The in-memory copy of one Web Guard allow/block list (table WtpBWList) as URL patterns, each
 * tagged with its row id. All types share one holder; changes to a list lock that holder. A
 * type's list is read from the database the first time it is asked for.
 */
class BwListKey private constructor(@JvmField val holder: Holder, @JvmField val type: Int) {

    class Holder {
        @JvmField
        val lists = SparseArray<MutableList<UrlPattern>>()
    }

    companion object {
        private val shared = Holder()

        @JvmStatic
        fun of(type: Int, context: Context?): BwListKey {
            synchronized(shared) {
                if (shared.lists.get(type) == null) {
                    val patterns = ArrayList<UrlPattern>()
                    for (row in WtpDataSource.store.getBWListByType(type)) {
                        val item = row as BlockListItem
                        patterns.add(TaggedHolder.createWhitelistEntry(item.url, item.id))
                    }
                    shared.lists.put(type, patterns)
                }
            }
            return BwListKey(shared, type)
        }
    }
}
