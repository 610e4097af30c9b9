/*
 * Handles one of several tip-screen callbacks, picked by the type fixed at construction. Type 0
 * shows a connection-failure dialog with a support link, and types 1 and 2 move to the first step
 * only while the activity is on step 1. Type 2 first stores an offset taken from its argument, and
 * every other type finishes the activity.
 */
package app.guide


import com.pelsavio.tmmspersonal.R
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dialog2.DialogBuilder
import app.log.Logger2
import app.receiver.DialogDismissListener
import support.SupportUrlResolver
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FirstTipActivity
import com.pelsavio.tmmssuite.ikb.SupportDetailLink
import kotlin.jvm.internal.Lambda
import guide.BizTypeMissingEvent as CheckedChangeListener

class FirstTipLambda(private val activity: FirstTipActivity, private val type: Int) : Lambda<Unit>(1), Function1<Any?, Unit> {
    public override fun invoke(param: Any?) {
        when (this.type) {
            0 -> {
                // The cast throws ClassCastException if the argument is of another type, and the
                // value itself is not used afterwards.
                param as CheckedChangeListener
                Logger2.log("MainUIHelper", "showLicenseServerUnreachedDialog from first tip")
                val inflate = this.activity.layoutInflater.inflate(R.layout.layout_no_server, null as ViewGroup?)
                val tv_msg = inflate.findViewById<TextView>(R.id.tv_msg)
                val linkTextView = inflate.findViewById<SupportDetailLink>(R.id.tv_customer_service)

                val supportUrl = SupportUrlResolver.resolve(this.activity, "Service", "SV1")
                tv_msg.setText(R.string.server_not_reached)
                linkTextView.setSupportURL(supportUrl)

                val connManager = this.activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val mNetworkInfo = connManager.activeNetworkInfo
                // With no active network, or one that is not connected, only the support link is
                // hidden and the rest of the dialog still shows.
                if (mNetworkInfo == null || !mNetworkInfo.isConnected) {
                    linkTextView.visibility = View.GONE
                }
                val builder = DialogBuilder(this.activity)
                builder.setTitle(R.string.connection_failed_title)
                builder.customView = inflate
                builder.canceledOnTouchOutside = true
                builder.setNegativeButton(R.string.common_ok, DialogDismissListener(8))
                builder.create().show()
            }
            1 -> {
                if (this.activity.tipStep == 1) {
                    this.activity.showFirstStep()
                }
            }
            2 -> {
                val holder = param as IndexHolder
                val index = holder.index
                // The offset is stored before the step check, so it is recorded even when the
                // activity is already past step 1.
                this.activity.contentTopOffset = index
                if (this.activity.tipStep == 1) {
                    this.activity.showFirstStep()
                }
            }
            else -> this.activity.finish()
        }
    }
}
