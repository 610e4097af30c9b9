/*
 * Watches accessibility events from the com.android.vending package and turns the visible page
 * into an app name and developer, which it reports by posting PreInstallPopupEvent on EventBus to
 * show or hide a popup. needToHandleEvent filters and throttles events. onAccessibilityEvent then
 * repeatedly takes the active window root and hands it to parseWindowNode. That method finds title
 * and creator nodes by view id, or through policy-driven extra rules, and walks the tree with
 * parse and parseInner. parseInner writes the shared fields appName, appDev, appNewDev and
 * isSamePage, and parseWindowNode reads them, compares them with the previous values and resets
 * them.
 */
package com.pelsavio.tmmssuite.scan.internal.gpblocker

import debug.DebugLog

import strings.StringUtils2

import O9.StringUtils3


import app.log.Logger2

import org.greenrobot.eventbus.EventBus

import app.pkg2.PackageInfo2
import events.PreInstallPopupEvent

import app.scan7.ScanManager

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

import com.pelsavio.android.base.accessibility.BatchAccessibilityHandler
import com.pelsavio.android.base.accessibility.ChildAccessibilityBase
import com.pelsavio.android.base.accessibility.NodeDepthPair
import com.pelsavio.tmmssuite.scan.internal.gpblocker.compose.ExtraRule
import com.pelsavio.tmmssuite.scan.internal.gpblocker.compose.GPA11yFinderRunner


import java.util.LinkedList

/**
 * The constructor changes the passed AccessibilityServiceInfo in place through setServiceConfig.
 * It also starts a background thread that loads string resources, so that work can finish after
 * construction returns.
 */
class GooglePlayAccessibility(service: AccessibilityService?, info: AccessibilityServiceInfo) :
    ChildAccessibilityBase(service, 16),
    BatchAccessibilityHandler {

    /**
     * The latest parsed app name. It is not cleared between pages, so it keeps its last value
     * until another title node is read.
     */
    private var appName: String? = null
    /**
     * The name for which a popup was last shown. It is set to "" on dismiss so that any later
     * non-empty name compares as new.
     */
    private var appNameBefore: String? = null
    private var appDev: String? = null
    private var appDevBefore: String? = null

    /**
     * Set by parseInner when a creator or subtitle node is found, or when a leaf repeats the
     * previous name near the window's top-left. parseWindowNode reads it and resets it.
     */
    private var isSamePage: Boolean = false

    /**
     * Set once and never cleared here, so parseWindowNode passes an alert flag of true at most
     * once per instance.
     */
    private var hasSendEvent: Boolean = false
    private var appNewDev: String? = null
    /**
     * Starts true and is cleared the first time a title_creator node is seen. While it is true,
     * the developer shown comes from the subtitle_text node instead.
     */
    private var mIsNewFlag = true

    /**
     * Rules parsed from the scan policy and tried in order when the fixed view ids are missing.
     * extraRuleConditions holds optional per-rule checks matched by id.
     */
    private var extraRules: MutableList<ExtraRule>? = null
    private var extraRuleConditions: MutableList<ExtraRule>? = null
    private var bVerbose: Boolean? = null
    private var finderRunner: GPA11yFinderRunner? = null
    /**
     * Policy version the cached rules were parsed from. The rules are reparsed only when the
     * policy reports a higher version or no rules are cached yet.
     */
    private var extraRulesVersion = 0

    private val eventProcessor: Any

    /**
     * Locale string at the last install-label refresh. onAccessibilityEvent compares against it to
     * detect a language change.
     */
    private var mLastLocale: String? = null

    /**
     * The pixel thresholds live in the companion object, so each new instance overwrites them for
     * all instances. The left threshold is half the screen width, for example 540 on a
     * 1080-pixel-wide display.
     */
    init {
        NOTIFICATION_HEIGHT_IN_PX = dp2px(NOTIFICATION_HEIGHT_IN_DP.toFloat())
        URL_EDIT_BOX_TOP_IN_PX = dp2px(URL_EDIT_BOX_TOP_IN_DP.toFloat())
        URL_EDIT_BOX_LEFT_IN_PX = m_Service.getResources().getDisplayMetrics().widthPixels / 2

        this.eventProcessor = Any()

        Logger2.d(TAG, "URL_EDIT_BOX_TOP_IN_PX: $URL_EDIT_BOX_TOP_IN_PX")
        Logger2.d(TAG, "URL_EDIT_BOX_LEFT_IN_PX: $URL_EDIT_BOX_LEFT_IN_PX")
        setServiceConfig(info)
        val configuration: Configuration = m_Service.getResources().getConfiguration()
        this.mLastLocale = configuration.locale.toString()
        this.initStringList()
    }

    private fun getViewId(nodeInfo: AccessibilityNodeInfo?): String? {
        return if (nodeInfo == null) {
            null
        } else {
            val idsplit = nodeInfo.getViewIdResourceName()
            if (idsplit != null) idsplit else null
        }
    }

    /**
     * The set is static and created only once, so later instances add into the same set, and
     * repeated literals are absorbed by the set. Locale-specific labels are then added off the
     * constructing thread.
     */
    private fun initStringList() {
        if (null == sInstallStrList) {
            sInstallStrList = HashSet()
        }
        sInstallStrList!!.add("INSTALL")
        sInstallStrList!!.add("\u5B89\u88C5")
        sInstallStrList!!.add("\u5B89\u88DD")
        sInstallStrList!!.add("UNINSTALL")
        sInstallStrList!!.add("\u5378\u8F7D")
        sInstallStrList!!.add("\u89E3\u9664\u5B89\u88DD")
        sInstallStrList!!.add("Installieren")
        sInstallStrList!!.add("Instalar")
        sInstallStrList!!.add("Installer")
        sInstallStrList!!.add("Pasang")
        sInstallStrList!!.add("Installa")
        sInstallStrList!!.add("\u30A4\u30F3\u30B9\u30C8\u30FC\u30EB")
        sInstallStrList!!.add("\uC124\uCE58")
        sInstallStrList!!.add("Installeren")
        sInstallStrList!!.add("\u0423\u0441\u0442\u0430\u043D\u043E\u0432\u0438\u0442\u044C")
        sInstallStrList!!.add("\u0E15\u0E34\u0E14\u0E15\u0E31\u0E49\u0E07")
        sInstallStrList!!.add("Y\u00FCkle")
        sInstallStrList!!.add("C\u00E0i \u0111\u1EB7t")
        Thread { runInitStringList(this) }.start()
    }

    override fun getBatchId(): Long = 0


    /**
     * Looks up the named string in the vending package's resources and adds it in upper case for
     * the current locale. Empty or missing results are skipped.
     */
    private fun addStringById(dest: MutableSet<String?>, id: String) {
        val name = Logger2.getStringByName(PKG_NAMES[0], sVendingRes, id)
        Logger2.d(TAG, "Current local:$name")
        if (!TextUtils.isEmpty(name)) {
            dest.add(name!!.uppercase(m_Service.getResources().getConfiguration().locale))
        }
    }

    /**
     * Adds the current locale's install and uninstall labels. Nothing is removed, so labels from
     * earlier locales stay in the set.
     */
    private fun changeStringList() {
        addStringById(sInstallStrList!!, "install")
        addStringById(sInstallStrList!!, "uninstall")
    }

    /**
     * Recursive depth-first walk that only logs each node with its depth and child index. Every
     * child is recycled after its subtree is visited. The node passed in is left to the caller.
     */
    private fun collectTextFromNode(
        node: AccessibilityNodeInfo?,
        texts: MutableList<String>,
        depth: Int,
        index: Int
    ) {
        if (node != null) {
            Logger2.d(TAG, "dbg:n" + depth + "_" + index)
            Logger2.d(TAG, "node=$node")
            val childDepth = depth + 1
            for (i in 0..<node.getChildCount()) {
                val child = node.getChild(i)
                if (child != null) {
                    collectTextFromNode(child, texts, childDepth, i)
                    child.recycle()
                }
            }
        }
    }

    /**
     * Returns every node under the root whose full view id equals the given id. The caller owns
     * these nodes and recycles them.
     */
    private fun getUrlNodes(rootNode: AccessibilityNodeInfo, urlBarId: String): MutableList<AccessibilityNodeInfo?> {
        return rootNode.findAccessibilityNodeInfosByViewId(urlBarId)
    }

    /**
     * True as soon as one node has non-empty text. A null or empty list gives false.
     */
    private fun isNodesContainAvailableInfo(currentUrls: MutableList<AccessibilityNodeInfo?>?): Boolean {
        if (currentUrls == null || currentUrls.isEmpty()) {
            return false
        }
        for (i in currentUrls.indices) {
            if (!TextUtils.isEmpty(currentUrls.get(i)!!.getText())) {
                return true
            }
        }
        return false
    }

    /**
     * Synchronized because it reads and writes the shared page-state fields. It returns true only
     * when the page was recognised as the same and both name and developer equal the previous
     * values. onAccessibilityEvent treats true as "unchanged, retry".
     */
    @Synchronized
    private fun parseWindowNode(window: AccessibilityNodeInfo?): Boolean {

        if (window != null) {
            // Refreshes the node so the view-id lookups below see the window's current content.
            window.refresh()
            val windowBound = Rect()
            window.getBoundsInScreen(windowBound)

            val appNodes = this.getUrlNodes(window, "com.android.vending:id/title_title")
            val devNodes = this.getUrlNodes(window, "com.android.vending:id/title_creator")
            val newDevNodes = this.getUrlNodes(window, "com.android.vending:id/subtitle_text")

            // The extra rules run only when the title id is absent and at least one of the two
            // developer ids is also absent.
            if (appNodes.isEmpty() && (devNodes.isEmpty() || newDevNodes.isEmpty())) {
                if (finderRunner == null) {
                    finderRunner = GPA11yFinderRunner()
                }
                val version = ScanManager.policy.version()
                Logger2.i("pre-install-extra2", "version: $version")
                // Example: cached version 3 with policy version 4 reparses both lists, while
                // version 4 with a non-null list reuses them.
                if (version > extraRulesVersion || extraRules == null) {
                    extraRulesVersion = version

                    val rulesJSON = ScanManager.policy.rules()
                    extraRules = ArrayList()
                    if (rulesJSON != null) {
                        // The split pattern is an escaped '|', so it splits on the literal bar and
                        // drops trailing empty segments. Each segment is parsed into one rule.
                        for (rule in rulesJSON.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()) {
                            (extraRules ?: run {
                                extraRules = ArrayList()
                                extraRules
                            })?.add(finderRunner!!.parserJson(rule))
                        }
                    }


                    val conditionJSON = ScanManager.policy.conditions()
                    extraRuleConditions = ArrayList()
                    if (conditionJSON != null) {
                        for (rule in conditionJSON.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()) {
                            (extraRuleConditions ?: run {
                                extraRuleConditions = ArrayList()
                                extraRuleConditions
                            })?.add(finderRunner!!.parserJson(rule))
                        }
                    }
                }

                // Rules are tried in order. After each one, appNodes is checked for text, and a
                // failing rule clears all three lists before the next rule runs.
                if (extraRules!!.isNotEmpty()) {

                    for (rule in extraRules!!) {
                        finderRunner!!.execRule(rule.finders, window, appNodes as MutableList<AccessibilityNodeInfo>, devNodes as MutableList<AccessibilityNodeInfo>)

                        if (appNodes.isEmpty() || !isNodesContainAvailableInfo(appNodes)) {
                            appNodes.clear()
                            devNodes.clear()
                            newDevNodes.clear()

                            continue
                        }

                        // a rule without a matching condition is accepted as is
                        var ok = true
                        // Only the first condition with the same id is evaluated.
                        for (rule1 in extraRuleConditions!!) {
                            if (rule.id.equals(rule1.id)) {
                                ok = finderRunner!!.execCondition(rule1.finders, window, appNodes as MutableList<AccessibilityNodeInfo>)
                                break
                            }
                        }

                        // The first accepted rule stops the loop with its nodes kept. A rejected
                        // rule clears the lists, so if every rule fails the lists end up empty.
                        if (ok) {
                            break
                        }
                        appNodes.clear()
                        devNodes.clear()
                        newDevNodes.clear()
                    }

                }
            }

            initializeDepth()
            // parse reads the found node lists while walking, so they are recycled only after it
            // returns.
            parse(
                window,
                windowBound,
                getWindowScale(window),
                appNodes,
                devNodes,
                newDevNodes
            )
            finalizeDepth()

            recycleNodes(appNodes)
            recycleNodes(devNodes)
            recycleNodes(newDevNodes)

            // The root is recycled here, so the caller must fetch a new root before any further
            // use.
            try {
                window.recycle()
            } catch (e: Exception) {
            }
            Logger2.i(TAG, "in the same page?$isSamePage")
            // info is computed before the previous values are updated. The popup is shown only
            // when both the name and the developer are non-empty and both differ from the last
            // shown pair. Example: previous ("A","X") and current ("B","X") shows nothing and
            // returns false.
            if (isSamePage) {
                isSamePage = false
                if (mIsNewFlag) {
                    appDev = appNewDev
                }
                val info = appName.equals(appNameBefore) && appDev.equals(appDevBefore)
                if (!TextUtils.isEmpty(appName) && !appName.equals(appNameBefore)) {
                    if (!TextUtils.isEmpty(appDev) && !appDev.equals(appDevBefore)) {
                        appNameBefore = appName
                        appDevBefore = appDev
                        showOrHidePopUpWindow(appName, appDev, true, false)
                        Logger2.i(TAG, "show popUp:$appName;$appDev")
                        return info
                    }
                }
                return info
            } else {
                // flag becomes true only the first time exactly one of name or developer is
                // non-empty. Resetting the previous values to "" makes the next page count as new.
                var flag = false
                if (!hasSendEvent && (!TextUtils.isEmpty(appName) && TextUtils.isEmpty(appDev) || TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appDev))) {
                    flag = true
                    hasSendEvent = true
                }
                showOrHidePopUpWindow(appName, appDev, false, flag)
                appNameBefore = ""
                appDevBefore = ""
                Logger2.i(TAG, "dismiss popUp:$flag")
            }
        } else {
            // no window to parse, dismiss popup
            showOrHidePopUpWindow(appName, appDev, false, false)
            appNameBefore = ""
            appDevBefore = ""
            Logger2.i(TAG, "dismiss popUp.")
        }

        return false
    }

    /**
     * Breadth-first walk using a queue of node and depth pairs, with the root at depth 1. Nodes at
     * depth 30 or deeper are neither inspected nor expanded but are still recycled. For example,
     * the children of a depth-29 node are queued at depth 30 and dropped.
     */
    private fun parse(
        root: AccessibilityNodeInfo?,
        boundary: Rect,
        windowScale: Float,
        appNodes: MutableList<AccessibilityNodeInfo?>,
        devNodes: MutableList<AccessibilityNodeInfo?>,
        newDevNodes: MutableList<AccessibilityNodeInfo?>
    ) {
        val bound = Rect()
        if (root != null) {
            val nodes = LinkedList<NodeDepthPair?>()
            nodes.add(NodeDepthPair(root, 1))
            while (!nodes.isEmpty()) {
                val pair = nodes.removeFirst()
                if (pair != null) {
                    val cur = pair.node
                    if (cur != null) {
                        var checkInNode = !TextUtils.isEmpty(cur.getText())
                        if (checkInNode) {
                            cur.getBoundsInScreen(bound)
                        }

                        val depth = pair.depth
                        if (depth < 30) {
                            this.parseInner(
                                cur,
                                boundary,
                                windowScale,
                                appNodes,
                                devNodes,
                                newDevNodes
                            )
                            for (i in 0..<cur.getChildCount()) {
                                nodes.add(NodeDepthPair(cur.getChild(i), depth + 1))
                            }
                        }

                        // the root node is recycled by the caller
                        if (depth > 1) {
                            cur.recycle()
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on leaves with text. Each such leaf rescans all of the found lists, so for each
     * list the last TextView read wins. A subtitle match returns early and skips the position
     * check.
     */
    private fun parseInner(
        cur: AccessibilityNodeInfo?,
        boundary: Rect,
        windowScale: Float,
        appNodes: MutableList<AccessibilityNodeInfo?>,
        devNodes: MutableList<AccessibilityNodeInfo?>,
        newDevNodes: MutableList<AccessibilityNodeInfo?>
    ) {
        if (cur != null && cur.getChildCount() == 0) {
            if (!TextUtils.isEmpty(cur.getText())) {
                for (node in appNodes) {
                    if (node!!.getClassName().equals("android.widget.TextView")) {
                        appName = node.getText().toString()
                        Logger2.i(TAG, "appName info:$appName")
                    }
                }

                for (node in devNodes) {
                    if (node!!.getClassName().equals("android.widget.TextView")) {
                        appDev = node.getText().toString()
                        isSamePage = true
                        mIsNewFlag = false
                        Logger2.i(TAG, "appDev info:$appDev;is same page: true")
                    }
                }

                for (node in newDevNodes) {
                    if (node!!.getClassName().equals("android.widget.TextView")) {
                        appNewDev = node.getText().toString()
                        isSamePage = true
                        Logger2.i(TAG, "appNewDev info:$appNewDev;is same page: ture")
                        return
                    }
                }

                val currentAppNameRect = Rect()
                cur.getBoundsInScreen(currentAppNameRect)
                if (cur.getText().toString() == appNameBefore) {
                    // Example, if the pixel values were 30 and 210 with scale 1.0 and a left limit
                    // of 540: a leaf repeating the previous name at top offset 200 and left offset
                    // 100 marks the page as the same.
                    if (currentAppNameRect.top - boundary.top <= NOTIFICATION_HEIGHT_IN_PX + URL_EDIT_BOX_TOP_IN_PX * windowScale && currentAppNameRect.left - boundary.left <= URL_EDIT_BOX_LEFT_IN_PX * windowScale) {
                        isSamePage = true
                    }
                }
            }
        }
    }

    /**
     * Logs only the given node at indent 0 through printNodeInfo.
     */
    fun printNodeAndParentInfo(node: AccessibilityNodeInfo?) {
        printNodeInfo(node, 0)
    }

    private fun printNodeInfo(node: AccessibilityNodeInfo?, indent: Int) {
        if (node == null) {
            return
        }

        // A char array of length indent holds NUL characters, and each one becomes two spaces. For
        // example, indent 2 gives four spaces.
        val indentStr = String(CharArray(indent))
            .replace("\u0000", "  ")
        DebugLog.log(
            "info=",
            StringUtils2.prefixed(indentStr, "Node Info: [Text: ").append(node.getText())
                .append(", Class: ").append(node.getClassName()).append(", ID: ")
                .append(node.getViewIdResourceName()).append(", Clickable: ")
                .append(node.isClickable()).append(", Enabled: ").append(node.isEnabled())
                .append(", Focused: ").append(node.isFocused())
                .append(", Content Description: ").append(node.getContentDescription())
                .append("]").toString(), "GooglePlayAccessibility"
        )
    }

    /**
     * The resources are loaded once into the static field, then the current locale's labels are
     * added.
     */
    private fun loadVendingResources() {
        if (null == sVendingRes) {
            sVendingRes = Logger2.getPackageResources(
                m_Service,
                PKG_NAMES[0]
            )
        }
        this.changeStringList()
    }

    /**
     * Accepts an event only if the base check passes, its type is in DEFAULT_EVENTS and its
     * package is in PKG_NAMES. Scroll events within 300 ms of the last accepted event are dropped,
     * while other types always pass and reset the tick. Example: accepted at 1000 ms, then a
     * scroll at 1200 is dropped and a scroll at 1300 is accepted.
     */
    override fun needToHandleEvent(event: AccessibilityEvent): Boolean {
        if (!super.needToHandleEvent(event)) {
            return false
        } else {
            val eventType = event.getEventType()
            val pkgName = "" + event.getPackageName()
            if (((DEFAULT_EVENTS and eventType) != 0) && isMyPkg(pkgName, PKG_NAMES)) {
                if (shouldShowToast(pkgName)) {
                    EventBus.getDefault().post(PackageInfo2(pkgName))
                }

                // scroll events are throttled
                val now = System.currentTimeMillis()
                if (now - mLastTick >= 300L || eventType != TYPE_VIEW_SCROLLED) {
                    mLastTick = now
                    return true
                }
            }

            return false
        }
    }

    /**
     * ORs bits into the existing config, so bits already set by the caller are kept. An extra flag
     * bit is added only on API 23 and above.
     */
    fun setServiceConfig(config: AccessibilityServiceInfo) {
        config.eventTypes = config.eventTypes or DEFAULT_EVENTS
        config.feedbackType = config.feedbackType or 16
        config.flags = config.flags or 2
        if (Build.VERSION.SDK_INT >= 23) {
            config.flags = config.flags or 64
        }

        this.preparePackage(PKG_NAMES, 8, config)
    }

    /**
     * Posts the show flag, name and developer. Receivers of PreInstallPopupEvent decide what to
     * display.
     */
    fun showOrHidePopUpWindow(
        appName: String?,
        developer: String?,
        isShow: Boolean,
        isAlert: Boolean
    ) {
        EventBus.getDefault().post(PreInstallPopupEvent(isShow, appName, developer))
    }

    /**
     * Single-line log of one node, including its action list. A null node logs a notice instead.
     */
    fun printNodeInfo(node: AccessibilityNodeInfo?) {
        if (node == null) {
            Logger2.d(TAG, "Node is null")
            return
        }

        val nodeInfo =
            "Node Info: [Text: " + node.getText() + ", Class: " + node.getClassName() + ", ID: " + node.getViewIdResourceName() + ", Actions: " + node.getActionList() + ", Clickable: " + node.isClickable() + ", Enabled: " + node.isEnabled() + ", Focused: " + node.isFocused() + ", Content Description: " + node.getContentDescription() + ", ]"
        Logger2.d(TAG, nodeInfo)
    }

    /**
     * Refreshes the install labels when the locale changes, then runs at most five passes. Each
     * pass sleeps 500 ms first, so one event can block the calling thread for about 2.5 seconds.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent, windowId: Long) {

        val et = "" + AccessibilityEvent.eventTypeToString(event.getEventType())
        val pkgName = "" + event.getPackageName()
        Logger2.i(TAG, "Received: $pkgName, $et")
        val configuration = m_Service.getResources().getConfiguration()
        val localeNow = configuration.locale.toString()
        if (localeNow != this.mLastLocale) {
            changeStringList()
            this.mLastLocale = localeNow
        }

        var retryCount = 0
        while (retryCount < 5) {
            try {
                Thread.sleep(500)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            val nodes: AccessibilityNodeInfo = m_Service.rootInActiveWindow

            // stop when the node at this fixed path is an edit box
            try {
                // Follows a fixed child-index path. Any missing child throws and is caught, and
                // parsing then continues normally.
                val child: CharSequence? =
                    nodes.getChild(0).getChild(0).getChild(0).getChild(0).getChild(0).getChild(0)
                        .getChild(1).getChild(0).getChild(0).getChild(1).getChild(0)
                        .getClassName()
                if (child != null && StringUtils3.contains(child, "EditText", false)) {
                    return
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // retry while the page still shows the same app info
            if (!this.parseWindowNode(nodes)) {
                break
            }
            retryCount++
            Logger2.debug("GooglePlayAccessibility", "---------------->>>> app info same as before, retry: x" + retryCount)
        }
    }

    /**
     * These values are static, so the thresholds, resources, label set and throttle tick are
     * shared by every instance.
     */
    companion object {
        const val TAG: String = "GooglePlayAccessibility"

        /**
         * Index 0 is the package used for resource lookups.
         */
        @JvmField
        var PKG_NAMES: Array<String> = arrayOf("com.android.vending")

        const val WORK_ON_SDK: Int = 16

        private var sVendingRes: Resources? = null

        private var sInstallStrList: MutableSet<String?>? = null

        /**
         * The same mask is ORed into the service config and used in needToHandleEvent to filter
         * event types.
         */
        private val DEFAULT_EVENTS =
            ChildAccessibilityBase.TYPE_WINDOW_STATE_CHANGED or ChildAccessibilityBase.TYPE_VIEW_CLICKED or ChildAccessibilityBase.TYPE_VIEW_SCROLLED or ChildAccessibilityBase.TYPE_WINDOW_CONTENT_CHANGED or ChildAccessibilityBase.TYPE_WINDOWS_CHANGED

        private var NOTIFICATION_HEIGHT_IN_PX = 0

        private const val NOTIFICATION_HEIGHT_IN_DP = 10

        private var URL_EDIT_BOX_TOP_IN_PX = 0

        private const val URL_EDIT_BOX_TOP_IN_DP = 70

        private var URL_EDIT_BOX_LEFT_IN_PX = 0

        private const val TIME_INTERVAL = 300

        /**
         * Time of the last accepted event, shared across instances, used for the 300 ms scroll
         * throttle.
         */
        private var mLastTick: Long = 0

        /**
         * Exact, case-sensitive match against PKG_NAMES. Null or empty input gives false.
         */
        @JvmStatic
        fun isGooglePlay(pkgName: String?): Boolean {
            if (TextUtils.isEmpty(pkgName)) {
                return false
            } else {
                for (sPkgName in PKG_NAMES) {
                    if (pkgName!!.equals(sPkgName)) {
                        return true
                    }
                }
                return false
            }
        }

        /**
         * Depth-first search of content descriptions only, not text, for a case-sensitive
         * substring. Each child is recycled after it is searched. The node passed in is left to
         * the caller.
         */
        @JvmStatic
        fun isNodeContainsString(node: AccessibilityNodeInfo?, targetStr: String): Boolean {
            if (node == null) {
                return false
            } else {
                val contentDescription = node.getContentDescription()
                if (contentDescription != null && contentDescription.toString().contains(targetStr)) {
                    return true
                }

                for (i in 0..<node.getChildCount()) {
                    val childNode = node.getChild(i)
                    if (childNode != null) {
                        val isContainStr = isNodeContainsString(childNode, targetStr)
                        childNode.recycle()
                        if (isContainStr) {
                            return true
                        }
                    }
                }

                return false
            }
        }

        /**
         * Entry point for the background thread started by initStringList.
         */
        @JvmStatic
        fun runInitStringList(accessibility: GooglePlayAccessibility) {
            accessibility.loadVendingResources()
        }
    }
}
