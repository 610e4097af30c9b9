/*
 * Runs a dial pad that shows a lookup result for the number being typed before letting the user
 * place the call. Key presses routed through onClick build the shared dialedNumber. Once it has at
 * least ten characters, the call button stops taking clicks, a spinner starts and a SwitchRunnable
 * runs on a background thread. Results arrive as CheckResultHolder events on the main thread, are
 * dropped unless they match the current number, and are rendered by showStatus, which also stores
 * statusCode. The call button then either dials directly or, for status 2001, opens a confirmation
 * dialog; picked contacts come back through onActivityResult.
 */
package com.pelsavio.callblock.ui

import com.pelsavio.tmmspersonal.R

import android.app.AlertDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import com.pelsavio.tmmssuite.tracker.BaseActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.trendvpn.core.SwitchRunnable

import databinding.CallDialerBinding
import app.callbacks.ActionCallback
import app.callblock.CallBlockUtil
import app.callblock.event.CheckResultHolder
import app.callblock.listeners.DialogDismissClickListener
import app.log.Logger2
import app.report.list2.ActionClickListener
import app.text2.EnumMappers
import app.util.AppUtils
import app.tutorial.ViewFinder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallDialerActivity : BaseActivity() {

    companion object {
        private const val TAG = "CallDialerActivity"

        /**
         * These live in the companion, so they outlast any single activity instance; onCreate and
         * resetDialer put them back to the empty string and 5.
         */
        @JvmField var dialedNumber = ""
        @JvmField var statusCode = 5
    }

    /**
     * Assigned in onCreate before any view is touched; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: CallDialerBinding

    /**
     * The result of EnumMappers.concat2 on the current number and the new key replaces
     * dialedNumber, and the text view mirrors it.
     */
    fun appendDigit(digit: String) {
        dialedNumber = EnumMappers.concat2(dialedNumber, digit)

        binding.numberText.text = dialedNumber

        // The lookup starts only from ten characters on: the ninth key does nothing extra, the
        // tenth starts one, and every later key starts another for the longer number.
        if (dialedNumber.length > 9) {
            setSearching(false)
            AsyncTask.execute(SwitchRunnable(this, 6))
        }
    }

    /**
     * Returns the screen and the shared state to their starting values after a call has been
     * placed.
     */
    fun resetDialer() {
        dialedNumber = ""
        binding.numberText.text = ""
        binding.resultLayout.visibility = View.INVISIBLE
        statusCode = 5
    }

    /**
     * Passing true is the idle state: the call button takes clicks, the call icon shows and the
     * search icon's animation is cleared. Passing false hides the call icon and keeps the search
     * icon spinning until a later true call.
     */
    fun setSearching(isSearching: Boolean) {
        binding.callButton.isClickable = isSearching
        if (isSearching) {
            binding.callIcon.visibility = View.VISIBLE
            binding.searchIcon.visibility = View.GONE
            binding.searchIcon.clearAnimation()
        } else {
            binding.callIcon.visibility = View.GONE
            binding.searchIcon.visibility = View.VISIBLE
            // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the icon turns about its own centre,
            // one full turn every 2000 ms, at constant speed, with no end.
            val rotateAnimation = RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f)
            rotateAnimation.duration = 2000
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.repeatCount = Animation.INFINITE
            binding.searchIcon.startAnimation(rotateAnimation)
        }
    }

    /**
     * Ends the searching state, shows the result area and records status for onClick. Only the
     * first branch uses message; the others show fixed strings. Codes 4 and 5 share the fallback's
     * icon and text, so any unlisted code looks like them. For example, 2002 takes the second
     * branch and ignores message.
     */
    fun showStatus(status: Int, message: String) {
        setSearching(true)
        binding.resultLayout.visibility = View.VISIBLE
        statusCode = status

        when (status) {
            1, 101, 1001, 1002, 1003, 1004, 1005 -> {
                binding.statusIcon.setImageDrawable(getDrawable(2131231119))
                binding.statusText.text = message
            }
            2, 2002, 2003 -> {
                binding.statusIcon.setImageDrawable(getDrawable(2131231120))
                binding.statusText.setText(2131886616)
            }
            4, 5 -> {
                binding.statusIcon.setImageDrawable(getDrawable(2131231121))
                binding.statusText.setText(2131886613)
            }
            10 -> {
                binding.statusIcon.setImageDrawable(getDrawable(2131231120))
                binding.statusText.setText(2131886612)
            }
            2001 -> {
                binding.statusIcon.setImageDrawable(getDrawable(2131231118))
                binding.statusText.setText(2131886615)
            }
            else -> {
                binding.statusIcon.setImageDrawable(getDrawable(2131231121))
                binding.statusText.setText(2131886613)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        Logger2.log(TAG, "onActivityResult requestCode $requestCode resultCode $resultCode")
        // Request code 1 matches the contacts pick started from onClick; cancelled picks are
        // ignored, and the returned intent is handed to a DispatchRunnable on a background thread.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            AsyncTask.execute(DispatchRunnable(intent, this, 16))
        }
    }

    /**
     * Dispatches on the clicked view's id; an id not listed here does nothing.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.call_button -> {
                // A number flagged as scam (2001) asks for confirmation before dialing
                if (statusCode == 2001) {
                    // Builds the confirmation dialog from an inflated layout, filling its title,
                    // body and two buttons before showing it.
                    val actionCallback = ActionCallback(this, 19)
                    val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val alertDailog = inflater.inflate(2131558545, null)
                    val dialog = AlertDialog.Builder(this, 2131951987)
                            .setView(alertDailog)
                            .create()
                    // The safe call skips the background change if the dialog has no window.
                    dialog.window?.setBackgroundDrawableResource(2131231797)

                    val findViewById = alertDailog.findViewById<TextView>(R.id.tv_title)
                    findViewById.setText(2131886610)

                    val findViewById2 = alertDailog.findViewById<TextView>(R.id.tv_content)
                    findViewById2.setText(2131886609)

                    val btnCancel = alertDailog.findViewById<Button>(R.id.btn_cancel)
                    val btnAction = alertDailog.findViewById<Button>(R.id.btn_action)

                    // Cancel only closes the dialog; the action button's listener receives the
                    // callback, the dialog and this activity.
                    btnCancel.setOnClickListener(DialogDismissClickListener(dialog, 0))
                    btnAction.setText(2131886608)
                    btnAction.setOnClickListener(ActionClickListener(actionCallback, dialog, this, 7))

                    dialog.show()

                    // Records that the warning dialog was shown, whichever button the user then
                    // picks.
                    FireBaseTracker.getInstance(this).trackCallblockViewCallScam()
                } else {
                    // Any other status dials at once and clears the dialer, so the next number
                    // starts from status 5 with the result area hidden.
                    CallBlockUtil.dialNumber(this, dialedNumber)
                    resetDialer()
                }
            }
            R.id.contacts_button -> {
                // Opens a picker over phone entries; the choice comes back in onActivityResult
                // under request code 1.
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                startActivityForResult(intent, 1)
            }
            R.id.delete_button -> {
                // Without this guard an empty number would call substring(0, -1) and throw.
                if (dialedNumber.isNotEmpty()) {
                    dialedNumber = dialedNumber.substring(0, dialedNumber.length - 1)
                    binding.numberText.text = dialedNumber
                }
                // Dropping from 10 to 9 characters hides the old result; going from 11 to 10
                // starts a new lookup for the shorter number instead.
                if (dialedNumber.length < 10) {
                    binding.resultLayout.visibility = View.INVISIBLE
                }
                if (dialedNumber.length > 9) {
                    setSearching(false)
                    AsyncTask.execute(SwitchRunnable(this, 6))
                }
            }
            R.id.dial_0 -> appendDigit("0")
            R.id.dial_1 -> appendDigit("1")
            R.id.dial_2 -> appendDigit("2")
            R.id.dial_3 -> appendDigit("3")
            R.id.dial_4 -> appendDigit("4")
            R.id.dial_5 -> appendDigit("5")
            R.id.dial_6 -> appendDigit("6")
            R.id.dial_7 -> appendDigit("7")
            R.id.dial_8 -> appendDigit("8")
            R.id.dial_9 -> appendDigit("9")
            R.id.dial_star -> appendDigit("+")
            R.id.dial_hash -> appendDigit("#")
            R.id.exit_button -> finish()
            R.id.goto_wtp_main -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // Inflated with no parent and without attaching, then installed as the content view once
        // the binding is built.
        val root = layoutInflater.inflate(2131558437, null, false)

        // Views are checked in layout order; the first missing one aborts with its resource name
        fun requireView(id: Int): View =
                ViewFinder.find(id, root)
                        ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // Calls whose result is discarded only assert that the view exists in the layout.
        requireView(R.id.dial_0)
        requireView(R.id.dial_1)
        requireView(R.id.dial_2)
        requireView(R.id.dial_3)
        requireView(R.id.dial_4)
        requireView(R.id.dial_5)
        requireView(R.id.dial_6)
        requireView(R.id.dial_7)
        requireView(R.id.dial_8)
        requireView(R.id.dial_9)
        requireView(R.id.goto_wtp_main)
        requireView(R.id.delete_button)
        val callButton = requireView(R.id.call_button) as RelativeLayout
        requireView(R.id.dial_star)
        requireView(R.id.dial_hash)
        requireView(R.id.logo_icon)
        val callIcon = requireView(R.id.call_icon) as ImageView
        val searchIcon = requireView(R.id.search_icon) as ImageView
        requireView(R.id.delete_icon)
        val statusIcon = requireView(R.id.status_icon) as ImageView
        requireView(R.id.key_pad)
        val keyRow1 = requireView(R.id.key_row_1) as LinearLayout
        val keyRow2 = requireView(R.id.key_row_2) as LinearLayout
        val keyRow3 = requireView(R.id.key_row_3) as LinearLayout
        val keyRow4 = requireView(R.id.key_row_4) as LinearLayout
        val keyRow5 = requireView(R.id.key_row_5) as LinearLayout
        requireView(R.id.contacts_button)
        requireView(R.id.exit_button)
        val resultLayout = requireView(R.id.result_layout) as RelativeLayout
        val numberText = requireView(R.id.number_text) as TextView
        val statusText = requireView(R.id.status_text) as TextView

        // The arguments are positional, so their order has to match the parameter order of the
        // CallDialerBinding constructor; the cast of root throws ClassCastException if the layout
        // root is not a RelativeLayout.
        binding = CallDialerBinding(
                root as RelativeLayout,
                callButton,
                callIcon,
                searchIcon,
                statusIcon,
                keyRow1,
                keyRow2,
                keyRow3,
                keyRow4,
                keyRow5,
                resultLayout,
                numberText,
                statusText
        )
        setContentView(root)
        AppUtils.initActivity(this)
        // Registration here is paired with unregister in onDestroy, so results reach only a live
        // instance.
        EventBus.getDefault().register(this)
        binding.resultLayout.visibility = View.INVISIBLE

        // On screens no wider than 1280 pixels, the top margin of the number text and the top and
        // bottom margins of each key row are set to zero, and the two text views are shrunk to 18
        // and 12 sp.
        if (AppUtils.getScreenWidth(this) <= 1280) {
            val changeMargins = binding.numberText.layoutParams as RelativeLayout.LayoutParams
            changeMargins.setMargins(changeMargins.leftMargin, 0, changeMargins.rightMargin, changeMargins.bottomMargin)
            binding.numberText.layoutParams = changeMargins
            binding.numberText.setTextSize(18f)

            binding.statusText.setTextSize(12f)

            val changeMargins1 = binding.keyRow1.layoutParams as LinearLayout.LayoutParams
            changeMargins1.setMargins(changeMargins1.leftMargin, 0, changeMargins1.rightMargin, 0)
            binding.keyRow1.layoutParams = changeMargins1

            val changeMargins2 = binding.keyRow2.layoutParams as LinearLayout.LayoutParams
            changeMargins2.setMargins(changeMargins2.leftMargin, 0, changeMargins2.rightMargin, 0)
            binding.keyRow2.layoutParams = changeMargins2

            val changeMargins3 = binding.keyRow3.layoutParams as LinearLayout.LayoutParams
            changeMargins3.setMargins(changeMargins3.leftMargin, 0, changeMargins3.rightMargin, 0)
            binding.keyRow3.layoutParams = changeMargins3

            val changeMargins4 = binding.keyRow4.layoutParams as LinearLayout.LayoutParams
            changeMargins4.setMargins(changeMargins4.leftMargin, 0, changeMargins4.rightMargin, 0)
            binding.keyRow4.layoutParams = changeMargins4

            val changeMargins5 = binding.keyRow5.layoutParams as LinearLayout.LayoutParams
            changeMargins5.setMargins(changeMargins5.leftMargin, 0, changeMargins5.rightMargin, 0)
            binding.keyRow5.layoutParams = changeMargins5
        }

        // Clears values a previous instance may have left in the companion fields.
        dialedNumber = ""
        statusCode = 5
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.log(TAG, "onDestroy")
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so showStatus can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CheckResultHolder) {
        val result = event.result
        // TextUtils.equals compares safely when either side is null. A result that no longer
        // matches the typed number is ignored; for example, a result for 0123456789 that arrives
        // after an eleventh key has been pressed is dropped.
        if (TextUtils.equals(result.rawNumber, dialedNumber)) {
            val showResult = CallBlockUtil.getCheckResultType(result)
            val message = result.displayName
            showStatus(showResult, message)
        }
    }

}
