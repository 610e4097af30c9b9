/*
 * Turns a click into one of several screens, chosen by the type fixed at construction. Types 0 and
 * 2 open the same accessibility detail web page built by SecurityHelper, type 1 shows the license
 * status view in a dialog, and any other type opens the cross-promotion screen. The clicked view
 * is never read.
 */
package app.permission

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.guard.SecurityHelper
import androidx.appcompat.app.AlertDialog
import com.pelsavio.tmmssuite.consumer.trymoreapps.CrossPromotionActivity
import com.pelsavio.tmmssuite.debug.LicenseStatusDebug

class ActionClickListener(val context: Context, val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
       when(type){
           0->{
               val intent = Intent(Intent.ACTION_VIEW)
               intent.data = Uri.parse(SecurityHelper.buildMoreDetailUrl(context, "Full", "ACCESSIBILITY"))
               // NEW_TASK lets this start from a non-Activity context, such as the application
               // context that GuideDialogFactory passes in.
               intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
               try {
                   context.startActivity(intent)
               } catch (e: ActivityNotFoundException) {
                   // If no app can handle the link, the exception is only printed and the click
                   // does nothing.
                   e.printStackTrace()
               }
           }
           1->{
               val mContext = context
               val builder = AlertDialog.Builder(mContext)
               val contentView = LicenseStatusDebug(mContext)
               builder.setTitle(null)
               builder.setView(contentView)
               val mAlertDialog =builder.create()
               // Showing a dialog needs a window, so type 1 works only when context is an
               // Activity.
               mAlertDialog.show()
           }
           2->{
               val intent = Intent(Intent.ACTION_VIEW)
               intent.data = Uri.parse(SecurityHelper.buildMoreDetailUrl(context, "Full", "ACCESSIBILITY"))
               intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
               try {
                   context.startActivity(intent)
               } catch (e: ActivityNotFoundException) {
                   e.printStackTrace()
               }
           }
           else->{
               // There is no try here, so if the activity cannot be started the exception reaches
               // whatever dispatched the click.
               context.startActivity(Intent(context, CrossPromotionActivity::class.java).putExtra("cross_promotion_source", "TMMS_mitarix").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
           }
       }
    }
}
