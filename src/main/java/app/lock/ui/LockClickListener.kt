/*
 * Handles three click targets of AppLockFragment, chosen by kind: 0 hides a row of the fragment's
 * badge binding, 1 opens AllowPermissionsActivity with a source extra, and any other value toggles
 * the list sort order.
 */
package app.lock.ui


import com.pelsavio.tmmspersonal.R
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.B1_2
import app.lock2.AppLockSettings
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity

internal class LockClickListener(
    private val fragment: AppLockFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> ((fragment.binding!!.badge as B1_2).e as LinearLayout).setVisibility(View.GONE)
            1 -> {
                val intent = Intent(fragment.activity, AllowPermissionsActivity::class.java)
                intent.putExtra("is_source", "from_parental_control_app_lock")
                fragment.startActivity(intent)
            }
            else -> {
                val target = fragment
                if (target.viewModel.sortOrder == 0) {
                    val value = 1
                    val store = AppLockSettings.prefs
                    store.encode("app_lock_list_sort", value)
                    target.viewModel.sortOrder = value
                    target.binding!!.icon.setImageResource(R.drawable.lock_ic_sort_manage)
                } else {
                    val value = 0
                    val store = AppLockSettings.prefs
                    store.encode("app_lock_list_sort", value)
                    target.viewModel.sortOrder = value
                    target.binding!!.icon.setImageResource(R.drawable.lock_ic_enable)
                }
                target.viewModel.sortAppList(target.viewModel.sortOrder)
            }
        }
    }
}
