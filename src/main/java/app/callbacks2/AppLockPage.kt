/*
 * Keeps process-wide VPN state and decides which installed apps the per-app VPN may cover and what
 * category each app has. startVpnForApps and stopVpn drive the shared vpnState through
 * changeState, which broadcasts every transition, while startVpnService hands the chosen package
 * list to VpnManager. getSupportedAppsMap builds the candidate map in a fixed priority order,
 * removes excluded packages and fills the shared uidToPackage cache that getPackageForUid also
 * reads. getCategory resolves a package's category from local caches first, then from a signed
 * HTTP lookup in getAppCategory, and persists what it finds.
 */
package app.callbacks2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.SparseArray
import app.compat2.CheckerAdapter
import app.guard.MessagingPackages
import app.log.AppGlobals
import app.util.AppUtils
import app.log.DeviceUtil2
import app.log.Logger2
import app.sim.SimCheckTask
import app.task4.AppConstants
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.pelsavio.trendvpn.core.VpnManager
import debug.DebugLog
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import category.CategorySelection
import enums.ConstraintAnchorType
import strings.StringUtils2

/**
 * Holds state in static fields, so every caller in the process sees the same vpnState, caches and
 * selected apps.
 */
object VpnUtil {
    /**
     * Holds only a file name; nothing in this object uses it.
     */
    @JvmField val blockPageName = "WTPBlockPage.html"

    /**
     * Filled by getSupportedAppsMap for each candidate app and by getPackageForUid on a lookup
     * miss. A null entry from a failed lookup is stored as well, so later misses for that uid skip
     * the package manager.
     */
    @JvmField val uidToPackage = SparseArray<String>()
    @JvmField val systemUid = 1000
    /**
     * Added by getSupportedAppsMap with the system-app check on, so a package listed here is kept
     * only when AppUtils.isSystemApp reports it as one.
     */
    @JvmField val recommendedApps =
            arrayOf(
                    "com.skype.raider",
                    "com.skype.m2",
                    "com.tencent.mm",
                    "com.tencent.tim",
                    "com.tencent.mobileqq",
                    "com.tencent.qqlite",
                    "com.tencent.mobileqqi",
                    "com.tencent.minihd.qq",
                    "com.sina.weibo",
                    "com.weico.international",
                    "com.ruguoapp.jike",
                    "sh.whisper",
                    "com.tumblr",
                    "com.tencent.news",
                    "com.myzaker.ZAKER_Phone",
                    "flipboard.app",
                    "com.google.android.gm.lite",
                    "com.google.android.apps.inbox"
            )

    /**
     * Removed from the candidate map after all sources are merged, so these packages are dropped
     * even when a browser or share query found them.
     */
    @JvmField val excludedApps =
            arrayOf(
                    "com.opera.mini.native",
                    "com.opera.mini.native.beta",
                    "com.uc.browser.en",
                    "com.google.android.gm",
                    "jp.softbank.mb.plusmessage",
                    "com.kddi.android.cmail",
                    "com.nttdocomo.android.msg",
                    "us.zoom.videomeetings",
                    "com.nttdocomo.android.idmanager",
                    "com.nttdocomo.android.docomomail",
                    "jp.co.nttdocomo.lcsapp",
                    "com.square_enix.android_googleplay.dqwalkj",
                    "jp.co.nttdocomo.carriermail",
                    "com.kddi.android.aumail"
            )

    /**
     * Category codes that isAllowedForMode accepts for SHARE mode. getSupportedAppsMap also leaves
     * out a share app whose cached category is in this list.
     */
    @JvmField val shareCategories =
            listOf(
                    "11000",
                    "11001",
                    "11002",
                    "11003",
                    "11004",
                    "11005",
                    "11006",
                    "11007",
                    "11008",
                    "12003",
                    "12014",
                    "12017",
                    "12018",
                    "12022",
                    "12025"
            )
    /**
     * Category codes that NORMAL mode rejects. A supported-category app is added only when its
     * cached category is empty or in this list.
     */
    @JvmField val excludedCategories = listOf("12004", "12015", "12020")

    @JvmField val mailApps = arrayOf("jp.co.yahoo.android.ymail", "jp.co.rakuten.android.mailer")

    /**
     * Set by changeState to the value vpnState held just before the latest transition.
     */
    @JvmField var previousState = 1
    /**
     * Compared against 3 for connected and against 2 or 4 for transitioning. It only changes
     * through changeState.
     */
    @JvmField var vpnState = 1

    @JvmField var initialState = 1
    @JvmField var blackListEnabled = false
    @JvmField var isPaused = false

    /**
     * Lazily loaded from black_vpn.txt on the first getSupportedAppsMap call. It stays non-null
     * even if reading fails, so the asset is never read a second time.
     */
    @JvmField var blackGuidList: ArrayList<String>? = null
    @JvmField var refreshTimer: Timer? = null
    /**
     * Package list from the last start request. stopVpn clears it.
     */
    @JvmField var selectedApps: ArrayList<String>? = null

    @JvmField val loaded = AtomicBoolean(false)

    /**
     * Acts only when vpnState is 3. It moves to state 4 before asking VpnManager to stop, and this
     * method never sets a state after that call.
     */
    @JvmStatic
    fun stopVpn(context: Context) {
        try {
            if (vpnState == 3) {
                changeState(4, context)
                VpnManager.stop(context)
                selectedApps = null
                // The result cache is cleared while holding the lock on the DomainResultCache
                // class, so other code that locks the same class never sees it half-cleared.
                synchronized(DomainResultCache::class.java) {
                    DomainResultCache.resultCache.clear()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any exception is printed and swallowed, including the NullPointerException from a null apps
     * list, so nothing reaches the caller.
     */
    @JvmStatic
    fun startVpnForApps(activity: Activity?, apps: ArrayList<String>?, finishOnStart: Boolean) {
        try {
            // Runs on every call, even when no start follows.
            Thread(SimCheckTask(6)).start()
            // A start is skipped when vpnState is already 3 or the list is empty. Otherwise the
            // state moves to 2 before the service start, so listeners see the transition first.
            if (vpnState != 3 && apps!!.size > 0) {
                changeState(2, activity)
                selectedApps = apps

                // Start VPN Service
                startVpnService(activity, apps, finishOnStart)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing for a null activity. A null package list becomes an empty list before it
     * reaches VpnManager.
     */
    @JvmStatic
    fun startVpnService(
            activity: Activity?,
            selectedApps: ArrayList<String>?,
            finishOnStart: Boolean
    ) {
        // The builder runs in allow mode with the given app list, turns IPv6 support off and
        // blocks encrypted DNS. start receives the activity and the request code 3102.
        if (activity != null) {
            VpnManager.withSessionName(activity.getString(2131886721))
                    .withAllowMode(true)
                    .withSupportIPV6(false)
                    .withBlockEncryptedDns(true)
                    .withAppList(selectedApps ?: ArrayList())
                    .withVpnConnectionChecker(CheckerAdapter())
                    .start(activity, 3102)

            // The activity finishes right after the start request returns, not after the VPN
            // reports that it is connected.
            if (finishOnStart) {
                activity.finish()
            }
        }
    }

    /**
     * Always broadcasts, even when the new state equals the current one; in that case
     * previousState and vpnState become equal.
     */
    @JvmStatic
    fun changeState(state: Int, context: Context?) {
        previousState = vpnState
        vpnState = state

        // Send broadcast for state changed
        val intent = Intent("ACTION_TMVPN_STATE_CHANGE")
        // Both extras carry the value ConstraintAnchorType.ordinal returns, not the raw integer
        // state.
        intent.putExtra(
                "EXTRA_VPN_PREVIOUS_STATE",
                ConstraintAnchorType.ordinal(previousState)
        )
        intent.putExtra("EXTRA_VPN_STATE", ConstraintAnchorType.ordinal(state))
        Logger2.sendBroadcast(context, intent)
    }

    /**
     * Reads only the stored vpnState, so it can disagree with the system; isVpnNetworkConnected
     * asks ConnectivityManager instead.
     */
    @JvmStatic
    fun isVpnConnected(): Boolean {
        return vpnState == 3
    }

    @Synchronized
    @JvmStatic
    fun getPreviousState(): Int {
        return previousState
    }

    /**
     * True while vpnState is 2, set by startVpnForApps, or 4, set by stopVpn.
     */
    @JvmStatic
    fun isTransitioning(): Boolean {
        return vpnState == 2 ||
                vpnState == 4
    }

    /**
     * Scans every network and returns the connected-or-connecting status of the first one with VPN
     * transport. It returns false when no such network exists or when any Throwable occurs.
     */
    @JvmStatic
    fun isVpnNetworkConnected(context: Context): Boolean {
        try {
            val cm =
                    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as
                            ConnectivityManager?
            if (cm != null) {
                cm.allNetworks?.let {
                    if (it != null && it.size > 0) {
                        for (network in it) {
                            val nwInfo = cm.getNetworkInfo(network)
                            val caps = cm.getNetworkCapabilities(network)
                            if (caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN)!!) {
                                return nwInfo!!.isConnectedOrConnecting
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return false
    }

    /**
     * Under NORMAL, an empty category passes and a listed one fails; for example, "12004" returns
     * false and "11000" returns true. Under SHARE, only a non-empty listed share code passes.
     * Every other CategoryType returns false.
     */
    @JvmStatic
    fun isAllowedForMode(s: String?, checkLaunchTime: CategoryType): Boolean {
        if (checkLaunchTime == CategoryType.NORMAL) {
            return TextUtils.isEmpty(s) || !excludedCategories.contains(s)
        }

        return (checkLaunchTime == CategoryType.SHARE &&
                !TextUtils.isEmpty(s) &&
                shareCategories.contains(s))
    }

    /**
     * A missing REFRESH_TIME defaults to 0, so the elapsed value equals the current epoch time and
     * the cache always counts as expired.
     */
    @JvmStatic
    fun isCategoryCacheExpired(): Boolean {
        val l = CategoryCache.prefs.getLong("REFRESH_TIME", 0)
        Logger2.verbose("VpnUtil", "CachedAppCategory eclipsed: " + (System.currentTimeMillis() - l))

        val currentTimeMillis = System.currentTimeMillis() - l
        // 30 days
        return currentTimeMillis > 2592000000L
    }

    /**
     * Insertion order sets priority, because addApps and the later loops skip a package that is
     * already present. Browsers come first, then recommended system apps, then share targets, then
     * supported-category apps. Each entry keeps the first CategoryType it was given.
     */
    @JvmStatic
    fun getSupportedAppsMap(context: Context): CategoryMap {
        val allApps = CategoryMap()

        if (blackGuidList == null) {
            blackGuidList = ArrayList()
            var open: InputStream? = null
            var lineNumberReader: LineNumberReader? = null
            try {
                // Each line is trimmed and stored as read, including blank lines; the loop below
                // skips them.
                open = AppGlobals.appContext.assets.open("black_vpn.txt")
                lineNumberReader = LineNumberReader(InputStreamReader(open))
                while (true) {
                    val readLine = lineNumberReader.readLine() ?: break
                    blackGuidList!!.add(readLine.trim { it <= ' ' })
                    Logger2.debug("VpnUtil", readLine)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e2: IOException) {
                e2.printStackTrace()
            } finally {
                try {
                    lineNumberReader?.close()
                    open?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        val iterator = blackGuidList?.iterator()
        if (iterator != null) {
            while (iterator.hasNext()) {
                val str: String? = iterator.next()
                if (!TextUtils.isEmpty(str)) {
                    // Splits each line on commas and drops trailing empty fields. A line with
                    // fewer than two fields is ignored, and the first two fields go to
                    // DeviceUtil2.matchesDevice.
                    val split = str!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    if (split.size > 1) {
                        val str2 = split[0]
                        val str3 = split[1]

                        // A match returns the map while it is still empty, before any source is
                        // queried and before uidToPackage is touched.
                        if (DeviceUtil2.matchesDevice(str2, str3)) {
                            // Exclude black list devices for all
                            return allApps
                        }
                    }
                }
            }
        }

        Logger2.debug("VpnUtil", "BlackGuidList : $blackGuidList")

        val beginTime = System.currentTimeMillis()
        Logger2.info("VpnUtil", "Add browsers ...")

        // Browsers are added without the system-app check.
        addApps(context, allApps, Logger2.listBrowserPackages(context), CategoryType.BROWSER, false)

        Logger2.info("VpnUtil", "Add recommended apps ...")
        addApps(context, allApps, recommendedApps.asList(), CategoryType.RECOMMENDED, true)

        Logger2.info("VpnUtil", "Add apps which support sharing ...")

        // A plain-text send intent with a URL in subject and text finds the apps that can share a
        // link. MATCH_ALL is used from Android M on, and MATCH_DEFAULT_ONLY below it.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "http://www.vendor.example")
        intent.putExtra(Intent.EXTRA_TEXT, "http://www.vendor.example")

        val shareApps =
                AppUtils.queryShareActivities(
                        intent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                PackageManager.MATCH_ALL
                        else PackageManager.MATCH_DEFAULT_ONLY,
                        false,
                        true
                )
        for (shareApp in shareApps) {
            val cachedCategory = CategoryCache.getCachedCategory(shareApp, true)
            // Share targets whose cached category is already a share code are left out here. The
            // other branch keeps an earlier browser or recommended entry.
            if (!TextUtils.isEmpty(cachedCategory) && shareCategories.contains(cachedCategory)) {
                // skip
            } else if (allApps.containsKey(shareApp)) {
                // skip
            } else {
                allApps[shareApp] = CategoryType.SHARE
            }
        }

        // Add supported category apps, may be checked later
        Logger2.info("VpnUtil", "Add supported category apps, may be checked later ...")
        val supportedCategoryPackages = AppUtils.getSupportedCategoryPackages(context, false)

        for (supportedCategoryApp in supportedCategoryPackages) {
            val cachedCategory = CategoryCache.getCachedCategory(supportedCategoryApp, true)
            // Only apps with no cached category, or with an excluded one, become NORMAL
            // candidates. An app with any other cached category is skipped.
            if (!TextUtils.isEmpty(cachedCategory) && !excludedCategories.contains(cachedCategory)
            ) {
                // skip
            } else if (allApps.containsKey(supportedCategoryApp)) {
                // skip
            } else {
                allApps[supportedCategoryApp] = CategoryType.NORMAL
            }
        }

        // Monitored messaging packages are removed after all additions, so they are dropped
        // whichever source added them.
        for (monitoredApp in MessagingPackages.getMonitoredPackages(context)) {
            allApps.remove(monitoredApp)
        }

        for (packageName in excludedApps) {
            allApps.remove(packageName)
        }

        // Records the uid of each remaining package. A package that is not installed keeps uid -1
        // and is not cached.
        for (packageName in allApps.keys as Set<String>) {
            var uid = -1
            try {
                val packageInfo = AppUtils.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )
                uid = packageInfo.applicationInfo!!.uid
            } catch (e: PackageManager.NameNotFoundException) {
                // Ignore
            }
            if (uid >= 0) {
                uidToPackage.put(uid, packageName)
            }
        }

        Logger2.info(
                "VpnUtil",
                "getSupportedAppsMap, cost: " + (System.currentTimeMillis() - beginTime)
        )
        return allApps
    }

    /**
     * When checkLaunchTime is true, a package is added only if AppUtils.isSystemApp returns true.
     * A package already in the map keeps its earlier type, and a null list adds nothing.
     */
    @JvmStatic
    fun addApps(
            context: Context,
            map: CategoryMap,
            packageNames: List<String>?,
            td: CategoryType,
            checkLaunchTime: Boolean
    ) {
        if (packageNames != null) {
            for (packageName in packageNames) {
                if (checkLaunchTime && !AppUtils.isSystemApp(context, packageName)) {
                    continue
                }

                if (map.containsKey(packageName)) {
                    continue
                }

                DebugLog.verbose("add app: ", packageName, "VpnUtil")
                map[packageName] = td
            }
        }
    }

    @JvmStatic
    fun getUrlPrefix(remotePort: Int) =
            when (remotePort) {
                80,
                3128,
                8080,
                8081,
                8090 -> "http://"
                443, 8443 -> "https://"
                else -> "http://"
            }

    /**
     * Follows the same port split as getUrlPrefix: "https" for 443 and 8443, and "default" for all
     * other ports.
     */
    @JvmStatic
    fun getSchemeType(remotePort: Int) =
            when (remotePort) {
                80,
                3128,
                8080,
                8081,
                8090 -> "default"
                443, 8443 -> "https"
                else -> "default"
            }

    /**
     * Keeps, in map key order, only the candidate packages that CategorySelection.isSelected
     * accepts. The list is empty when the device matches the blacklist.
     */
    @JvmStatic
    fun getFilteredApps(context: Context): ArrayList<String> {
        val filteredApps: ArrayList<String> = ArrayList()
        getSupportedAppsMap(context).keys.let { packageNames ->
            if (packageNames != null && packageNames.size > 0) {
                for (packageName in (getSupportedAppsMap(context).keys as Set<String>)) {
                    if (CategorySelection.isSelected(packageName)) {
                        filteredApps.add(packageName)
                    }
                }
            }
        }
        return filteredApps
    }

    /**
     * Negative uids return null. Otherwise the cache is consulted first, and on a miss the first
     * package the package manager reports for the uid is cached.
     */
    @JvmStatic
    fun getPackageForUid(uid: Int): String? {
        if (uid < 0) {
            return null
        }
        var packageName: String? = uidToPackage.get(uid)
        if (packageName == null) {
            val packageManager = AppUtils.getPackageManager()
            val packages = packageManager.getPackagesForUid(uid)
            packageName = if (packages != null && packages.size > 0) packages[0] else null
            uidToPackage.put(uid, packageName)
        }

        // When no package name is found, a string built from the uid with the "uid-" prefix is
        // returned, so callers still get a non-empty label.
        if (TextUtils.isEmpty(packageName)) {
            return StringUtils2.toStringWithPrefix(uid, "uid-")
        }

        return packageName
    }

    /**
     * Looks in CategoryCache first and queries the server only when that value is empty. A default
     * category found afterwards always replaces the result and is written back to CategoryCache.
     */
    @JvmStatic
    fun getCategory(context: Context, packageName: String?): String? {
        var category = CategoryCache.getCachedCategory(packageName, false)

        if (TextUtils.isEmpty(category)) {
            val packageManager = AppUtils.getPackageManager()

            try {
                val pkg =
                        packageManager.getPackageInfo(
                                packageName!!,
                                PackageManager.GET_SIGNATURES
                        )
                // Runs a blocking network request, so this path must not run on the main thread.
                category = getAppCategory(context, pkg)

                if (!TextUtils.isEmpty(category)) {
                    CategoryCache.memoryCache[packageName] = category!!
                    val editor = CategoryCache.prefs
                    editor.putString(packageName, category)
                    editor.apply()

                    // Normal and special codes are also recorded in DefaultCategories, in memory
                    // and in its prefs, so the default lookup below finds them next time.
                    if (TextUtils.equals(category, DefaultCategories.NORMAL_CODE)) {
                        DefaultCategories.normalApps.add(packageName)
                        val defaultEditor = DefaultCategories.prefs
                        defaultEditor.putString(packageName, category)
                        defaultEditor.apply()
                    } else if (TextUtils.equals(category, DefaultCategories.SPECIAL_CODE)) {
                        DefaultCategories.specialApps.add(packageName)
                        val defaultEditor = DefaultCategories.prefs
                        defaultEditor.putString(packageName, category)
                        defaultEditor.apply()
                    }
                    Logger2.info("VpnUtil", "$packageName, save cached category: $category")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // An empty package name skips the default lookup, leaving the cached or fetched value as
        // the result.
        var defaultCategory: String? = null
        if (!TextUtils.isEmpty(packageName)) {
            if (DefaultCategories.normalApps.contains(packageName)) {
                defaultCategory = DefaultCategories.NORMAL_CODE
            } else if (DefaultCategories.specialApps.contains(packageName)) {
                defaultCategory = DefaultCategories.SPECIAL_CODE
            } else {
                defaultCategory = DefaultCategories.prefs.getString(packageName, null)
            }
        }

        if (!TextUtils.isEmpty(defaultCategory)) {
            CategoryCache.memoryCache[packageName!!] = defaultCategory!!
            val editor = CategoryCache.prefs
            editor.putString(packageName, defaultCategory)
            editor.apply()
            category = defaultCategory
        }
        Logger2.info("VpnUtil", "$packageName, category: $category")
        return category
    }

    /**
     * Returns null when there is no active connection or when an exception occurs, and "UNKNOWN"
     * when the URL does not parse or the status is not an accepted success.
     */
    @JvmStatic
    fun getAppCategory(context: Context, pkg: PackageInfo?): String? {
        try {
            val connectivityManager =
                    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as
                            ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            // The URI starts empty, so it is a relative path with a query string; the server URL
            // is prepended later.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
                val marsUrl = AppConstants.marsServerUrl
                val user = AppConstants.marsServerUser
                val pwd = AppConstants.marsServerPwd

                val urlBuilder: Uri.Builder = Uri.EMPTY.buildUpon()
                urlBuilder.appendPath("app").appendPath("tmmi")

                // App package name
                urlBuilder.appendQueryParameter("0103", pkg!!.packageName)

                // Signature
                urlBuilder.appendQueryParameter("0109", AppUtils.getSignatureHash(pkg.signatures))

                // Version
                urlBuilder.appendQueryParameter("Version", "1.0")

                // Uid
                urlBuilder.appendQueryParameter("Uid", AppGlobals.name)

                // Captured before UserName is appended, so the signature covers the path and the
                // first four parameters plus the user name itself.
                val text = urlBuilder.build().toString()

                urlBuilder.appendQueryParameter("UserName", user)
                // Logger2.sign receives the password and that text; its result is sent as
                // SecurityCode.
                val sign = Logger2.sign(pwd, text + user)

                // UserName is inside the built query, and SecurityCode is concatenated after it as
                // the last parameter.
                val url = marsUrl + urlBuilder.build().toString() + "&" + "SecurityCode=" + sign

                // --------- Perform the HTTP request ----------------
                val proxy = OkHttpClient()

                // An unparsable URL skips the request and returns "UNKNOWN".
                val httpUrl = url.toHttpUrlOrNull()

                if (httpUrl != null) {
                    val request = Request.Builder().url(httpUrl).get().build()

                    val response = FirebasePerfOkHttpClient.execute(proxy.newCall(request))

                    val statusCode = response.code
                    var responseBodyContent = ""
                    val body = response.body
                    if (body != null) {
                        responseBodyContent = body.string()
                    }

                    // ---------------------------------------------------

                    if (statusCode in 200..299 && statusCode != 202) {
                        // Runs only for statuses 200 to 299 other than 202; for example, 200 is
                        // parsed, while 202 and 404 fall through to "UNKNOWN". A body without an
                        // "app0" object makes getJSONObject throw, which the catch below turns
                        // into null.
                        val json = JSONObject(responseBodyContent)
                        val jObj = json.getJSONObject("app0")
                        if (jObj != null) {
                            // optString returns an empty string when "8601" is absent, and
                            // getCategory treats an empty string as no result.
                            return jObj.optString("8601")
                        }
                        return null
                    }
                }
                return "UNKNOWN"
            }
        } catch (e: Exception) {
            // Network, HTTP and JSON errors are all logged here, and the method then returns null.
            Logger2.error("getAppCategory, " + e.message)
        }

        return null
    }
}
