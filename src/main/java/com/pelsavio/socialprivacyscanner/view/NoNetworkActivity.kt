/*
 * Screen shown while there is no network; it lets the user open Wi-Fi settings and closes itself
 * once connectivity returns. A broadcast receiver is registered in onResume and unregistered in
 * onPause, so it listens for connectivity changes only between those two callbacks. On reconnect
 * the receiver hands a connectivity intent to Logger2.sendBroadcast and finishes the activity.
 * Back navigation launches the main entry screen before the normal back handling runs.
 */
package com.pelsavio.socialprivacyscanner.view

import com.pelsavio.tmmspersonal.R

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.util.AppUtils
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry
import com.pelsavio.tmmssuite.tracker.BaseActivity

class NoNetworkActivity : BaseActivity() {
    /**
     * Ignores events while there is no active connected network, so the screen stays open through
     * disconnects and intermediate changes.
     */
    private val mConnReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val cm : ConnectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetInfo = cm.activeNetworkInfo
            if (activeNetInfo != null && activeNetInfo.isConnected) {
                Logger2.info("network is back")
                // Custom action that reports connectivity is back; finish() comes after it, so the
                // screen closes only once the intent has been handed on.
                val bcast = Intent("com.pelsavio.network.action.connectivity")
                val flag = AppUtils.flags
                Logger2.sendBroadcast(context, bcast)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Starts the main entry before super.onBackPressed() finishes this activity, so pressing
        // back leads to the main screen.
        val intent = Intent(this, TmmsSuiteComMainEntry::class.java)
        startActivity(intent)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_network)
        AppUtils.setupWindow(this)

        val settingsBtn : Button = findViewById(R.id.settings_button)

        // Opens the system Wi-Fi settings screen through the debounced wrapper.
        settingsBtn.setOnClickListener(DebouncedClickListener(View.OnClickListener {
            startActivity(Intent(android.provider.Settings.ACTION_WIFI_SETTINGS))
        }))
    }

    override fun onPause() {
        // Balances the registration made in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mConnReceiver)
        super.onPause()
    }

    override fun onResume() {
        // API 33 and up registers with an export flag; older versions use plain registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                mConnReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(
                mConnReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
        super.onResume()
    }
}
