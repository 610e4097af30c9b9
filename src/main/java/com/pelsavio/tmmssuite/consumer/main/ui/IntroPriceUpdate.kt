/*
 * Fills the intro-price popup from the first SkuDetails in the list. It stores that entry in
 * usage.state and invokes the callback. It then works out a percentage discount for
 * activity.showDiscount and sets the head, detail and privacy texts by subscription period. update
 * is the only entry point, and it expects usage.factory to be an IntroPricePopActivity.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import com.android.billingclient.api.SkuDetails
import app.hub.HubActionLambda
import app.usage.UsageHelper

class IntroPriceUpdate
{
	private val usage: UsageHelper
	private val callback: HubActionLambda
	private val list: List<SkuDetails>

	constructor(usage: UsageHelper, list: List<SkuDetails>, callback: HubActionLambda)
	{
		this.usage = usage
		this.callback = callback
		this.list = list
	}


	// Requires a non-empty list, since list[0] on an empty list throws IndexOutOfBoundsException.
	private fun firstSkuDetails(): SkuDetails = list[0]



	fun update()
	{
		/*save as state*/
		val ttt = firstSkuDetails()
		// State is stored and the callback invoked with true and 0 before any view is touched, so
		// both happen even if the later cast or text setup throws.
		usage.state = ttt
		callback(true, 0)

		val details = firstSkuDetails()
		// Throws ClassCastException unless usage.factory is an IntroPricePopActivity.
		val activity = usage.factory as IntroPricePopActivity


		val p1 = details.introductoryPrice
		val p2 = details.originalPrice
		val p1_length = p1.length
		val p2_length = p2.length

		// Both formatted prices must be non-empty, and the intro price must start with a digit or
		// with the same character as the original, e.g. "$4.99" against "$9.99". Otherwise no
		// discount is shown.
		val isSymbolShow = (p1_length > 0 && p2_length > 0 && (p1[0].isDigit() || p1[0] == p2[0]))
		var actuallyHasIntroPrice = isSymbolShow

		if (actuallyHasIntroPrice)
		{
			val x = details.originalPriceAmountMicros
			val y = details.introductoryPriceAmountMicros

			// Percentage saved, rounded up: an original of 10,000,000 micros and an intro of
			// 4,990,000 give 50.1, so 51. A zero original gives Infinity or NaN, which toInt turns
			// into Int.MAX_VALUE or 0, and the range check below rejects both.
			val related = Math.ceil(((x - y).toDouble() / x.toDouble()) * 100)
			val actual = related.toInt()

			// Only 1 to 99 counts, so a zero, negative or full discount passes null to
			// showDiscount.
			actuallyHasIntroPrice = (1 <= actual && actual < 100)


			if (actuallyHasIntroPrice)
				activity.showDiscount(actual.toString())
			else
				activity.showDiscount(null)
		}
		else
		{
			activity.showDiscount(null)
		}


		/*
		* Title
		*/
		val s_period = details.subscriptionPeriod

		val introPriceText = details.introductoryPrice
		val priceText = details.originalPrice


		// Periods are ISO 8601 durations. Only one month and one year get texts, and any other
		// period hides all three views.
		if (s_period == "P1M")
		{
			val t1 = activity.getString(2131887232, introPriceText)
			val t1s = SpannableString(t1)
			// The first occurrence of the intro price inside the formatted title is located so
			// that only that span is made bold.
			val loc = t1.indexOf(introPriceText)
			t1s.setSpan(StyleSpan(Typeface.BOLD), loc, loc + introPriceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

			activity.binding.proHead.text = t1s

			activity.binding.proDetail.text = activity.getString(R.string.trail_ppms_detail_extend_monthly, priceText)
			activity.binding.proPrivacy.text = activity.getString(R.string.pro_privacy_monthly, priceText)
		}
		else if (s_period == "P1Y")
		{
			val t1 = activity.getString(2131887233, introPriceText)
			val t1s = SpannableString(t1)
			val loc = t1.indexOf(introPriceText)
			t1s.setSpan(StyleSpan(Typeface.BOLD), loc, loc + introPriceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

			activity.binding.proHead.text = t1s

			activity.binding.proDetail.text = activity.getString(R.string.trail_ppms_detail_extend_yearly, priceText)
			activity.binding.proPrivacy.text = activity.getString(R.string.pro_privacy_yearly, priceText)

		}
		else
		{
			activity.binding.proHead.visibility = View.GONE
			activity.binding.proDetail.visibility = View.GONE
			activity.binding.proPrivacy.visibility = View.GONE
		}
	}

}
