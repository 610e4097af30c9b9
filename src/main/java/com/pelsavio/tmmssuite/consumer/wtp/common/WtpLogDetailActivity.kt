/*
 * Shows the details of one history entry passed in as intent extras and offers to delete it or
 * close the screen. onCreate copies the extras into fields and fills the text views, clamping the
 * risk level to the RISK_LEVELS range and showing the app row only when a package name is present.
 * The delete menu item queues a DeleteRunnable for itemId on the WtpDataSource store's executor,
 * shows a toast and finishes without waiting for the delete to complete.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common

import com.pelsavio.tmmspersonal.R

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import datasource.WtpDataSource
import app.task2.WtpHelper
import app.locator.ServiceLocator
import app.log.Logger2
import app.log.PackageUtils
import app.fraud.DeleteRunnable
import app.util.AppUtils

class WtpLogDetailActivity : TrackedActivity() {
    /**
     * Filled only from intent extras in onCreate; they keep these defaults when none are passed.
     */
    var itemId: String? = null
    var blockTime: String? = null
    var blockUrl: String? = null
    var pkgName: String? = null
    var riskLevel: Int = 0
    var category: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558955 /* R.layout.wtp_log_detail */)
        supportActionBar?.setTitle(2131886775 /* R.string.tap_view_log */)
        AppUtils.applyActivityStyle(this)
        val extras = intent.extras
        if (extras != null) {
            itemId = extras.getString("itemid")
            blockTime = extras.getString("blocktime")
            blockUrl = extras.getString("blockurl")
            pkgName = extras.getString("pkgname")
            category = extras.getString("category")
            riskLevel = extras.getInt("risklevel", 0)
            // Values outside 0..3 fall back to 0 so RISK_LEVELS[riskLevel] stays in bounds, e.g. 4
            // or -1 both show the undefined level.
            if (riskLevel >= 4 || riskLevel < 0) {
                riskLevel = 0
            }
            val blockTimeTV = findViewById<View>(2131364427 /* R.id.wtp_log_block_time */) as TextView
            val categoryTV = findViewById<View>(2131364428 /* R.id.wtp_log_category */) as TextView
            val urlTV = findViewById<View>(2131364429 /* R.id.wtp_log_url */) as TextView
            val riskLevelTV = findViewById<View>(2131364426 /* R.id.wtp_log_risklevel */) as TextView
            blockTimeTV.text = blockTime
            urlTV.text = blockUrl
            riskLevelTV.setText(RISK_LEVELS[riskLevel])
            categoryTV.text = category
            // The app row is made visible only for a non-empty package name.
            if (!TextUtils.isEmpty(pkgName)) {
                findViewById<View>(2131363067 /* R.id.wtp_log_app_layout */).visibility = View.VISIBLE
                val packageTV = findViewById<View>(2131364424 /* R.id.wtp_log_app */) as TextView
                val appName = AppUtils.getAppName(pkgName!!)
                // An empty label or one equal to the package name shows just the package name;
                // otherwise it reads as "Name (package)".
                if (!TextUtils.isEmpty(appName) && appName != pkgName) {
                    packageTV.text = "$appName ($pkgName)"
                } else {
                    packageTV.text = pkgName
                }
            }
        }
    }

    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            // Indeterminate and not cancelable, so the user can't dismiss it while it is shown.
            DELETE_PROGRESS_DIALOG -> {
                val dialog = ProgressDialog(this)
                dialog.setMessage(getString(2131888725 /* R.string.wtp_delete_progress_message */))
                dialog.setIndeterminate(true)
                dialog.setCancelable(false)
                return dialog
            }

            else -> return null
        }
    }

    override fun onCreateOptionsMenu(menue: Menu): Boolean {
        // Both actions sit in one submenu whose entry is always shown in the action bar with the
        // overflow icon.
        val menu = menue.addSubMenu(2131886771 /* R.string.generic_menu */)
        menu.add(0, DELETE_OPTION_CODE, 0, 2131886771 /* R.string.generic_menu */
        )
        menu.add(0, BACK_OPTION_CODE, 0, 2131886631 /* R.string.generic_ok */
        )
        menu.item.setIcon(2131230963 /* R.drawable.ic_menu_moreoverflow */)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Logger2.debug("WtpLogDetailActivity", "onOptionsItemSelected: " + item.itemId)
        if (item.itemId == DELETE_OPTION_CODE) {
            ServiceLocator.wtpHelper.getInstance() as WtpHelper
            val id = itemId!!
            val repository = WtpDataSource.store
            // The delete runs later on the executor; the toast and finish happen right away,
            // before it completes.
            repository.runOnExecutor(DeleteRunnable(repository, id, 1))
            Toast.makeText(applicationContext, 2131886774 /* R.string.log_deleted */,
                Toast.LENGTH_SHORT
            ).show()
            AppUtils.finishActivity(this)
            return true
        } else {
            if (item.itemId == BACK_OPTION_CODE) {
                AppUtils.finishActivity(this)
                return true
            } else return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private const val DELETE_PROGRESS_DIALOG = 263
        private const val DELETE_OPTION_CODE = 10
        private const val BACK_OPTION_CODE = 12

        /**
         * Indexed by riskLevel, so its four entries set the 0..3 range that onCreate enforces.
         */
        val RISK_LEVELS =
            intArrayOf(2131888196 /* R.string.risk_undefined */, 2131888197 /* R.string.risk_low */,
                2131888198 /* R.string.risk_medium */,
                2131888199 /* R.string.risk_high */
            )
    }
}
