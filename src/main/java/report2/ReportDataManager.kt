/*
 * Serves report screens with data merged from two ReportUIDataContainer instances, standardData
 * and alternateData, and most getters combine the same field from both. reload fills the
 * containers: it initializes both, rebuilds standardData only when todayStartMillis no longer
 * matches dataVersion, then clears alternateData together with ScanCache and regenerates it. Count
 * getters pass a slot window chosen by the range argument to ReportUIDataContainer.sumIntRange,
 * while list and map getters pick one of three fields for the range and merge both containers'
 * copies. A few getters copy a collection from SharedCollections and ignore the containers. Every
 * public method is @Synchronized on this object, so no getter called here can run while reload or
 * clearData is partway through.
 */
package report2

import app.log.AppLog
import app.scan3.ScanRecordManager
import app.ui.model.AppEntry
import app.ui.model.DailyRecord
import app.ui.model.FlagRecord
import app.ui.model.NamedTimestamp
import app.ui.model.PriorityItem
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

// Range argument: 1 covers all 30 day slots, 2 the last 14 slots, any other value the last 7 slots.
object ReportDataManager {

    /**
     * Log tag for the messages written by clearData and reload.
     */
    private const val TAG = "ReportDataManager"

    /**
     * Holds the todayStartMillis value from standardData's last rebuild. It starts at 0, so the
     * first reload rebuilds standardData unless todayStartMillis returns 0.
     */
    var dataVersion = 0L
    val settings = ScanRecordManager
    /**
     * True from construction, set to true again at the start of every reload and back to false
     * only once reload completes; nothing else here writes it.
     */
    var loading = true
    /**
     * Rebuilt only when the day value changes, so its generated data carries over across reloads
     * with the same todayStartMillis.
     */
    val standardData = ReportUIDataContainer(false)
    /**
     * Regenerated on every reload, after clearData has reset it.
     */
    val alternateData = ReportUIDataContainer(true)


    /**
     * The letters run opposite to the range: range 1 merges evriVoListC, 2 merges evriVoListB, and
     * any other value, for example 0 or 5, merges evriVoListA.
     */
    @Synchronized
    fun getListU(range: Int): ArrayList<AppEntry> {
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppEntryLists(standardData.evriVoListC, alternateData.evriVoListC)
            }

            2 -> {
                ReportUIDataContainer.mergeAppEntryLists(standardData.evriVoListB, alternateData.evriVoListB)
            }

            else -> {
                ReportUIDataContainer.mergeAppEntryLists(standardData.evriVoListA, alternateData.evriVoListA)
            }
        }
    }

    /**
     * The window start is picked by range and the end is always 30: range 1 passes (0, 30), range
     * 2 passes (16, 30) and range 3 passes (23, 30), the same starts getSumV walks inline. The
     * nullable result is whatever sumIntRange returns.
     */
    @Synchronized
    fun getRangeT(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.evriVoCountsB, alternateData.evriVoCountsB)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.evriVoCountsB, alternateData.evriVoCountsB)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.evriVoCountsB, alternateData.evriVoCountsB)
            }
        }
    }

    /**
     * Builds a new list from both containers' scanNames, adding standardData's entries before
     * alternateData's and keeping each container's own order.
     */
    @Synchronized
    fun getFilteredY(range:Int):ArrayList<NamedTimestamp>{
        val list = ArrayList<NamedTimestamp>()
        when(range) {
            1 -> {
                // Range 1 applies no time filter, so entries older than either period start are
                // included as well.
                standardData.scanNames.forEach {
                    list.add(it)
                }
                alternateData.scanNames.forEach {
                    list.add(it)
                }
            }
            // Each container's entries are compared with that container's own recentPeriodStart,
            // so the two cut-offs can differ. An entry whose timestamp equals the start is kept
            // because the test is >=.
            2 -> {
                standardData
                    .scanNames
                    .filter { it.timestamp >= standardData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .scanNames
                    .filter { it.timestamp >= alternateData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            // Range 3 and the else branch apply the same middlePeriodStart cut-off, so range 3 and
            // range 7 return identical lists.
            3 -> {
                standardData
                    .scanNames
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .scanNames
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            else -> {
                standardData
                    .scanNames
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .scanNames
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
        }
        // Adding to or removing from the returned list leaves the containers' scanNames unchanged.
        return list
    }

    /**
     * Same range rules and ordering as getFilteredY, applied to fakeNames.
     */
    @Synchronized
    fun getFilteredZ(range:Int):ArrayList<NamedTimestamp>{
        val list = ArrayList<NamedTimestamp>()
        when(range) {
            1 -> {
                standardData.fakeNames.forEach {
                    list.add(it)
                }
                alternateData.fakeNames.forEach {
                    list.add(it)
                }
            }
            // Range 2 drops any fakeNames entry earlier than its own container's
            // recentPeriodStart, as in getFilteredY.
            2 -> {
                standardData
                    .fakeNames
                    .filter { it.timestamp >= standardData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .fakeNames
                    .filter { it.timestamp >= alternateData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            // Range 3 and every other value beyond 2 use middlePeriodStart, so they give the same
            // result.
            3 -> {
                standardData
                    .fakeNames
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .fakeNames
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            else -> {
                standardData
                    .fakeNames
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .fakeNames
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
        }
        return list
    }

    /**
     * The range does not select a slot window here. Each range has its own series (totalsToday for 1,
     * totalsRecent for 2, totalsTri otherwise), and the first 10 entries of each container's series are
     * summed.
     */
    @Synchronized
    fun getRangeQ(range:Int): IntArray? {
        return when (range) {
            1 -> {
                // The start is 0 in every branch; only the series changes. Range 2 therefore sums
                // totalsRecent with start 0 and end 10 rather than shifting to a later window.
                ReportUIDataContainer.sumIntRange(0, 10, standardData.totalsToday, alternateData.totalsToday)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.totalsRecent, alternateData.totalsRecent)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.totalsTri, alternateData.totalsTri)
            }
        }
    }

    /**
     * Plain Int addition of both containers' counts, so a total above Int.MAX_VALUE wraps to a
     * negative number instead of throwing.
     */
    @Synchronized
    fun getThreatsFoundTotal():Int{
        return standardData.threatsFound+alternateData.threatsFound
    }

    /**
     * Reads usageCountsC with the same start choices as getRangeT: 0, 16 or 23, each with end 30.
     */
    @Synchronized
    fun getRangeQ0(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.usageCountsC, alternateData.usageCountsC)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.usageCountsC, alternateData.usageCountsC)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.usageCountsC, alternateData.usageCountsC)
            }
        }
    }

    /**
     * Takes no range and reads no container data; it returns a new ArrayList with the current
     * elements of smallBitmapPool, so later changes to the pool do not show up in it.
     */
    @Synchronized
    fun getListC():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.smallBitmapPool)
    }

    /**
     * Reads wtpUrlCountsC; for example, range 2 sums from start 16 up to end 30 across both
     * containers.
     */
    @Synchronized
    fun getRangeR0(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.wtpUrlCountsC, alternateData.wtpUrlCountsC)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.wtpUrlCountsC, alternateData.wtpUrlCountsC)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.wtpUrlCountsC, alternateData.wtpUrlCountsC)
            }
        }
    }

    /**
     * wtpUrlListI for range 1, wtpUrlListH for 2, wtpUrlListG otherwise.
     */
    @Synchronized
    fun getListS0(range:Int): ArrayList<*> {
        // The element type is left open as ArrayList<*>, so callers must cast to whatever
        // mergeAppInfoLists produces.
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListI, alternateData.wtpUrlListI)
            }
            2 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListH, alternateData.wtpUrlListH)
            }
            else -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListG, alternateData.wtpUrlListG)
            }
        }
    }

    /**
     * Copies recycleQueue in its iteration order into a new list that callers can change freely.
     */
    @Synchronized
    fun getListJ():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.recycleQueue)
    }

    /**
     * wtpMapC for range 1, wtpMapB for 2, wtpMapA otherwise. Both containers' maps are merged
     * into one result.
     */
    @Synchronized
    fun getMapD0(range:Int): HashMap<*, *> {
        // The map comes back as HashMap<*, *>, so key and value types are left to callers.
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppInfoMaps(standardData.wtpMapC, alternateData.wtpMapC)
            }
            2 -> {
                ReportUIDataContainer.mergeAppInfoMaps(standardData.wtpMapB, alternateData.wtpMapB)
            }
            else -> {
                ReportUIDataContainer.mergeAppInfoMaps(standardData.wtpMapA, alternateData.wtpMapA)
            }
        }
    }

    /**
     * wifiListC for range 1, wifiListB for 2, wifiListA otherwise.
     */
    @Synchronized
    fun getListM(range:Int):ArrayList<PriorityItem>{
        // Unlike the AppEntry lists elsewhere here, the merged wifi entries are typed
        // PriorityItem.
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeWifiLists(standardData.wifiListC, alternateData.wifiListC)
            }
            2 -> {
                ReportUIDataContainer.mergeWifiLists(standardData.wifiListB, alternateData.wifiListB)
            }
            else -> {
                ReportUIDataContainer.mergeWifiLists(standardData.wifiListA, alternateData.wifiListA)
            }
        }
    }

    /**
     * Reads wifiCountsB over the range's window; range 1 covers start 0 to end 30.
     */
    @Synchronized
    fun getRangeL(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.wifiCountsB, alternateData.wifiCountsB)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.wifiCountsB, alternateData.wifiCountsB)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.wifiCountsB, alternateData.wifiCountsB)
            }
        }
    }

    /**
     * Resets only alternateData and the ScanCache collections, leaving standardData's day-cached
     * data in place. Any Exception is logged and swallowed, so reload still goes on to regenerate
     * alternateData. If alternateData.reset throws, both ScanCache calls are skipped.
     */
    @Synchronized
    fun clearData(){
        try {
            alternateData.reset()

            // Maps are cleared before lists, and both run only after the reset above succeeds.
            ScanCache.clearAllMaps()
            ScanCache.clearAllLists()
        } catch (e: Exception) {
            AppLog.log(TAG, "clean data failed")
            e.printStackTrace()
        }
    }

    // The standard data is rebuilt only when the day has changed since it was last generated.
    @Synchronized
    fun reload(){
        // Set before any rebuilding starts. An exception from init or generateAll leaves it at
        // true, because reload catches nothing itself.
        loading = true

        // Both containers are initialized on every call, even when standardData is not regenerated
        // below.
        standardData.init()
        alternateData.init()

        // Example: if dataVersion already equals todayStartMillis, standardData is left untouched.
        // Once todayStartMillis returns a different value, dataVersion is updated first, then
        // standardData is reset and fully regenerated.
        if (dataVersion!=ReportUIDataContainer.todayStartMillis()) {
            AppLog.log(TAG, "basic data not loaded")
            dataVersion = ReportUIDataContainer.todayStartMillis()
            standardData.reset()
            standardData.generateAll()
        }

        // This has to come before alternateData.generateAll, because clearData calls
        // alternateData.reset, which would otherwise wipe the newly generated data.
        this.clearData()

        alternateData.generateAll()

        // Reached only if every step above returns normally.
        loading = false
    }

    /**
     * Copies drawQueue into a list; getSetI reads the same queue into a set.
     */
    @Synchronized
    fun getListI():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.drawQueue)
    }

    /**
     * Returns the drawQueue elements in a HashSet, so entries equal under AppEntry's equals and
     * hashCode appear once and order is lost.
     */
    @Synchronized
    fun getSetI(): HashSet<AppEntry> {
        val array = SharedCollections.bitmapPool
        return HashSet(SharedCollections.drawQueue)
    }

    @Synchronized
    fun getSumV(category:Int): IntArray{
        // result[0] totals preinstallCounts, result[1] realtimeCounts and result[2] manualCounts. Each slot adds both
        // containers. For example, any range other than 1 or 2 adds slots 23 through 29, so each
        // total covers 7 slots from each container.
        val result = IntArray(3)
        // The windows are walked inline here with 30 excluded, so range 2 adds slots 16 through
        // 29, which is 14 slots from each container.
        when (category) {
            1 -> {
                // Indexes 0 to 29 on all six arrays, so each must hold at least 30 entries or the
                // loop throws ArrayIndexOutOfBoundsException.
                for (i in (0 until 30)) {
                    result[0] += standardData.preinstallCounts[i] + alternateData.preinstallCounts[i]
                    result[1] += standardData.realtimeCounts[i] + alternateData.realtimeCounts[i]
                    result[2] += standardData.manualCounts[i] + alternateData.manualCounts[i]
                }
            }
            2 -> {
                for (i in (16 until 30)) {
                    result[0] += standardData.preinstallCounts[i] + alternateData.preinstallCounts[i]
                    result[1] += standardData.realtimeCounts[i] + alternateData.realtimeCounts[i]
                    result[2] += standardData.manualCounts[i] + alternateData.manualCounts[i]
                }
            }
            else -> {
                for (i in (23 until 30)) {
                    result[0] += standardData.preinstallCounts[i] + alternateData.preinstallCounts[i]
                    result[1] += standardData.realtimeCounts[i] + alternateData.realtimeCounts[i]
                    result[2] += standardData.manualCounts[i] + alternateData.manualCounts[i]
                }
            }
        }
        return result
    }

    /**
     * Reads dayScanCountsU over the range's window, with start 0, 16 or 23 and end 30.
     */
    @Synchronized
    fun getRangeU(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.dayScanCountsU, alternateData.dayScanCountsU)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.dayScanCountsU, alternateData.dayScanCountsU)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.dayScanCountsU, alternateData.dayScanCountsU)
            }
        }
    }

    /**
     * Reads usageCountsA; any range other than 1 or 2 passes start 23.
     */
    @Synchronized
    fun getRangeG0(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.usageCountsA, alternateData.usageCountsA)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.usageCountsA, alternateData.usageCountsA)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.usageCountsA, alternateData.usageCountsA)
            }
        }
    }

    /**
     * Copies bitmapPool into a new list; getListC copies the separate smallBitmapPool.
     */
    @Synchronized
    fun getListA():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.bitmapPool)
    }

    /**
     * Reads wtpUrlCountsA with the usual range-to-start mapping and end 30.
     */
    @Synchronized
    fun getRangeH0(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.wtpUrlCountsA, alternateData.wtpUrlCountsA)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.wtpUrlCountsA, alternateData.wtpUrlCountsA)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.wtpUrlCountsA, alternateData.wtpUrlCountsA)
            }
        }
    }

    /**
     * wtpUrlListC for range 1, wtpUrlListB for 2, wtpUrlListA otherwise.
     */
    @Synchronized
    fun getListI0(range:Int): ArrayList<*> {
        // Range 1 merges wtpUrlListC and every value other than 1 or 2 merges wtpUrlListA, so
        // unexpected range values fall back to the A list.
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListC, alternateData.wtpUrlListC)
            }
            2 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListB, alternateData.wtpUrlListB)
            }
            else -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListA, alternateData.wtpUrlListA)
            }
        }
    }

    /**
     * Reads callCountsB over the range's window, for example start 16 with end 30 for range 2.
     */
    @Synchronized
    fun getRangeC(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.callCountsB, alternateData.callCountsB)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.callCountsB, alternateData.callCountsB)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.callCountsB, alternateData.callCountsB)
            }
        }
    }

    /**
     * Reads usageCountsB; range 1 passes the full window from 0 to 30.
     */
    @Synchronized
    fun getRangeL0(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.usageCountsB, alternateData.usageCountsB)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.usageCountsB, alternateData.usageCountsB)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.usageCountsB, alternateData.usageCountsB)
            }
        }
    }

    /**
     * Copies canvasPool into a new list; getListD copies smallCanvasPool.
     */
    @Synchronized
    fun getListB():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.canvasPool)
    }

    /**
     * Reads wtpUrlCountsB with the range's start and end 30.
     */
    @Synchronized
    fun getRangeM0(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.wtpUrlCountsB, alternateData.wtpUrlCountsB)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.wtpUrlCountsB, alternateData.wtpUrlCountsB)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.wtpUrlCountsB, alternateData.wtpUrlCountsB)
            }
        }
    }

    /**
     * wtpUrlListF for range 1, wtpUrlListE for 2, wtpUrlListD otherwise.
     */
    @Synchronized
    fun getListN0(range:Int): ArrayList<*> {
        // Both containers' lists for the chosen range go through mergeAppInfoLists, as in
        // getListS0 and getListI0.
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListF, alternateData.wtpUrlListF)
            }
            2 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListE, alternateData.wtpUrlListE)
            }
            else -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListD, alternateData.wtpUrlListD)
            }
        }
    }

    /**
     * Reads smsCountsB with start 0, 16 or 23 and end 30, depending on the range.
     */
    @Synchronized
    fun getRangeE(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.smsCountsB, alternateData.smsCountsB)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.smsCountsB, alternateData.smsCountsB)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.smsCountsB, alternateData.smsCountsB)
            }
        }
    }

    /**
     * Here standardData itself combines its data with alternateData.dailyData rather than a static
     * helper doing it. Only a start is passed, 0, 16 or 23, matching the count getters' window
     * starts, with no end value.
     */
    @Synchronized
    fun getSlotsL(range:Int): Array<DailyRecord>? {
        return if (range == 1) {
            standardData.shiftChartData(alternateData.dailyData, 0)
        } else if (range == 2) {
            standardData.shiftChartData(alternateData.dailyData, 16)
        } else {
            standardData.shiftChartData(alternateData.dailyData, 23)
        }
    }

    /**
     * Reads alertsByDay over the range's window; range 3 passes start 23.
     */
    @Synchronized
    fun getRangeM(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.alertsByDay, alternateData.alertsByDay)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.alertsByDay, alternateData.alertsByDay)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.alertsByDay, alternateData.alertsByDay)
            }
        }
    }

    /**
     * Like getRangeQ, each range picks its own series (totalsAll, totalsWeek, totalsMonth), and only the
     * first 10 entries are summed.
     */
    @Synchronized
    fun getRangeN(range:Int):IntArray?{
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.totalsAll, alternateData.totalsAll)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.totalsWeek, alternateData.totalsWeek)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.totalsMonth, alternateData.totalsMonth)
            }
        }
    }

    /**
     * Same range rules and ordering as getFilteredY, applied to puaNames.
     */
    @Synchronized
    fun getFilteredA(range:Int):ArrayList<NamedTimestamp>{
        val list = ArrayList<NamedTimestamp>()
        when(range) {
            1 -> {
                standardData.puaNames.forEach {
                    list.add(it)
                }
                alternateData.puaNames.forEach {
                    list.add(it)
                }
            }
            2 -> {
                standardData
                    .puaNames
                    .filter { it.timestamp >= standardData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .puaNames
                    .filter { it.timestamp >= alternateData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            3 -> {
                standardData
                    .puaNames
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .puaNames
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            else -> {
                standardData
                    .puaNames
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .puaNames
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
        }
        return list
    }

    /**
     * wtpFlagsA for range 1, wtpFlagsB for 2, wtpFlagsC otherwise.
     */
    @Synchronized
    fun getListH(range:Int):ArrayList<FlagRecord>{
        // The letters here run A, B, C for ranges 1, 2 and any other value, the reverse of the
        // order in getListU and the wtpUrl list getters.
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppCategoryLists(standardData.wtpFlagsA, alternateData.wtpFlagsA)
            }
            2 -> {
                ReportUIDataContainer.mergeAppCategoryLists(standardData.wtpFlagsB, alternateData.wtpFlagsB)
            }
            else -> {
                ReportUIDataContainer.mergeAppCategoryLists(standardData.wtpFlagsC, alternateData.wtpFlagsC)
            }
        }
    }

    /**
     * Reads wtpCountsA with the usual window: start 0, 16 or 23 and end 30.
     */
    @Synchronized
    fun getRangeG(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.wtpCountsA, alternateData.wtpCountsA)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.wtpCountsA, alternateData.wtpCountsA)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.wtpCountsA, alternateData.wtpCountsA)
            }
        }
    }

    /**
     * Reads usageCountsD; range 1 passes start 0 and end 30.
     */
    @Synchronized
    fun getRangeV0(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.usageCountsD, alternateData.usageCountsD)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.usageCountsD, alternateData.usageCountsD)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.usageCountsD, alternateData.usageCountsD)
            }
        }
    }

    /**
     * Reads wtpUrlCountsD with the range's start and end 30.
     */
    @Synchronized
    fun getRangeW0(range:Int): IntArray? {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.wtpUrlCountsD, alternateData.wtpUrlCountsD)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.wtpUrlCountsD, alternateData.wtpUrlCountsD)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.wtpUrlCountsD, alternateData.wtpUrlCountsD)
            }
        }
    }

    /**
     * wtpUrlListL for range 1, wtpUrlListK for 2, wtpUrlListJ otherwise.
     */
    @Synchronized
    fun getListX0(range:Int): ArrayList<*> {
        // Range 1 merges wtpUrlListL, 2 merges wtpUrlListK and any other value merges wtpUrlListJ.
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListL, alternateData.wtpUrlListL)
            }
            2 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListK, alternateData.wtpUrlListK)
            }
            else -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.wtpUrlListJ, alternateData.wtpUrlListJ)
            }
        }
    }

    /**
     * Returns a new list with the current smallCanvasPool elements, taking no range argument and
     * reading neither container.
     */
    @Synchronized
    fun getListD():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.smallCanvasPool)
    }
}
