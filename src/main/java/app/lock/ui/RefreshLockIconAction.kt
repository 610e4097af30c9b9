package app.lock.ui

import app.lock2.AppLockSettings

/**
 * Re-sorts the app list and refreshes the sort icon and the locked-count live data.
 */
class RefreshLockIconAction(private val viewModel: AppLockViewModel) {

    suspend operator fun invoke() {
        // 1. Sort
        viewModel.sortAppList(viewModel.sortOrder)

        // 2. Sort button icon
        val page = viewModel.page
        if (page != null) {
            try {
                // The binding can be null once the view is gone. The exception is caught so steps
                // 3 and 4 still run.
                page.binding!!.icon.setImageResource(
                    if (page.viewModel.sortOrder == 1) 2131231086
                    else 2131231087
                )
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }

        // 3. Locked count live data
        viewModel.lockedCountLiveData.setValue(viewModel.lockedCount)

        // 4. Lock the system settings app unless the preset lock was turned off or it is already locked
        if (!AppLockSettings.prefs.decodeBool("is_preset_setting_unlocked", false) &&
            !AppLockSettings.lockedAppsPrefs.contains("com.android.settings")
        ) {
            // Held under the list lock because addAppInfo and sortAppList change the list under
            // the same lock.
            synchronized(viewModel.appList) {
                for (item in viewModel.appList) {
                    if (item["package_name"] == "com.android.settings") {
                        val state = item["app_check_state"] as Int
                        // Only an unlocked (2) settings entry is flipped to locked (1), with no
                        // captcha dialog. The loop stops at the first flip.
                        if (state == 2) {
                            viewModel.setAppLockState("com.android.settings", 1, item, false)
                            break   // break after first match + state flip
                        }
                    }
                }
            }
        }
    }
}
