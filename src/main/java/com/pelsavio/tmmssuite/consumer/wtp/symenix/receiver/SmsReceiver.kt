/*
 * Handles incoming SMS broadcasts and a notification-click broadcast. For SMS it decodes each PDU
 * after several gates, records non-numeric sender addresses into a shared buffer, and joins
 * consecutive message parts from the same sender. Each joined body goes to checkSms, which may
 * queue a ContentSaveTask on a background executor. For a click it tracks the click, cancels the
 * notification, opens the sender's conversation in an SMS app, and posts a ContentSaveTask on the
 * main looper one second later.
 */
package com.pelsavio.tmmssuite.consumer.wtp.symenix.receiver

import app.log.AppGlobals
import app.log.Logger2
import app.text.UrlExtractor
import app.symenix.SymeNixBuffer
import app.evrorel.ContentSaveTask
import app.notification.NotificationDispatcher
import app.task4.TaskExecutors
import battery.mode.ApiCompat
import app.accessibility.AccessibilityBatchConfig
import com.google.common.util.concurrent.e_2
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Telephony
import android.telephony.SmsMessage

class SmsReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context?, intent: Intent?) {
		if(context == null) return
		// Level 3 turns the receiver off entirely; checkSms only acts on levels 0 to 2.
		if (ABTest.getSymeNixLevel() == 3) {
			return
		}
		if (intent == null) {
			return
		}
		val action = intent.action
		if(!e_2.isSmsAndAccessibilityEnabled(context)) return
		if (!AccessibilityBatchConfig.isEnabled()) {
			return
		}
		if(action != null && action == "android.provider.Telephony.SMS_RECEIVED") {
			Logger2.log("_SymeNix", "sms received")
			val bundle = intent.extras
			val format:String? = bundle?.getString("format")
			val pdus: Any? = bundle?.get("pdus")
			// A missing or non-array pdus extra ends handling without any check.
			val msg = pdus as? Array<*> ?: return
			val msgLength = msg.size
			val msgs = arrayOfNulls<SmsMessage>(msgLength)
			val sb = StringBuilder()
			var senderID: String? = ""
			Logger2.log("_SymeNix", "msg length = $msgLength")
			for (i in 0 until msgLength) {
				//handle Android 6
				msgs[i] = if (Build.VERSION.SDK_INT < 23) {
					SmsMessage.createFromPdu(msg[i] as ByteArray)
				} else {
					// From API 23 the PDU is decoded together with the format extra.
					ApiCompat.createSmsMessage(format, msg[i] as ByteArray)
				}
				val oldSender = senderID
				senderID = msgs[i]?.displayOriginatingAddress
				val alphaChars = SymeNixBuffer.nonNumericSenders
				if (!senderID.isNullOrEmpty()) {
					var isPhoneNumber = true
					for (index in senderID.indices) {
						// A sender made only of digits, spaces, '+' and '-' counts as a phone
						// number, e.g. "12 34-56". Anything else, such as "BANK", is recorded.
						if (!Character.isDigit(senderID[index]) && senderID[index] != ' ' && senderID[index] != '+' && senderID[index] != '-') {
							isPhoneNumber = false
							break
						}
					}
					if(!isPhoneNumber) {
						// The buffer lives outside this call, so names pile up across broadcasts,
						// e.g. "A" then "A, B", with repeats appended again.
						if (alphaChars.length == 0) {
							alphaChars.append(senderID)
						} else {
							alphaChars.append(", $senderID")
						}
					}
				}
				val content = msgs[i]?.messageBody
				// oldSender is "" only for the first PDU. For senders A, A, B, the two A parts are
				// checked together when B arrives, and B is checked after the loop.
				if (oldSender == "" || senderID == oldSender) {
					sb.append(content)
				} else {
					checkSms(sb.toString(), oldSender)
					sb.setLength(0)
					sb.append(content)
				}
			}
			// Flushes the last group; with no PDUs the builder is empty and checkSms ignores it.
			checkSms(sb.toString(), senderID)
		} else if ("fraud_buster_notification_clicked" == action) {
			if (intent.extras != null) {
				val id = intent.extras!!.getInt("key_notification_id", -1)
				val clicked = intent.extras!!.getBoolean("key_notification_clicked", false)
				val _title = intent.extras!!.getString("key_notification_title", "")
				val _content = intent.extras!!.getString("key_notification_content", "")
				val clickSource = intent.extras!!
					.getString("key_notification_click_source", "")
				// Clicks from "source_center" are not tracked but are still cancelled below.
				if (clicked && "source_center" != clickSource) {
					FireBaseTracker.getInstance(AppGlobals.appContext).trackNotiClick(id, _title, _content)
				}
				// The -1 default means a missing id never cancels anything.
				if (clicked && id != -1) {
					NotificationDispatcher.cancelNotification(id)
				}
			}
			val senderId = intent.extras?.getString("extra_sender_id", "")
			val messageContent = intent.extras?.getString("extra_message_content", "")
			if (!senderId.isNullOrEmpty() && !messageContent.isNullOrEmpty()) {
				val appContext = AppGlobals.appContext!!
				// Open the conversation with the sender, preferring the default SMS app
				val packageManager = appContext.packageManager
				val launchIntent = packageManager.getLaunchIntentForPackage(Telephony.Sms.getDefaultSmsPackage(appContext))
				var smsIntent = Intent("android.intent.action.VIEW", Uri.parse("sms://$senderId"))
				smsIntent.flags = 268435456
				smsIntent.addCategory("android.intent.category.DEFAULT")
				val defaultSmsPackage = launchIntent!!.`package`
				val activities = packageManager.queryIntentActivities(smsIntent, 65536)
				for (info in activities) {
					val packageName = info.activityInfo.packageName
					if (packageName != null && packageName == defaultSmsPackage) {
						val activityInfo = info.activityInfo
						smsIntent = Intent("android.intent.action.VIEW", Uri.parse("sms://$senderId"))
						smsIntent.component = ComponentName(activityInfo.packageName, activityInfo.name)
						smsIntent.flags = 268435456
						break
					}
				}
				appContext.startActivity(smsIntent)
				val delay: Long = 1000
				// The save runs one second after the conversation is started, on the main thread.
				Handler(Looper.getMainLooper()).postDelayed(ContentSaveTask(messageContent, senderId, 1), delay)
			}
		}
	}

	companion object {
		@JvmStatic
		fun checkSms(content: String?, address: String?) {
			if (content != null && content.isNotEmpty()) {
				if (ABTest.getSymeNixLevel() == 0
					|| (ABTest.getSymeNixLevel() == 1 || ABTest.getSymeNixLevel() == 2)
					&& UrlExtractor.containsUrl(content)
				) {
					TaskExecutors.getInstance().backgroundExecutor.execute(ContentSaveTask(address, content, 2))
				}
			}
		}
	}
}
