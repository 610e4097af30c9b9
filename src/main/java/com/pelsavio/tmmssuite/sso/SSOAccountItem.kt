/*
 * Account name and email carried inside an SSOItem.
 */
package com.pelsavio.tmmssuite.sso

data class SSOAccountItem(val first_name:String?,val last_name:String?,val email:String?)
