/*
 * Watches accessibility events from a fixed set of browser packages, reads the address text from
 * the event's node tree, and queues each URL it finds on UrlChecker.executor as a BlockPopupTask.
 * needToHandleEvent filters events by package, class and event mask and rate-limits content
 * changes. onAccessibilityEvent then picks a root node, skips trees whose ancestors hold a close
 * button, detects split screen and calls searchUrl. searchUrl reads the padlock status icon first.
 * For two packages it then looks the URL bar up by view id; otherwise it searches child nodes
 * breadth-first within a top-left screen region. The constructor must run first, because it
 * computes the pixel thresholds and fills the package-to-event map through setServiceConfig.
 */
package com.pelsavio.tmmssuite.wtp.accessibility;

import app.util3.WebSecurityUtils;

import app.log.Logger2;

import debug.DebugLog;

import app.locator.ServiceLocator;

import category.CategorySelection;

import app.task2.BlockPopupTask;

import app.task2.UrlChecker;

import tracking.TrackGetUrlEvent;

import events.AppEventBus;


import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.pelsavio.android.base.accessibility.BatchAccessibilityHandler;
import com.pelsavio.android.base.accessibility.ChildAccessibilityBase;
import com.pelsavio.android.base.accessibility.NodeDepthPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most state lives in static fields and is shared by every instance, while the content-change
 * counter, split-screen flag and tracking tick belong to each instance. The static last-URL fields
 * are read and written under SYNC_OBJ.
 */
public class BrowserAccessibility extends BaseAccessibility implements BatchAccessibilityHandler {
    private static final String TAG = "BrowserAccessibility";
    /**
     * Passed to the BaseAccessibility constructor as this handler's SDK level.
     */
    public static final int WORK_ON_SDK = Build.VERSION_CODES.JELLY_BEAN;

    public static final String CHROME_PACKAGE = "com.android.chrome";
    /**
     * View ids use the "package:id/name" form that findAccessibilityNodeInfosByViewId expects.
     * This one marks the padlock icon whose content description is checked against sStatusStrList.
     */
    public static final String CHROME_STATUS_ID = CHROME_PACKAGE + ":id/location_bar_status_icon";
    public static final String CHROME_URL_BAR_ID = CHROME_PACKAGE + ":id/url_bar";
    /**
     * searchUrl tries this id before CHROME_URL_BAR_ID, and the second lookup only runs when the
     * first one finds no node.
     */
    public static final String CHROME_PREVIEW_URL_BAR_ID = CHROME_PACKAGE + ":id/origin";

    public static final String SAMSUNG_PACKAGE = "com.sec.android.app.sbrowser";
    /**
     * Status icon for SAMSUNG_PACKAGE; its description is matched against
     * sStatusStrListForSamsung.
     */
    public static final String SAMSUNG_STATUS_ID = SAMSUNG_PACKAGE + ":id/security_button";
    public static final String SAMSUNG_URL_BAR_ID = SAMSUNG_PACKAGE + ":id/location_bar_edit_text";

    /**
     * Compared by exact class name in searchUrlInner. A node of one of these classes is not read
     * itself, but its children are still queued by searchUrl, because searchUrlInner returns false
     * for it.
     */
    private static final String[] IGNORED_VIEW = {"android.webkit.WebView", "android.widget.ListView"};
    private static final List<String> IGNORED_VIEW_LIST = Collections.unmodifiableList(Arrays.asList(IGNORED_VIEW));
    /**
     * 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in an int, whose maximum is about
     * 2.1 billion.
     */
    private static final int GET_URL_FROM_PERIOD = 7 * 24 * 3600 * 1000; // 7 days
    /**
     * Values posted in TrackGetUrlEvent: GET_URL_FROM_ID when a URL bar view id was found,
     * GET_URL_FROM_AREA when it was not.
     */
    private static final int GET_URL_FROM_AREA = 0;
    private static final int GET_URL_FROM_ID = 1;
    /**
     * With a limit of 1 and a 5000 ms reset, needToHandleEvent accepts one content-changed event
     * per burst. Accepted at t=0, rejected at t=2000 (counter becomes 2), accepted again at
     * t=6000, because 6000 - 0 > 5000 resets the counter.
     */
    private static final int MAX_CONTENT_CHANGED_HANDLED = 1;
    private static final int CONTENT_CHANGED_RESET_PERIOD = 5000;

    /**
     * Content provider authorities whose presence marks an installed app as a browser in
     * setBrowserEvents. Each entry is compared exactly against the trimmed parts of a provider's
     * authority string.
     */
    private static final String[] OLD_CONTENT_PROVIDER_AUTHORITIES
            = new String[]{"browser", "com.android.browser.history", "com.sec.android.app.sbrowser.browser", "com.amazon.cloud9"};
    private static final List<String> OLD_CONTENT_PROVIDER_AUTHORITY_LIST
            = Collections.unmodifiableList(Arrays.asList(OLD_CONTENT_PROVIDER_AUTHORITIES));

    /**
     * Lock held while the last-URL fields are updated and sendUrlByHandler runs, so a pending
     * focused URL and the current URL are read and cleared together.
     */
    private static final Object SYNC_OBJ = new Object();
    /**
     * getFirstUrl tries these in order, so a WEB_URL match with a supported protocol wins over an
     * IP_ADDRESS match.
     */
    private static final Pattern[] m_Patterns = new Pattern[]{
            android.util.Patterns.WEB_URL,
            android.util.Patterns.IP_ADDRESS
    };
    private static final int NOTIFICATION_HEIGHT_IN_DP = 12;
    private static final int URL_EDIT_BOX_TOP_IN_DP = 100;
    private static final int URL_EDIT_BOX_MARGIN_TO_RIGHT_IN_DP = 10;
    /**
     * Pixel values derived from the dp constants in the constructor. They are static, so every
     * construction recomputes them for all instances.
     */
    private static int NOTIFICATION_HEIGHT_IN_PX = 0;
    private static int URL_EDIT_BOX_TOP_IN_PX = 0;
    private static int URL_EDIT_BOX_MARGIN_TO_RIGHT_IN_PX = 0;
    /**
     * Half the display width in pixels. searchUrlInner rejects nodes that start further right than
     * this (times the window scale) from the root's left edge.
     */
    private static int URL_EDIT_BOX_LEFT_IN_PX = 0;

    /**
     * Substrings of padlock content descriptions that mean a secure connection, one set per
     * browser. They are filled by initStatusIconDescList.
     */
    private static Set<String> sStatusStrList = null;
    private static Set<String> sStatusStrListForSamsung = null;
    /**
     * Holds the URL most recently extracted by searchUrlInUrlBar or searchUrlInner until it is
     * sent. It is cleared right after the send.
     */
    private static String m_lastUrl = null;
    /**
     * Protocol recorded by getFirstUrl as a side effect. The search methods copy it into
     * m_ValidUrlProtocol straight after extraction.
     */
    private static String m_lastUrlProtocol = "unknown";
    private static String m_ValidUrlProtocol = "unknown";
    /**
     * URL read from a focused address node. It is held back and sent only when a later non-focused
     * node yields a URL.
     */
    private static String m_lastFocusedUrl = null;
    /**
     * Package of the node that produced the current URL. sendUrlByHandler sends nothing while this
     * is empty and clears it after each send or drop.
     */
    private static String m_lastPkgName = null;
    private static String m_lastSentUrl = null;
    private static String m_lastSentPkgName = null;
    private static String m_lastInputUrl = null;
    /**
     * Status from searchStatusIcon: 0 no icon, 1 secure description found, 2 icon without a secure
     * description (also the value used for other browsers).
     */
    private static int m_lastPadLockStatus = 0;
    /**
     * Sticky flags set once a URL has been read through a view id. After that, searchUrl stops
     * falling back to the area search for that package.
     */
    private static boolean sIsChromeUrlByID = false;
    private static boolean sIsSamsungUrlByID = false;
    /**
     * Together with m_lastSentUrl and m_lastSentPkgName, lets sendUrlByHandler drop a repeat of
     * the same URL from the same package within SEND_DUP_URL_INTERVAL.
     */
    private static long m_lastSentTick = 0;

    /**
     * Event types are bit flags, so this mask is tested with & against
     * AccessibilityEvent.getEventType() in needToHandleEvent.
     */
    private static final int DEFAULT_SEND_URL_EVENTS =
            ChildAccessibilityBase.TYPE_WINDOW_STATE_CHANGED
                    | ChildAccessibilityBase.TYPE_WINDOW_CONTENT_CHANGED
                    | ChildAccessibilityBase.TYPE_VIEW_FOCUSED
                    | ChildAccessibilityBase.TYPE_VIEW_TEXT_SELECTION_CHANGED;
    /**
     * Repeats of the same URL and package sent less than 1000 ms apart are dropped.
     */
    private static final long SEND_DUP_URL_INTERVAL = 1000;
    /**
     * Package name mapped to the event mask handled for it. It is filled once by setBrowserEvents,
     * and its key set is also the package list given to preparePackage and SpecialIMManager.
     */
    private static final Map<String, Integer> SUPPORTED_BROWSER_CHECK_URL_EVENTS = new HashMap();
    /**
     * Makes setBrowserEvents run its fill and package scan only once per process, even across
     * several instances.
     */
    private static boolean sBrowserEventChecked = false;

    /**
     * Counter and timestamp for the content-changed rate limit in needToHandleEvent. The timestamp
     * moves only when an event is accepted.
     */
    private int m_ContentChangedHandled = 0;
    private long m_LastContentChangedTick = 0;
    /**
     * Set by onAccessibilityEvent from the presence of a split-screen divider window. While true,
     * searchUrlInner skips its absolute top-of-screen check.
     */
    private boolean isInMultiWindowMode = false;

    /**
     * Last time a TrackGetUrlEvent was posted; 0 lets the first Chrome search post one at once.
     */
    private long mLastTrackGetUrlFromTick = 0;

    /**
     * The pixel thresholds are set before setServiceConfig, and setServiceConfig fills
     * SUPPORTED_BROWSER_CHECK_URL_EVENTS before any event can be checked against it.
     */
    public BrowserAccessibility(AccessibilityService service, AccessibilityServiceInfo serviceInfo) {
        super(service, WORK_ON_SDK);
        NOTIFICATION_HEIGHT_IN_PX = dp2px(NOTIFICATION_HEIGHT_IN_DP);
        URL_EDIT_BOX_MARGIN_TO_RIGHT_IN_PX = dp2px(URL_EDIT_BOX_MARGIN_TO_RIGHT_IN_DP);
        URL_EDIT_BOX_TOP_IN_PX = dp2px(URL_EDIT_BOX_TOP_IN_DP);
        URL_EDIT_BOX_LEFT_IN_PX = m_Service.getResources().getDisplayMetrics().widthPixels / 2;
        Logger2.debug(TAG, "URL_EIDT_BOX_TOP_IN_PX: " + URL_EDIT_BOX_TOP_IN_PX);
        Logger2.debug(TAG, "URL_EDIT_BOX_LEFT_IN_PX: " + URL_EDIT_BOX_LEFT_IN_PX);
        setServiceConfig(serviceInfo);
        initStatusIconDescList();
    }

    @Override
    public boolean needToHandleEvent(AccessibilityEvent event) {
        // Accepts an event only when the base class accepts it, protection or filtering is on, and
        // the located service instance is enabled. Every other path falls through to false.
        if (super.needToHandleEvent(event)
                && (CategorySelection.isProtectionEnabled() || CategorySelection.isFilteringEnabled())
                && ServiceLocator.holder.getInstance().isEnabled()) {
            final int eventType = event.getEventType();
            final String pkgName = event.getPackageName().toString();
            String clsName = "" + event.getClassName();
            // Only classes that can hold or contain an address bar go further; see
            // isCandidateClass.
            if (TextUtils.isEmpty(clsName) || !isCandidateClass(pkgName, clsName)) {
                return false;
            }
            Map<String, Integer> clsList = SUPPORTED_BROWSER_CHECK_URL_EVENTS;
            if (clsList.keySet().contains(pkgName)) {
                Integer supportedEvents = clsList.get(pkgName);
                // Requires the package to be registered, the event type to be in its mask, and
                // that browser to be enabled in CategorySelection.
                if ((supportedEvents & eventType) != 0 && CategorySelection.isBrowserEnabled(pkgName)) {
                    if (IMBlockAccessibility.isUsingChromeTabPkgJustForeground()) {
                        Logger2.info(TAG, "Ignore chrome tab event");
                        return false;
                    }

                    // The toast attempt and the SpecialIMManager dispatch happen before the
                    // content-change rate limit, so they also run for content-changed events that
                    // are rejected just below.
                    tryShowToast(pkgName);
                    tryDispatchEvent(event);

                    // Only content changes from non-address classes are rate-limited. Content
                    // changes on EditText or TextView classes skip this block and go through as
                    // accepted.
                    if (eventType == ChildAccessibilityBase.TYPE_WINDOW_CONTENT_CHANGED && !isAddressContainer(clsName)) {
                        long currentTick = System.currentTimeMillis();
                        if (currentTick - m_LastContentChangedTick > CONTENT_CHANGED_RESET_PERIOD) {
                            m_ContentChangedHandled = 0;
                        }
                        if (++m_ContentChangedHandled > MAX_CONTENT_CHANGED_HANDLED) {
                            return false;
                        }
                        m_LastContentChangedTick = System.currentTimeMillis();
                        return true;
                    }
                    // Any accepted event outside the rate-limited case resets the counter, so the
                    // next content-changed burst starts fresh.
                    m_ContentChangedHandled = 0;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, long eventHandledTime) {
        // Called for events accepted by needToHandleEvent. It chooses the node tree to read, then
        // runs at most one searchUrl pass.
        int eventType = event.getEventType();
        String eventName = "" + AccessibilityEvent.eventTypeToString(eventType);
        String pkg = "" + event.getPackageName();
        String clsName = event.getClassName().toString();

        Logger2.info(TAG, "Received: " + pkg + ", " + eventName + ", " + event.getClassName());

        // For FrameLayout events this thread sleeps 500 ms before the node tree is read. An
        // interruption only prints the stack trace.
        if (isFrameChanged(clsName)) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AccessibilityNodeInfo nodeInfo;
        // Focused WebViews and FrameLayouts are read from the active window's root; other events
        // use their own source node. This method owns the chosen node and recycles it at the end.
        if (isWebViewFocused(eventType, clsName) || isFrameChanged(clsName)) {
            nodeInfo = m_Service.getRootInActiveWindow();
        } else {
            nodeInfo = event.getSource();
        }

        // Without a node, nothing is searched and nothing needs recycling.
        if (nodeInfo == null) {
            return;
        }

        Rect swRect = new Rect();
        nodeInfo.getBoundsInScreen(swRect);
        Logger2.info(TAG, eventName + ", class: " + clsName + ", rect: " + swRect + ", scale: " + getWindowScale(nodeInfo));

        boolean hasCloseButton = false;

        // The close-button check only runs for address-class content changes, focused WebViews and
        // FrameLayouts. For all other events hasCloseButton stays false and the search goes ahead.
        if ((eventType == ChildAccessibilityBase.TYPE_WINDOW_CONTENT_CHANGED && isAddressContainer(clsName))
                || isWebViewFocused(eventType, clsName)
                || isFrameChanged(clsName)) {
            long firstTick = System.currentTimeMillis();
            hasCloseButton = hasCloseButton(nodeInfo);
        }

        if (!hasCloseButton) {
            // initializeDepth and finalizeDepth bracket the search on every path that calls
            // searchUrl.
            initializeDepth();
            // split screen is detected by the presence of a divider window
            boolean splitScreen = false;
            long startTick = System.currentTimeMillis();
            // The window list is scanned on every searched event, and the loop stops at the first
            // TYPE_SPLIT_SCREEN_DIVIDER window.
            for (AccessibilityWindowInfo window : m_Service.getWindows()) {
                if (window.getType() == AccessibilityWindowInfo.TYPE_SPLIT_SCREEN_DIVIDER) {
                    Logger2.debug("TmA11yService", "Split screen mode detected, time cost = "
                            + (System.currentTimeMillis() - startTick));
                    splitScreen = true;
                    break;
                }
            }
            if (!splitScreen) {
                Logger2.debug("TmA11yService", "No split screen");
            }
            isInMultiWindowMode = splitScreen;
            final float windowScale = getWindowScale(nodeInfo);
            // The right-edge exclusion in searchUrlInner applies unless the event is a focused
            // WebView.
            boolean onlyCheckInAddressBar = !isWebViewFocused(eventType, clsName);
            searchUrl(nodeInfo, swRect, windowScale, onlyCheckInAddressBar);
            finalizeDepth();
        } else {
            Logger2.info(TAG, "hasCloseButton, ignored");
        }

        // The search methods never recycle the depth-1 node they are given, so this is the only
        // release of nodeInfo.
        nodeInfo.recycle();
    }

    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy");
    }

    private static boolean isUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        str = str.trim();
        return str.contains(".")
                && !str.endsWith(".")
                && !str.startsWith(".")
                && !str.startsWith("file://")
                && !str.contains(" ");
    }

    /**
     * If the whole string already passes isUrl it is returned untrimmed and unchanged, and only
     * its protocol is recorded. Otherwise each pattern's matches are scanned in order, and the
     * first one with a supported protocol is normalized and returned.
     */
    public static String getFirstUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (isUrl(str)) {
            // return the original string as is, no protocol scheme is added
            m_lastUrlProtocol = WebSecurityUtils.getProtocol(str);
            return str;
        }
        String url = "";
        boolean checkOk = false;
        for (Pattern p : m_Patterns) {
            Matcher m = p.matcher(str);
            while (m.find()) {
                url = m.group();
                Logger2.info(TAG, "Matched: " + url);
                checkOk = WebSecurityUtils.isSupportedProtocol(url);
                if (checkOk) {
                    m_lastUrlProtocol = WebSecurityUtils.getProtocol(url);
                    return WebSecurityUtils.normalizeUrl(url);
                }
                Logger2.warn(TAG, "Unsupported protocol: " + url);
            }
        }
        // With no supported match this returns the last unsupported match seen, or "" when nothing
        // matched at all. Callers then reject either result through isUrl.
        return url;
    }

    /**
     * Same rules as getFirstUrl, but only Patterns.WEB_URL is tried.
     */
    public static String getFirstUrlForChrome(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (isUrl(str)) {
            m_lastUrlProtocol = WebSecurityUtils.getProtocol(str);
            return str;
        }
        String url = "";
        boolean checkOk = false;
        Matcher m = android.util.Patterns.WEB_URL.matcher(str);
        while (m.find()) {
            url = m.group();
            Logger2.info(TAG, "Matched: " + url);
            checkOk = WebSecurityUtils.isSupportedProtocol(url);
            if (checkOk) {
                m_lastUrlProtocol = WebSecurityUtils.getProtocol(url);
                return WebSecurityUtils.normalizeUrl(url);
            }
            Logger2.warn(TAG, "Unsupported protocol: " + url);
        }
        return url;
    }

    /**
     * Walks from the given node up through its ancestors, checking each subtree for Chrome's
     * close_button id. Each step queues at most the parent, so the list never holds more than one
     * entry. It stops at the first hit or at the root.
     */
    private boolean hasCloseButton(AccessibilityNodeInfo nodeInfo) {
        boolean hasCloseButton = false;
        if (nodeInfo != null) {
            LinkedList<NodeDepthPair> searchList = new LinkedList();
            searchList.add(new NodeDepthPair(nodeInfo, 1));
            while (!searchList.isEmpty()) {
                NodeDepthPair nodePair = searchList.removeFirst();
                if (nodePair == null) {
                    continue;
                }
                AccessibilityNodeInfo node = nodePair.node;
                if (node == null) {
                    continue;
                }

                hasCloseButton = hasCloseButtonInner(node);

                int depth = nodePair.depth;
                if (hasCloseButton) {
                    // Depth 1 is the caller's node and is never recycled here; every ancestor
                    // fetched through getParent is recycled once checked.
                    if (depth > 1) {
                        node.recycle();
                    }
                    break;
                }

                AccessibilityNodeInfo child = node.getParent();
                if (child != null) {
                    searchList.add(new NodeDepthPair(child, depth + 1));
                }

                if (depth > 1) {
                    node.recycle();
                }
            }

            // Releases any ancestors still queued after the loop ends, again leaving the caller's
            // node alone.
            while (!searchList.isEmpty()) {
                NodeDepthPair nodePair = searchList.removeFirst();
                if (nodePair != null) {
                    AccessibilityNodeInfo node = nodePair.node;
                    if (node != null && nodePair.depth > 1) {
                        node.recycle();
                    }
                }
            }
        }
        return hasCloseButton;
    }

    private boolean hasCloseButtonInner(AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo != null) {
            // Searches the node's whole subtree by view id; all returned nodes are recycled before
            // returning.
            List<AccessibilityNodeInfo> urlBarList = nodeInfo.findAccessibilityNodeInfosByViewId(CHROME_PACKAGE + ":id/close_button");
            if (urlBarList != null && urlBarList.size() > 0) {
                ChildAccessibilityBase.recycleNodes(urlBarList);
                return true;
            }
        }
        return false;
    }

    /**
     * Adding to HashSets means repeated construction leaves each set the same size instead of
     * growing duplicates.
     */
    private void initStatusIconDescList() {
        if (sStatusStrList == null) {
            sStatusStrList = new HashSet<>();
        }
        if (sStatusStrListForSamsung == null) {
            sStatusStrListForSamsung = new HashSet<>();
        }
        sStatusStrList.add("Connection is secure");
        sStatusStrList.add("Die Verbindung ist sicher");
        sStatusStrList.add("La conexión es segura");
        sStatusStrList.add("La connexion est sécurisée");
        sStatusStrList.add("接続は保護されています");
        sStatusStrList.add("已建立安全連線");
        sStatusStrList.add("连接是安全的");

        sStatusStrListForSamsung.add("Secure connection");
        sStatusStrListForSamsung.add("Sichere Verbindung");
        sStatusStrListForSamsung.add("Conexión segura");
        sStatusStrListForSamsung.add("Connexion sécurisée");
        sStatusStrListForSamsung.add("安全な接続");
        sStatusStrListForSamsung.add("安全連線");
    }

    /**
     * The same upward ancestor walk as hasCloseButton, stopping at the first node whose subtree
     * gives a non-zero status. Returns 0 if no ancestor holds the icon.
     */
    private int searchStatusIcon(AccessibilityNodeInfo nodeInfo, String viewId) {
        int urlStatus = 0;
        if (nodeInfo != null) {
            LinkedList<NodeDepthPair> searchList = new LinkedList();
            searchList.add(new NodeDepthPair(nodeInfo, 1));
            while (!searchList.isEmpty()) {
                NodeDepthPair nodePair = searchList.removeFirst();
                if (nodePair == null) {
                    continue;
                }
                AccessibilityNodeInfo node = nodePair.node;
                if (node == null) {
                    continue;
                }

                urlStatus = searchStatusIconByID(node, viewId);

                int depth = nodePair.depth;
                if (urlStatus != 0) {
                    if (depth > 1) {
                        node.recycle();
                    }
                    break;
                }

                AccessibilityNodeInfo child = node.getParent();
                if (child != null) {
                    searchList.add(new NodeDepthPair(child, depth + 1));
                }

                if (depth > 1) {
                    node.recycle();
                }
            }

            while (!searchList.isEmpty()) {
                NodeDepthPair nodePair = searchList.removeFirst();
                if (nodePair != null) {
                    AccessibilityNodeInfo node = nodePair.node;
                    if (node != null && nodePair.depth > 1) {
                        node.recycle();
                    }
                }
            }
        }
        return urlStatus;
    }

    // 0: no status icon found, 1: secure connection, 2: status icon without a secure description
    private int searchStatusIconByID(AccessibilityNodeInfo nodeInfo, String viewId) {
        // Any found icon starts at 2 and becomes 1 only when a description contains one of the
        // secure strings for the browser. The browser is chosen by the package of nodeInfo, not of
        // the found icon, so packages other than the two known ones always stay at 2.
        if (nodeInfo != null) {
            List<AccessibilityNodeInfo> urlStatus = nodeInfo.findAccessibilityNodeInfosByViewId(viewId);
            if (urlStatus != null && urlStatus.size() > 0) {
                int iStatus = 2;
                for (AccessibilityNodeInfo info : urlStatus) {
                    String description = (String) info.getContentDescription();
                    if (nodeInfo.getPackageName() != null && nodeInfo.getPackageName().equals(CHROME_PACKAGE)) {
                        // Icons without a description are skipped, so a lone undescribed icon
                        // still yields 2.
                        if (TextUtils.isEmpty(description)) {
                            continue;
                        }
                        if (sStatusStrList == null) {
                            continue;
                        }
                        Logger2.print("CHROME_STATUS_ID: description :" + description);
                        for (String temp : sStatusStrList) {
                            if (description.contains(temp)) {
                                iStatus = 1;
                                break;
                            }
                        }
                        if (iStatus == 1) {
                            break;
                        }
                    } else if (nodeInfo.getPackageName() != null && nodeInfo.getPackageName().equals(SAMSUNG_PACKAGE)) {
                        if (TextUtils.isEmpty(description)) {
                            continue;
                        }
                        if (sStatusStrListForSamsung == null) {
                            continue;
                        }
                        Logger2.print("SAMSUNG_STATUS_ID: description :" + description);
                        for (String temp : sStatusStrListForSamsung) {
                            if (description.contains(temp)) {
                                iStatus = 1;
                                break;
                            }
                        }
                        if (iStatus == 1) {
                            break;
                        }
                    }
                }
                // The found nodes are recycled whether or not a secure description matched.
                ChildAccessibilityBase.recycleNodes(urlStatus);
                return iStatus;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Substring tests, so "android.widget.EditText" and any class name containing "TextView" both
     * count as address containers.
     */
    private boolean isAddressContainer(String clsName) {
        return clsName.contains("EditText")
                || clsName.contains("TextView")
                || clsName.contains("com.uc.framework.ui.customview");
    }

    private boolean isWebView(String clsName) {
        // ".WebView" matches "android.webkit.WebView" and any subclass name ending that way.
        return clsName.contains(".WebView")
                || clsName.contains("com.uc.browser.InnerUCMobile");
    }

    private boolean isWebViewChanged(int eventType, String clsName) {
        return eventType == ChildAccessibilityBase.TYPE_WINDOW_CONTENT_CHANGED
                && isWebView(clsName);
    }

    private boolean isWebViewFocused(int eventType, String clsName) {
        return eventType == ChildAccessibilityBase.TYPE_VIEW_FOCUSED
                && isWebView(clsName);
    }

    private boolean isFrameChanged(String clsCname) {
        return clsCname.contains(".FrameLayout");
    }

    /**
     * Every package accepts the listed classes. Packages containing "com.android.browser" but not
     * ".chrome" also accept any class containing ".FrameLayout", so "com.android.browser" with
     * "com.example.FrameLayout" passes, while Chrome accepts only "android.widget.FrameLayout".
     */
    private boolean isCandidateClass(String pkgName, String clsName) {
        boolean candidateCls = clsName.contains("EditText")
                || clsName.contains("TextView")
                || clsName.contains("ChromeTabbedActivity")
                || clsName.contains(".WebView")
                || clsName.contains("com.uc.framework.ui.customview")
                || clsName.contains("android.widget.FrameLayout");
        if (pkgName.contains(".chrome")
                || !pkgName.contains("com.android.browser")) {
            return candidateCls;
        }
        return candidateCls || clsName.contains(".FrameLayout");
    }

    private boolean isAuthorityMatched(String authority) {
        if (TextUtils.isEmpty(authority)) {
            return false;
        }
        // A provider's authority may list several names separated by ";". For "browser; other",
        // the trimmed "browser" matches.
        String[] authorities = authority.split(";");
        for (String a : authorities) {
            if (OLD_CONTENT_PROVIDER_AUTHORITY_LIST.contains(a.trim())) {
                return true;
            }
        }
        return false;
    }

    private void tryDispatchEvent(AccessibilityEvent accessibilityEvent) {
        // Every event that passes the browser and event-mask checks is forwarded, including those
        // later dropped by the rate limit.
        SpecialIMManager.newEvent(accessibilityEvent);
    }

    /**
     * Returns true when a URL bar view id was found or the area search produced a URL. Found only
     * reflects the area search; the id paths return true directly.
     */
    private boolean searchUrl(AccessibilityNodeInfo nodeInfo, Rect swRect, float scale, boolean onlyCheckInAddressBar) {
        boolean found = false;
        if (nodeInfo != null && isAvailable()) {
            int urlStatus = 0;
            if (nodeInfo.getPackageName() != null
                    && nodeInfo.getPackageName().equals(CHROME_PACKAGE)) {
                urlStatus = searchStatusIcon(nodeInfo, CHROME_STATUS_ID);
            } else if (nodeInfo.getPackageName() != null
                    && nodeInfo.getPackageName().equals(SAMSUNG_PACKAGE)) {
                urlStatus = searchStatusIcon(nodeInfo, SAMSUNG_STATUS_ID);
            } else {
                // Browsers other than the two known ones get status 2 without any icon search.
                urlStatus = 2;
            }
            Logger2.print("searchUrl: urlStatus :" + urlStatus);

            // Seeded here, but only walked if the view-id lookups below did not return first.
            LinkedList<NodeDepthPair> searchList = new LinkedList();
            searchList.add(new NodeDepthPair(nodeInfo, 1));

            if (nodeInfo.getPackageName() != null
                    && nodeInfo.getPackageName().equals(CHROME_PACKAGE)) {
                // Short-circuit: CHROME_URL_BAR_ID is only searched when the preview id is not
                // found.
                boolean hasUrlBar = searchUrlBar(nodeInfo, CHROME_PREVIEW_URL_BAR_ID, urlStatus)
                        || searchUrlBar(nodeInfo, CHROME_URL_BAR_ID, urlStatus);
                long currentTick = System.currentTimeMillis();
                // At most one TrackGetUrlEvent per instance every seven days, recording whether
                // this search found the bar by id.
                if (currentTick - mLastTrackGetUrlFromTick > GET_URL_FROM_PERIOD) {
                    mLastTrackGetUrlFromTick = System.currentTimeMillis();
                    if (hasUrlBar) {
                        AppEventBus.getInstance().post(new TrackGetUrlEvent(GET_URL_FROM_ID));
                    } else {
                        AppEventBus.getInstance().post(new TrackGetUrlEvent(GET_URL_FROM_AREA));
                    }
                }
                if (hasUrlBar) {
                    Logger2.print("Chrome has url bar, no need to loop search");
                    return true;
                }
            } else if (nodeInfo.getPackageName() != null
                    && nodeInfo.getPackageName().equals(SAMSUNG_PACKAGE)) {
                if (searchUrlBar(nodeInfo, SAMSUNG_URL_BAR_ID, urlStatus)) {
                    return true;
                }
            }

            // Once a URL has ever been read by id for Chrome or the other known browser, the area
            // search is skipped for it even when this event's id lookup failed.
            if (nodeInfo.getPackageName() != null
                    && (nodeInfo.getPackageName().equals(CHROME_PACKAGE) && sIsChromeUrlByID
                    || nodeInfo.getPackageName().equals(SAMSUNG_PACKAGE) && sIsSamsungUrlByID)) {
                return true;
            }

            // Breadth-first search from the root, handing each node to searchUrlInner and queuing
            // its children when that returns false.
            while (!searchList.isEmpty()) {
                NodeDepthPair nodePair = searchList.removeFirst();
                if (nodePair == null) {
                    continue;
                }
                AccessibilityNodeInfo node = nodePair.node;
                if (node == null) {
                    continue;
                }

                int depth = nodePair.depth;
                // Nodes at depth 30 or more are recycled without being checked or expanded, which
                // bounds the walk on deep trees.
                if (depth >= 30) {
                    node.recycle();
                    continue;
                }

                if (searchUrlInner(nodePair, swRect, scale, onlyCheckInAddressBar, urlStatus)) {
                    if (depth > 1) {
                        node.recycle();
                    }
                    found = true;
                    break;
                }

                for (int i = 0; i < node.getChildCount(); i++) {
                    AccessibilityNodeInfo child = node.getChild(i);
                    // getChild may return null; such entries are skipped when dequeued.
                    searchList.add(new NodeDepthPair(child, depth + 1));
                }

                if (depth > 1) {
                    node.recycle();
                }
            }

            // After a hit, the remaining queued nodes are recycled so no fetched node is leaked.
            while (!searchList.isEmpty()) {
                NodeDepthPair nodePair = searchList.removeFirst();
                if (nodePair != null) {
                    AccessibilityNodeInfo node = nodePair.node;
                    if (node != null && nodePair.depth > 1) {
                        node.recycle();
                    }
                }
            }
        }
        return found;
    }

    private boolean searchUrlBar(AccessibilityNodeInfo nodeInfo, String viewId, int urlStatus) {
        boolean bRet = false;
        if (nodeInfo != null) {
            // The view-id lookup only runs on API 24 and above; lower levels return false, so
            // searchUrl falls back to the area search.
            if (Build.VERSION.SDK_INT >= 24) {
                LinkedList<NodeDepthPair> searchList = new LinkedList();
                searchList.add(new NodeDepthPair(nodeInfo, 1));
                // The same ancestor walk as hasCloseButton, stopping at the first ancestor whose
                // subtree holds the view id.
                while (!searchList.isEmpty()) {
                    NodeDepthPair nodePair = searchList.removeFirst();
                    if (nodePair == null) {
                        continue;
                    }
                    AccessibilityNodeInfo node = nodePair.node;
                    if (node == null) {
                        continue;
                    }

                    bRet = searchUrlBarByID(node, viewId, urlStatus);

                    int depth = nodePair.depth;
                    if (bRet) {
                        if (depth > 1) {
                            node.recycle();
                        }
                        break;
                    }

                    AccessibilityNodeInfo child = node.getParent();
                    if (child != null) {
                        searchList.add(new NodeDepthPair(child, depth + 1));
                    }

                    if (depth > 1) {
                        node.recycle();
                    }
                }

                while (!searchList.isEmpty()) {
                    NodeDepthPair nodePair = searchList.removeFirst();
                    if (nodePair != null) {
                        AccessibilityNodeInfo node = nodePair.node;
                        if (node != null && nodePair.depth > 1) {
                            node.recycle();
                        }
                    }
                }

            }
        }
        return bRet;
    }

    /**
     * Returns true as soon as any node with the id exists, whether or not searchUrlInUrlBar could
     * read a URL from it.
     */
    private boolean searchUrlBarByID(AccessibilityNodeInfo nodeInfo, String viewId, int urlStatus) {
        if (Build.VERSION.SDK_INT >= 24) {
            if (nodeInfo != null) {
                List<AccessibilityNodeInfo> urlBarList = nodeInfo.findAccessibilityNodeInfosByViewId(viewId);
                if (urlBarList != null && urlBarList.size() > 0) {
                    for (AccessibilityNodeInfo info : urlBarList) {
                        searchUrlInUrlBar(info, urlStatus);
                    }
                    ChildAccessibilityBase.recycleNodes(urlBarList);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only leaf nodes whose class is an address container and whose text is non-empty are read. A
     * URL is recorded, and sent unless the node is a focused non-TextView.
     */
    private boolean searchUrlInUrlBar(AccessibilityNodeInfo nodeInfo, int urlStatus) {
        if (nodeInfo != null) {
            CharSequence curPkgName = nodeInfo.getPackageName();
            String pkgName = "" + curPkgName;
            if (nodeInfo.getChildCount() == 0) {
                if (nodeInfo.getClassName() == null) {
                    return false;
                }
                CharSequence desc = nodeInfo.getContentDescription();
                String descStr = "" + desc;
                // This ImageButton is treated as handled, so it ends with true without reading a
                // URL.
                if (nodeInfo.getClassName().toString().contains("ImageButton")
                        && descStr.equalsIgnoreCase("share via tweet")) {
                    Logger2.info(TAG, "Ignore tweet internal chrome");
                    return true;
                }
                CharSequence text = nodeInfo.getText();
                String textStr = "";
                if (!TextUtils.isEmpty(text) && isAddressContainer(nodeInfo.getClassName().toString())) {
                    String inputStr = String.valueOf(text);
                    textStr = inputStr;
                    if (!TextUtils.isEmpty(textStr)) {
                        Logger2.debug(TAG, "Text: " + textStr);
                        textStr = textStr.trim();
                        if (urlStatus == 1 && !textStr.startsWith("http")) {
                            textStr = "https://" + textStr;
                        }
                    }
                    textStr = getFirstUrl("" + textStr);

                    // Ignored URLs count as handled but are neither recorded nor sent.
                    if (WebSecurityUtils.isIgnoredUrl(textStr)) {
                        return true;
                    }
                    if (isUrl(textStr)) {
                        synchronized (SYNC_OBJ) {
                            m_lastPkgName = pkgName;
                            if (m_lastPkgName.equals(CHROME_PACKAGE)) {
                                // Marks the package as readable by id, which stops later area
                                // searches in searchUrl.
                                sIsChromeUrlByID = true;
                            } else if (m_lastPkgName.equals(SAMSUNG_PACKAGE)) {
                                sIsSamsungUrlByID = true;
                            }
                            // A focused node's URL is kept pending. A later URL from a non-focused
                            // node first flushes the pending one through sendUrlByHandler.
                            if (nodeInfo.isFocused()) {
                                m_lastFocusedUrl = textStr;
                            } else {
                                if (!TextUtils.isEmpty(m_lastFocusedUrl)) {
                                    sendUrlByHandler(m_lastFocusedUrl, m_ValidUrlProtocol, m_lastInputUrl, m_lastPadLockStatus);
                                    m_lastFocusedUrl = null;
                                }
                            }
                            m_lastUrl = textStr;
                            m_ValidUrlProtocol = m_lastUrlProtocol;
                            m_lastInputUrl = inputStr;
                            m_lastPadLockStatus = urlStatus;
                            // A focused node whose class is not a TextView, such as an EditText,
                            // keeps its URL in m_lastUrl without sending it.
                            if (!nodeInfo.getClassName().toString().contains("TextView")) {
                                if (nodeInfo.isFocused()) {
                                    return true;
                                }
                            }
                            sendUrlByHandler(m_lastUrl, m_ValidUrlProtocol, m_lastInputUrl, m_lastPadLockStatus);

                            // Cleared after sending, so the next extraction starts without a stale
                            // URL or protocol.
                            m_lastUrl = null;
                            m_ValidUrlProtocol = "unknown";
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rejects nodes outside the top-left address area and ignored classes, then handles leaf
     * address nodes like searchUrlInUrlBar does. Returns true to stop searchUrl's walk, and false
     * to let it continue into the children.
     */
    private boolean searchUrlInner(NodeDepthPair nodePair, Rect swRect, float scale, boolean onlyCheckInAddressBar, int urlStatus) {
        if (nodePair != null && nodePair.node != null && isAvailable()) {
            AccessibilityNodeInfo node = nodePair.node;
            Logger2.verbose(TAG, "Current SearchDepth: " + nodePair.depth);

            Rect bound = new Rect();
            node.getBoundsInScreen(bound);
            // Offsets are measured from the root's bounds. With NOTIFICATION_HEIGHT_IN_PX 24,
            // URL_EDIT_BOX_TOP_IN_PX 200 and scale 1, a node whose top is more than 224 px below
            // the root's top, or whose left edge is past half the screen width, is skipped.
            if (bound.top - swRect.top > (NOTIFICATION_HEIGHT_IN_PX + (URL_EDIT_BOX_TOP_IN_PX * scale))
                    || bound.left - swRect.left > (URL_EDIT_BOX_LEFT_IN_PX * scale)) {
                return false;
            }

            // The same limit measured from the screen's top. It is skipped in split screen, where
            // a browser window can start lower on the screen.
            if (bound.top > NOTIFICATION_HEIGHT_IN_PX + URL_EDIT_BOX_TOP_IN_PX * scale
                    && !isInMultiWindowMode) {
                Logger2.info(TAG, "ignore " + node.getClassName() + ", text: " + node.getText());
                return false;
            }

            if (IGNORED_VIEW_LIST.contains("" + node.getClassName())) {
                return false;
            }

            CharSequence curPkgName = node.getPackageName();
            String pkgName = "" + curPkgName;
            if (node.getChildCount() == 0) {
                if (node.getClassName() == null) {
                    return false;
                }
                CharSequence desc = node.getContentDescription();
                String descStr = "" + desc;
                if (node.getClassName().toString().contains("ImageButton")
                        && descStr.equalsIgnoreCase("share via tweet")) {
                    Logger2.info(TAG, "Ignore tweet internal chrome");
                    return true;
                }

                CharSequence text = node.getText();
                String textStr = "";
                if (!TextUtils.isEmpty(text) && isAddressContainer(node.getClassName().toString())) {
                    String inputStr = String.valueOf(text);
                    textStr = inputStr;
                    // Chrome text only tries Patterns.WEB_URL; other packages also try IP_ADDRESS.
                    if (CHROME_PACKAGE.equals(pkgName)) {
                        textStr = getFirstUrlForChrome(textStr);
                    } else {
                        textStr = getFirstUrl(textStr);
                    }
                    if (!TextUtils.isEmpty(textStr)) {
                        Logger2.debug(TAG, "Text: " + inputStr + ", " + bound);
                        textStr = textStr.trim();
                        // Here the https prefix is added after extraction, unlike
                        // searchUrlInUrlBar, which adds it before.
                        if (urlStatus == 1 && !textStr.startsWith("http")) {
                            textStr = "https://" + textStr;
                        }
                    }
                    if (WebSecurityUtils.isIgnoredUrl(textStr)) {
                        return true;
                    }

                    // Text that is not a URL returns false, so the search goes on to this node's
                    // siblings and children.
                    if (!isUrl(textStr)) {
                        return false;
                    }

                    Logger2.info(TAG, "Url: " + textStr + ", " + bound);
                    int displayWidth = m_Service.getResources().getDisplayMetrics().widthPixels;
                    // When only the address bar counts, a URL node ending within the right margin
                    // of the screen edge stops the search without sending. With width 1080, margin
                    // 20 px and bound.right 1070, 10 <= 20 triggers this.
                    if (onlyCheckInAddressBar && (displayWidth - bound.right) <= (URL_EDIT_BOX_MARGIN_TO_RIGHT_IN_PX * scale)) {
                        return true;
                    }

                    Logger2.info(TAG, "candidate url: " + textStr + ", " + bound);
                    // The same pending-focus, record and send sequence as in searchUrlInUrlBar.
                    synchronized (SYNC_OBJ) {
                        m_lastPkgName = pkgName;
                        if (node.isFocused()) {
                            m_lastFocusedUrl = textStr;
                        } else {
                            if (!TextUtils.isEmpty(m_lastFocusedUrl)) {
                                sendUrlByHandler(m_lastFocusedUrl, m_ValidUrlProtocol, m_lastInputUrl, m_lastPadLockStatus);
                                m_lastFocusedUrl = null;
                            }
                        }
                        m_lastUrl = textStr;
                        m_ValidUrlProtocol = m_lastUrlProtocol;
                        m_lastInputUrl = inputStr;
                        m_lastPadLockStatus = urlStatus;
                        if (!node.getClassName().toString().contains("TextView")) {
                            if (node.isFocused()) {
                                return true;
                            }
                        }
                        sendUrlByHandler(m_lastUrl, m_ValidUrlProtocol, m_lastInputUrl, m_lastPadLockStatus);

                        m_lastUrl = null;
                        m_ValidUrlProtocol = "unknown";
                    }
                    return true;
                }
            }
        } else {
            Logger2.warn(TAG, "No AccessibilityNodeInfo");
        }
        return false;
    }

    /**
     * Registers the fixed browser packages and then adds installed browsers that expose one of the
     * old authorities. The flag is set even if the scan throws, so it never runs again.
     */
    private void setBrowserEvents() {
        if (sBrowserEventChecked == true) {
            return;
        }
        Map<String, Integer> clsList = SUPPORTED_BROWSER_CHECK_URL_EVENTS;
        clsList.put("com.google.android.browser", DEFAULT_SEND_URL_EVENTS);
        clsList.put("com.android.browser", DEFAULT_SEND_URL_EVENTS);
        clsList.put("com.htc.sense.browser", DEFAULT_SEND_URL_EVENTS);
        clsList.put("com.asus.browser", DEFAULT_SEND_URL_EVENTS);
        clsList.put("com.amazon.cloud9", DEFAULT_SEND_URL_EVENTS);
        clsList.put("com.chrome.beta", DEFAULT_SEND_URL_EVENTS);
        // CHROME_PACKAGE is not registered on API 21 and 22, so needToHandleEvent rejects its
        // events there.
        if (Build.VERSION.SDK_INT != 21 && Build.VERSION.SDK_INT != 22) {
            clsList.put(CHROME_PACKAGE, DEFAULT_SEND_URL_EVENTS);
        }
        clsList.put(SAMSUNG_PACKAGE, DEFAULT_SEND_URL_EVENTS);

        try {
            Logger2.info(TAG, "List all system browsers ...");
            PackageManager pm = m_Service.getPackageManager();
            ArrayList<String> systemBrowsers = Logger2.listBrowserPackages(m_Service);
            // Any exception, such as an unknown package from getPackageInfo, ends the whole scan,
            // while the packages added so far stay in the map.
            for (String brwsr : systemBrowsers) {
                PackageInfo info = pm.getPackageInfo(brwsr, PackageManager.GET_PROVIDERS);
                if (info == null) {
                    continue;
                }
                ProviderInfo[] providers = info.providers;
                if (providers == null) {
                    continue;
                }
                for (ProviderInfo p : providers) {
                    if (isAuthorityMatched(p.authority)) {
                        Logger2.info(TAG, "System browser: " + p.packageName);
                        // Packages already in the fixed list keep their entry; only new ones are
                        // added.
                        if (!clsList.containsKey(p.packageName)) {
                            Logger2.info(TAG, "Add system browser: " + p.packageName);
                            clsList.put(p.packageName, DEFAULT_SEND_URL_EVENTS);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sBrowserEventChecked = true;
    }

    /**
     * The event types and flags are ORed into the given info, so bits set by other handlers are
     * kept. The browser map must be filled before its key set is shared.
     */
    public void setServiceConfig(AccessibilityServiceInfo info) {
        info.eventTypes |= DEFAULT_SEND_URL_EVENTS;
        info.feedbackType |= AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;

        setBrowserEvents();

        Map<String, Integer> clsList = SUPPORTED_BROWSER_CHECK_URL_EVENTS;
        SpecialIMManager.syncBrowserApps(clsList.keySet());
        preparePackage(clsList.keySet(), 1, info);
    }

    private void sendUrlByHandler(String checkUrl, String urlProtocol, String rawUrl, int iStatus) {
        // Nothing is sent without a package and a non-empty URL.
        if (!TextUtils.isEmpty(m_lastPkgName) && !TextUtils.isEmpty(checkUrl)) {
            // A URL equal under urlEquals to the last sent one, from the same package, less than
            // 1000 ms later is dropped. The package is still cleared, so the next send needs a
            // fresh extraction.
            if (!TextUtils.isEmpty(m_lastSentUrl) && urlEquals(m_lastSentUrl, checkUrl)
                    && !TextUtils.isEmpty(m_lastSentPkgName) && m_lastSentPkgName.equals(m_lastPkgName)
                    && (System.currentTimeMillis() - m_lastSentTick < SEND_DUP_URL_INTERVAL)) {
                DebugLog.logConcat("duplicated url: ", checkUrl, TAG);
                m_lastPkgName = null;
                return;
            }
            Logger2.info(TAG, "send check url: " + checkUrl);

            // While SpecialIMManager waits for detection, the task is attributed to its current
            // name instead of the browser package.
            if (!SpecialIMManager.isSpecialIMWaitingForDetection()) {
                UrlChecker.executor.execute(new BlockPopupTask(m_lastPkgName, m_lastUrl, urlProtocol, iStatus));
            } else {
                Logger2.debug(TAG, "isSpecialIMWaitingForDetection");
                UrlChecker.executor.execute(new BlockPopupTask(SpecialIMManager.getCurSpecialIMName(), m_lastUrl, urlProtocol, iStatus));
            }
            // The sent URL, package and time become the reference for the next duplicate check.
            m_lastSentUrl = m_lastUrl;
            m_lastSentPkgName = m_lastPkgName;
            m_lastSentTick = System.currentTimeMillis();
            m_lastPkgName = null;
        }
    }

    @Override
    public long getBatchId() {
        // Always 0, the same batch id for every call.
        return 0;
    }

    private boolean urlEquals(String a, String b) {
        if (a.equals(b)) {
            return true;
        }
        if (a.equals("www." + b)) {
            return true;
        }
        if (b.equals("www." + a)) {
            return true;
        }
        return false;
    }
}
