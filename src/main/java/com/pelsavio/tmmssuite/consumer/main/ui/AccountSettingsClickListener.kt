/*
 * Opens an account page when its preference is clicked: type 0 starts AccountControlPage inside
 * the app, and any other type sends the account web address from ServiceUtil.getMyAccountUrl to a
 * browser through a browsable ACTION_VIEW intent. Both paths return true, so the click always
 * counts as handled.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.preference.Preference
import android.text.Html

import app.log.AppGlobals
import com.pelsavio.tmmssuite.service.ServiceUtil

class AccountSettingsClickListener(private val page: AccountSettingsPage, private val type: Int) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val ctx: Context = page
        when (type) {
            0 -> {
                ctx.startActivity(Intent(ctx, AccountControlPage::class.java))
                return true
            }
            else -> {
                val intent = Intent(Intent.ACTION_VIEW)
                // Html.fromHtml turns HTML entities such as &amp; into plain characters before the
                // string is parsed as a URI.
                intent.data = Uri.parse(Html.fromHtml(ServiceUtil.getMyAccountUrl(AppGlobals.appContext, false)).toString())
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                try {
                    ctx.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }
        }
    }
}
