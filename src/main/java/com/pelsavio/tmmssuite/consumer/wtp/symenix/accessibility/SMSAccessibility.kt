/*
 * Feeds text from SMS app screens into fraud checks through accessibility events.
 * needToHandleEvent accepts window-state and scroll events only from the listed SMS packages or
 * the default SMS app. It also starts a new AccessibilityBatchConfig batch on spaced window
 * changes and on launcher events. A window change resets that package's scroll count and calls
 * process at once, while a scroll raises the count and runs an SmsScrollCheckTask on a ten-thread
 * pool. process walks the active window's node tree into thread-local fields, a sender id and a
 * list of texts, which batchProcessMsg validates, passes to FraudCache and then clears.
 */
package com.pelsavio.tmmssuite.consumer.wtp.symenix.accessibility

import app.log.AppGlobals
import app.log.Logger2
import app.symenix.sms.SmsScrollCheckTask
import app.text.UrlExtractor
import O9.StringUtils3
import com.pelsavio.android.base.accessibility.BatchAccessibilityHandler
import com.pelsavio.android.base.accessibility.ChildAccessibilityBase
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.wtp.accessibility.BaseAccessibility
import com.pelsavio.tmmssuite.wtp.symenix.SmsPkgConstants
import com.pelsavio.tmmssuite.wtp.symenix.SmsPkgNames
import fraud.cache.FraudCache
import app.symenix.SymeNixBuffer
import app.accessibility.AccessibilityBatchConfig
import app.locator.ServiceLocator
import org.apache.commons.lang3.ArrayUtils
import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.provider.Telephony
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SMSAccessibility(service: AccessibilityService, info: AccessibilityServiceInfo)
	: BaseAccessibility(service, 16), BatchAccessibilityHandler {
	/**
	 * Bit mask of the two event types this handler reacts to; it is ORed into the service info and
	 * tested against each event's type.
	 */
	private val DEFAULT_EVENTS = ChildAccessibilityBase.TYPE_WINDOW_STATE_CHANGED or ChildAccessibilityBase.TYPE_VIEW_SCROLLED
	private val SUPPORTED_SMS_APPS = SmsPkgConstants.FRAUD_BUSTER_PKGS
	private var defaultSmsPkg: String? = null
	private var defaultLauncherPkg: String? = null
	/**
	 * These three ThreadLocals hold one tree walk's state per thread: initThreadLocal sets them
	 * before a walk, and removeAllThreadLocal clears them at the end of batchProcessMsg.
	 */
	private val supportIdDetect = ThreadLocal<Boolean>()
	private val senderId = ThreadLocal<String>()
	private val msgList = ThreadLocal<ArrayList<String>>()
	/**
	 * Holds the time at which a window change last started a new batch.
	 */
	private var lastLongClickTime: Long = 0
	/**
	 * Per-package scroll event count: each scroll event adds one, and any other handled event sets
	 * it back to 0.
	 */
	private val sScrollEventCount = HashMap<String,Int>()
	private var m_Executor: ExecutorService? = null

	init {
		setServiceConfig(info)
		m_Service.serviceInfo = info
		m_Executor = Executors.newFixedThreadPool(10)
	}

	/**
	 * A missing package counts as 0, so a first call with count 1 stores and returns 1, and a
	 * second such call returns 2.
	 */
	fun changeScrollEventCount(pkgName: String, count: Int): Int {
		var pkgCount = sScrollEventCount[pkgName]
		if (null == pkgCount) {
			pkgCount = 0
		}
		pkgCount += count;
		sScrollEventCount.put(pkgName, pkgCount)
		return pkgCount
	}

	private fun resetScrollEventCount(pkgName: String){
		sScrollEventCount.put(pkgName, 0)
	}

	override fun needToHandleEvent(event: AccessibilityEvent?): Boolean {
		if (event==null){
			return false
		}
		if (!super.needToHandleEvent(event)) {
			return false
		}
		if (AccessibilityBatchConfig.isFeatureEnabled()) {
			if (!ServiceLocator.getInstance().isEnabled()) {
				return false
			}
			val et = event.eventType
			// The concatenation turns a null package name into the string "null", so pkgName is
			// never null.
			val pkgName = "" + event.packageName
			if ((et and DEFAULT_EVENTS)!=0) {
				if (!AccessibilityBatchConfig.isDetectionActive()) {
					return false
				}

				// SymeNix levels 2 and 3 turn off this handler's event intake.
				if (ABTest.getSymeNixLevel() == 3 || ABTest.getSymeNixLevel() == 2) {
					return false
				}

				if (ChildAccessibilityBase.isMyPkg(pkgName, SUPPORTED_SMS_APPS) || pkgName == defaultSmsPkg) {
					if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
						// Window changes closer than SCROLL_EVENT_PERIOD (300 ms) to the last
						// batch start share a batch. After a batch starts at 1000 ms, a change at
						// 1200 ms stays in it, and one at 1400 ms starts the next.
						if (System.currentTimeMillis() - lastLongClickTime > SCROLL_EVENT_PERIOD) {
							AccessibilityBatchConfig.nextBatch()
							lastLongClickTime = System.currentTimeMillis()
						}
					}
					return true
				} else if (pkgName == defaultLauncherPkg) {
					AccessibilityBatchConfig.nextBatch()
				}
			}
		}
		return false
	}

	override fun getBatchId(): Long {
		return AccessibilityBatchConfig.currentBatchId()
	}

	override fun onAccessibilityEvent(event: AccessibilityEvent?, batchId: Long) {
		if (event == null){
			return
		}
		// Scrolls are checked on the executor under this event's batch id; other accepted events,
		// which are window changes, walk the tree on the calling thread.
		if(event.eventType == ChildAccessibilityBase.TYPE_VIEW_SCROLLED) {
			changeScrollEventCount(event.packageName.toString(),1)
			m_Executor!!.execute	(SmsScrollCheckTask(this, event.packageName.toString(),batchId))
		}else{
			resetScrollEventCount(event.packageName.toString())
			process(batchId);
		}
	}
	/**
	 * shutdownNow drops queued scroll checks and interrupts running ones; the executor reference
	 * is then cleared.
	 */
	override fun onDestroy() {
		Logger2.logInfo(LOG_TAG, "onDestroy")
		super.onDestroy()
		if (m_Executor != null) {
			try {
				m_Executor!!.shutdownNow()
			} catch (e: Exception) {
				e.printStackTrace()
			}
			m_Executor = null
		}
	}

	fun setServiceConfig(info: AccessibilityServiceInfo) {
		defaultSmsPkg = Telephony.Sms.getDefaultSmsPackage(AppGlobals.appContext!!)
		defaultLauncherPkg = Logger2.getDefaultLauncherPackage(AppGlobals.appContext!!)

		// Adds these event types, generic feedback, unimportant views and view resource ids to
		// whatever the info already has; the view ids are what isViewIdMatch compares.
		info.eventTypes = info.eventTypes or DEFAULT_EVENTS
		info.feedbackType = info.feedbackType or AccessibilityServiceInfo.FEEDBACK_GENERIC
		info.flags = info.flags or (AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS or
				AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS)
		preparePackage(SUPPORTED_SMS_APPS, 64, info)
		val smsPkg = defaultSmsPkg
		// The default SMS app is registered separately only when it is not already among the
		// supported packages.
		if (smsPkg != null && !smsPkg!!.isEmpty() && !ArrayUtils.contains(SUPPORTED_SMS_APPS, smsPkg!!)) {
			preparePackage(smsPkg!!, 64, info)
		}
		val launcherPkg = defaultLauncherPkg
		if (launcherPkg != null && !launcherPkg!!.isEmpty() ) {
			preparePackage(launcherPkg!!, 64, info)
		}
	}

	/**
	 * Returns early when there is no active window root; otherwise the depth-bounded walk fills
	 * the thread-locals that batchProcessMsg then consumes.
	 */
	fun process(batchId: Long) {
		initThreadLocal()

		val nodeInfo = m_Service.getRootInActiveWindow()
		if (nodeInfo == null) {
			return
		}
		val pkgName = nodeInfo.packageName

		initializeDepth()
		processNodeInfo(nodeInfo)
		finalizeDepth()
		batchProcessMsg(batchId,pkgName.toString())
	}

	private fun initThreadLocal() {
		senderId.remove()
		senderId.set("")
		msgList.remove()
		msgList.set(ArrayList())
		supportIdDetect.remove()
		supportIdDetect.set(true)
	}

	private fun removeAllThreadLocal() {
		senderId.remove()
		msgList.remove()
		supportIdDetect.remove()
	}

	private fun isSupportedPkgHasNoSenderId(pkgName: String): Boolean {
		return (pkgName == SmsPkgNames.SIMPLE_SMS || pkgName == SmsPkgNames.NEXT_SMS)
	}

	private fun batchProcessMsg(batchId: Long,mPkgName: String) {
		val msgBatch = msgList.get()
		if (msgBatch != null && msgBatch.size > 0) {
			var isSenderIdIsWebAddress = false
			val beingSenderId = senderId.get()
			// Sender id checks: a value containing ":" is rejected, one containing "@" must match
			// the mail pattern, and any other may hold only digits, spaces, + - ( and ). So "+1
			// (555) 0100" is kept and "BANK" is cleared.
			if (beingSenderId != null && !beingSenderId.isEmpty()) {
				if (beingSenderId.contains(":")) {
					isSenderIdIsWebAddress = false
				} else if (beingSenderId.contains("@")) {
					isSenderIdIsWebAddress = SymeNixBuffer.mailPattern.matcher(beingSenderId).matches()
				} else {
					// a sender id made only of phone-number characters is accepted
					isSenderIdIsWebAddress = true
					for (i in 0 until beingSenderId.length) {
						val c = beingSenderId[i]
						if (!Character.isDigit(c) && c != ' ' && c != '+' && c != '-' && c != '(' && c != ')') {
							isSenderIdIsWebAddress = false
						}
					}
				}
			}
			if (!isSenderIdIsWebAddress) {
				senderId.set("")
			}
		}
		//if the pkg which has no sender id and cannot find sender id, it will be processed.
		val hasNoSenderId = senderId.get() == null || senderId.get()!!.isEmpty()
		// supportIdDetect holds the value set by the last node visited. A batch is dropped when no
		// sender id remains, the package is neither SIMPLE_SMS nor NEXT_SMS, and that last node
		// came from a supported package.
		if (hasNoSenderId && !isSupportedPkgHasNoSenderId(mPkgName) && supportIdDetect.get()!!) {
			removeAllThreadLocal()
			return
		}

		if (msgBatch != null) {
			for (msg in msgBatch) {
				// If FraudCache already has an entry for this batch and message, that entry is
				// updated; otherwise a new fraud query is made with the same source, text, sender
				// and batch.
				val reval = FraudCache.instance.updateEntryIfPresent(batchId, "source_accessibility", msg, senderId.get() ?: "")
				if (reval) {
					Logger2.logVerbose(SMSAccessibility.LOG_TAG, "is processing already");
				} else {
					Logger2.logVerbose(SMSAccessibility.LOG_TAG, "processing content");
					FraudCache.instance.queryFraud("source_accessibility", msg, senderId.get() ?: "", batchId, true)
				}
			}
		}
		removeAllThreadLocal()
	}

	/**
	 * Looks for an exact match in the package's sender-id or content view-id list; a package
	 * absent from the sender-id map never matches either list.
	 */
	private fun isViewIdMatch(pkgName: String?, viewId: String?, isSenderIdViewId: Boolean): Boolean {
		if (viewId == null || viewId.isEmpty()
				|| pkgName == null  ||pkgName.isEmpty()) {
			return false
		}
		if (SmsPkgConstants.FRAUD_BUSTER_SENDER_ID_MAP[pkgName] == null) {
			return false
		}
		val ids: Array<String>
		if (isSenderIdViewId) {
			ids = SmsPkgConstants.FRAUD_BUSTER_SENDER_ID_MAP[pkgName]!!
		} else {
			ids = SmsPkgConstants.FRAUD_BUSTER_CONTENT_ID_MAP[pkgName]!!
		}
		for (i in ids.indices) {
			if (ids[i] == viewId) {
				return true
			}
		}
		return false
	}

	private fun processNodeInfo(nodeInfo: AccessibilityNodeInfo?) {
		if (nodeInfo == null) {
			return
		}

		if (reachMaxDepth()) {
			return
		}

		// Nodes from other packages mark the walk as not id-detectable and add any text containing
		// a URL as a message.
		if (!ChildAccessibilityBase.isMyPkg(nodeInfo.packageName?.toString(), SUPPORTED_SMS_APPS)) {
			supportIdDetect.set(false)
			if (nodeInfo.text != null && UrlExtractor.containsUrl(nodeInfo.text.toString())) {
				msgList.get()?.add(StringUtils3.trim(nodeInfo.text.toString()).toString())
			}
		} else {
			supportIdDetect.set(true)
			// && binds tighter than ||, so at level 0 any text in a matching view is taken, while
			// at level 1 the text must also contain a URL.
			if (nodeInfo.viewIdResourceName != null && !nodeInfo.viewIdResourceName.isEmpty()
					&& isViewIdMatch(nodeInfo.packageName?.toString(),
						nodeInfo.viewIdResourceName, true)
					&& (ABTest.getSymeNixLevel() == 0 || ABTest.getSymeNixLevel() == 1
					&& nodeInfo.text != null && UrlExtractor.containsUrl(nodeInfo.text.toString()))
			) {
				senderId.set(nodeInfo.text.toString())
			}
			if (nodeInfo.viewIdResourceName != null && !nodeInfo.viewIdResourceName.isEmpty()
					&& isViewIdMatch(nodeInfo.packageName?.toString(),
						nodeInfo.viewIdResourceName, false)
					&& (ABTest.getSymeNixLevel() == 0 || ABTest.getSymeNixLevel() == 1
					&& nodeInfo.text != null && UrlExtractor.containsUrl(nodeInfo.text.toString()))
			) {
				msgList.get()?.add(StringUtils3.trim(nodeInfo.text.toString()).toString())
			}
		}
		// The depth limit is checked again before descending. Each child is recycled by its own
		// call, and this node is recycled after its children.
		if (!reachMaxDepth()) {
			val childCount = nodeInfo.childCount
			for (i in 0 until childCount) {
				processNodeInfo(nodeInfo.getChild(i))
			}
		}
		nodeInfo.recycle()
	}

	companion object {
		const val LOG_TAG = "_SymeNixAccessibility"
		const val SCROLL_EVENT_PERIOD = 300L
	}
}
