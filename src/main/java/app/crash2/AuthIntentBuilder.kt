/*
 * Serves as an end-session completion callback, matching delayedCall's block type, and always
 * relaunches AppAuthHandleActivity with the "a_auth" action. Optional constructor values become
 * extras only when present.
 */
package app.crash2

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity
import net.openid.appauth.AuthorizationException
import net.openid.appauth.EndSessionResponse

class AuthIntentBuilder(
        private val context: Context,
        private val intent: Intent?,
        private val callerId: String?,
        private val prefillEmail: String?,
        private val prefillCaid: String?,
        private val requestCode: Int,
        private val authType: String?
    ) : (AuthorizationException?, EndSessionResponse?) -> Unit {

    /**
     * Both the error and the response are ignored, so a failed end-session still starts sign-in.
     */
    override fun invoke(e: AuthorizationException?, r: EndSessionResponse?) {
        val intent = Intent(context, AppAuthHandleActivity::class.java)
        // starting from a non-activity context needs a new task
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        intent.putExtra("flag_action", "a_auth")
        // this.intent is the constructor's follow-up intent, nested as an extra inside the new
        // local one.
        this.intent?.let {  b ->
            intent.putExtra("k_next_page_intent", b)
        }

        // A request code of 0 or below adds no extra.
        if (requestCode > 0) {
            intent.putExtra("k_next_page_intent_req", requestCode)
        }
        if (!callerId.isNullOrEmpty()) {
            intent.putExtra("k_input_ak", callerId)
        }
        if (!prefillEmail.isNullOrEmpty()) {
            intent.putExtra("k_force_prefill", prefillEmail)
        }
        if (!prefillCaid.isNullOrEmpty()) {
            intent.putExtra("k_prefill_signed_caid", prefillCaid)
        }
        // Unlike the others, the auth type is put even when null.
        intent.putExtra("k_auth_type", authType)
        context.startActivity(intent)
    }

}
