/*
 * Receives LiveData values for AppLockFragment: kind 0 rebuilds the adapter's models from a list
 * of app maps and shows the list size in subtitleView, and other kinds show the locked count in
 * titleView. Both branches return Unit.
 */
package app.lock.ui

import java.util.ArrayList
import java.util.HashMap

internal class LockListUpdater(
    private val fragment: AppLockFragment,
    private val kind: Int
) : Function1<Any?, Any> {

    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val list = value as ArrayList<HashMap<*, *>>
                val controller = fragment.adapter
                // The list is locked for the whole rebuild, so code synchronizing on the same list
                // cannot change it mid-iteration.
                synchronized(list) {
                    controller.models.clear()
                    for (item in list) {
                        val adapterList = controller.models
                        val grid = AppLockGridModel()
                        // indexOf returns the first matching position, so two equal maps receive
                        // the same id.
                        grid.id(list.indexOf(item).toLong())
                        @Suppress("UNCHECKED_CAST")
                        grid.appInfo = item as HashMap<String, Any?>
                        adapterList.add(grid)
                    }
                    // Called once after all models are added, so the adapter diffs the complete
                    // new list.
                    controller.notifyModelsChanged()
                }
                fragment.binding!!.subtitleView.setText(list.size.toString())
                return Unit
            }
            else -> {
                // A null count is shown as the text null.
                val count = value as Int?
                fragment.binding!!.titleView.setText(count.toString())
                return Unit
            }
        }
    }
}
