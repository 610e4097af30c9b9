package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingManager
import app.billing.CredentialQueryEvent
import app.billing.IntroPricePopChecker
import app.billing.LoadingDone
import app.billing.PurchaseError
import app.billing.PurchaseSuccess
import app.coroutine.EventBusHolder
import app.usage.UsageHelper
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tls.platform.AppScope
import java.lang.ref.WeakReference

/** The views of the intro-price offer that the price update and the countdown fill in. */
class IntroPricePopBinding(root: View) {
    val proHead: TextView = root.findViewById(R.id.intro_price_pro_head)
    val proDetail: TextView = root.findViewById(R.id.intro_price_pro_detail)
    val proPrivacy: TextView = root.findViewById(R.id.intro_price_pro_privacy)
    val discountText: TextView = root.findViewById(R.id.intro_price_discount)
    val hourTensImage: ImageView = root.findViewById(R.id.intro_price_hour_tens)
    val hourOnesImage: ImageView = root.findViewById(R.id.intro_price_hour_ones)
    val minuteTensImage: ImageView = root.findViewById(R.id.intro_price_minute_tens)
    val minuteOnesImage: ImageView = root.findViewById(R.id.intro_price_minute_ones)
    val secondTensImage: ImageView = root.findViewById(R.id.intro_price_second_tens)
    val secondOnesImage: ImageView = root.findViewById(R.id.intro_price_second_ones)
    val buyButton: Button = root.findViewById(R.id.intro_price_buy)
    val closeButton: Button = root.findViewById(R.id.intro_price_close)
}

/**
 * The time-limited intro-price offer, opened from a notification, the main screen or the purchase
 * entry with the "k_from" and "k_sku" extras. It counts down the rest of the offer (from the start
 * time that IntroPricePopChecker keeps) and buys the offered subscription; the purchase events
 * reach it through PricePopCallback.
 */
class IntroPricePopActivity : AppCompatActivity() {

    companion object {
        /** The image of one countdown digit, drawable "intro_price_digit_<digit>"; 0 when there is none. */
        @JvmStatic
        fun digitImageRes(context: Context, digit: Char): Int =
            context.resources.getIdentifier("intro_price_digit_$digit", "drawable", context.packageName)
    }

    lateinit var binding: IntroPricePopBinding

    /** True while the countdown runs; cleared when the page is left, which ends the countdown loop. */
    @JvmField
    var resumed = false

    /** Set on the first countdown tick, so the page-shown event is sent once. */
    @JvmField
    var loading = false

    /** Seconds left of the offer, updated each tick. */
    @JvmField
    var purchaseTime = 0L

    private val job = Job()
    private val presenter = UsageHelper()
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_price_pop)
        binding = IntroPricePopBinding(findViewById(android.R.id.content))
        presenter.factory = this
        val bus = EventBusHolder.get()
        bus.subscribe(job, LoadingDone::class.java, PricePopCallback(presenter, 0))
        bus.subscribe(job, CredentialQueryEvent::class.java, PricePopCallback(presenter, 1))
        bus.subscribe(job, PurchaseSuccess::class.java, PricePopCallback(presenter, 2))
        bus.subscribe(job, PurchaseError::class.java, PricePopCallback(presenter, 3))
        val sku = intent.getStringExtra("k_sku")
        binding.buyButton.setOnClickListener {
            if (!sku.isNullOrEmpty()) {
                showProgress(true)
                BillingManager.launchBillingFlow(WeakReference(this), sku, "1")
            }
        }
        binding.closeButton.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        if (!resumed) {
            AppScope.getScope().launch(
                Dispatchers.IO, CoroutineStart.DEFAULT,
                IntroPriceCountdown(IntroPricePopChecker.getSpecialOfferStartTime(), this)
            )
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissProgress()
        job.cancel()
    }

    /** A discount percentage shows the badge; null hides it. */
    fun showDiscount(percent: String?) {
        if (percent == null) {
            binding.discountText.visibility = View.GONE
        } else {
            binding.discountText.text = getString(R.string.intro_price_discount, percent)
            binding.discountText.visibility = View.VISIBLE
        }
    }

    fun showProgress(show: Boolean) {
        if (!show) {
            dismissProgress()
            return
        }
        if (progressDialog == null && !isFinishing) {
            val dialog = ProgressDialog(this)
            dialog.setCancelable(false)
            dialog.show()
            progressDialog = dialog
        }
    }

    fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** The error code or message of a failed purchase; closing the dialog closes the page. */
    fun showErrorDialog(message: String?) {
        dismissProgress()
        if (isFinishing) {
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.error)
            .setMessage("#ERROR_CODE# " + message)
            .setNegativeButton(R.string.retry, IntroPriceDismissListener(this, 0))
            .setOnKeyListener(IntroPriceKeyListener(this, 0))
            .show()
    }
}
