/*
 * Handles preference clicks on the account and settings screens, chosen by mode. Mode 0 logs a
 * signOut click and has AuthHelper verify the password, with AuthResultCallback controller 0
 * continuing the sign-out. Mode 1 opens the account deletion page, and any other mode logs
 * reportMistake and opens the feedback screen.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.Intent
import android.preference.Preference
import auth.AuthHelper
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WtpFeedbackActivity
import com.pelsavio.tmmssuite.tracker.BaseSherlockPreferenceActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

/**
 * activity has to be the type its mode expects, because each branch casts it without a check:
 * AccountControlPage for modes 0 and 1, and SettingsActivity otherwise.
 */
class SettingsPreferenceClickListener(val activity: BaseSherlockPreferenceActivity, val mode: Int) :
    Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (mode) {
            SettingsPreferenceClickListener.MODE_SIGN_OUT -> {
                val page = activity as AccountControlPage
                FireBaseTracker.getInstance(page)
                    .trackSettingsClick("signOut")
                AuthHelper.verifyPassword(
                    page,
                    AuthResultCallback(page, 0)
                )
                // Every branch returns true, which tells the preference framework that the click
                // was handled.
                return true
            }

            SettingsPreferenceClickListener.MODE_REMOVE_ACCOUNT -> {
                val page = activity as AccountControlPage
                val intent = Intent(page, DeleteAccountWebViewActivity::class.java)
                page.startActivity(intent)
                return true
            }

            else -> {
                val settings = activity as SettingsActivity
                FireBaseTracker.getInstance(settings)
                    .trackSettingsClick("reportMistake")
                settings.startActivity(
                    Intent(
                        settings,
                        WtpFeedbackActivity::class.java
                    )
                )
                return true
            }
        }
    }

    companion object {
        private const val MODE_SIGN_OUT: Int = 0
        private const val MODE_REMOVE_ACCOUNT: Int = 1
    }
}
