/*
 * Builds per-day and per-range security report statistics from several local Room databases and
 * cached day lists, placing each record by its timestamp into one of 30 day slots split into three
 * periods. init fixes the time bounds. generateAll then walks the same sequence of day windows
 * once per source, reads each window from ScanCache or its database, and adds counts into arrays,
 * lists and maps held as fields. periodOf and dayIndex turn a timestamp into a period and an
 * in-period index, to which every pass adds 0, 16 or 23. reset clears every array and collection
 * and the shared PsiMode package sets.
 */
package report2

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.TextUtils
import app.billing2.RepositoryProvider
import app.callbacks2.CategoryCache
import app.callbacks2.VpnUtil
import app.callhistory.CallHistoryEntry
import app.guard.MessagingPackages
import app.log.AppGlobals
import app.util.AppUtils
import app.log.Logger2
import app.evrivo.core.HistoryEntity
import app.scan7.ScanSettings
import datasource.WtpDataSource
import app.task2.WtpHelper
import app.tutorial.step.ScanUsageRecord
import app.lock4.AppLockBase
import app.ui.model.AppEntry
import app.ui.model.DailyRecord
import app.ui.model.FlagRecord
import app.ui.model.NamedTimestamp
import app.ui.model.PriorityItem
import app.ui.model.RankedEntry
import app.ui.model.ShortcutFlag
import app.ui.model.ShortcutUrl
import app.ui.model.UsageRecord
import app.usage.UsageEntry
import app.usage.UsageRepository
import app.permission.util.SystemUtils
import com.pelsavio.billingsecurity.database.EvriVoDataBase_Impl
import com.pelsavio.tmmssuite.consumer.util.usagedata.UsageDataBase
import com.pelsavio.tmmssuite.consumer.util.usagedata.UsageDataBase_Impl
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl
import com.pelsavio.tmmssuite.wifisecurity.internel.database.WifiDataBase_Impl
import com.pelsavio.tmmssuite.wtp.accessibility.IMAccessibility
import com.pelsavio.tmmssuite.wtp.database.WtpDataBase_Impl
import app.locator.ServiceLocator
import app.prefs.PrefsHolder
import scanentry.ScanHistoryItem
import O9.StringUtils3
import wifihistory.WifiHistoryRecord
import wtpmodel.HistoryItem
import wtputil.WtpTypeUtil
import java.util.Calendar

/**
 * Fills the 30-day report arrays from app scans, scan history, Wi-Fi, EvriVo, WTP history, WTP
 * usage, SMS, call and notification entries. init must run before generateAll. forceRefresh limits
 * the range to today and skips the ScanCache day lists.
 */
class ReportUIDataContainer(val forceRefresh: Boolean) {
    /**
     * Helpers that read none of the container's fields, so they can combine the results of two
     * containers. Each merge builds a new collection and leaves the objects of its first argument
     * unchanged.
     */
    companion object {

        /**
         * Returns local midnight at the start of the current day in the default time zone, in
         * epoch milliseconds, by zeroing the clock fields of a Calendar set to now. init derives
         * every period start from this value, so every day slot starts at a local midnight.
         */
        @JvmStatic
        fun todayStartMillis(): Long {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.time.time
        }

        /**
         * Adds two equal-length arrays element by element over the half-open range from i up to
         * but excluding i2, and returns a new array of length i2 - i. For example, with i = 23 and
         * i2 = 30 on two 30-slot day arrays, the result has 7 elements, and element 0 is
         * arrayOne[23] + arrayTwo[23], which covers period 3.
         */
        @JvmStatic
        fun sumIntRange(
            i: Int,
            i2: Int,
            arrayOne: IntArray,
            arrayTwo: IntArray
        ): IntArray? {
            // Differing array sizes, a negative bound, a bound past the end, or an empty or
            // reversed range all give null instead of an array, so callers must handle null even
            // when i equals i2.
            if (arrayOne.size != arrayTwo.size || i < 0 || i2 < 0 || i > arrayOne.size || i2 > arrayTwo.size || i >= i2) {
                return null
            }
            val iArr3 = IntArray(i2 - i)
            for (i3 in i until i2) {
                iArr3[i3 - i] = arrayOne[i3] + arrayTwo[i3]
            }
            return iArr3
        }

        /**
         * Concatenates two flag lists into a new list, listOne first, keeping duplicates and the
         * same FlagRecord objects. Nothing is compared or summed, unlike the keyed merges below.
         */
        @JvmStatic
        fun mergeAppCategoryLists(
            listOne: ArrayList<FlagRecord>,
            listTwo: ArrayList<FlagRecord>
        ): ArrayList<FlagRecord> {
            val arrayList3 = ArrayList<FlagRecord>()
            for (d: FlagRecord in listOne) {
                arrayList3.add(d)
            }
            for (d2: FlagRecord in listTwo) {
                arrayList3.add(d2)
            }
            return arrayList3
        }

        /**
         * Merges two app lists by packageName into a new list. Each listOne entry is copied with
         * its own shortcut list, so adding to the copy never changes listOne. A listTwo entry
         * whose package is already present adds its rank and shortcuts to that copy; any other
         * listTwo entry is appended as the same object. For example, package P with rank 2 in
         * listOne and rank 3 in listTwo appears once, at listOne's position, with rank 5 and both
         * shortcut lists in that order.
         */
        @JvmStatic
        fun mergeAppEntryLists(
            listOne: ArrayList<AppEntry>,
            listTwo: ArrayList<AppEntry>
        ): ArrayList<AppEntry> {
            val arrayList3 = ArrayList<AppEntry>()
            val hashMap = HashMap<String, AppEntry>()
            for (k: AppEntry in listOne) {
                val e = AppEntry(
                    k.icon,
                    k.title,
                    k.packageName,
                    k.rank,
                    ArrayList(k.shortcuts)
                )
                // The map points at the copy rather than at k, so the rank and shortcut updates in
                // the second loop land on the result and not on listOne.
                hashMap[k.packageName] = e
                arrayList3.add(e)
            }
            for (k2: AppEntry in listTwo) {
                if (hashMap.containsKey(k2.packageName)) {
                    val k3 = hashMap[k2.packageName]
                    k3!!.rank += k2.rank
                    k3.shortcuts.addAll(k2.shortcuts)
                } else {
                    // Registering the listTwo entry in the map folds a later listTwo entry with
                    // the same package into it, instead of appending it a second time.
                    hashMap[k2.packageName] = k2
                    arrayList3.add(k2)
                }
            }
            return arrayList3
        }

        /**
         * Same keyed merge as mergeAppEntryLists, for RankedEntry: listOne entries are copied and
         * listTwo entries are folded in by packageName. Each copy gets PsiMode.enabledApps as its
         * last argument. That value is the shared PsiMode state at merge time, not anything taken
         * from the source entry.
         */
        @JvmStatic
        fun mergeAppInfoLists(
            listOne: ArrayList<RankedEntry>,
            listTwo: ArrayList<RankedEntry>
        ): ArrayList<RankedEntry> {
            val arrayList3 = ArrayList<RankedEntry>()
            val hashMap = HashMap<String, RankedEntry>()
            for (h: RankedEntry in listOne) {
                val e = RankedEntry(
                    h.icon,
                    h.title,
                    h.packageName,
                    h.rank,
                    ArrayList(h.shortcuts),
                    PsiMode.enabledApps
                )
                arrayList3.add(e)
                hashMap[h.packageName] = e
            }
            for (h2: RankedEntry in listTwo) {
                if (hashMap.containsKey(h2.packageName)) {
                    val h3 = hashMap[h2.packageName]
                    h3!!.rank += h2.rank
                    h3.shortcuts.addAll(h2.shortcuts)
                } else {
                    arrayList3.add(h2)
                    hashMap[h2.packageName] = h2
                }
            }
            return arrayList3
        }

        /**
         * Map form of mergeAppInfoLists. Every mapOne value is copied under its key. Each mapTwo
         * value is either folded into the copy with the same key, adding rank and shortcuts, or
         * stored as the same object. No order is kept, because the result is a HashMap.
         */
        @JvmStatic
        fun mergeAppInfoMaps(
            mapOne: HashMap<String, RankedEntry>,
            mapTwo: HashMap<String, RankedEntry>
        ): HashMap<String, RankedEntry> {
            val hashMap3 = HashMap<String, RankedEntry>()
            for ((key, appInfo) in mapOne) {
                hashMap3[key] = RankedEntry(
                    appInfo.icon,
                    appInfo.title,
                    appInfo.packageName,
                    appInfo.rank,
                    ArrayList(appInfo.shortcuts),
                    PsiMode.enabledApps
                )
            }
            for ((key2, appInfo2) in mapTwo) {
                if (hashMap3.containsKey(key2)) {
                    // Matching uses the map key, not packageName, so two entries with different
                    // keys stay separate even when their packageName values are equal.
                    hashMap3[key2]!!.rank += appInfo2.rank
                    hashMap3[key2]!!.shortcuts.addAll(appInfo2.shortcuts)
                } else {
                    hashMap3[key2] = appInfo2
                }
            }
            return hashMap3
        }

        /**
         * Sums two count maps by key into a new map that starts as a copy of mapOne. For example,
         * mapOne {a=2} and mapTwo {a=3, b=1} give {a=5, b=1}, and neither input map is changed.
         * Int addition wraps on overflow without any check.
         */
        @JvmStatic
        fun mergeCountMaps(
            mapOne: HashMap<String, Int>,
            mapTwo: HashMap<String, Int>
        ): HashMap<String, Int> {
            val hashMap = HashMap<String, Int>(mapOne)
            for ((key, intValue) in mapTwo) {
                if (hashMap.containsKey(key)) {
                    hashMap[key] = hashMap[key]!! + intValue
                } else {
                    hashMap[key] = intValue
                }
            }
            return hashMap
        }

        /**
         * Merges two Wi-Fi lists by name. listOne entries are copied, and each listTwo entry with
         * the same name is folded into the copy, summing level, rank and shortcuts. For example,
         * network N with level 1 and rank 2 in listOne, and level 2 and rank 1 in listTwo, becomes
         * level 3 and rank 3.
         */
        @JvmStatic
        fun mergeWifiLists(
            listOne: ArrayList<PriorityItem>,
            listTwo: ArrayList<PriorityItem>
        ): ArrayList<PriorityItem> {
            val arrayList3 = ArrayList<PriorityItem>()
            val hashMap = HashMap<String, PriorityItem>()
            for (k: PriorityItem in listOne) {
                val w = PriorityItem(
                    k.name,
                    k.level,
                    k.rank,
                    ArrayList(k.shortcuts)
                )
                arrayList3.add(w)
                hashMap[k.name] = w
            }
            for (k2: PriorityItem in listTwo) {
                if (hashMap.containsKey(k2.name)) {
                    val k3 = hashMap[k2.name]
                    k3!!.level += k2.level
                    k3.rank += k2.rank
                    k3.shortcuts.addAll(k2.shortcuts)
                } else {
                    hashMap[k2.name] = k2
                    arrayList3.add(k2)
                }
            }
            return arrayList3
        }

        /**
         * Zeroes an array in place. The val fields therefore keep pointing at the same array, and
         * any holder of a reference sees the cleared values. A null or empty array is left as it
         * is.
         */
        @JvmStatic
        fun clearArray(iArr: IntArray?) {
            if (iArr == null || iArr.size == 0) {
                return
            }
            for (i in iArr.indices) {
                iArr[i] = 0
            }
        }
    }

    /**
     * init sets this to true only when there is a non-empty range to read. While it is false,
     * generateAll logs and returns without touching any field.
     */
    var dataReady = false
    /**
     * Taken once from AppGlobals.appContext when the container is built, and the !! throws at
     * construction if that context is still null. It is used to open the databases and to resolve
     * resource strings and type labels.
     */
    val context: Context = AppGlobals.appContext!!
    /**
     * Upper bound of all reading: day windows stop when they reach it, and records stamped later
     * are skipped. init first sets it to the current time, then moves it back to todayStart unless
     * forceRefresh is set, so a normal run leaves today out.
     */
    var endTime: Long = 0
    /**
     * Local midnight of the current day from todayStartMillis. It is captured once in init, so
     * every pass uses the same boundaries even if a run crosses midnight.
     */
    var todayStart: Long = 0
    /**
     * Start of period 1 and of slot 0 of the 30-day arrays, 29 days before todayStart (2505600000
     * ms is 29 times 86400000). Period 1 holds slots 0 to 15, one per day, and dayIndex counts
     * from here with no offset.
     */
    var oldestPeriodStart: Long = 0
    /**
     * Start of period 2, 13 days before todayStart (1123200000 ms is 13 days). Its seven days map
     * to slots 16 to 22, which is why each pass adds 16 to the index dayIndex returns for this
     * period.
     */
    var middlePeriodStart: Long = 0
    /**
     * Start of period 3, 6 days before todayStart (518400000 ms is 6 days). It covers the six
     * previous days and today, in slots 23 to 29, so each pass adds 23. Today is slot 29, and only
     * a forceRefresh run reaches it.
     */
    var recentPeriodStart: Long = 0
    /**
     * First instant whose records are counted. init reads it from preferences or from the app's
     * last update time. It then raises it to at least oldestPeriodStart, and for forceRefresh to
     * at least todayStart. Every pass starts its windows here.
     */
    var validDataStart: Long = 0
    /**
     * True when validDataStart was earlier than oldestPeriodStart and was clamped to it. Windows
     * then start on a local midnight, and every window is one full day. When false, the first
     * window ends at firstDayEnd instead.
     */
    var partialFirstDay = false
    /**
     * End of the first, possibly shorter, window when partialFirstDay is false. It is the first
     * point after validDataStart that lies a whole number of days before endTime, so later windows
     * run day by day and finish exactly at endTime.
     */
    var firstDayEnd: Long = 0
    /**
     * Running total of checks over all sources, increased only for records in periods 2 and 3;
     * period 1 records fill the arrays but never this total. For app scans and WTP usage it adds
     * scan or check counts, not one per record.
     */
    var totalChecks = 0
    /**
     * Running total of alerts over all sources, also only for periods 2 and 3. EvriVo rows add one
     * per nonzero flag field. Every WTP history row in those periods adds one, whichever package
     * set it falls into.
     */
    var threatsFound = 0
    /**
     * App labels by package, filled on demand by addWtpRecord through AppUtils.getAppLabel. Each
     * package is looked up at most once until reset.
     */
    val pkgLabels: HashMap<String, String> = HashMap()
    /**
     * Icons by package. addEvriVoRecord and addWtpRecord read this map before falling back to
     * AppUtils.getAppIcon, and this class only reads and clears it.
     */
    val iconCache: HashMap<String, Drawable> = HashMap()
    /**
     * One record per day slot: slot 0 starts at oldestPeriodStart and slot 29 is today. The passes
     * add scan, Wi-Fi, SMS, EvriVo and notification-check counts, plus the four usage counts, one
     * per package set. reset replaces this array instead of clearing it, so a reference taken
     * earlier keeps the old values.
     */
    var dailyData: Array<DailyRecord> = Array(30) { DailyRecord() }
    /**
     * Alerts per day slot from every source together: scan threats, calls, SMS, notification
     * blocks, Wi-Fi issues, EvriVo flags and WTP history rows. Unlike the running totals, it is
     * also filled for period 1.
     */
    val alertsByDay = IntArray(30)
    /**
     * Per-source totals use one slot per source: 0 app scan, 1 call entries, 2 SMS, 3 notification
     * scan, 4 PsiMode.inListSet, 5 PsiMode.whitelistedSet, 6 PsiMode.socialSet, 7 EvriVo, 8
     * Wi-Fi, 9 PsiMode.otherSet. totalsAll, totalsWeek and totalsMonth hold checks for periods 1
     * to 3, for periods 2 and 3, and for period 3 only. totalsToday, totalsRecent and totalsTri
     * hold alerts for the same three ranges in the same order.
     */
    val totalsMonth = IntArray(10)
    val totalsWeek = IntArray(10)
    val totalsAll = IntArray(10)
    val totalsTri = IntArray(10)
    val totalsRecent = IntArray(10)
    val totalsToday = IntArray(10)
    /**
     * Sum of scanCount per day slot from the scan usage log, for any entry with a non-empty type.
     * generateAll later folds it into slot 0 of totalsAll, totalsWeek and totalsMonth.
     */
    val dayScanCounts = IntArray(30)
    /**
     * Number of scan history rows judged a threat per day slot. These app-scan alerts are also
     * added to alertsByDay.
     */
    val dayScanCountsU = IntArray(30)
    /**
     * preinstallCounts, realtimeCounts and manualCounts split dayScanCounts by the type strings
     * PREINSTALLSCAN, REALTIMESCAN and MANUALSCAN. An entry with any other non-empty type still
     * counts in dayScanCounts, but in none of these three.
     */
    val preinstallCounts = IntArray(30)
    val realtimeCounts = IntArray(30)
    val manualCounts = IntArray(30)
    /**
     * Threat rows from scan history across all 30 days, one NamedTimestamp per row with the threat
     * type in count. A row with scanType 1 goes to fakeNames, 2 to puaNames, and any other value
     * to scanNames, so each row lands in exactly one of the three lists.
     */
    val scanNames = ArrayList<NamedTimestamp>()
    val fakeNames = ArrayList<NamedTimestamp>()
    val puaNames = ArrayList<NamedTimestamp>()
    /**
     * Call entries per day slot. A counts every entry. B counts only entries with type 2001, which
     * are also the call alerts.
     */
    val callCountsA = IntArray(30)
    val callCountsB = IntArray(30)
    /**
     * SMS entries per day slot. A counts every message. B counts only unread messages whose fmaRes
     * is scam.
     */
    val smsCountsA = IntArray(30)
    val smsCountsB = IntArray(30)
    /**
     * Notification scan entries per day slot. B counts entries that are not purged, and A counts
     * blocked entries whether purged or not. The two counts are independent, so one entry can add
     * to both.
     */
    val wtpCountsB = IntArray(30)
    val wtpCountsA = IntArray(30)
    /**
     * Blocked notification entries as new FlagRecord objects. Here the letters run the other way
     * from the Wi-Fi and EvriVo collections: wtpFlagsA takes blocked entries from all three
     * periods, wtpFlagsB from periods 2 and 3, and wtpFlagsC from period 3 only.
     */
    val wtpFlagsC = ArrayList<FlagRecord>()
    val wtpFlagsB = ArrayList<FlagRecord>()
    val wtpFlagsA = ArrayList<FlagRecord>()
    /**
     * Wi-Fi history rows per day slot. A counts every row. B counts rows with suspicious equal to
     * 1 or a nonzero passwordIssue.
     */
    val wifiCountsA = IntArray(30)
    val wifiCountsB = IntArray(30)
    /**
     * Letter gives the range: C covers all 30 days, B periods 2 and 3, A period 3. Each map
     * indexes the list with the same letter, so a key appears once per list. evriVo lists and
     * maps, counters and wtpMaps follow the same letters.
     */
    val wifiListA = ArrayList<PriorityItem>()
    val wifiListB = ArrayList<PriorityItem>()
    val wifiListC = ArrayList<PriorityItem>()
    val wifiMapA = HashMap<String, PriorityItem>()
    val wifiMapB = HashMap<String, PriorityItem>()
    val wifiMapC = HashMap<String, PriorityItem>()
    /**
     * EvriVo rows per day slot. A counts each row once. B adds one for each of the four flag
     * fields that is nonzero, so B can exceed A.
     */
    val evriVoCountsA = IntArray(30)
    val evriVoCountsB = IntArray(30)
    val evriVoListA = ArrayList<AppEntry>()
    val evriVoListB = ArrayList<AppEntry>()
    val evriVoListC = ArrayList<AppEntry>()
    val evriVoMapA = HashMap<String, AppEntry>()
    val evriVoMapB = HashMap<String, AppEntry>()
    val evriVoMapC = HashMap<String, AppEntry>()
    /**
     * Summed checkCount per package from WTP usage entries, filled by addCounter. For a new entry,
     * addWtpRecord takes its starting rank from the counter with the same letter. That is why
     * generateAll runs generateWtpScanCount before generateWtpUrlData.
     */
    val counterA = HashMap<String, Int>()
    val counterB = HashMap<String, Int>()
    val counterC = HashMap<String, Int>()
    /**
     * Each range has one map, shared by the four package-set lists of that range. A package
     * therefore gets one RankedEntry per range, and later history rows for it only add shortcuts
     * to that entry.
     */
    val wtpMapA = HashMap<String, RankedEntry>()
    val wtpMapB = HashMap<String, RankedEntry>()
    val wtpMapC = HashMap<String, RankedEntry>()
    /**
     * WTP usage checks per day for packages in PsiMode.inListSet. This is the same quantity as
     * dailyData usageCountA and totals slot 4.
     */
    val usageCountsA = IntArray(30)
    /**
     * WTP history alerts per day for packages in PsiMode.inListSet.
     */
    val wtpUrlCountsA = IntArray(30)
    /**
     * RankedEntry lists for inListSet packages with blocked URLs: C covers all 30 days, B covers
     * periods 2 and 3, and A covers period 3.
     */
    val wtpUrlListA = ArrayList<RankedEntry>()
    val wtpUrlListB = ArrayList<RankedEntry>()
    val wtpUrlListC = ArrayList<RankedEntry>()
    /**
     * Usage checks per day for PsiMode.whitelistedSet packages, matching usageCountB and totals
     * slot 5. wtpUrlCountsB holds the matching alerts.
     */
    val usageCountsB = IntArray(30)
    val wtpUrlCountsB = IntArray(30)
    /**
     * Lists for whitelistedSet packages: F covers all 30 days, E covers periods 2 and 3, and D
     * covers period 3.
     */
    val wtpUrlListD = ArrayList<RankedEntry>()
    val wtpUrlListE = ArrayList<RankedEntry>()
    val wtpUrlListF = ArrayList<RankedEntry>()
    /**
     * Usage checks per day for PsiMode.socialSet packages, matching usageCountC and totals slot 6.
     * wtpUrlCountsC holds the matching alerts.
     */
    val usageCountsC = IntArray(30)
    val wtpUrlCountsC = IntArray(30)
    val wtpUrlListG = ArrayList<RankedEntry>()
    val wtpUrlListH = ArrayList<RankedEntry>()
    val wtpUrlListI = ArrayList<RankedEntry>()
    /**
     * Usage checks per day for PsiMode.otherSet packages, matching usageCountD and totals slot 9.
     * wtpUrlCountsD holds the matching alerts.
     */
    val usageCountsD = IntArray(30)
    val wtpUrlCountsD = IntArray(30)
    /**
     * Lists for otherSet packages: L covers all 30 days, K covers periods 2 and 3, and J covers
     * period 3.
     */
    val wtpUrlListJ = ArrayList<RankedEntry>()
    val wtpUrlListK = ArrayList<RankedEntry>()
    val wtpUrlListL = ArrayList<RankedEntry>()

    /**
     * Fixes the time bounds for one run and sets dataReady according to whether any range is left
     * to read. generateAll works only from the fields set here.
     */
    fun init() {
        // The current time is the end for a forceRefresh run. Any other run replaces it with
        // todayStart below.
        endTime = System.currentTimeMillis()
        val dayStart = todayStartMillis()
        todayStart = dayStart
        // All three starts are whole days before todayStart, so every slot boundary falls on a
        // local midnight. The period fields give the day counts.
        recentPeriodStart = dayStart - 518400000L
        middlePeriodStart = dayStart - 1123200000L
        oldestPeriodStart = dayStart - 2505600000L
        // A value of -1 marks a missing preference, and control then moves to the package manager
        // fallback.
        validDataStart = PrefsHolder.prefs.getLong("report_valid_data_start_time", -1L)
        if (validDataStart == -1L) {
            val appGlobals = AppGlobals.appContext!!
            val str = "appUpdateTime"
            var j = 0L
            // Falls back to the time this app's package was last installed or updated. If the
            // lookup fails, j stays 0, which lies before oldestPeriodStart and is clamped to it
            // next.
            try {
                j = appGlobals.packageManager.getPackageInfo(
                    appGlobals.packageName,
                    0
                ).lastUpdateTime
                Logger2.log(str, "app last update time is:$j")
            } catch (e: PackageManager.NameNotFoundException) {
                Logger2.log(str, "pkgName not found")
            }
            validDataStart = j
        }
        // A start older than the 30-day range is clamped to oldestPeriodStart, and partialFirstDay
        // records that. For example, a start 40 days ago becomes oldestPeriodStart with
        // partialFirstDay true, while a start 2.5 days ago is kept and partialFirstDay is false.
        val z = validDataStart < oldestPeriodStart
        if (z) {
            validDataStart = oldestPeriodStart
        }
        partialFirstDay = z
        // An earlier start is raised to todayStart and endTime stays at now, so a forced run
        // covers only the part of slot 29 that has passed.
        if (forceRefresh) {
            validDataStart = maxOf(validDataStart, todayStart)
        } else if (validDataStart >= todayStart) {
            dataReady = false
            return
        } else {
            this.endTime = todayStart
        }
        // Steps back from endTime one day at a time until reaching or passing validDataStart, then
        // moves one day forward. For example, with endTime at todayStart and validDataStart 2.5
        // days earlier, j2 goes back 3 days and firstDayEnd is 2 days before todayStart, so the
        // first window is 12 hours long. In a forced run that starts today, firstDayEnd equals
        // endTime, giving a single window.
        if (!this.partialFirstDay) {
            var j2: Long = this.endTime
            while (j2 > this.validDataStart) {
                j2 -= 86400000L
            }
            this.firstDayEnd = j2 + 86400000L
        }
        this.dataReady = true
    }

    /**
     * Runs every source pass once over the range fixed by init, adding into the fields. It adds
     * rather than assigns, so calling it twice without reset counts everything twice. The order is
     * app scan usage, scan history, Wi-Fi, then EvriVo, WTP usage, WTP history, SMS, calls and
     * notification scans.
     */
    fun generateAll() {
        val currentTimeMillis = System.currentTimeMillis()
        if (!this.dataReady) {
            Logger2.log("ReportUIDataContainer", "don't have any base data here, return!")
            return
        }
        Logger2.log(
            "ReportUIDataContainer",
            "generate data start at:$currentTimeMillis"
        )
        // Each ScanCache day map is first pruned with validDataStart and endTime, the bounds of
        // this run.
        if (!this.forceRefresh) {
            ScanCache.removeOutOfRange(ScanCache.scanUsageEntryMap, this.validDataStart, this.endTime)
            ScanCache.removeOutOfRange(ScanCache.wtpHistoryEntryMap, this.validDataStart, this.endTime)
            ScanCache.removeOutOfRange(ScanCache.scanHistoryEntryMap, this.validDataStart, this.endTime)
            ScanCache.removeOutOfRange(ScanCache.wifiEntryMap, this.validDataStart, this.endTime)
            ScanCache.removeOutOfRange(ScanCache.evriVoHistoryEntryMap, this.validDataStart, this.endTime)
            ScanCache.removeOutOfRange(ScanCache.wrsUsageEntryMap, this.validDataStart, this.endTime)
            ScanCache.removeOutOfRange(ScanCache.smsFmaEntryMap, this.validDataStart, this.endTime)
            ScanCache.removeOutOfRange(ScanCache.notificationHistoryEntryMap, this.validDataStart, this.endTime)
        }
        // The package classification lives in PsiMode and is built only once; later containers
        // reuse it until reset sets loaded back to false. It must exist before
        // generateWtpScanCount and generateWtpUrlData, which sort packages by these sets.
        if (!PsiMode.loaded) {
            PsiMode.loaded = true
            val appGlobals = AppGlobals.appContext!!
            val currentTimeMillis2 = System.currentTimeMillis()
            val enabledPackages = AppUtils.getEnabledPackages(false)
            val monitoredPackages = MessagingPackages.getMonitoredPackages(appGlobals)
            val keySet = VpnUtil.getSupportedAppsMap(appGlobals).keys
            val arrayList = ArrayList(keySet)
            val supportedAppsMap = VpnUtil.getSupportedAppsMap(appGlobals)
            // Local aliases for the PsiMode collections, in pairs. Each bucket is written to both
            // members of its pair, and the later passes test only inListSet, whitelistedSet,
            // socialSet and otherSet.
            val normalAppCandidates = PsiMode.otherSet
            val otherAppCandidates = PsiMode.otherApps
            val socialNormalAppCandidates = PsiMode.socialSet
            val socialAppCandidates = PsiMode.socialAppsCandidates
            val customWhitelistedApps = PsiMode.whitelistedSet
            val customWhitelistedApps2 = PsiMode.whitelisted
            val enabledMessagingApps = PsiMode.inListSet
            val enabledMessagingApps2 = PsiMode.pkgInList
            // Each enabled monitored package lands in exactly one bucket, tested in order:
            // enabledPackages, then f.isWhitelistedPackage (mail apps), then instant messaging
            // that is not mail, then other. Each bucket is a pair of collections, and both are
            // filled.
            val it = monitoredPackages.iterator()
            while (it.hasNext()) {
                val next = it.next()
                var packageInfo2: PackageInfo? = null
                // A package that cannot be read, or whose application is disabled, is left out of
                // every bucket and out of PsiMode.enabledApps.
                try {
                    packageInfo2 = AppUtils.getPackageManager()
                        .getPackageInfo(next, 64)
                } catch (e2: Exception) {
                }
                val applicationInfo = packageInfo2?.applicationInfo
                if (applicationInfo != null && applicationInfo.enabled) {
                    // Every enabled monitored package is recorded here before it is bucketed.
                    // Merged RankedEntry copies and new WTP entries take this collection as an
                    // argument.
                    PsiMode.enabledApps.add(next)
                    if (enabledPackages.size > 0 && enabledPackages.contains(next)) {
                        enabledMessagingApps2.add(next)
                        enabledMessagingApps.add(next)
                    } else if (com.google.common.util.concurrent.f.isWhitelistedPackage(next)) {
                        customWhitelistedApps2.add(next)
                        customWhitelistedApps.add(next)
                    } else {
                        // If the mail or messaging check throws, the exception is logged and the
                        // package goes to the other bucket.
                        var didNotOpenIM: Boolean
                        try {
                            didNotOpenIM =
                                !MessagingPackages.isMailPackage(next) && IMAccessibility.isIM(next)
                        } catch (e3: Exception) {
                            e3.printStackTrace()
                            Logger2.log("WtpInfoCollector", "judge is social app exception")
                            didNotOpenIM = false
                        }
                        if (didNotOpenIM) {
                            socialAppCandidates.add(next)
                            socialNormalAppCandidates.add(next)
                        } else {
                            otherAppCandidates.add(next)
                            normalAppCandidates.add(next)
                        }
                    }
                }
            }
            // Second pass, over the keys of the VPN supported-apps map. It fills the same four
            // buckets, and records PsiMode.excludedApps instead of enabledApps.
            val it2 = arrayList.iterator()
            while (it2.hasNext()) {
                val next2 = it2.next() as String
                var packageInfo3: PackageInfo? = null
                try {
                    packageInfo3 = AppUtils.getPackageManager()
                        .getPackageInfo(next2, 64)
                } catch (e4: Exception) {
                }
                val applicationInfo2 = packageInfo3?.applicationInfo
                // A key is taken only when its app is enabled and either of two tests holds: the
                // map marks it neither normal nor shared, or VpnUtil.isAllowedForMode rejects its
                // cached category for the map's CategoryType.
                if (applicationInfo2 != null && applicationInfo2.enabled && (!supportedAppsMap.isNormal(
                        next2
                    ) && !supportedAppsMap.isShared(next2)
                            || !VpnUtil.isAllowedForMode(
                        CategoryCache.getCachedCategory(next2, true),
                        supportedAppsMap[next2] as app.callbacks2.CategoryType
                    ))
                ) {
                    PsiMode.excludedApps.add(next2)
                    if (enabledPackages.size > 0 && enabledPackages.contains(next2)) {
                        enabledMessagingApps2.add(next2)
                        enabledMessagingApps.add(next2)
                    } else if (com.google.common.util.concurrent.f.isWhitelistedPackage(next2)) {
                        customWhitelistedApps2.add(next2)
                        customWhitelistedApps.add(next2)
                    } else {
                        val cachedCategory = CategoryCache.getCachedCategory(next2, true)
                        // In this pass, social membership comes only from the cached category. A
                        // category equal to "12020" goes to the social pair; null, like any other
                        // value, goes to the other pair.
                        if (cachedCategory != null && cachedCategory == "12020") {
                            socialAppCandidates.add(next2)
                            socialNormalAppCandidates.add(next2)
                        } else {
                            otherAppCandidates.add(next2)
                            normalAppCandidates.add(next2)
                        }
                    }
                }
            }
            Logger2.log(
                "ReportWTPCommonPkgContainer",
                "report vpn util sync category time:" + (System.currentTimeMillis() - currentTimeMillis2)
            )
        }
        // App scan usage pass. Each pass walks the same windows from validDataStart to endTime,
        // one day each, and the first window ends at firstDayEnd when partialFirstDay is false.
        // The counter i only numbers windows for the log.
        val appScanStart: Long = this.validDataStart
        var j: Long = appScanStart
        var i = 1
        while (j < this.endTime) {
            Logger2.log(
                "ReportUIDataContainer",
                "generateAppScanCount after:$j, count:$i"
            )
            // Window end for the current start, never past endTime. For example, with
            // partialFirstDay false the first window ends at firstDayEnd and each later one a day
            // after its start, so the last window ends exactly at endTime.
            val nextTime = if (this.partialFirstDay || j != appScanStart) minOf(
                j + 86400000L, this.endTime
            ) else minOf(this.firstDayEnd, this.endTime)
            // The cached list is keyed by window start. It is used only when present in a normal
            // run; otherwise the usage database is queried for this window and the result is
            // stored in ScanCache.scanUsageList.
            val usageEntries =
                if (ScanCache.scanUsageEntryMap.containsKey(j) && !this.forceRefresh) {
                    ScanCache.scanUsageEntryMap[j]
                } else {
                    // ScanTime is stored in seconds, like CheckTime in generateWtpScanCount.
                    @Suppress("UNCHECKED_CAST")
                    val queryUsageLogs = UsageDataBase.getInstance(context).getCounterDao()
                        .queryScanUsageInRange(j / 1000L, nextTime / 1000L) as ArrayList<ScanUsageRecord>
                    ScanCache.scanUsageList = queryUsageLogs
                    queryUsageLogs
                }
            if (usageEntries != null && usageEntries.isNotEmpty()) {
                for (usageEntry in usageEntries) {
                    val timestamp = usageEntry.scanTime * 1000L
                    if (timestamp > this.endTime) {
                        continue
                    }
                    val dayIndex = this.dayIndex(timestamp)
                    val type = usageEntry.type
                    // An entry with a null or empty type is dropped and counts nowhere, not even
                    // in dayScanCounts.
                    if (type != null && !type.isEmpty()) {
                        val periodOf = this.periodOf(usageEntry.scanTime * 1000L)
                        val scanCount = usageEntry.scanCount
                        // Period 1 uses its slot directly, period 2 adds 16 and period 3 adds 23.
                        // For example, an entry 3.5 days after middlePeriodStart gets dayIndex 3
                        // and lands in slot 19.
                        if (periodOf != 1) {
                            if (periodOf != 2) {
                                if (periodOf == 3) {
                                    val dayIndex2 = dayIndex + 23
                                    dayScanCounts[dayIndex2] = scanCount + dayScanCounts[dayIndex2]
                                    dailyData[dayIndex2].scanCount += scanCount
                                    if (type == "REALTIMESCAN") {
                                        realtimeCounts[dayIndex2] = scanCount + realtimeCounts[dayIndex2]
                                    } else if (type == "PREINSTALLSCAN") {
                                        preinstallCounts[dayIndex2] =
                                            scanCount + preinstallCounts[dayIndex2]
                                    } else if (type == "MANUALSCAN") {
                                        manualCounts[dayIndex2] = scanCount + manualCounts[dayIndex2]
                                    }
                                }
                            } else {
                                val dayIndex3 = dayIndex + 16
                                dayScanCounts[dayIndex3] = scanCount + dayScanCounts[dayIndex3]
                                dailyData[dayIndex3].scanCount += scanCount
                                if (type == "REALTIMESCAN") {
                                    realtimeCounts[dayIndex3] = scanCount + realtimeCounts[dayIndex3]
                                } else if (type == "PREINSTALLSCAN") {
                                    preinstallCounts[dayIndex3] =
                                        scanCount + preinstallCounts[dayIndex3]
                                } else if (type == "MANUALSCAN") {
                                    manualCounts[dayIndex3] = scanCount + manualCounts[dayIndex3]
                                }
                            }
                        } else {
                            dayScanCounts[dayIndex] = scanCount + dayScanCounts[dayIndex]
                            dailyData[dayIndex].scanCount += scanCount
                            if (type == "REALTIMESCAN") {
                                realtimeCounts[dayIndex] = scanCount + realtimeCounts[dayIndex]
                            } else if (type == "PREINSTALLSCAN") {
                                preinstallCounts[dayIndex] =
                                    scanCount + preinstallCounts[dayIndex]
                            } else if (type == "MANUALSCAN") {
                                manualCounts[dayIndex] = scanCount + manualCounts[dayIndex]
                            }
                        }
                    }
                }
            }
            i++
            j = nextTime
        }
        // Folds the per-day scan counts into totals slot 0. Slots 23 to 29 add to all three
        // ranges, slots 16 to 22 to totalsAll and totalsWeek, and slots 0 to 15 to totalsAll only.
        // totalChecks takes slots 16 and up, in line with leaving period 1 out.
        for (i2 in 0 until preinstallCounts.size) {
            if (i2 >= 23) {
                totalsAll[0] = dayScanCounts[i2] + totalsAll[0]
                totalsWeek[0] = dayScanCounts[i2] + totalsWeek[0]
                totalsMonth[0] = dayScanCounts[i2] + totalsMonth[0]
                totalChecks += dayScanCounts[i2]
            } else if (i2 >= 16) {
                totalsAll[0] = dayScanCounts[i2] + totalsAll[0]
                totalsWeek[0] = dayScanCounts[i2] + totalsWeek[0]
                totalChecks += dayScanCounts[i2]
            } else {
                totalsAll[0] = dayScanCounts[i2] + totalsAll[0]
            }
        }
        // Scan history pass, which looks for app threats rather than counting scans.
        val scanDataStart: Long = this.validDataStart
        var j3: Long = scanDataStart
        var i3 = 1
        while (j3 < this.endTime) {
            Logger2.log(
                "ReportUIDataContainer",
                "generateScanData after:$j3, count:$i3"
            )
            val nextTime2 =
                if (this.partialFirstDay || j3 != scanDataStart) minOf(
                    j3 + 86400000L, this.endTime
                ) else minOf(this.firstDayEnd, this.endTime)
            val arRecords =
                if (ScanCache.scanHistoryEntryMap.containsKey(j3) && !this.forceRefresh) {
                    ScanCache.scanHistoryEntryMap[j3]
                } else {
                    val filteredRecords = ArrayList<ScanHistoryItem>()
                    val scanDao = AppLockBase.scanHistoryRepository.database
                    // ScanTime is compared in milliseconds here, bound from j3 and nextTime2
                    // without conversion. The start is exclusive and the end inclusive, so each
                    // instant belongs to exactly one window.
                    val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * from scan_history where ScanTime > ? AND ScanTime <= ? ORDER BY PackageName DESC", 2)
                    query.bindLong(1, j3)
                    query.bindLong(2, nextTime2)
                    val database = scanDao.callback as ScanDataBase_Impl
                    // Room refuses this blocking query inside a suspending transaction.
                    database.assertNotSuspendingTransaction()
                    val cursor = androidx.room.util.query(database, query, false)
                    // The finally block closes the cursor and releases the query even when a
                    // column lookup throws, for example for a missing column name.
                    val queriedRecords = try {
                        val idIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "_id")
                        val packageNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "PackageName")
                        val appNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "AppName")
                        val fileLocateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "FileLocate")
                        val scanTimeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "ScanTime")
                        val appTypeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "AppType")
                        val scanTypeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "ScanType")
                        val marsLeakIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "MarsLeak")
                        val privacyRiskLevelIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel")
                        val virusNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "VirusName")
                        val newAddLeakIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "MarsNewAddLeak")
                        val newAddPrivacyLevelIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel")
                        val purgedIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Purged")
                        val behaviorLeakIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "BehaviorLeak")
                        val items = ArrayList<ScanHistoryItem>(cursor.count)
                        while (cursor.moveToNext()) {
                            items.add(
                                ScanHistoryItem(
                                    if (cursor.isNull(idIndex)) null else cursor.getString(idIndex),
                                    if (cursor.isNull(packageNameIndex)) null else cursor.getString(packageNameIndex),
                                    if (cursor.isNull(appNameIndex)) null else cursor.getString(appNameIndex),
                                    if (cursor.isNull(fileLocateIndex)) null else cursor.getString(fileLocateIndex),
                                    cursor.getLong(scanTimeIndex),
                                    cursor.getInt(appTypeIndex),
                                    cursor.getInt(scanTypeIndex),
                                    if (cursor.isNull(marsLeakIndex)) null else cursor.getString(marsLeakIndex),
                                    cursor.getInt(privacyRiskLevelIndex),
                                    if (cursor.isNull(virusNameIndex)) null else cursor.getString(virusNameIndex),
                                    if (cursor.isNull(newAddLeakIndex)) null else cursor.getString(newAddLeakIndex),
                                    cursor.getInt(newAddPrivacyLevelIndex),
                                    cursor.getInt(purgedIndex),
                                    if (cursor.isNull(behaviorLeakIndex)) null else cursor.getString(behaviorLeakIndex)
                                )
                            )
                        }
                        items
                    } finally {
                        cursor.close()
                        query.release()
                    }
                    // Rows whose virusName matches "AndroidOS_FakeAdAlertCleaner" under
                    // StringUtils3.matches are kept only when
                    // ScanSettings.isPuaCleanerScan(). All other rows are always kept.
                    for (index in 0 until queriedRecords.size) {
                        val record = queriedRecords[index]
                        val virusName = record.virusName
                        if (virusName != null && StringUtils3.matches(virusName, "AndroidOS_FakeAdAlertCleaner", true)) {
                            if (ScanSettings.isPuaCleanerScan()) {
                                filteredRecords.add(record)
                            }
                        } else {
                            filteredRecords.add(record)
                        }
                    }
                    // The filtered copy is stored in ScanCache.scanHistoryList and also used for
                    // this window.
                    val arRecords2 = ArrayList(filteredRecords)
                    ScanCache.scanHistoryList = arRecords2
                    arRecords2
                }
            if (arRecords != null && arRecords.isNotEmpty()) {
                for (scanHistoryItem1 in arRecords) {
                    // Rows stamped after endTime are skipped, so today's rows never count in a
                    // normal run.
                    if (scanHistoryItem1.scanTime > this.endTime) {
                        continue
                    }
                    var dayIndex4 = this.dayIndex(scanHistoryItem1.scanTime)
                    val str3 = scanHistoryItem1.virusName
                    // 1 = fake, 2 = PUA, 3 = ransomware, 4 = other threat, -1 = no threat
                    val threatType: Int
                    if (str3 == null || str3.isEmpty()) {
                        threatType = -1
                    } else {
                        // virusName is split on commas, and trailing empty fields are dropped.
                        // Field 2 equal to Fake gives 1, field 2 equal to PUA gives 2, field 3
                        // equal to RANSOM gives 3, and anything else gives 4; case and surrounding
                        // spaces are ignored. For example, "X, pua" gives 2, "X,Y,Ransom" gives 3,
                        // and a name without commas gives 4.
                        val str5 = if (TextUtils.isEmpty(str3)) null else {
                            val parts = str3.split(",").dropLastWhile { it.isEmpty() }
                            if (parts.size > 1) parts[1].trim { it <= ' ' } else null
                        }
                        threatType = if (!TextUtils.isEmpty(str5) && str5!!.equals(
                                "Fake",
                                ignoreCase = true
                            )
                        ) {
                            1
                        } else {
                            val str7 = if (TextUtils.isEmpty(str3)) null else {
                                val parts = str3.split(",").dropLastWhile { it.isEmpty() }
                                if (parts.size > 1) parts[1].trim { it <= ' ' } else null
                            }
                            if (!TextUtils.isEmpty(str7) && str7!!.equals("PUA", ignoreCase = true)) {
                                2
                            } else {
                                val str9 = if (TextUtils.isEmpty(str3)) null else {
                                    val parts = str3.split(",").dropLastWhile { it.isEmpty() }
                                    if (parts.size > 2) parts[2].trim { it <= ' ' } else null
                                }
                                if (!TextUtils.isEmpty(str9) && str9!!.equals(
                                        "RANSOM",
                                        ignoreCase = true
                                    )
                                ) {
                                    3
                                } else {
                                    4
                                }
                            }
                        }
                    }
                    val scanTime = scanHistoryItem1.scanTime
                    val periodOf2 = this.periodOf(scanTime)
                    // Only rows with threatType above 0 count. In period 1 they add to
                    // totalsToday, dayScanCountsU and alertsByDay. In periods 2 and 3 they also
                    // add to totalsRecent and threatsFound, and in period 3 to totalsTri as well.
                    if (periodOf2 == 1) {
                        if (threatType > 0) {
                            totalsToday[0] = totalsToday[0] + 1
                            dayScanCountsU[dayIndex4] = dayScanCountsU[dayIndex4] + 1
                            alertsByDay[dayIndex4] = alertsByDay[dayIndex4] + 1
                        }
                    } else if (periodOf2 == 2) {
                        if (threatType > 0) {
                            totalsToday[0] = totalsToday[0] + 1
                            totalsRecent[0] = totalsRecent[0] + 1
                            threatsFound++
                            val dayIndex5 = dayIndex4 + 16
                            dayScanCountsU[dayIndex5] = dayScanCountsU[dayIndex5] + 1
                            alertsByDay[dayIndex5] = alertsByDay[dayIndex5] + 1
                        }
                    } else if (periodOf2 == 3 && threatType > 0) {
                        totalsToday[0] = totalsToday[0] + 1
                        totalsRecent[0] = totalsRecent[0] + 1
                        totalsTri[0] = totalsTri[0] + 1
                        dayIndex4 += 23
                        dayScanCountsU[dayIndex4] = dayScanCountsU[dayIndex4] + 1
                        threatsFound++
                        alertsByDay[dayIndex4] = alertsByDay[dayIndex4] + 1
                    }
                    // Every threat row, from any period, also becomes a NamedTimestamp carrying
                    // appName, packageName as label, the threat type and the scan time.
                    if (threatType > 0) {
                        val appType = scanHistoryItem1.appType
                        val packageName = scanHistoryItem1.packageName
                        val appName = scanHistoryItem1.appName
                        var str10 = ""
                        // For appType 2, the last segment of the trimmed file path is taken as a
                        // fallback name. For example, /sdcard/Download/a.apk gives a.apk.
                        if (appType == 2) {
                            val fileLocation = scanHistoryItem1.fileLocate
                            if (fileLocation != null && !fileLocation.trim { it <= ' ' }
                                    .isEmpty()) {
                                val array =
                                    fileLocation.trim { it <= ' ' }.split("/")
                                        .dropLastWhile { it.isEmpty() }
                                if (array.size != 0) {
                                    str10 = array[array.size - 1]
                                }
                            }
                        }
                        val scanHistoryItem2 = NamedTimestamp()
                        scanHistoryItem2.name = appName
                        scanHistoryItem2.label = packageName
                        scanHistoryItem2.count = threatType
                        scanHistoryItem2.timestamp = scanTime
                        // The file name replaces appName for appType 2, and also when appName and
                        // packageName are both missing or empty.
                        if (appType == 2 || (appName == null || appName.isEmpty()) && (packageName == null || packageName.isEmpty())) {
                            scanHistoryItem2.name = str10
                        }
                        val i4 = scanHistoryItem1.scanType
                        if (i4 == 1) {
                            fakeNames.add(scanHistoryItem2)
                        } else if (i4 == 2) {
                            puaNames.add(scanHistoryItem2)
                        } else {
                            scanNames.add(scanHistoryItem2)
                        }
                    }
                }
            }
            i3++
            j3 = nextTime2
        }
        // Wi-Fi pass. Every row is a check. A row with suspicious equal to 1 or any nonzero
        // passwordIssue is also an alert.
        val wifiDataStart: Long = this.validDataStart
        var j4: Long = wifiDataStart
        var i7 = 1
        while (j4 < this.endTime) {
            Logger2.log("ReportUIDataContainer", "generateWifiData after:$j4, count:$i7")
            val nextTime4 =
                if (this.partialFirstDay || j4 != wifiDataStart) minOf(
                    j4 + 86400000L, this.endTime
                ) else minOf(this.firstDayEnd, this.endTime)
            // Cached rows are used only in a normal run. Otherwise wifi_history is queried by
            // CheckDate in milliseconds, exclusive start and inclusive end, and the rows are
            // stored in ScanCache.wifiList.
            val list = if (ScanCache.wifiEntryMap.containsKey(j4) && !this.forceRefresh) {
                ScanCache.wifiEntryMap[j4]
            } else {
                val wifiDao = SystemUtils.getWifiRepository(context).dao
                val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * from wifi_history where CheckDate > ? AND CheckDate <= ? ORDER BY WifiIssues,CheckDate DESC", 2)
                query.bindLong(1, j4)
                query.bindLong(2, nextTime4)
                val database = wifiDao.database as WifiDataBase_Impl
                database.assertNotSuspendingTransaction()
                val cursor = androidx.room.util.query(database, query, false)
                val queryWifiHistory = try {
                    val idIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "_id")
                    val ssidIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "WifiSSID")
                    val suspiciousIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "WifiSuspicious")
                    val passwordIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "WifiPassword")
                    val issuesIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "WifiIssues")
                    val checkDateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "CheckDate")
                    val items = ArrayList<WifiHistoryRecord>(cursor.count)
                    while (cursor.moveToNext()) {
                        items.add(
                            WifiHistoryRecord(
                                if (cursor.isNull(idIndex)) null else cursor.getString(idIndex),
                                if (cursor.isNull(ssidIndex)) null else cursor.getString(ssidIndex),
                                cursor.getInt(suspiciousIndex),
                                cursor.getInt(passwordIndex),
                                cursor.getInt(issuesIndex),
                                cursor.getLong(checkDateIndex)
                            )
                        )
                    }
                    items
                } finally {
                    cursor.close()
                    query.release()
                }
                ScanCache.wifiList = queryWifiHistory
                queryWifiHistory
            }
            if (list != null && list.isNotEmpty()) {
                for (wifiHistoryRecord in list) {
                    if (wifiHistoryRecord.checkDate > this.endTime) {
                        continue
                    }
                    var dayIndex6 = this.dayIndex(wifiHistoryRecord.checkDate)
                    val periodOf3 = this.periodOf(wifiHistoryRecord.checkDate)
                    val passwordIssue = wifiHistoryRecord.passwordIssue
                    val suspicious = wifiHistoryRecord.suspicious
                    // Period 1 rows fill the daily arrays, totalsAll and totalsToday, but leave
                    // totalChecks and threatsFound unchanged. Rows in periods 2 and 3 add to those
                    // as well.
                    if (periodOf3 == 1) {
                        dailyData[dayIndex6].wifiCount += 1
                        totalsAll[8] = totalsAll[8] + 1
                        wifiCountsA[dayIndex6] = wifiCountsA[dayIndex6] + 1
                        if (suspicious == 1 || passwordIssue != 0) {
                            totalsToday[8] = totalsToday[8] + 1
                            wifiCountsB[dayIndex6] = wifiCountsB[dayIndex6] + 1
                            alertsByDay[dayIndex6] = alertsByDay[dayIndex6] + 1
                        }
                        // Range 1 is the 30-day list. A period 2 row also goes to range 2, and a
                        // period 3 row to ranges 1 to 3, so a period 3 row is merged into all
                        // three Wi-Fi lists.
                        addWifiRecord(wifiHistoryRecord, 1)
                    } else if (periodOf3 == 2) {
                        dayIndex6 += 16
                        dailyData[dayIndex6].wifiCount += 1
                        totalsAll[8] = totalsAll[8] + 1
                        totalsWeek[8] = totalsWeek[8] + 1
                        totalChecks++
                        wifiCountsA[dayIndex6] = wifiCountsA[dayIndex6] + 1
                        if (suspicious == 1 || passwordIssue != 0) {
                            totalsToday[8] = totalsToday[8] + 1
                            totalsRecent[8] = totalsRecent[8] + 1
                            threatsFound++
                            wifiCountsB[dayIndex6] = wifiCountsB[dayIndex6] + 1
                            alertsByDay[dayIndex6] = alertsByDay[dayIndex6] + 1
                        }
                        addWifiRecord(wifiHistoryRecord, 1)
                        addWifiRecord(wifiHistoryRecord, 2)
                    } else if (periodOf3 == 3) {
                        dayIndex6 += 23
                        dailyData[dayIndex6].wifiCount += 1
                        totalsAll[8] = totalsAll[8] + 1
                        totalsWeek[8] = totalsWeek[8] + 1
                        totalsMonth[8] = totalsMonth[8] + 1
                        totalChecks++
                        if (suspicious == 1 || passwordIssue != 0) {
                            totalsToday[8] = totalsToday[8] + 1
                            totalsRecent[8] = totalsRecent[8] + 1
                            totalsTri[8] = totalsTri[8] + 1
                            wifiCountsB[dayIndex6] = wifiCountsB[dayIndex6] + 1
                            threatsFound++
                            alertsByDay[dayIndex6] = alertsByDay[dayIndex6] + 1
                        }
                        wifiCountsA[dayIndex6] = wifiCountsA[dayIndex6] + 1
                        addWifiRecord(wifiHistoryRecord, 1)
                        addWifiRecord(wifiHistoryRecord, 2)
                        addWifiRecord(wifiHistoryRecord, 3)
                    }
                }
            }
            i7++
            j4 = nextTime4
        }
        // Each remaining source walks its own windows from the same start. generateWtpScanCount
        // must run before generateWtpUrlData, because addWtpRecord takes each new entry's rank
        // from the counters that generateWtpScanCount fills.
        generateEvriVoData(this.validDataStart)
        generateWtpScanCount(this.validDataStart)
        generateWtpUrlData(this.validDataStart)
        generateSmsData(this.validDataStart)
        generateCallData(this.validDataStart)
        generateWtpData(this.validDataStart)
        Logger2.log(
            "ReportUIDataContainer",
            "generate data cost time:" + (System.currentTimeMillis() - currentTimeMillis)
        )
    }

    /**
     * Counts call history entries from ScanCache.getNetworkEntries into totals slot 1 and the call
     * arrays, walking the same windows as generateAll. If one window throws, the exception is
     * printed and the rest of that window's entries are skipped, but later windows still run.
     */
    fun generateCallData(j: Long) {
        var j2: Long = j
        var i = 1
        while (j2 < this.endTime) {
            Logger2.log(
                "ReportUIDataContainer",
                "generateCallDataAfter after:$j2, count:$i"
            )
            val nextTime =
                if (this.partialFirstDay || j2 != j) minOf(
                    j2 + 86400000L, this.endTime
                ) else minOf(this.firstDayEnd, this.endTime)
            try {
                @Suppress("UNCHECKED_CAST")
                val networkEntries = ScanCache.getNetworkEntries(
                    context,
                    this.forceRefresh,
                    j2,
                    nextTime
                ) as List<CallHistoryEntry>?
                if (networkEntries != null && !networkEntries.isEmpty()) {
                    for (networkEntry in networkEntries) {
                        val timestamp = networkEntry.date
                        if (timestamp > this.endTime) {
                            continue
                        }
                        var dayIndex = this.dayIndex(timestamp)
                        val periodOf = this.periodOf(networkEntry.date)
                        val type = networkEntry.type
                        // In period 3 an entry adds to all three check totals and, if it is an
                        // alert, to all three alert totals. In period 2 it adds to totalsAll and
                        // totalsWeek. In period 1 it adds only to totalsAll and totalsToday,
                        // leaving totalChecks and threatsFound unchanged.
                        if (periodOf != 1) {
                            if (periodOf != 2) {
                                if (periodOf == 3) {
                                    this.totalChecks++
                                    this.totalsAll[1] = this.totalsAll[1] + 1
                                    this.totalsWeek[1] = this.totalsWeek[1] + 1
                                    this.totalsMonth[1] = this.totalsMonth[1] + 1
                                    val dayIndex2 = dayIndex + 23
                                    this.callCountsA[dayIndex2] = this.callCountsA[dayIndex2] + 1
                                    // Type 2001 is the only call type counted as an alert; every
                                    // other type is a check only.
                                    if (type == 2001) {
                                        this.totalsToday[1] = this.totalsToday[1] + 1
                                        this.totalsRecent[1] = this.totalsRecent[1] + 1
                                        this.totalsTri[1] = this.totalsTri[1] + 1
                                        this.alertsByDay[dayIndex2] =
                                            this.alertsByDay[dayIndex2] + 1
                                        this.callCountsB[dayIndex2] =
                                            this.callCountsB[dayIndex2] + 1
                                        ++this.threatsFound
                                    }
                                }
                            } else {
                                ++this.totalChecks
                                this.totalsAll[1] = this.totalsAll[1] + 1
                                this.totalsWeek[1] = this.totalsWeek[1] + 1
                                dayIndex += 16
                                this.callCountsA[dayIndex] = this.callCountsA[dayIndex] + 1
                                if (type == 2001) {
                                    this.totalsToday[1] = this.totalsToday[1] + 1
                                    this.totalsRecent[1] = this.totalsRecent[1] + 1
                                    this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                    this.callCountsB[dayIndex] = this.callCountsB[dayIndex] + 1
                                    ++this.threatsFound
                                }
                            }
                        } else {
                            this.totalsAll[1] = this.totalsAll[1] + 1
                            this.callCountsA[dayIndex] = this.callCountsA[dayIndex] + 1
                            if (type == 2001) {
                                this.totalsToday[1] = this.totalsToday[1] + 1
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                this.callCountsB[dayIndex] = this.callCountsB[dayIndex] + 1
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ++i
            j2 = nextTime
        }
    }

    /**
     * Counts scanned messages from ScanCache.querySmsFmaEntries, placed by updatedAt, into totals
     * slot 2, the SMS arrays and dailyData smsCount. Every message is a check. Exceptions are
     * caught per window, as in generateCallData.
     */
    fun generateSmsData(j: Long) {
        var j2: Long = j
        var i = 1
        while (j2 < this.endTime) {
            Logger2.log("ReportUIDataContainer", "generateSmsFmaDataAfter after:$j2, count:$i")
            val nextTime =
                if (this.partialFirstDay || j2 != j) minOf(
                    j2 + 86400000L, this.endTime
                ) else minOf(this.firstDayEnd, this.endTime)
            try {
                val scanMessages = ScanCache.querySmsFmaEntries(context, this.forceRefresh, j2, nextTime)
                if (scanMessages != null && !scanMessages.isEmpty()) {
                    for (scanMessage in scanMessages) {
                        if (scanMessage.updatedAt > this.endTime) {
                            continue
                        }
                        val dayIndex = this.dayIndex(scanMessage.updatedAt)
                        val periodOf = this.periodOf(scanMessage.updatedAt)
                        val fmaRes = scanMessage.fmaRes
                        if (periodOf != 1) {
                            if (periodOf != 2) {
                                if (periodOf == 3) {
                                    this.totalChecks++
                                    this.totalsAll[2] = this.totalsAll[2] + 1
                                    this.totalsWeek[2] = this.totalsWeek[2] + 1
                                    this.totalsMonth[2] = this.totalsMonth[2] + 1
                                    val dayIndex2 = dayIndex + 23
                                    this.dailyData[dayIndex2].smsCount =
                                        this.dailyData[dayIndex2].smsCount + 1
                                    this.smsCountsA[dayIndex2] = this.smsCountsA[dayIndex2] + 1
                                    // fmaRes must equal scam exactly, including case, and isRead
                                    // must be false, so a message already read is never an alert.
                                    if (!scanMessage.isRead && fmaRes == "scam") {
                                        this.totalsToday[2] = this.totalsToday[2] + 1
                                        this.totalsRecent[2] = this.totalsRecent[2] + 1
                                        this.totalsTri[2] = this.totalsTri[2] + 1
                                        ++this.threatsFound
                                        this.alertsByDay[dayIndex2] =
                                            this.alertsByDay[dayIndex2] + 1
                                        this.smsCountsB[dayIndex2] =
                                            this.smsCountsB[dayIndex2] + 1
                                    }
                                }
                            } else {
                                ++this.totalChecks
                                this.totalsAll[2] = this.totalsAll[2] + 1
                                this.totalsWeek[2] = this.totalsWeek[2] + 1
                                val dayIndex3 = dayIndex + 16
                                this.dailyData[dayIndex3].smsCount =
                                    this.dailyData[dayIndex3].smsCount + 1
                                this.smsCountsA[dayIndex3] = this.smsCountsA[dayIndex3] + 1
                                if (!scanMessage.isRead && fmaRes == "scam") {
                                    this.totalsToday[2] = this.totalsToday[2] + 1
                                    this.totalsRecent[2] = this.totalsRecent[2] + 1
                                    ++this.threatsFound
                                    this.alertsByDay[dayIndex3] =
                                        this.alertsByDay[dayIndex3] + 1
                                    this.smsCountsB[dayIndex3] =
                                        this.smsCountsB[dayIndex3] + 1
                                }
                            }
                        } else {
                            this.totalsAll[2] = this.totalsAll[2] + 1
                            this.dailyData[dayIndex].smsCount =
                                this.dailyData[dayIndex].smsCount + 1
                            this.smsCountsA[dayIndex] = this.smsCountsA[dayIndex] + 1
                            if (!scanMessage.isRead && fmaRes == "scam") {
                                this.totalsToday[2] = this.totalsToday[2] + 1
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                this.smsCountsB[dayIndex] = this.smsCountsB[dayIndex] + 1
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ++i
            j2 = nextTime
        }
    }

    /**
     * EvriVo history is read per window. Unlike the SMS, call and notification passes there is
     * no catch, so an exception ends generateAll with partial counts.
     */
    fun generateEvriVoData(j: Long) {
        var j2: Long = j
        var i = 1
        while (j2 < this.endTime) {
            Logger2.log("ReportUIDataContainer", "generatePGMData after:$j2, count:$i")
            val nextTime =
                if (this.partialFirstDay || j2 != j) minOf(
                    j2 + 86400000L, this.endTime
                ) else minOf(this.firstDayEnd, this.endTime)
            // Cached rows are used only in a normal run that has an entry for this window start.
            // Otherwise EvriVoHistory is queried by CheckDate in milliseconds, and the result is
            // stored in ScanCache.evriVoHistoryList.
            val list = if (ScanCache.evriVoHistoryEntryMap.containsKey(j2)
                && !this.forceRefresh
            ) {
                ScanCache.evriVoHistoryEntryMap[j2]
            } else {
                val evriVoDao = RepositoryProvider.getHistoryRepository(context).historyDAO
                val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * from EvriVoHistory where CheckDate > ? AND CheckDate <= ? ORDER BY CheckDate DESC", 2)
                query.bindLong(1, j2)
                query.bindLong(2, nextTime)
                val database = evriVoDao.first as EvriVoDataBase_Impl
                database.assertNotSuspendingTransaction()
                val cursor = androidx.room.util.query(database, query, false)
                val queryEvriVoHistory = try {
                    val idIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "_id")
                    val packageNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "PackageName")
                    val appNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "AppName")
                    val wifiStatusIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "WifiStatus")
                    val deviceStatusIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "DeviceStatus")
                    val appStatusIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "AppStatus")
                    val overlayTypeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "OverlayType")
                    val checkDateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "CheckDate")
                    val items = ArrayList<HistoryEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val id = if (cursor.isNull(idIndex)) null else cursor.getString(idIndex)
                        val packageName =
                            if (cursor.isNull(packageNameIndex)) null else cursor.getString(packageNameIndex)
                        val appName = if (cursor.isNull(appNameIndex)) null else cursor.getString(appNameIndex)
                        val wifiStatus = cursor.getInt(wifiStatusIndex)
                        val deviceStatus = cursor.getInt(deviceStatusIndex)
                        val appStatus = cursor.getInt(appStatusIndex)
                        val overlayType = cursor.getInt(overlayTypeIndex)
                        val checkDate = cursor.getLong(checkDateIndex)
                        items.add(
                            HistoryEntity(
                                wifiStatus,
                                deviceStatus,
                                appStatus,
                                overlayType,
                                checkDate,
                                id,
                                packageName,
                                appName
                            )
                        )
                    }
                    items
                } finally {
                    cursor.close()
                    query.release()
                }
                ScanCache.evriVoHistoryList = queryEvriVoHistory
                queryEvriVoHistory
            }
            if (list != null && !list.isEmpty()) {
                // Each of the four flag fields that is nonzero counts as its own alert, while the
                // row counts as one check. A row with flagsB and flagsC both nonzero adds 2 to
                // totalsToday[7], evriVoCountsB and alertsByDay.
                for (historyEntity in list) {
                    if (historyEntity.checkDate > this.endTime) {
                        continue
                    }
                    var dayIndex = this.dayIndex(historyEntity.checkDate)
                    val periodOf = this.periodOf(historyEntity.checkDate)
                    // The four status fields get flag letters for the counting below: wifiStatus
                    // is flagsA, deviceStatus is flagsB, appStatus is flagsC and overlayType is
                    // flagsD. addReasons reads the same fields by their own names.
                    val flagsD = historyEntity.overlayType
                    val flagsA = historyEntity.wifiStatus
                    val flagsC = historyEntity.appStatus
                    val flagsB = historyEntity.deviceStatus
                    if (periodOf != 1) {
                        if (periodOf != 2) {
                            // A period 3 row goes into all three ranges through addEvriVoRecord, a
                            // period 2 row into ranges 1 and 2, and a period 1 row into range 1
                            // only, as in the Wi-Fi pass.
                            if (periodOf == 3) {
                                dayIndex += 23
                                this.dailyData[dayIndex].evriVoCount += 1
                                this.totalsAll[7] = this.totalsAll[7] + 1
                                this.totalsWeek[7] = this.totalsWeek[7] + 1
                                this.totalsMonth[7] = this.totalsMonth[7] + 1
                                this.evriVoCountsA[dayIndex] = this.evriVoCountsA[dayIndex] + 1
                                this.totalChecks++
                                if (flagsB != 0) {
                                    this.totalsToday[7] = this.totalsToday[7] + 1
                                    this.totalsRecent[7] = this.totalsRecent[7] + 1
                                    this.totalsTri[7] = this.totalsTri[7] + 1
                                    this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                                    this.threatsFound++
                                    this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                }
                                if (flagsC != 0) {
                                    this.totalsToday[7] = this.totalsToday[7] + 1
                                    this.totalsRecent[7] = this.totalsRecent[7] + 1
                                    this.totalsTri[7] = this.totalsTri[7] + 1
                                    this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                                    this.threatsFound++
                                    this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                }
                                if (flagsA != 0) {
                                    this.totalsToday[7] = this.totalsToday[7] + 1
                                    this.totalsRecent[7] = this.totalsRecent[7] + 1
                                    this.totalsTri[7] = this.totalsTri[7] + 1
                                    this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                                    this.threatsFound++
                                    this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                }
                                if (flagsD != 0) {
                                    this.totalsToday[7] = this.totalsToday[7] + 1
                                    this.totalsRecent[7] = this.totalsRecent[7] + 1
                                    this.totalsTri[7] = this.totalsTri[7] + 1
                                    this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                                    this.threatsFound++
                                    this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                }
                                addEvriVoRecord(historyEntity, 1)
                                addEvriVoRecord(historyEntity, 2)
                                addEvriVoRecord(historyEntity, 3)
                            }
                        } else {
                            dayIndex += 16
                            this.dailyData[dayIndex].evriVoCount += 1
                            this.totalsAll[7] = this.totalsAll[7] + 1
                            this.totalsWeek[7] = this.totalsWeek[7] + 1
                            ++this.totalChecks
                            this.evriVoCountsA[dayIndex] = this.evriVoCountsA[dayIndex] + 1
                            if (flagsB != 0) {
                                this.totalsToday[7] = this.totalsToday[7] + 1
                                this.totalsRecent[7] = this.totalsRecent[7] + 1
                                this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                                this.threatsFound++
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                            }
                            if (flagsC != 0) {
                                this.totalsToday[7] = this.totalsToday[7] + 1
                                this.totalsRecent[7] = this.totalsRecent[7] + 1
                                this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                                this.threatsFound++
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                            }
                            if (flagsA != 0) {
                                this.totalsToday[7] = this.totalsToday[7] + 1
                                this.totalsRecent[7] = this.totalsRecent[7] + 1
                                this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                                this.threatsFound++
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                            }
                            if (flagsD != 0) {
                                this.totalsToday[7] = this.totalsToday[7] + 1
                                this.totalsRecent[7] = this.totalsRecent[7] + 1
                                this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                                this.threatsFound++
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                            }
                            addEvriVoRecord(historyEntity, 1)
                            addEvriVoRecord(historyEntity, 2)
                        }
                    } else {
                        // Period 1 rows add nothing to totalChecks or threatsFound, as in the
                        // other passes.
                        this.dailyData[dayIndex].evriVoCount += 1
                        this.totalsAll[7] = this.totalsAll[7] + 1
                        this.evriVoCountsA[dayIndex] = this.evriVoCountsA[dayIndex] + 1
                        if (flagsB != 0) {
                            this.totalsToday[7] = this.totalsToday[7] + 1
                            this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                            this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                        }
                        if (flagsC != 0) {
                            this.totalsToday[7] = this.totalsToday[7] + 1
                            this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                            this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                        }
                        if (flagsA != 0) {
                            this.totalsToday[7] = this.totalsToday[7] + 1
                            this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                            this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                        }
                        if (flagsD != 0) {
                            this.totalsToday[7] = this.totalsToday[7] + 1
                            this.evriVoCountsB[dayIndex] = this.evriVoCountsB[dayIndex] + 1
                            this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                        }
                        addEvriVoRecord(historyEntity, 1)
                    }
                }
            }
            ++i
            j2 = nextTime
        }
    }

    /**
     * Adds one EvriVo row to the app list for range i, keyed by package: 1 selects the 30-day C
     * list, 2 selects B, and anything else selects A. A new package gets an AppEntry with rank 1
     * and the row's reasons; a known package gets rank plus one and its new reasons appended. For
     * example, three period 3 rows for one package leave it with rank 3 in each of the three
     * lists.
     */
    fun addEvriVoRecord(
        entry: HistoryEntity,
        i: Int
    ) {
        val arrayList: ArrayList<AppEntry>
        val hashMap: HashMap<String, AppEntry>
        val packageName = entry.packageName
        if (i == 1) {
            hashMap = this.evriVoMapC
            arrayList = this.evriVoListC
        } else if (i == 2) {
            hashMap = this.evriVoMapB
            arrayList = this.evriVoListB
        } else {
            arrayList = this.evriVoListA
            hashMap = this.evriVoMapA
        }
        // A row without a package name is left out of every list, although generateEvriVoData has
        // already counted it.
        if (packageName != null) {
            if (!hashMap.containsKey(packageName)) {
                // The icon comes from iconCache when present, otherwise from AppUtils.getAppIcon.
                // The title is the row's appName as stored.
                val drawable = iconCache[packageName]
                val k = AppEntry(
                    if (drawable != null) drawable else AppUtils.getAppIcon(
                        packageName
                    ), entry.appName, entry.packageName, 1, ArrayList<Any?>()
                )
                this.addReasons(entry, k)
                arrayList.add(k)
                hashMap[packageName] = k
                return
            }
            val k2 = hashMap[packageName]
            if (k2 != null) {
                k2.rank++
                this.addReasons(entry, k2)
            }
        }
    }

    /**
     * Counts WTP history rows, placed by blockTime, according to the PsiMode set their package
     * belongs to, and records each blocked URL under its app through addWtpRecord. Sets are tested
     * in the order inListSet, socialSet, whitelistedSet, otherSet, and only the first match
     * counts, so each row adds at most one alert. An exception here propagates out of generateAll,
     * and the later passes do not run.
     */
    fun generateWtpUrlData(j: Long) {
        var j2: Long = j
        var i = 1
        while (j2 < this.endTime) {
            Logger2.log(
                "ReportUIDataContainer",
                "generateWTPData after:$j2, count:$i"
            )
            val nextTime =
                if (this.partialFirstDay || j2 != j) minOf(
                    j2 + 86400000L, this.endTime
                ) else minOf(this.firstDayEnd, this.endTime)
            val list = if (ScanCache.wtpHistoryEntryMap.containsKey(j2)
                && !this.forceRefresh
            ) {
                ScanCache.wtpHistoryEntryMap[j2]
            } else {
                ServiceLocator.provider.getInstance() as WtpHelper
                val wtpDao = WtpDataSource.store.dataStore
                // DateCreated is compared in milliseconds, with an exclusive start and an
                // inclusive end. The rows are also stored in ScanCache.wtpHistoryList.
                val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM WtpHistory WHERE DateCreated >? AND DateCreated <=? ORDER BY DateCreated DESC", 2)
                query.bindLong(1, j2)
                query.bindLong(2, nextTime)
                val database = wtpDao.database as WtpDataBase_Impl
                database.assertNotSuspendingTransaction()
                val cursor = androidx.room.util.query(database, query, false)
                val queryWtpHistory = try {
                    val idIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "_id")
                    val urlIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "URL")
                    val pkgNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "PkgName")
                    val typeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Type")
                    val categoryIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Category")
                    val levelIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Level")
                    val dateCreatedIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "DateCreated")
                    val purgedIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Purged")
                    val items = ArrayList<HistoryItem>(cursor.count)
                    while (cursor.moveToNext()) {
                        val id = if (cursor.isNull(idIndex)) null else cursor.getString(idIndex)
                        val url = if (cursor.isNull(urlIndex)) null else cursor.getString(urlIndex)
                        val pkgName = if (cursor.isNull(pkgNameIndex)) null else cursor.getString(pkgNameIndex)
                        val type = cursor.getInt(typeIndex)
                        val category = cursor.getInt(categoryIndex)
                        val level = cursor.getInt(levelIndex)
                        val dateCreated = cursor.getLong(dateCreatedIndex)
                        val purged = cursor.getInt(purgedIndex)
                        items.add(HistoryItem(type, category, level, purged, dateCreated, id, url, pkgName))
                    }
                    items
                } finally {
                    cursor.close()
                    query.release()
                }
                ScanCache.wtpHistoryList = queryWtpHistory
                queryWtpHistory
            }
            if (list != null && !list.isEmpty()) {
                for (historyItem in list) {
                    if (historyItem.blockTime > this.endTime) {
                        continue
                    }
                    var dayIndex = this.dayIndex(historyItem.blockTime)
                    val periodOf = this.periodOf(historyItem.blockTime)
                    val str = historyItem.pkgName
                    if (periodOf != 1) {
                        if (periodOf != 2) {
                            if (periodOf == 3) {
                                // In periods 2 and 3, threatsFound grows before the set checks. A
                                // row whose package is in none of the four sets still counts
                                // there, although it adds to no array or list.
                                this.threatsFound++
                                dayIndex += 23
                                // Each set writes its own totals slot, day array and trio of
                                // lists. The 30-day lists are C, I, F or L; the period 2 and 3
                                // lists are B, H, E or K; the period 3 lists are A, G, D or J. The
                                // maps and counters are shared across sets within each range.
                                if (PsiMode.inListSet.contains(str)) {
                                    this.totalsToday[4] = this.totalsToday[4] + 1
                                    this.totalsRecent[4] = this.totalsRecent[4] + 1
                                    this.totalsTri[4] = this.totalsTri[4] + 1
                                    this.wtpUrlCountsA[dayIndex] = this.wtpUrlCountsA[dayIndex] + 1
                                    addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListC, this.counterC)
                                    addWtpRecord(historyItem, this.wtpMapB, this.wtpUrlListB, this.counterB)
                                    addWtpRecord(historyItem, this.wtpMapA, this.wtpUrlListA, this.counterA)
                                    this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                } else if (PsiMode.socialSet.contains(str)) {
                                    this.totalsToday[6] = this.totalsToday[6] + 1
                                    this.totalsRecent[6] = this.totalsRecent[6] + 1
                                    this.totalsTri[6] = this.totalsTri[6] + 1
                                    this.wtpUrlCountsC[dayIndex] = this.wtpUrlCountsC[dayIndex] + 1
                                    addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListI, this.counterC)
                                    addWtpRecord(historyItem, this.wtpMapB, this.wtpUrlListH, this.counterB)
                                    addWtpRecord(historyItem, this.wtpMapA, this.wtpUrlListG, this.counterA)
                                    this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                } else if (PsiMode.whitelistedSet.contains(str)) {
                                    this.totalsToday[5] = this.totalsToday[5] + 1
                                    this.totalsRecent[5] = this.totalsRecent[5] + 1
                                    this.totalsTri[5] = this.totalsTri[5] + 1
                                    this.wtpUrlCountsB[dayIndex] = this.wtpUrlCountsB[dayIndex] + 1
                                    addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListF, this.counterC)
                                    addWtpRecord(historyItem, this.wtpMapB, this.wtpUrlListE, this.counterB)
                                    addWtpRecord(historyItem, this.wtpMapA, this.wtpUrlListD, this.counterA)
                                    this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                } else if (PsiMode.otherSet.contains(str)) {
                                    this.totalsToday[9] = this.totalsToday[9] + 1
                                    this.totalsRecent[9] = this.totalsRecent[9] + 1
                                    this.totalsTri[9] = this.totalsTri[9] + 1
                                    this.wtpUrlCountsD[dayIndex] = this.wtpUrlCountsD[dayIndex] + 1
                                    addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListL, this.counterC)
                                    addWtpRecord(historyItem, this.wtpMapB, this.wtpUrlListK, this.counterB)
                                    addWtpRecord(historyItem, this.wtpMapA, this.wtpUrlListJ, this.counterA)
                                    this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                }
                            }
                        } else {
                            this.threatsFound++
                            dayIndex += 16
                            if (PsiMode.inListSet.contains(str)) {
                                this.totalsToday[4] = this.totalsToday[4] + 1
                                this.totalsRecent[4] = this.totalsRecent[4] + 1
                                this.wtpUrlCountsA[dayIndex] = this.wtpUrlCountsA[dayIndex] + 1
                                addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListC, this.counterC)
                                addWtpRecord(historyItem, this.wtpMapB, this.wtpUrlListB, this.counterB)
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                            } else if (PsiMode.socialSet.contains(str)) {
                                this.totalsToday[6] = this.totalsToday[6] + 1
                                this.totalsRecent[6] = this.totalsRecent[6] + 1
                                this.wtpUrlCountsC[dayIndex] = this.wtpUrlCountsC[dayIndex] + 1
                                addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListI, this.counterC)
                                addWtpRecord(historyItem, this.wtpMapB, this.wtpUrlListH, this.counterB)
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                            } else if (PsiMode.whitelistedSet.contains(str)) {
                                this.totalsToday[5] = this.totalsToday[5] + 1
                                this.totalsRecent[5] = this.totalsRecent[5] + 1
                                this.wtpUrlCountsB[dayIndex] = this.wtpUrlCountsB[dayIndex] + 1
                                addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListF, this.counterC)
                                addWtpRecord(historyItem, this.wtpMapB, this.wtpUrlListE, this.counterB)
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                            } else if (PsiMode.otherSet.contains(str)) {
                                this.totalsToday[9] = this.totalsToday[9] + 1
                                this.totalsRecent[9] = this.totalsRecent[9] + 1
                                this.wtpUrlCountsD[dayIndex] = this.wtpUrlCountsD[dayIndex] + 1
                                addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListL, this.counterC)
                                addWtpRecord(historyItem, this.wtpMapB, this.wtpUrlListK, this.counterB)
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                            }
                        }
                    } else if (PsiMode.inListSet.contains(str)) {
                        this.totalsToday[4] = this.totalsToday[4] + 1
                        this.wtpUrlCountsA[dayIndex] = this.wtpUrlCountsA[dayIndex] + 1
                        addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListC, this.counterC)
                        this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                    } else if (PsiMode.socialSet.contains(str)) {
                        this.totalsToday[6] = this.totalsToday[6] + 1
                        this.wtpUrlCountsC[dayIndex] = this.wtpUrlCountsC[dayIndex] + 1
                        addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListI, this.counterC)
                        this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                    } else if (PsiMode.whitelistedSet.contains(str)) {
                        this.totalsToday[5] = this.totalsToday[5] + 1
                        this.wtpUrlCountsB[dayIndex] = this.wtpUrlCountsB[dayIndex] + 1
                        addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListF, this.counterC)
                        this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                    } else if (PsiMode.otherSet.contains(str)) {
                        this.totalsToday[9] = this.totalsToday[9] + 1
                        this.wtpUrlCountsD[dayIndex] = this.wtpUrlCountsD[dayIndex] + 1
                        addWtpRecord(historyItem, this.wtpMapC, this.wtpUrlListL, this.counterC)
                        this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                    }
                }
            }
            ++i
            j2 = nextTime
        }
    }

    /**
     * Counts notification scan entries from ScanCache.queryNotiScanEntries into totals slot 3,
     * dailyData wtpCount and the notification arrays. Purged and blocked are checked separately:
     * an entry that is not purged is a check, and a blocked entry is an alert. A purged blocked
     * entry is therefore an alert without a check. Exceptions are caught per window.
     */
    fun generateWtpData(j: Long) {
        var j2: Long = j
        var i = 1
        while (j2 < this.endTime) {
            Logger2.log(
                "ReportUIDataContainer",
                "generateWTPData after:$j2, count:$i"
            )
            val nextTime =
                if (this.partialFirstDay || j2 != j) minOf(
                    j2 + 86400000L, this.endTime
                ) else minOf(this.firstDayEnd, this.endTime)
            try {
                val notiScanEntries = ScanCache.queryNotiScanEntries(
                    context,
                    this.forceRefresh,
                    j2,
                    nextTime
                )
                if (notiScanEntries != null && !notiScanEntries.isEmpty()) {
                    for (notiScanEntry in notiScanEntries) {
                        if (notiScanEntry.timestamp > this.endTime) {
                            continue
                        }
                        val dayIndex = this.dayIndex(notiScanEntry.timestamp)
                        val periodOf = this.periodOf(notiScanEntry.timestamp)
                        val blocked = notiScanEntry.blocked
                        val purged = notiScanEntry.purged
                        if (periodOf != 1) {
                            if (periodOf != 2) {
                                if (periodOf == 3) {
                                    val dayIndex2 = dayIndex + 23
                                    // Purged entries are left out of the check totals, totalChecks
                                    // and dailyData in every period.
                                    if (!purged) {
                                        this.totalChecks++
                                        this.totalsAll[3] = this.totalsAll[3] + 1
                                        this.totalsWeek[3] = this.totalsWeek[3] + 1
                                        this.totalsMonth[3] = this.totalsMonth[3] + 1
                                        this.dailyData[dayIndex2].wtpCount += 1
                                        this.wtpCountsB[dayIndex2] = this.wtpCountsB[dayIndex2] + 1
                                    }
                                    // A blocked period 3 entry is copied into all three flag
                                    // lists, a period 2 entry into wtpFlagsA and wtpFlagsB, and a
                                    // period 1 entry into wtpFlagsA only. Each copy is a new
                                    // FlagRecord holding level, category, time and url.
                                    if (blocked) {
                                        this.totalsToday[3] = this.totalsToday[3] + 1
                                        this.totalsRecent[3] = this.totalsRecent[3] + 1
                                        this.totalsTri[3] = this.totalsTri[3] + 1
                                        this.alertsByDay[dayIndex2] = this.alertsByDay[dayIndex2] + 1
                                        this.wtpCountsA[dayIndex2] = this.wtpCountsA[dayIndex2] + 1
                                        ++this.threatsFound
                                        this.wtpFlagsA.add(
                                            FlagRecord(
                                                notiScanEntry.level,
                                                notiScanEntry.category,
                                                notiScanEntry.timestamp,
                                                notiScanEntry.url
                                            )
                                        )
                                        this.wtpFlagsB.add(
                                            FlagRecord(
                                                notiScanEntry.level,
                                                notiScanEntry.category,
                                                notiScanEntry.timestamp,
                                                notiScanEntry.url
                                            )
                                        )
                                        this.wtpFlagsC.add(
                                            FlagRecord(
                                                notiScanEntry.level,
                                                notiScanEntry.category,
                                                notiScanEntry.timestamp,
                                                notiScanEntry.url
                                            )
                                        )
                                    }
                                }
                            } else {
                                if (!purged) {
                                    this.totalChecks++
                                    this.totalsAll[3] = this.totalsAll[3] + 1
                                    this.totalsWeek[3] = this.totalsWeek[3] + 1
                                    val dayIndex3 = dayIndex + 16
                                    this.dailyData[dayIndex3].wtpCount += 1
                                    this.wtpCountsB[dayIndex3] = this.wtpCountsB[dayIndex3] + 1
                                }
                                if (blocked) {
                                    this.totalsToday[3] = this.totalsToday[3] + 1
                                    this.totalsRecent[3] = this.totalsRecent[3] + 1
                                    val dayIndex4 = dayIndex + 16
                                    this.alertsByDay[dayIndex4] = this.alertsByDay[dayIndex4] + 1
                                    this.wtpCountsA[dayIndex4] = this.wtpCountsA[dayIndex4] + 1
                                    ++this.threatsFound
                                    this.wtpFlagsA.add(
                                        FlagRecord(
                                            notiScanEntry.level,
                                            notiScanEntry.category,
                                            notiScanEntry.timestamp,
                                            notiScanEntry.url
                                        )
                                    )
                                    this.wtpFlagsB.add(
                                        FlagRecord(
                                            notiScanEntry.level,
                                            notiScanEntry.category,
                                            notiScanEntry.timestamp,
                                            notiScanEntry.url
                                        )
                                    )
                                }
                            }
                        } else {
                            if (!purged) {
                                this.totalsAll[3] = this.totalsAll[3] + 1
                                this.dailyData[dayIndex].wtpCount += 1
                                this.wtpCountsB[dayIndex] = this.wtpCountsB[dayIndex] + 1
                            }
                            if (blocked) {
                                this.totalsToday[3] = this.totalsToday[3] + 1
                                this.alertsByDay[dayIndex] = this.alertsByDay[dayIndex] + 1
                                this.wtpCountsA[dayIndex] = this.wtpCountsA[dayIndex] + 1
                                this.wtpFlagsA.add(
                                    FlagRecord(
                                        notiScanEntry.level,
                                        notiScanEntry.category,
                                        notiScanEntry.timestamp,
                                        notiScanEntry.url
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            i++
            j2 = nextTime
        }
    }

    /**
     * Adds WTP usage check counts to totals slots 4, 5, 6 and 9, the usage arrays and the
     * dailyData usage counts, choosing the slot by the first PsiMode set that holds the package.
     * It also feeds the three counters through addCounter, which generateWtpUrlData reads
     * afterwards. Rows come from ScanCache.wrsUsageEntryMap in a normal run, or from the wrs_usage
     * table, and queried rows are stored in ScanCache.wrsUsageList.
     */
    fun generateWtpScanCount(startTime: Long) {
        var j: Long = startTime
        var i = 1
        while (j < this.endTime) {
            Logger2.log(
                "ReportUIDataContainer",
                "generateWTPScanCount after:$j, count:$i"
            )
            val nextTime =
                if (this.partialFirstDay || j != startTime)
                    minOf(j + 86400000L, this.endTime)
                else
                    minOf(this.firstDayEnd, this.endTime)
            val list = if (ScanCache.wrsUsageEntryMap.containsKey(j) && !this.forceRefresh) {
                ScanCache.wrsUsageEntryMap[j]
            } else {
                val base = UsageDataBase.getInstance(context.applicationContext)
                context.applicationContext
                val usageRepository = UsageRepository.getInstance(base.summaryDao)
                // The window bounds are divided by 1000 to match the stored CheckTime. mCheckTime
                // is multiplied back by 1000 before any comparison with endTime or the period
                // starts.
                val startSeconds = j / 1000L
                val endSeconds = nextTime / 1000L
                val usageDao = usageRepository.dao
                val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * from wrs_usage where CheckTime > ? AND CheckTime <= ?", 2)
                query.bindLong(1, startSeconds)
                query.bindLong(2, endSeconds)
                val database = usageDao.database as UsageDataBase_Impl
                database.assertNotSuspendingTransaction()
                val cursor = androidx.room.util.query(database, query, false)
                val loadUsageEntries = try {
                    val idIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "_id")
                    val checkCountIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "CheckCount")
                    val blockCountIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "BlockCount")
                    val checkTimeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "CheckTime")
                    val packageNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "PackageName")
                    val items = ArrayList<UsageEntry>(cursor.count)
                    while (cursor.moveToNext()) {
                        items.add(
                            UsageEntry(
                                if (cursor.isNull(idIndex)) null else cursor.getString(idIndex),
                                cursor.getInt(checkCountIndex),
                                cursor.getInt(blockCountIndex),
                                cursor.getLong(checkTimeIndex),
                                if (cursor.isNull(packageNameIndex)) null else cursor.getString(packageNameIndex)
                            )
                        )
                    }
                    items
                } finally {
                    cursor.close()
                    query.release()
                }
                ScanCache.wrsUsageList = loadUsageEntries
                loadUsageEntries
            }
            if (list != null && list.isNotEmpty()) {
                for (usageEntry in list) {
                    val timestamp = usageEntry.mCheckTime * 1000L
                    if (timestamp > this.endTime) {
                        continue
                    }
                    val dayIndex = this.dayIndex(timestamp)
                    val periodOf = this.periodOf(usageEntry.mCheckTime * 1000L)
                    val checkCount = usageEntry.mCheckCount
                    val packageName = usageEntry.mPkgName
                    if (periodOf != 1) {
                        if (periodOf != 2) {
                            if (periodOf == 3) {
                                val dayIndex2 = dayIndex + 23
                                // A period 3 entry adds to all three counters, and its full
                                // checkCount to totalChecks, whether or not its package is in any
                                // PsiMode set.
                                this.addCounter(1, checkCount, packageName)
                                this.addCounter(2, checkCount, packageName)
                                this.addCounter(3, checkCount, packageName)
                                this.totalChecks += checkCount
                                // Sets are tested in the same order as in generateWtpUrlData, so
                                // the usage and the alerts for a package land in matching slots
                                // and arrays.
                                if (PsiMode.inListSet.contains(packageName)) {
                                    this.dailyData[dayIndex2].usageCountA += checkCount
                                    this.totalsAll[4] = this.totalsAll[4] + checkCount
                                    this.totalsWeek[4] = this.totalsWeek[4] + checkCount
                                    this.totalsMonth[4] = this.totalsMonth[4] + checkCount
                                    this.usageCountsA[dayIndex2] =
                                        this.usageCountsA[dayIndex2] + checkCount
                                } else if (PsiMode.socialSet.contains(packageName)) {
                                    this.dailyData[dayIndex2].usageCountC += checkCount
                                    this.totalsAll[6] = this.totalsAll[6] + checkCount
                                    this.totalsWeek[6] = this.totalsWeek[6] + checkCount
                                    this.totalsMonth[6] = this.totalsMonth[6] + checkCount
                                    this.usageCountsC[dayIndex2] =
                                        this.usageCountsC[dayIndex2] + checkCount
                                } else if (PsiMode.whitelistedSet.contains(packageName)) {
                                    this.dailyData[dayIndex2].usageCountB += checkCount
                                    this.totalsAll[5] = this.totalsAll[5] + checkCount
                                    this.totalsWeek[5] = this.totalsWeek[5] + checkCount
                                    this.totalsMonth[5] = this.totalsMonth[5] + checkCount
                                    this.usageCountsB[dayIndex2] =
                                        this.usageCountsB[dayIndex2] + checkCount
                                } else if (PsiMode.otherSet.contains(packageName)) {
                                    this.dailyData[dayIndex2].usageCountD += checkCount
                                    this.totalsAll[9] = this.totalsAll[9] + checkCount
                                    this.totalsWeek[9] = this.totalsWeek[9] + checkCount
                                    this.totalsMonth[9] = this.totalsMonth[9] + checkCount
                                    this.usageCountsD[dayIndex2] =
                                        this.usageCountsD[dayIndex2] + checkCount
                                }
                            }
                        } else {
                            val dayIndex3 = dayIndex + 16
                            this.addCounter(1, checkCount, packageName)
                            this.addCounter(2, checkCount, packageName)
                            this.totalChecks += checkCount
                            if (PsiMode.inListSet.contains(packageName)) {
                                this.dailyData[dayIndex3].usageCountA += checkCount
                                this.totalsAll[4] = this.totalsAll[4] + checkCount
                                this.totalsWeek[4] = this.totalsWeek[4] + checkCount
                                this.usageCountsA[dayIndex3] =
                                    this.usageCountsA[dayIndex3] + checkCount
                            } else if (PsiMode.socialSet.contains(packageName)) {
                                this.dailyData[dayIndex3].usageCountC += checkCount
                                this.totalsAll[6] = this.totalsAll[6] + checkCount
                                this.totalsWeek[6] = this.totalsWeek[6] + checkCount
                                this.usageCountsC[dayIndex3] =
                                    this.usageCountsC[dayIndex3] + checkCount
                            } else if (PsiMode.whitelistedSet.contains(packageName)) {
                                this.dailyData[dayIndex3].usageCountB += checkCount
                                this.totalsAll[5] = this.totalsAll[5] + checkCount
                                this.totalsWeek[5] = this.totalsWeek[5] + checkCount
                                this.usageCountsB[dayIndex3] =
                                    this.usageCountsB[dayIndex3] + checkCount
                            } else if (PsiMode.otherSet.contains(packageName)) {
                                this.dailyData[dayIndex3].usageCountD += checkCount
                                this.totalsAll[9] = this.totalsAll[9] + checkCount
                                this.totalsWeek[9] = this.totalsWeek[9] + checkCount
                                this.usageCountsD[dayIndex3] =
                                    this.usageCountsD[dayIndex3] + checkCount
                            }
                        }
                    } else {
                        // Period 1 feeds only counterC and the totalsAll slots, not totalChecks.
                        this.addCounter(1, checkCount, packageName)
                        if (PsiMode.inListSet.contains(packageName)) {
                            this.dailyData[dayIndex].usageCountA += checkCount
                            this.totalsAll[4] = this.totalsAll[4] + checkCount
                            this.usageCountsA[dayIndex] =
                                this.usageCountsA[dayIndex] + checkCount
                        } else if (PsiMode.socialSet.contains(packageName)) {
                            this.dailyData[dayIndex].usageCountC += checkCount
                            this.totalsAll[6] = this.totalsAll[6] + checkCount
                            this.usageCountsC[dayIndex] =
                                this.usageCountsC[dayIndex] + checkCount
                        } else if (PsiMode.whitelistedSet.contains(packageName)) {
                            this.dailyData[dayIndex].usageCountB += checkCount
                            this.totalsAll[5] = this.totalsAll[5] + checkCount
                            this.usageCountsB[dayIndex] =
                                this.usageCountsB[dayIndex] + checkCount
                        } else if (PsiMode.otherSet.contains(packageName)) {
                            this.dailyData[dayIndex].usageCountD += checkCount
                            this.totalsAll[9] = this.totalsAll[9] + checkCount
                            this.usageCountsD[dayIndex] =
                                this.usageCountsD[dayIndex] + checkCount
                        }
                    }
                }
            }
            i++
            j = nextTime
        }
    }

    /**
     * Returns a new array of records i to 29 from dailyData, each summed field by field with the
     * record at the same index in mainChartDataArr. For example, i = 23 gives 7 records, the first
     * built from slot 23 of both arrays, and i = 0 gives all 30. An i outside 0 to 29 returns
     * null, and mainChartDataArr must have at least 30 records.
     */
    fun shiftChartData(
        mainChartDataArr: Array<DailyRecord>,
        i: Int
    ): Array<DailyRecord>? {
        if (i >= 30 || i < 0 || i > 30) {
            return null
        }
        val dailyRecordArr = Array(30 - i) { DailyRecord() }
        for (index in i until 30) {
            val target: DailyRecord = dailyRecordArr[index - i]
            val current: DailyRecord = dailyData[index]
            val other: DailyRecord = mainChartDataArr[index]
            target.scanCount = current.scanCount + other.scanCount
            target.smsCount = current.smsCount + other.smsCount
            target.wtpCount = current.wtpCount + other.wtpCount
            target.usageCountA = current.usageCountA + other.usageCountA
            target.usageCountB = current.usageCountB + other.usageCountB
            target.usageCountC = current.usageCountC + other.usageCountC
            target.evriVoCount = current.evriVoCount + other.evriVoCount
            target.wifiCount = current.wifiCount + other.wifiCount
            target.usageCountD = current.usageCountD + other.usageCountD
        }
        return dailyRecordArr
    }

    /**
     * Turns a timestamp into a whole-day index counted from the start of its own period, not from
     * slot 0; callers add 16 for period 2 and 23 for period 3. For example, a time 3.5 days after
     * middlePeriodStart gives 3, and a time today in a forced run gives 6, which becomes slot 29.
     * The index is not negative because windows start at validDataStart, which init keeps at or
     * after oldestPeriodStart.
     */
    fun dayIndex(j: Long): Int {
        return when (this.periodOf(j)) {
            1 -> ((j - this.oldestPeriodStart) / 86400000L).toInt()
            2 -> ((j - this.middlePeriodStart) / 86400000L).toInt()
            3 -> ((j - this.recentPeriodStart) / 86400000L).toInt()
            else -> ((j - this.oldestPeriodStart) / 86400000L).toInt()
        }
    }

    /**
     * Picks the period by testing the starts from newest to oldest: 3 from recentPeriodStart on, 2
     * from middlePeriodStart on, and 1 for anything earlier. Every pass uses the result both for
     * the slot offset and to decide which totals and ranges a record reaches.
     */
    fun periodOf(j: Long): Int {
        return when {
            j >= this.recentPeriodStart -> 3
            j >= this.middlePeriodStart -> 2
            else -> 1
        }
    }

    /**
     * Records one blocked URL under its package in one range. hashMap and arrayList hold that
     * range's entries, and hashMap2 is the counter for the same range. A package seen before gets
     * a new ShortcutUrl with the type label, URL and block time, and its rank stays as it is.
     */
    fun addWtpRecord(
        entry: HistoryItem,
        hashMap: HashMap<String, RankedEntry>,
        arrayList: ArrayList<RankedEntry>,
        hashMap2: HashMap<String, Int>
    ) {
        val contains = hashMap.containsKey(entry.pkgName)
        val timestamp = entry.blockTime
        val str2 = entry.blockUrl
        val type = entry.type
        val str3 = entry.pkgName
        if (!contains) {
            val drawable = iconCache[str3]
            val drawable2 = drawable ?: AppUtils.getAppIcon(str3)
            // Labels are cached in pkgLabels, so AppUtils.getAppLabel runs at most once per
            // package until reset.
            var appLabel = pkgLabels[str3]
            if (appLabel == null) {
                appLabel = AppUtils.getAppLabel(str3)
                pkgLabels[str3] = appLabel
            }
            // A new entry is created only when the counter already holds the package, and its rank
            // is that summed check count, not the number of blocked URLs. For example, a package
            // with 40 counted checks and 2 blocked URLs ends with rank 40 and 2 shortcuts. Without
            // a count, the row is not recorded in this range.
            if (hashMap2.containsKey(str3)) {
                val r = hashMap2[str3] ?: 0
                val shortcuts = ArrayList<ShortcutUrl>()
                val h = RankedEntry(
                    drawable2,
                    appLabel,
                    entry.pkgName,
                    r,
                    shortcuts,
                    PsiMode.enabledApps
                )
                shortcuts.add(
                    ShortcutUrl(
                        WtpTypeUtil.getTypeLabel(
                            type,
                            this.context
                        ), str2, timestamp
                    )
                )
                hashMap[str3] = h
                arrayList.add(h)
                return
            }
        } else {
            val h2 = hashMap[str3]
            if (h2 != null) {
                h2.shortcuts.add(
                    ShortcutUrl(
                        WtpTypeUtil.getTypeLabel(
                            type,
                            this.context
                        ), str2, timestamp
                    )
                )
            }
        }
    }

    /**
     * Adds one Wi-Fi row to the list for range i, keyed by SSID: 1 selects the 30-day C list, 2
     * selects B, and anything else selects A. rank counts rows for the network. level counts
     * issues: one for suspicious equal to 1 and one for passwordIssue 1 or 2, each with a
     * ShortcutFlag marking the issue and the check time. A row with a null SSID is skipped.
     */
    fun addWifiRecord(wifiHistoryRecord: WifiHistoryRecord, i: Int) {
        val arrayList: ArrayList<PriorityItem>
        val hashMap: HashMap<String, PriorityItem>
        if (i == 1) {
            hashMap = this.wifiMapC
            arrayList = this.wifiListC
        } else if (i == 2) {
            hashMap = this.wifiMapB
            arrayList = this.wifiListB
        } else {
            arrayList = this.wifiListA
            hashMap = this.wifiMapA
        }
        val ssid = wifiHistoryRecord.ssid
        if (ssid != null) {
            val containsKey = hashMap.containsKey(ssid)
            val str = ssid
            val passwordIssue = wifiHistoryRecord.passwordIssue
            val suspicious = wifiHistoryRecord.suspicious
            if (!containsKey) {
                val arrayList2 = ArrayList<ShortcutFlag>()
                var i2 = 0
                // For example, a first row with suspicious 1 and passwordIssue 2 creates level 2,
                // rank 1 and two flags. A later clean row for the same SSID only raises rank to 2.
                if (suspicious == 1) {
                    arrayList2.add(
                        ShortcutFlag(
                            true,
                            false,
                            false,
                            wifiHistoryRecord.checkDate
                        )
                    )
                    i2 = 1
                }
                // Only passwordIssue values 1 and 2 add a flag and a level, whereas the Wi-Fi pass
                // treats any nonzero value as an alert.
                if (passwordIssue == 1) {
                    i2++
                    arrayList2.add(
                        ShortcutFlag(
                            false,
                            true,
                            false,
                            wifiHistoryRecord.checkDate
                        )
                    )
                } else if (passwordIssue == 2) {
                    i2++
                    arrayList2.add(
                        ShortcutFlag(
                            false,
                            false,
                            true,
                            wifiHistoryRecord.checkDate
                        )
                    )
                }
                val w = PriorityItem(str, i2, 1, arrayList2)
                hashMap[str] = w
                arrayList.add(w)
                return
            }
            val w2 = hashMap[str]
            if (w2 != null) {
                val shortcuts = w2.shortcuts
                if (suspicious == 1) {
                    w2.level++
                    shortcuts.add(
                        ShortcutFlag(
                            true,
                            false,
                            false,
                            wifiHistoryRecord.checkDate
                        )
                    )
                }
                if (passwordIssue == 1) {
                    w2.level++
                    shortcuts.add(
                        ShortcutFlag(
                            false,
                            true,
                            false,
                            wifiHistoryRecord.checkDate
                        )
                    )
                } else if (passwordIssue == 2) {
                    w2.level++
                    shortcuts.add(
                        ShortcutFlag(
                            false,
                            false,
                            true,
                            wifiHistoryRecord.checkDate
                        )
                    )
                }
                w2.rank++
            }
        }
    }

    /**
     * Adds i2 checks for package str to the counter for range i: 1 selects counterC, 2 selects
     * counterB, and anything else selects counterA. A null or empty package is ignored. For
     * example, calls with 5 and then 7 for the same package and range leave 12.
     */
    fun addCounter(i: Int, i2: Int, str: String?) {
        if (str == null || str.isEmpty()) {
            return
        }
        val hashMap: HashMap<String, Int> = when (i) {
            1 -> this.counterC
            2 -> this.counterB
            else -> this.counterA
        }
        if (hashMap.containsKey(str)) {
            val num = hashMap[str] ?: return
            hashMap[str] = num + i2
            return
        }
        hashMap[str] = i2
    }

    /**
     * Each set bit appends one reason with the row's timestamp: flagsA bits 1 and 2, flagsB bit 1,
     * and flagsC bits 1, 2, 4 and 8, in that order. flagsD is compared by value, and only 1 or 2
     * adds a reason. A nonzero field with none of these bits still counts as an alert in
     * generateEvriVoData but adds no reason here; for example, flagsB equal to 2.
     */
    fun addReasons(historyEntity: HistoryEntity, k: AppEntry) {
        // All reasons from one row share its checkDate, and each resource string is read through
        // the container's context when it is added.
        val timestamp = historyEntity.checkDate
        val context = this.context
        if ((historyEntity.wifiStatus and 1) != 0) {
            val g = UsageRecord(
                context.resources.getString(2131887667),
                timestamp
            )
            k.shortcuts.add(g)
        }
        if ((historyEntity.wifiStatus and 2) != 0) {
            val g2 = UsageRecord(
                context.resources.getString(2131887666),
                timestamp
            )
            k.shortcuts.add(g2)
        }
        if ((historyEntity.deviceStatus and 1) != 0) {
            val g3 = UsageRecord(
                context.resources.getString(2131887661),
                timestamp
            )
            k.shortcuts.add(g3)
        }
        val flagsC = historyEntity.appStatus
        if ((flagsC and 1) != 0) {
            val g4 = UsageRecord(
                context.resources.getString(2131887658),
                timestamp
            )
            k.shortcuts.add(g4)
        }
        if ((flagsC and 2) != 0) {
            val g5 = UsageRecord(
                context.resources.getString(2131887657),
                timestamp
            )
            k.shortcuts.add(g5)
        }
        if ((flagsC and 4) != 0) {
            val g6 = UsageRecord(
                context.resources.getString(2131887656),
                timestamp
            )
            k.shortcuts.add(g6)
        }
        if ((flagsC and 8) != 0) {
            val g7 = UsageRecord(
                context.resources.getString(2131887659),
                timestamp
            )
            k.shortcuts.add(g7)
        }
        val flagsD = historyEntity.overlayType
        if (flagsD != 1) {
            if (flagsD != 2) {
                return
            }
            val g8 = UsageRecord(
                context.resources.getString(2131887663),
                timestamp
            )
            k.shortcuts.add(g8)
            return
        }
        val g9 = UsageRecord(
            context.resources.getString(2131887664),
            timestamp
        )
        k.shortcuts.add(g9)
    }

    /**
     * Clears every array and collection so the container can be filled again. It also drops the
     * PsiMode classification, so the next generateAll rebuilds it from the installed apps. Because
     * PsiMode is shared, this affects every container.
     */
    fun reset() {
        pkgLabels.clear()
        iconCache.clear()
        // dailyData is replaced by a fresh array rather than cleared, while the other arrays are
        // zeroed in place with clearArray.
        dailyData = Array(30) { DailyRecord() }
        clearArray(alertsByDay)
        clearArray(totalsMonth)
        clearArray(totalsWeek)
        clearArray(totalsAll)
        clearArray(totalsTri)
        clearArray(totalsRecent)
        clearArray(totalsToday)
        clearArray(dayScanCounts)
        clearArray(dayScanCountsU)
        clearArray(preinstallCounts)
        clearArray(realtimeCounts)
        clearArray(manualCounts)
        scanNames.clear()
        fakeNames.clear()
        puaNames.clear()
        clearArray(callCountsA)
        clearArray(callCountsB)
        clearArray(smsCountsA)
        clearArray(smsCountsB)
        clearArray(wtpCountsB)
        clearArray(wtpCountsA)
        wtpFlagsA.clear()
        wtpFlagsB.clear()
        wtpFlagsC.clear()
        clearArray(wifiCountsA)
        clearArray(wifiCountsB)
        wifiListA.clear()
        wifiListB.clear()
        wifiListC.clear()
        wifiMapA.clear()
        wifiMapB.clear()
        wifiMapC.clear()
        clearArray(evriVoCountsA)
        clearArray(evriVoCountsB)
        evriVoListA.clear()
        evriVoListB.clear()
        evriVoListC.clear()
        evriVoMapA.clear()
        evriVoMapB.clear()
        evriVoMapC.clear()
        wtpMapA.clear()
        wtpMapB.clear()
        wtpMapC.clear()
        counterA.clear()
        counterB.clear()
        counterC.clear()
        clearArray(usageCountsA)
        clearArray(wtpUrlCountsA)
        wtpUrlListA.clear()
        wtpUrlListB.clear()
        wtpUrlListC.clear()
        clearArray(usageCountsB)
        clearArray(wtpUrlCountsB)
        wtpUrlListD.clear()
        wtpUrlListE.clear()
        wtpUrlListF.clear()
        clearArray(usageCountsC)
        clearArray(wtpUrlCountsC)
        wtpUrlListG.clear()
        wtpUrlListH.clear()
        wtpUrlListI.clear()
        clearArray(usageCountsD)
        clearArray(wtpUrlCountsD)
        wtpUrlListJ.clear()
        wtpUrlListK.clear()
        wtpUrlListL.clear()
        // Setting loaded to false makes generateAll redo the classification. The collections are
        // emptied as well, so the rebuild does not add to old members.
        PsiMode.loaded = false
        PsiMode.pkgInList.clear()
        PsiMode.whitelisted.clear()
        PsiMode.socialAppsCandidates.clear()
        PsiMode.otherApps.clear()
        PsiMode.inListSet.clear()
        PsiMode.whitelistedSet.clear()
        PsiMode.socialSet.clear()
        PsiMode.otherSet.clear()
        PsiMode.enabledApps.clear()
        PsiMode.excludedApps.clear()
    }
}
