/*
 * Updates CallDialerActivity. Mode 0 passes the input to showStatus. Any other mode stores the
 * input as the dialed number, shows it, clears the searching state and queues a SwitchRunnable on
 * AsyncTask's serial executor.
 */
package app.callblock.listeners

import android.os.AsyncTask
import android.widget.TextView
import com.pelsavio.callblock.ui.CallDialerActivity
import com.pelsavio.trendvpn.core.SwitchRunnable

class DialerUpdateTask(val dialer: CallDialerActivity, val input: String, val mode: Int) : Runnable {
    override fun run() {
        if (mode == 0) {
            dialer.showStatus(101, input)
        } else {
            // Show the dialed number right away, then run the check in the background.
            CallDialerActivity.dialedNumber = input
            (dialer.binding.numberText as TextView).apply {
                text = input
            }
            dialer.setSearching(false)
            AsyncTask.execute(SwitchRunnable(dialer, 6))
        }
    }
}
