/*
 * A preference screen for account actions: onCreate sets up the action bar and list background,
 * loads the account preferences and gives the sign-out and delete-account entries each a
 * SettingsPreferenceClickListener. It also registers a receiver for two sign-out job broadcasts.
 * The receiver acts only when a broadcast's job ID equals pendingJobId, and then calls
 * AppAuthManager.refreshAccessToken. onDestroy unregisters the same receiver instance.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.preference.Preference
import app.log.Logger2
import app.crash2.AppAuthManager
import app.hub.HubActionLambda
import app.util.AppUtils
import com.pelsavio.tmmssuite.service.JobResult
import com.pelsavio.tmmssuite.tracker.BaseSherlockPreferenceActivity

class AccountControlPage : BaseSherlockPreferenceActivity() {

    companion object {
        val defaultCode = 0
    }

    /**
     * Kept so onDestroy can unregister the exact instance registered in onCreate; it stays null
     * until onCreate assigns it.
     */
    var signOutReceiver: BroadcastReceiver? = null
    /**
     * Job ID the receiver waits for; broadcasts carrying any other job ID are ignored. This class
     * reads it but never assigns it.
     */
    var pendingJobId: String? = null
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 2001 finishing with result 100 signs the user out
        if (100 == resultCode && requestCode == 2001) {
            com.google.common.util.concurrent.f.signOut(applicationContext, "user signout manually", true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.initActivity(this)
        AppUtils.setupSystemBars(this, false, 0, true)
        // supportActionBar may be null, so each use re-reads it and checks it before setting the
        // title, the up arrow and visibility.
        var actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setTitle(2131886141)
        }
        actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
        }
        actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.show()
        }
        listView.setBackgroundColor(0)
        listView.cacheColorHint = 0
        listView.background = resources.getDrawable(R.drawable.content_listview_background)
        // Must run before the findPreference lookups below, which return null for keys not yet
        // loaded.
        addPreferencesFromResource(R.xml.account_control_page_preference)

        val signOutPreference: Preference? = findPreference("sign_out_preference")
        if (signOutPreference != null) {
            // Both entries share one listener class; the second argument (0 here, 1 for delete
            // account) tells them apart.
            signOutPreference.onPreferenceClickListener = SettingsPreferenceClickListener(this, 0)
        }

        val deleteAccountPreference: Preference? = findPreference("delete_account_preference")
        if (deleteAccountPreference != null) {
            deleteAccountPreference.onPreferenceClickListener = SettingsPreferenceClickListener(this, 1)
        }

        signOutReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Unpacks the job result from the broadcast extras; a null intent passes null
                // extras through.
                val jobResult = JobResult.getJobResult(intent?.extras)
                val jobID = jobResult.jobID
                if (jobID == pendingJobId) {
                    // Passes the activity, its toString() text and a HubActionLambda built on this
                    // activity with 1.
                    AppAuthManager.refreshAccessToken(
                        this@AccountControlPage,
                        this@AccountControlPage.toString(),
                        HubActionLambda(this@AccountControlPage, 1)
                    )
                }
            }
        }
        // The success and error actions both go to the same receiver, so a matching job ID
        // triggers the refresh on either outcome.
        val intentFilterSignOut = IntentFilter()
        intentFilterSignOut.addAction("com.pelsavio.GetAuthKeyForDeviceTrialRequest4SignOut.succ")
        intentFilterSignOut.addAction("com.pelsavio.GetAuthKeyForDeviceTrialRequest4SignOut.erro")
        Logger2.registerReceiver(this, signOutReceiver, intentFilterSignOut)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips unregistering when onCreate never assigned the receiver.
        signOutReceiver?.let {
            AppUtils.unregisterReceiver(this, it)
        }
    }
}
