/*
 * Watches accessibility events from a fixed set of messaging and social apps, reads the URL shown
 * in their in-app browser header, checks it through UrlChecker and, when it should be blocked,
 * clicks the browser's close control and queues a BlockPopupTask. needToHandleEvent filters events
 * by feature state, per-app protection and a content-changed rate limit; onAccessibilityEvent then
 * calls searchUrl(event). For PKG_NAME_FACEBOOK and PKG_NAME_FBMESSENGER, searchUrl walks the
 * whole window tree through searchUrlInner and blockFacebook; for the other apps it looks up view
 * ids through getUrlNodes, getCloseNodes and hasStatusButton. Apps in IM_CHROMETAB_PKG_NAMES show
 * links in a PKG_NAME_CHROME_TAB window, so mPkgBeforeChromeTab records the app seen last and its
 * settings apply to the tab. checkIMBlock and checkToShowBlockPopup share time-based caches so the
 * same URL is not reported, checked or shown in a popup again and again.
 */
package com.pelsavio.tmmssuite.wtp.accessibility

import org.greenrobot.eventbus.EventBus
import app.log.Logger2
import com.pelsavio.tmmssuite.util.LogUtil
import app.pipeline.CheckConfig
import app.pipeline.UrlChecker
import category.CategorySelection
import app.task2.BlockPopupTask
import app.text.TrustedSenders
import app.trust.model.PackageReportEntry
import app.permission.util.SystemUtils
import app.util3.WebSecurityUtils
import app.locator.ServiceLocator
import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.res.Resources
import android.graphics.Rect
import android.text.TextUtils
import android.util.LruCache
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.pelsavio.android.base.accessibility.BatchAccessibilityHandler
import com.pelsavio.android.base.accessibility.ChildAccessibilityBase
import com.pelsavio.android.base.accessibility.NodeDepthPair
import java.util.LinkedList
import reputation.ReputationDetail

/**
 * Implements BatchAccessibilityHandler with a constant batch id; the base class receives the
 * service and 16, the same value as WORK_ON_SDK.
 */
class IMBlockAccessibility(service: AccessibilityService, info: AccessibilityServiceInfo) : BaseAccessibility(service, 16), BatchAccessibilityHandler {
    /**
     * Number of TYPE_WINDOW_CONTENT_CHANGED events accepted in the current burst. Other event
     * types reset it, as does a gap longer than CONTENT_CHANGED_RESET_PERIOD, and so does
     * searchUrl when a URL node has empty text.
     */
    private var m_ContentChangedHandled = 0
    /**
     * Time in ms of the last content-changed event that was accepted; rejected events leave it
     * unchanged.
     */
    private var m_LastContentChangedTick: Long = 0
    /**
     * Maps a URL to the last time a PackageReportEntry was posted for it. With capacity 20, older
     * URLs are evicted and count as new when seen again.
     */
    private val mLastCheckedUrls = LruCache<String, Long>(20)
    /**
     * Maps a URL to the time of its last popup, moved back by that thread's query cost; read only
     * by checkToShowBlockPopup.
     */
    private val mLastBlockUrls = LruCache<String, Long>(20)
    /**
     * Last package from IM_CHROMETAB_PKG_NAMES whose event needToHandleEvent accepted. Events from
     * PKG_NAME_CHROME_TAB are treated as belonging to this app.
     */
    private var mPkgBeforeChromeTab: String? = null
    /**
     * Locale string from the last check; onAccessibilityEvent compares the current locale against
     * it to decide whether to reload the localized close label.
     */
    private var mLastLocale: String? = null

    init {
        Logger2.info(TAG, "IMBlockAccessibility create")
        // The locale is recorded first so that the first event does not repeat the label lookup
        // that initStringList already starts.
        mLastLocale = m_Service.resources.configuration.locale.toString()
        // Only text nodes whose top edge lies within this band count as an address bar in
        // blockFacebook; for example, a 2400 px high screen gives 800.
        URL_ADDRESSBAR_MAXTOP_IN_PX = m_Service.resources.displayMetrics.heightPixels / 3
        // info is changed here before it is assigned to the service below, so the applied
        // configuration includes the added event types, feedback, flags and packages.
        setServiceConfig(info)
        // Fills the shared close-label set and starts a background thread that adds the localized
        // label.
        initStringList()
        m_Service.serviceInfo = info
        initStatusIconDescList()
    }

    /**
     * Looks up string resource id in the PKG_NAME_FACEBOOK package resources held in sVendingRes,
     * upper-cases it with the current locale and adds it to set. An empty lookup result adds
     * nothing. set must be non-null or the !! throws.
     */
    private fun addStringById(set: MutableSet<String>?, id: String) {
        val str = Logger2.getResourceString(PKG_NAME_FACEBOOK, sVendingRes, id)
        Logger2.debug(TAG, "Current local:$str")
        if (!TextUtils.isEmpty(str)) {
            val upperCase = str.uppercase(m_Service.resources.configuration.locale)
            if (!set!!.contains(upperCase)) {
                set.add(upperCase)
            }
        }
    }

    /**
     * Called by searchUrlInner for each leaf node in breadth-first order, with closeNodes shared
     * across those calls. The first leaf whose content description is in sCloseBrowserStrList adds
     * its parent to closeNodes. Leaves seen after that are checked as address-bar text. Returns
     * true when a close control was clicked, and also when the URL is ignored by the user; either
     * result stops the walk.
     */
    private fun blockFacebook(info: AccessibilityNodeInfo, closeNodes: MutableList<AccessibilityNodeInfo>): Boolean {
        // The size check means only the parent of the first matching close control is recorded.
        if (closeNodes.size == 0 && !TextUtils.isEmpty(info.contentDescription) && (info.className.equals("android.widget.ImageView") || info.className.equals("android.widget.ImageButton"))
            && sCloseBrowserStrList!!.contains(info.contentDescription)
        ) {
            closeNodes.add(info.parent)
        }
        var url: String? = null
        var shouldBlock = false
        // URL text counts only once a close control has been found earlier in the traversal and
        // the node is visible.
        if (closeNodes.size > 0 && info.className.equals("android.widget.TextView") && info.isVisibleToUser) {
            val bounds = Rect()
            info.getBoundsInScreen(bounds)
            // A text node below the top third of the screen is not treated as the address bar;
            // false lets the walk go on.
            if (bounds.top > URL_ADDRESSBAR_MAXTOP_IN_PX) return false
            // "" + info.text turns a null text into the literal string "null" before URL
            // extraction.
            url = BrowserAccessibility.getFirstUrl("" + info.text)
            if (!TextUtils.isEmpty(url) && !WebSecurityUtils.isTrustedHost(url)) {
                // Passing true makes this check update the shared last package and time used for
                // duplicate suppression.
                shouldBlock = checkIMBlock(url!!, info.packageName.toString(), true)
                Logger2.debug(TAG, "facebook should block: $shouldBlock; url:$url")
            }
        }
        if (closeNodes.size > 0 && shouldBlock) {
            val domain = getDomain(url!!)
            // An ignored domain returns true so the walk stops, but nothing is clicked and no
            // popup is shown.
            if (CategorySelection.isIgnoredByUser(domain, false)) {
                Logger2.info(TAG, "SafeIm $url should be blocked, but user ignored")
                return true
            }
            var hasClosedBrowser = false
            // Each recorded parent's children are scanned for a close control, and the first match
            // is clicked. Once hasClosedBrowser is true, each later parent has only its first
            // non-null child examined before the break.
            for (parent in closeNodes) {
                val count = parent.childCount
                var i = 0
                while (i < count) {
                    val child = parent.getChild(i)
                    if (child != null) {
                        Logger2.debug(TAG, "facebook close button found3: TEXT:" + child.text + ";Desc:" + child.contentDescription + ";" + child.className)
                        if (!TextUtils.isEmpty(child.contentDescription) && (child.className.equals("android.widget.ImageView") || child.className.equals("android.widget.ImageButton"))
                            && sCloseBrowserStrList!!.contains(child.contentDescription)
                        ) {
                            Logger2.debug(TAG, "facebook close button found3: perform click:")
                            child.performAction(AccessibilityNodeInfo.ACTION_CLICK)
                            hasClosedBrowser = true
                        }
                        // Children fetched here are recycled right away; the parents stay in
                        // closeNodes and searchUrl(event) recycles them.
                        child.recycle()
                        if (hasClosedBrowser) break
                    }
                    i++
                }
            }
            // The popup is requested whether or not a close click took place.
            checkToShowBlockPopup(url, info.packageName.toString())
            return hasClosedBrowser
        }
        return false
    }

    /**
     * Works in three steps. It posts at most one report per URL per second, suppresses repeat
     * checks from the same package, then normalizes the URL and runs UrlChecker. Example with
     * hasToCheck true: the first call at t=0 posts a report and checks. The same URL and package
     * at t=500 returns false, since 500 < SAME_URL_BLOCK_CHECK_PERIOD. At t=800 it checks again
     * but posts no report until more than 1000 ms have passed.
     */
    private fun checkIMBlock(url: String, pkgName: String, hasToCheck: Boolean): Boolean {
        SpecialIMManager.clearCache()
        val lastCheckTime = mLastCheckedUrls[url]
        val currentTime = System.currentTimeMillis()
        // currentTime < lastCheckTime covers the clock moving backwards, which would otherwise
        // block reports for that URL.
        if (lastCheckTime == null || currentTime < lastCheckTime || currentTime - lastCheckTime > 1000) {
            mLastCheckedUrls.put(url, currentTime)
            // Posts a PackageReportEntry carrying ReputationDetail.kInvalidResult for this package
            // and URL before any check result exists.
            EventBus.getDefault().post(PackageReportEntry(ReputationDetail.kInvalidResult, pkgName, url, false))
        }
        // The window is measured from the last check of any URL in any instance, since
        // m_lastCheckTick is a companion field, but it applies only to URLs already in the cache.
        if (lastCheckTime != null && currentTime - m_lastCheckTick < SAME_URL_BLOCK_CHECK_PERIOD) {
            if (!TextUtils.isEmpty(m_lastCheckPkgName) && !TextUtils.isEmpty(pkgName) && pkgName == m_lastCheckPkgName) {
                Logger2.debugUntagged("duplicate url, ignore")
                return false
            }
        }
        // Calls without a close button still run the check below but do not count toward duplicate
        // suppression.
        if (hasToCheck) {
            m_lastCheckPkgName = pkgName
            m_lastCheckTick = currentTime
        } else {
            Logger2.infoUntagged("no CloseNode, ignore")
        }
        val start = System.currentTimeMillis()
        var scheme = url
        if (!TextUtils.isEmpty(scheme)) {
            scheme = scheme.replace(Regex(""), "")
        }
        // The same detail object is passed to UrlChecker.check and then to
        // TrustedSenders.isTrusted, so the second call sees whatever the first one stored in it.
        val detail = ReputationDetail()
        detail.tag = pkgName
        detail.engineName = WebSecurityUtils.getScheme(scheme)
        detail.detectionSource = "Accessibility"
        var result = WebSecurityUtils.normalizeUrl(scheme)
        // A URL that cannot be normalized is checked as an empty string rather than failing.
        if (result == null) {
            result = ""
        }
        val url = SystemUtils.parseUrl(result)
        val block = UrlChecker.check(url, detail, CheckConfig(false, result, 10000, true, true, 10, false))
        // A second report, carrying the filled detail and true, is posted only when TrustedSenders
        // accepts the package and detail.
        if (TrustedSenders.isTrusted(pkgName, detail)) {
            EventBus.getDefault().post(PackageReportEntry(detail, pkgName, result, true))
        }
        val end = System.currentTimeMillis()
        // Kept per thread so that checkToShowBlockPopup, called later on the same thread, can
        // backdate its popup time by this cost.
        m_queryUrlCost.set(end - start)
        return block
    }

    /**
     * Shows at most one popup per URL within SAME_URL_BLOCK_CHECK_PERIOD. Example: with a query
     * cost of 300 ms and a popup at t=10000, the time stored is 9700. A repeat at 10350 is 650 ms
     * later and is skipped; one at 10450 is 750 ms later and is shown.
     */
    private fun checkToShowBlockPopup(url: String, pkgName: String) {
        val lastCheckTime = mLastBlockUrls[url]
        val currentTime = System.currentTimeMillis()
        if (lastCheckTime != null && currentTime >= lastCheckTime && currentTime - lastCheckTime <= SAME_URL_BLOCK_CHECK_PERIOD) {
            return
        }
        Logger2.info(TAG, "checkToShowBlockPopup: $pkgName, $url")
        mLastBlockUrls.put(url, currentTime - m_queryUrlCost.get())
        // Pauses the calling thread for 200 ms through ChildAccessibilityBase.sleep before queuing
        // the task.
        ChildAccessibilityBase.sleep(200)
        val scheme = WebSecurityUtils.getScheme(url)
        val task = BlockPopupTask(pkgName, url, scheme, 10)
        // The popup task runs on UrlChecker's executor rather than on this thread.
        app.task2.UrlChecker.executor.execute(task)
    }

    /**
     * Walks upward from node, one ancestor at a time (the queue never holds more than one pair),
     * and searches each ancestor's subtree through getCloseNodesInner. It stops at the first level
     * that yields matches. The depth-1 node belongs to the caller and is never recycled here;
     * ancestors are. The returned nodes are owned by the caller.
     */
    private fun getCloseNodes(node: AccessibilityNodeInfo?, pkgName: String): MutableList<AccessibilityNodeInfo> {
        var closeNodes: MutableList<AccessibilityNodeInfo> = ArrayList()
        if (node != null) {
            val nodeList = LinkedList<NodeDepthPair>()
            nodeList.add(NodeDepthPair(node, 1))
            while (!nodeList.isEmpty()) {
                var pair = nodeList.removeFirst()
                if (pair == null) {
                    continue
                }
                var target = pair.node
                if (target == null) {
                    continue
                }
                // Each level replaces closeNodes, so an empty list comes back when no ancestor up
                // to the root matches.
                closeNodes = getCloseNodesInner(target, pkgName)
                if (!closeNodes.isEmpty()) {
                    if (pair.depth > 1) {
                        target.recycle()
                    }
                    break
                }
                if (target.parent != null) {
                    nodeList.add(NodeDepthPair(target.parent, pair.depth + 1))
                }
                if (pair.depth > 1) {
                    target.recycle()
                }
            }
            while (!nodeList.isEmpty()) {
                val pair = nodeList.removeFirst()
                if (pair == null) {
                    continue
                }
                val target = pair.node
                if (target == null) {
                    continue
                }
                if (pair.depth > 1) {
                    target.recycle()
                }
            }
        }
        return closeNodes
    }

    /**
     * Picks close-button view ids by package. For PKG_NAME_LINE and PKG_NAME_INSTAGRAM, each id is
     * tried in order and the first non-empty result wins. An unlisted package, or no match, gives
     * an empty list, never null.
     */
    private fun getCloseNodesInner(node: AccessibilityNodeInfo, pkgName: String): MutableList<AccessibilityNodeInfo> {
        var nodeList: MutableList<AccessibilityNodeInfo>? = null
        if (pkgName == PKG_NAME_LINE) {
            for (id in LINE_CLOSE_ID) {
                nodeList = node.findAccessibilityNodeInfosByViewId(id)
                if (nodeList != null && nodeList.size > 0) {
                    break
                }
            }
        } else if (pkgName == PKG_NAME_INSTAGRAM) {
            for (id in INSTAGRAM_CLOSE_ID) {
                nodeList = node.findAccessibilityNodeInfosByViewId(id)
                if (nodeList != null && nodeList.size > 0) {
                    break
                }
            }
        } else if (pkgName == PKG_NAME_SNAPCHAT) {
            nodeList = node.findAccessibilityNodeInfosByViewId(SNAPCHAT_CLOSE_ID)
        } else if (pkgName == PKG_NAME_FACEBOOK_LITE) {
            nodeList = node.findAccessibilityNodeInfosByViewId(FACEBOOK_LITE_CLOSE_ID)
        } else if (isUsingChromeTab(pkgName)) {
            nodeList = node.findAccessibilityNodeInfosByViewId(CHROME_TAB_CLOSE_ID)
        } else if (pkgName == PKG_NAME_CHROME_TAB) {
            nodeList = node.findAccessibilityNodeInfosByViewId(CHROME_TAB_CLOSE_ID)
        }
        return if (nodeList != null && nodeList.size > 0) nodeList else ArrayList()
    }

    private fun getDomain(url: String): String {
        val index = url.indexOf("://")
        return if (index > 0) url.substring(index + 3) else url
    }

    /**
     * Same upward walk and recycling as getCloseNodes, but it returns null when no level up to the
     * root has a URL node.
     */
    private fun getUrlNodes(node: AccessibilityNodeInfo?, pkgName: String): MutableList<AccessibilityNodeInfo>? {
        if (node == null) {
            return null
        }
        val nodeList = LinkedList<NodeDepthPair>()
        var result: MutableList<AccessibilityNodeInfo>? = null
        nodeList.add(NodeDepthPair(node, 1))
        while (!nodeList.isEmpty()) {
            var pair = nodeList.removeFirst()
            if (pair == null) {
                continue
            }
            var target = pair.node
            if (target == null) {
                continue
            }
            result = getUrlNodesInner(target, pkgName)
            if (result != null) {
                if (pair.depth > 1) {
                    target.recycle()
                }
                break
            }
            if (target.parent != null) {
                nodeList.add(NodeDepthPair(target.parent, pair.depth + 1))
            }
            if (pair.depth > 1) {
                target.recycle()
            }
        }
        while (!nodeList.isEmpty()) {
            val pair = nodeList.removeFirst()
            if (pair == null) {
                continue
            }
            val target = pair.node
            if (target == null) {
                continue
            }
            if (pair.depth > 1) {
                target.recycle()
            }
        }
        return result
    }

    /**
     * Maps each package to its URL view id or ids, and returns null rather than an empty list when
     * nothing is found.
     */
    private fun getUrlNodesInner(node: AccessibilityNodeInfo, pkgName: String): MutableList<AccessibilityNodeInfo>? {
        var result: MutableList<AccessibilityNodeInfo>? = null
        if (pkgName == PKG_NAME_LINE) {
            result = node.findAccessibilityNodeInfosByViewId("jp.naver.line.android:id/iab_header_url")
        } else if (pkgName == PKG_NAME_INSTAGRAM) {
            for (id in INSTAGRAM_URL_ID) {
                result = node.findAccessibilityNodeInfosByViewId(id)
                if (result != null && result.size > 0) {
                    break
                }
            }
        } else if (pkgName == PKG_NAME_SNAPCHAT) {
            result = node.findAccessibilityNodeInfosByViewId("com.snapchat.android:id/url_text")
        } else if (pkgName == PKG_NAME_FACEBOOK_LITE) {
            result = node.findAccessibilityNodeInfosByViewId("com.facebook.lite:id/text_subtitle")
        } else if (isUsingChromeTab(pkgName)) {
            result = node.findAccessibilityNodeInfosByViewId("com.android.chrome:id/url_bar")
        } else if (pkgName == PKG_NAME_CHROME_TAB) {
            result = node.findAccessibilityNodeInfosByViewId("com.android.chrome:id/url_bar")
        }
        return if (result != null && result.size > 0) result else null
    }

    /**
     * Same upward walk as getCloseNodes. It returns the first non-zero code from
     * hasStatusButtonInner, or 0 if no level up to the root has the padlock view.
     */
    private fun hasStatusButton(node: AccessibilityNodeInfo?): Int {
        var result = 0
        if (node != null) {
            val nodeList = LinkedList<NodeDepthPair>()
            nodeList.add(NodeDepthPair(node, 1))
            while (!nodeList.isEmpty()) {
                var pair = nodeList.removeFirst()
                if (pair == null) {
                    continue
                }
                var target = pair.node
                if (target == null) {
                    continue
                }
                result = hasStatusButtonInner(target)
                if (result != 0) {
                    if (pair.depth > 1) {
                        target.recycle()
                    }
                    break
                }
                val parent = target.parent
                if (parent != null) {
                    nodeList.add(NodeDepthPair(parent, pair.depth + 1))
                }
                if (pair.depth > 1) {
                    target.recycle()
                }
            }
            while (!nodeList.isEmpty()) {
                val pair = nodeList.removeFirst()
                if (pair == null) {
                    continue
                }
                val target = pair.node
                if (target == null) {
                    continue
                }
                if (pair.depth > 1) {
                    target.recycle()
                }
            }
        }
        return result
    }

    // 0: no padlock button, 1: padlock describes a secure connection, 2: padlock without such description
    private fun hasStatusButtonInner(node: AccessibilityNodeInfo?): Int {
        // Matching is by substring, so a description that only contains one of the phrases in
        // sStatusStrList still gives 1. The first button that matches returns at once; if none
        // match, the result is 2.
        if (node != null) {
            val n = node.findAccessibilityNodeInfosByViewId(CHROME_TAB_PADLOCK_ID)
            if (n != null && n.size > 0) {
                var result = 2
                for (b in n) {
                    val des = b.contentDescription as String?
                    if (!TextUtils.isEmpty(des) && sStatusStrList != null) {
                        Logger2.infoUntagged("CHROME_TAB_PADLOCK_ID: description :$des")
                        for (s in sStatusStrList!!) {
                            if (des!!.contains(s)) {
                                result = 1
                                break
                            }
                        }
                        if (result == 1) {
                            return result
                        }
                    }
                }
                return result
            }
        }
        return 0
    }

    /**
     * The phrases are added to a companion set shared by every instance; since it is a set,
     * building another instance adds no duplicates. Only code 1 from hasStatusButtonInner makes
     * searchUrl add an https prefix.
     */
    private fun initStatusIconDescList() {
        if (sStatusStrList == null) {
            sStatusStrList = HashSet()
        }
        sStatusStrList!!.add("Connection is secure")
        sStatusStrList!!.add("Die Verbindung ist sicher")
        sStatusStrList!!.add("La conexión es segura")
        sStatusStrList!!.add("La connexion est sécurisée")
        sStatusStrList!!.add("接続は保護されています")
        sStatusStrList!!.add("已建立安全連線")
        sStatusStrList!!.add("连接是安全的")
    }

    /**
     * Fills the shared close-label set used by blockFacebook, then loads the PKG_NAME_FACEBOOK
     * resources once on a background thread and adds their localized "close_button" label. That
     * label arrives asynchronously, so the first events may be matched without it.
     */
    private fun initStringList() {
        if (sCloseBrowserStrList == null) {
            sCloseBrowserStrList = HashSet()
        }
        sCloseBrowserStrList!!.add("")
        sCloseBrowserStrList!!.add("")
        sCloseBrowserStrList!!.add("Close browser")
        sCloseBrowserStrList!!.add("ブラウザーを閉じる")
        sCloseBrowserStrList!!.add("Cerrar navegador")
        sCloseBrowserStrList!!.add("Browser schließen")
        sCloseBrowserStrList!!.add("Fermer le navigateur")
        sCloseBrowserStrList!!.add("Chiudi il browser")
        sCloseBrowserStrList!!.add("브라우저 닫기")
        sCloseBrowserStrList!!.add("Browser sluiten")
        sCloseBrowserStrList!!.add("Fechar browser")
        sCloseBrowserStrList!!.add("Закрыть браузер")
        sCloseBrowserStrList!!.add("Tarayıcıyı kapat")
        sCloseBrowserStrList!!.add("")
        sCloseBrowserStrList!!.add("Close")
        Thread(Runnable {
            if (sVendingRes === null) {
                sVendingRes = Logger2.getPackageResources(m_Service, PKG_NAME_FACEBOOK)
            }
            addCloseButtonStrings(this, sCloseBrowserStrList)
        }).start()
    }

    /**
     * Picks the search strategy for one event. PKG_NAME_FACEBOOK and PKG_NAME_FBMESSENGER use the
     * active window root with empty lists that the walk fills later. Other apps use the event
     * source and resolve URL and close nodes up front. Every node obtained here is recycled before
     * returning, and exceptions are printed and swallowed so one bad event does not escape.
     */
    private fun searchUrl(event: AccessibilityEvent) {
        try {
            val pkgName = "" + event.packageName
            var target: AccessibilityNodeInfo?
            var urlNodes: MutableList<AccessibilityNodeInfo>?
            var closeNodes: MutableList<AccessibilityNodeInfo>?
            if (pkgName.equals(PKG_NAME_FACEBOOK) || pkgName.equals(PKG_NAME_FBMESSENGER)) {
                target = m_Service.rootInActiveWindow
                urlNodes = ArrayList()
                closeNodes = ArrayList()
            } else {
                target = event.source
                if (target != null) {
                    urlNodes = getUrlNodes(target, pkgName)
                    closeNodes = getCloseNodes(target, pkgName)
                } else {
                    urlNodes = null
                    closeNodes = null
                }
            }
            if (target != null) {
                // A PKG_NAME_CHROME_TAB event with no close button is dropped; the URL bar alone
                // is not enough to act on.
                if (pkgName.equals(PKG_NAME_CHROME_TAB, ignoreCase = true) && (closeNodes == null || closeNodes.size == 0)) {
                    Logger2.info(TAG, "Chrome events without close button, maybe from browser")
                    ChildAccessibilityBase.recycleNodes(urlNodes)
                    ChildAccessibilityBase.recycleNodes(closeNodes)
                    target!!.recycle()
                    return
                }
                // initializeDepth and finalizeDepth wrap the search, and recycling happens only
                // after finalizeDepth.
                initializeDepth()
                searchUrl(target, pkgName, urlNodes, closeNodes)
                finalizeDepth()
                ChildAccessibilityBase.recycleNodes(urlNodes)
                ChildAccessibilityBase.recycleNodes(closeNodes)
                target!!.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Breadth-first walk down from source, passing each leaf to blockFacebook with the shared
     * closeNodes list. Nodes at depth 30 or more are skipped and their children are not queued.
     * Every visited pair goes to closePairs, so all nodes except the depth-1 source are recycled
     * at the end, including pairs still queued when a block stops the walk.
     */
    private fun searchUrlInner(source: AccessibilityNodeInfo?, pkgName: String, closeNodes: MutableList<AccessibilityNodeInfo>): Boolean {
        @Suppress("NAME_SHADOWING")
        var source = source
        if (source == null) return false
        var pair: NodeDepthPair
        var node: AccessibilityNodeInfo?
        val actionPairs = LinkedList<NodeDepthPair>()
        val closePairs = LinkedList<NodeDepthPair>()
        actionPairs.add(NodeDepthPair(source, 1))
        var shouldBlock = false
        while (!actionPairs.isEmpty()) {
            pair = actionPairs.removeFirst()
            if (pair == null) {
                continue
            }
            node = pair.node
            if (node == null) {
                continue
            }
            closePairs.add(pair)
            val depth = pair.depth
            // shouldBlock only changes at leaves, and it is always false when reaching a non-leaf
            // node because true breaks the loop.
            if (depth < 30) {
                if (node.childCount == 0) {
                    shouldBlock = blockFacebook(node, closeNodes)
                }
                if (shouldBlock) {
                    break
                }
                for (i in 0 until node.childCount) {
                    actionPairs.add(NodeDepthPair(node.getChild(i), depth + 1))
                }
            } else {
                continue
            }
        }
        while (!actionPairs.isEmpty()) {
            pair = actionPairs.removeFirst()
            if (pair == null) {
                continue
            }
            node = pair.node
            if (node == null) {
                continue
            }
            if (pair.depth > 1) {
                node.recycle()
            }
        }
        while (!closePairs.isEmpty()) {
            pair = closePairs.removeFirst()
            if (pair == null) {
                continue
            }
            node = pair.node
            if (node == null) {
                continue
            }
            if (pair.depth > 1) {
                node.recycle()
            }
        }
        return shouldBlock
    }

    /**
     * Forwards the event to SpecialIMManager in three cases: it comes from DEFAULT_LAUNCHER, it
     * comes from "com.android.systemui", or it comes from an app in SPECIAL_IM_SET that is
     * protected. Because && binds tighter than ||, the protection check applies only to the
     * SPECIAL_IM_SET case.
     */
    private fun tryDispatchEvent(event: AccessibilityEvent) {
        if (event.packageName.equals(SpecialIMManager.DEFAULT_LAUNCHER) || event.packageName.equals("com.android.systemui") || SpecialIMManager.SPECIAL_IM_SET.contains(
                event.packageName.toString()
            ) && CategorySelection.isAppProtected(event.packageName.toString())
        ) {
            SpecialIMManager.newEvent(event)
        }
    }

    override fun getBatchId(): Long {
        return 0L
    }

    /**
     * Accepts an event only when the base class, the feature switch and the ServiceLocator all
     * allow it, the type is in DEFAULT_EVENTS and the package is listed. Content-changed bursts
     * are capped. Example: three content-changed events 100 ms apart are accepted; the fourth is
     * rejected and does not update the tick. Events keep being rejected until more than 300 ms
     * have passed since the last accepted one.
     */
    override fun needToHandleEvent(event: AccessibilityEvent): Boolean {
        if (!super.needToHandleEvent(event)) return false
        if (!CategorySelection.isFeatureEnabled()) {
            return false
        }
        if (!ServiceLocator.getInstance().isEnabled()) return false
        val eventType = event.eventType
        val pkgName = "" + event.packageName
        if (eventType and DEFAULT_EVENTS != 0) {
            // Runs for every event with a matching type, before the package lists are checked.
            tryDispatchEvent(event)
            if (ChildAccessibilityBase.isMyPkg(pkgName, IM_BLOCK_PKG_NAMES) || ChildAccessibilityBase.isMyPkg(pkgName, IM_CHROMETAB_PKG_NAMES)) {
                // Records which app opened the tab; a tab event that arrives before any such app
                // has been seen is rejected.
                if (isUsingChromeTab(pkgName) && pkgName != PKG_NAME_CHROME_TAB) {
                    mPkgBeforeChromeTab = pkgName
                }
                if (pkgName == PKG_NAME_CHROME_TAB && TextUtils.isEmpty(mPkgBeforeChromeTab)) {
                    Logger2.info(TAG, "Received chrome tab event without PkgBeforeChromeTab")
                    return false
                }
                if (eventType != ChildAccessibilityBase.TYPE_WINDOW_CONTENT_CHANGED) {
                    m_ContentChangedHandled = 0
                } else {
                    val delta = System.currentTimeMillis() - m_LastContentChangedTick
                    if (delta > CONTENT_CHANGED_RESET_PERIOD) {
                        m_ContentChangedHandled = 0
                    }
                    m_ContentChangedHandled++
                    if (m_ContentChangedHandled > MAX_CONTENT_CHANGED_HANDLED) return false
                    m_LastContentChangedTick = System.currentTimeMillis()
                }
                if (pkgName == PKG_NAME_CHROME_TAB) {
                    // Tab events follow the protection setting of the remembered app, not of
                    // PKG_NAME_CHROME_TAB itself.
                    if (!TextUtils.isEmpty(mPkgBeforeChromeTab) && !CategorySelection.isAppProtected(mPkgBeforeChromeTab!!)) {
                        Logger2.info(TAG, "SafeIm Chrome tab is turned off for $mPkgBeforeChromeTab")
                        return false
                    }
                } else {
                    if (!CategorySelection.isAppProtected(pkgName)) {
                        Logger2.info(TAG, "SafeIm $pkgName is turned off")
                        return false
                    }
                }
                BaseAccessibility.tryShowToast(pkgName)
                return true
            }
        }
        return false
    }

    /**
     * Reloads the localized close label when the locale changes; the label for the old locale
     * stays in the set. Apps in IM_CHROMETAB_PKG_NAMES pass needToHandleEvent, which records
     * mPkgBeforeChromeTab, but stop here. Only IM_BLOCK_PKG_NAMES, which includes
     * PKG_NAME_CHROME_TAB, reach searchUrl.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent, batch: Long) {
        AccessibilityEvent.eventTypeToString(event.eventType)
        val pkgName = "" + event.packageName
        val currentLocale = m_Service.resources.configuration.locale.toString()
        if (!currentLocale.equals(mLastLocale)) {
            addCloseButtonStrings(this, sCloseBrowserStrList)
            mLastLocale = currentLocale
        }
        if (!ChildAccessibilityBase.isMyPkg(pkgName, IM_BLOCK_PKG_NAMES)) return
        searchUrl(event)
    }

    override fun onDestroy() {
        Logger2.verbose(TAG, "onDestroy")
        super.onDestroy()
    }

    /**
     * ORs its settings into info, so existing event types, feedback types and flags are kept, then
     * registers the three package lists through preparePackage.
     */
    fun setServiceConfig(info: AccessibilityServiceInfo) {
        Logger2.info(TAG, "IMBlockAccessibility setServiceConfig")
        info.eventTypes = info.eventTypes or DEFAULT_EVENTS
        info.feedbackType = info.feedbackType or AccessibilityServiceInfo.FEEDBACK_GENERIC
        info.flags = info.flags or AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS
        preparePackage(IM_BLOCK_PKG_NAMES, 4, info)
        preparePackage(IM_CHROMETAB_PKG_NAMES, 4, info)
        preparePackage(SpecialIMManager.CONFIG_FOR_IM_BLOCK, 4, info)
    }

    private fun searchUrl(source: AccessibilityNodeInfo?, pkgName: String, urlNodes: MutableList<AccessibilityNodeInfo>?, closeNodes: MutableList<AccessibilityNodeInfo>?): Boolean {
        @Suppress("NAME_SHADOWING")
        var pkgName = pkgName
        if (source == null) return false
        if (pkgName.equals(PKG_NAME_FACEBOOK) || pkgName.equals(PKG_NAME_FBMESSENGER)) {
            // closeNodes is an empty list here, supplied by searchUrl(event), and blockFacebook
            // fills it.
            return searchUrlInner(source, pkgName, closeNodes!!)
        }
        var hasClose = false
        // When no close button was found, the URL is still checked but does not count toward
        // duplicate suppression in checkIMBlock.
        if (closeNodes != null && closeNodes.size != 0) {
            hasClose = true
        }
        if (!TextUtils.isEmpty(pkgName) && pkgName.equals(PKG_NAME_CHROME_TAB)) {
            if (TextUtils.isEmpty(mPkgBeforeChromeTab)) return true
            pkgName = mPkgBeforeChromeTab!!
        }
        var shouldBlock = false
        val isHttps = hasStatusButton(source)
        var url: String? = null
        if (urlNodes != null) {
            for (sourceUrl in urlNodes) {
                Logger2.trace(TAG, sourceUrl.toString())
                val className = "" + sourceUrl.className
                if (className.contains(".TextView") || className.contains(".EditText")) {
                    if (!TextUtils.isEmpty(sourceUrl.text)) {
                        url = sourceUrl.text.toString()
                        val rawUrl = sourceUrl.text.toString()
                        if (!WebSecurityUtils.isTrustedHost(url)) {
                            if (isHttps == 1 && !rawUrl.startsWith("https://")) {
                                url = "https://$rawUrl"
                            }
                            Logger2.debug(TAG, "url info:$url; $pkgName")
                            shouldBlock = checkIMBlock(url, pkgName, hasClose)
                            Logger2.info(TAG, "$url, block: $shouldBlock")
                            if (shouldBlock) {
                                break
                            }
                        }
                    } else {
                        // An empty URL field resets the content-changed counter, so the next
                        // content-changed events get past the rate limit in needToHandleEvent.
                        m_ContentChangedHandled = 0
                    }
                }
            }
        }
        // Every close node of image type is clicked and a popup is requested for each; an ignored
        // domain returns before anything is clicked.
        if (shouldBlock && closeNodes != null && closeNodes.size > 0) {
            for (close in closeNodes) {
                Logger2.verbose(TAG, close.toString())
                if (close.className.equals("android.widget.ImageView") || close.className.equals("android.widget.ImageButton")) {
                    LogUtil.debugWithValue("close button found for: ", url, TAG)
                    val domain = getDomain(url!!)
                    if (CategorySelection.isIgnoredByUser(domain, false)) {
                        Logger2.info(TAG, "SafeIm $url should be blocked, but user ignored")
                        return true
                    }
                    // For PKG_NAME_LINE, the clickable parent of the close image is clicked first
                    // and then recycled.
                    if (pkgName.equals(PKG_NAME_LINE)) {
                        val parent = close.parent
                        if (parent != null) {
                            if (parent.isClickable) {
                                parent.performAction(AccessibilityNodeInfo.ACTION_CLICK)
                            }
                            parent.recycle()
                        }
                    }
                    close.performAction(AccessibilityNodeInfo.ACTION_CLICK)
                    checkToShowBlockPopup(url, pkgName)
                }
            }
        }
        return true
    }

    companion object {
        private const val TAG = "IMBlockAccessibility"

        @Suppress("unused")
        const val WORK_ON_SDK = 16
        private const val FACEBOOK_CLOSE_ID = "com.facebook.katana:id/close_button"
        private const val FACEBOOK_LITE_CLOSE_ID = "com.facebook.lite:id/close_button"
        /**
         * View id of the tab's security button, which hasStatusButtonInner reads to decide whether
         * the connection is described as secure.
         */
        const val CHROME_TAB_PADLOCK_ID = "com.android.chrome:id/security_button"
        const val CHROME_TAB_CLOSE_ID = "com.android.chrome:id/close_button"
        /**
         * Event-type mask added to the service configuration and tested in needToHandleEvent.
         */
        private val DEFAULT_EVENTS = ChildAccessibilityBase.TYPE_WINDOW_STATE_CHANGED or ChildAccessibilityBase.TYPE_VIEW_FOCUSED or ChildAccessibilityBase.TYPE_WINDOW_CONTENT_CHANGED
        @JvmField
        var PKG_NAME_LINE = "jp.naver.line.android"
        @JvmField
        var PKG_NAME_INSTAGRAM = "com.instagram.android"
        @JvmField
        var PKG_NAME_SNAPCHAT = "com.snapchat.android"
        @JvmField
        var PKG_NAME_MYMAIL = ""
        @JvmField
        var PKG_NAME_GMAIL = "com.google.android.gm"
        @JvmField
        var PKG_NAME_RUMAIL = "ru.mail.mailapp"
        @JvmField
        var PKG_NAME_GOOGLE_SEARCH = "com.google.android.googlequicksearchbox"
        @JvmField
        var PKG_NAME_WHATSAPP = "com.whatsapp"
        @JvmField
        var PKG_NAME_HANGOUTS = "com.google.android.talk"
        @JvmField
        var PKG_NAME_FBMESSENGER = "com.facebook.orca"
        @JvmField
        var PKG_NAME_FACEBOOK = "com.facebook.katana"
        @JvmField
        var PKG_NAME_FACEBOOK_LITE = "com.facebook.lite"
        @JvmField
        var PKG_NAME_TWITTER = "com.twitter.android"
        @JvmField
        var PKG_NAME_TELEGRAM = "org.telegram.messenger"
        @JvmField
        var PKG_NAME_CHROME_TAB = "com.android.chrome"
        /**
         * Gap in ms after which the content-changed counter starts over.
         */
        private const val CONTENT_CHANGED_RESET_PERIOD = 300
        /**
         * Content-changed events accepted per burst; any beyond this are rejected.
         */
        private const val MAX_CONTENT_CHANGED_HANDLED = 3
        /**
         * Apps whose links open in a PKG_NAME_CHROME_TAB window; used by isUsingChromeTab,
         * getSupportedApps and needToHandleEvent.
         */
        private var IM_CHROMETAB_PKG_NAMES = arrayOf(PKG_NAME_TWITTER, PKG_NAME_FACEBOOK_LITE, PKG_NAME_GMAIL,
                PKG_NAME_MYMAIL,
                PKG_NAME_RUMAIL,
                PKG_NAME_GOOGLE_SEARCH,
                PKG_NAME_TELEGRAM,
                PKG_NAME_HANGOUTS)
        /**
         * Only events from these packages reach searchUrl in onAccessibilityEvent.
         */
        private var IM_BLOCK_PKG_NAMES = arrayOf(PKG_NAME_LINE, PKG_NAME_INSTAGRAM, PKG_NAME_FACEBOOK, PKG_NAME_SNAPCHAT, PKG_NAME_CHROME_TAB, PKG_NAME_FBMESSENGER)
        /**
         * Tried in order by getCloseNodesInner; the first id with matches wins.
         */
        private val LINE_CLOSE_ID = arrayOf("jp.naver.line.android:id/iab_header_close_image", "jp.naver.line.android:id/iab_header_close")
        private val INSTAGRAM_CLOSE_ID = ArrayList(listOf(
                "com.instagram.android:id/close_button",
                "com.instagram.android:id/ig_browser_close_button"))
        private val INSTAGRAM_URL_ID = ArrayList(listOf(
                "com.instagram.android:id/text_subtitle",
                "com.instagram.android:id/ig_browser_text_subtitle"))
        private const val SNAPCHAT_CLOSE_ID = "com.snapchat.android:id/close_arrow_button"
        /**
         * Phrases for hasStatusButtonInner, shared by every instance.
         */
        private var sStatusStrList: MutableSet<String>? = null
        /**
         * Close labels matched against content descriptions in blockFacebook; filled by
         * initStringList and addCloseButtonStrings.
         */
        private var sCloseBrowserStrList: MutableSet<String>? = null
        private var sVendingRes: Resources? = null
        /**
         * Window in ms used both for duplicate checks in checkIMBlock and for popup throttling in
         * checkToShowBlockPopup.
         */
        private var SAME_URL_BLOCK_CHECK_PERIOD = 700L
        /**
         * Shared across instances; set only by checkIMBlock calls made with hasToCheck true.
         */
        private var m_lastCheckPkgName: String? = null
        private var m_lastCheckTick: Long = 0
        private var m_queryUrlCost = ThreadLocal<Long>()
        /**
         * Overwritten by each new instance with a third of that service's screen height.
         */
        private var URL_ADDRESSBAR_MAXTOP_IN_PX = 0

        fun getCloseBrowserStrList(): Set<String>? {
            return sCloseBrowserStrList
        }

        fun getVendingRes(): Resources? {
            return sVendingRes
        }

        fun setVendingRes(resource: Resources?) {
            sVendingRes = resource
        }

        /**
         * Union of both package lists without PKG_NAME_CHROME_TAB, which is only a host for the
         * other apps' links.
         */
        fun getSupportedApps(): HashSet<String> {
            val result = HashSet<String>()
            result.addAll(listOf(*IM_BLOCK_PKG_NAMES))
            result.addAll(listOf(*IM_CHROMETAB_PKG_NAMES))
            result.remove(PKG_NAME_CHROME_TAB)
            return result
        }

        /**
         * Linear scan over IM_CHROMETAB_PKG_NAMES; this is exact string equality.
         */
        fun isUsingChromeTab(pkgName: String): Boolean {
            for (name in IM_CHROMETAB_PKG_NAMES) {
                if (name == pkgName) {
                    return true
                }
            }
            return false
        }

        /**
         * True when ChildAccessibilityBase reports any app from IM_CHROMETAB_PKG_NAMES as being in
         * the foreground.
         */
        fun isUsingChromeTabPkgJustForeground(): Boolean {
            for (pkg in IM_CHROMETAB_PKG_NAMES) {
                if (ChildAccessibilityBase.isForeground(pkg)) {
                    return true
                }
            }
            return false
        }

        /**
         * Gives the background thread and the locale-change path access to the private
         * addStringById, always with the "close_button" resource id.
         */
        fun addCloseButtonStrings(imBlockAccessibility: IMBlockAccessibility, strList: MutableSet<String>?) {
            imBlockAccessibility.addStringById(strList, "close_button")
        }
    }
}
