/*
 * Single sign-on record: OIDC flag, credential, token, account.
 */
package com.pelsavio.tmmssuite.sso

data class SSOItem(val is_oidc:Boolean,val credential_id:String?,val access_token:String,val account_info: SSOAccountItem)
