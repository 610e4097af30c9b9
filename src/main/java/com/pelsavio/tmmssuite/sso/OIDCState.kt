/*
 * Holds tokens and account details from a sign-in, and fills in any missing name, email or account
 * ID from the claims inside the access token. The fill happens once, at construction, so the data
 * class's equality and copies see the filled values. Parse or lookup errors are printed and
 * swallowed, which leaves the fields as they were passed in.
 */
package com.pelsavio.tmmssuite.sso

import app.appauth.webview.SignatureInfo

data class OIDCState(val accessToken: String?, var consumerAccountId: String?,var first_name:String?,
                     var last_name:String?,
                     var account: String?) {

  init {
    try {
      // Parsing runs only when the token is non-empty and at least one of the four fields is null
      // or empty, so fully supplied details are never parsed.
      if (accessToken != null && accessToken.isNotEmpty() && (account == null || account!!.isEmpty() || last_name == null
              ||  last_name!!.isEmpty() || first_name == null || first_name!!.isEmpty() || consumerAccountId == null ||
                      consumerAccountId!!.isEmpty())) {
        val oidcState = SignatureInfo.parse(accessToken)
        val w_stateDetails = oidcState.claims

        try {
          if (account == null || account!!.isEmpty())
            // Only missing fields are replaced. A claim that is absent gives null through the safe
            // call, so the field stays null.
            account = w_stateDetails.get("email")?.toString()

          if (first_name == null || first_name!!.isEmpty())
            first_name = w_stateDetails.get("FirstName")?.toString()

          if (last_name == null || last_name!!.isEmpty())
            last_name = w_stateDetails.get("LastName")?.toString()

          if (consumerAccountId == null || consumerAccountId!!.isEmpty())
            consumerAccountId = w_stateDetails.get("ConsumerAccountID")?.toString()

        } catch (we: Exception) {
          we.printStackTrace()
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
