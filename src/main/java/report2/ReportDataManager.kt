package report2

import app.log.AppLog
import app.scan3.ScanRecordManager
import app.ui.model.DailyRecord
import app.ui.model.NamedTimestamp
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

// Range argument: 1 covers all 30 day slots, 2 the last 14 slots, any other value the last 7 slots.
object ReportDataManager {

    private const val TAG = "ReportDataManager"

    /**
     * Holds the todayStartMillis value of the last standard rebuild; reload compares it against
     * the current day start.
     */
    var dataVersion = 0L
    val settings = ScanRecordManager
    var loading = true
    val standardData = ReportUIDataContainer(false)
    val alternateData = ReportUIDataContainer(true)


    @Synchronized
    fun getListU(range: Int): ArrayList<AppEntry> {
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppEntryLists(standardData.dataW, alternateData.dataW)
            }

            2 -> {
                ReportUIDataContainer.mergeAppEntryLists(standardData.dataV, alternateData.dataV)
            }

            else -> {
                ReportUIDataContainer.mergeAppEntryLists(standardData.dataU, alternateData.dataU)
            }
        }
    }

    @Synchronized
    fun getRangeT(range:Int): IntArray {
        // The start slot picks the window over the 30 slots. For example, range 2 starts at 16 and
        // covers slots 16 through 29, which is 14 slots, the same window getSumV walks with 16
        // until 30.
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.dataT, alternateData.dataT)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.dataT, alternateData.dataT)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.dataT, alternateData.dataT)
            }
        }
    }

    /**
     * Each container is filtered by its own period start, not a shared one. Range 1 is unfiltered,
     * range 2 uses recentPeriodStart, and range 3 and every other value use middlePeriodStart.
     * Standard entries come first, then alternate ones, with no de-duplication.
     */
    @Synchronized
    fun getFilteredY(range:Int):ArrayList<NamedTimestamp>{
        val list = ArrayList<NamedTimestamp>()
        when(range) {
            1 -> {
                standardData.seriesY.forEach {
                    list.add(it)
                }
                alternateData.seriesY.forEach {
                    list.add(it)
                }
            }
            2 -> {
                standardData
                    .seriesY
                    .filter { it.timestamp >= standardData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .seriesY
                    .filter { it.timestamp >= alternateData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            3 -> {
                standardData
                    .seriesY
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .seriesY
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            else -> {
                standardData
                    .seriesY
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .seriesY
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
        }
        return list
    }

    /**
     * Same range rules and ordering as getFilteredY, applied to seriesZ.
     */
    @Synchronized
    fun getFilteredZ(range:Int):ArrayList<NamedTimestamp>{
        val list = ArrayList<NamedTimestamp>()
        when(range) {
            1 -> {
                standardData.seriesZ.forEach {
                    list.add(it)
                }
                alternateData.seriesZ.forEach {
                    list.add(it)
                }
            }
            2 -> {
                standardData
                    .seriesZ
                    .filter { it.timestamp >= standardData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .seriesZ
                    .filter { it.timestamp >= alternateData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            3 -> {
                standardData
                    .seriesZ
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .seriesZ
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            else -> {
                standardData
                    .seriesZ
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .seriesZ
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
        }
        return list
    }

    /**
     * The range does not select a slot window here. Each range has its own series (seriesS for 1,
     * seriesR for 2, seriesQ otherwise), and the first 10 entries of each container's series are
     * summed.
     */
    @Synchronized
    fun getRangeQ(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.seriesS, alternateData.seriesS)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.seriesR, alternateData.seriesR)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.seriesQ, alternateData.seriesQ)
            }
        }
    }

    @Synchronized
    fun getThreatsFoundTotal():Int{
        // Ignores the range and adds the totals of both containers.
        return standardData.threatsFound+alternateData.threatsFound
    }

    @Synchronized
    fun getRangeQ0(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.seriesQ0, alternateData.seriesQ0)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.seriesQ0, alternateData.seriesQ0)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.seriesQ0, alternateData.seriesQ0)
            }
        }
    }

    /**
     * Returns a shallow copy taken under the lock. The caller can add or remove entries without
     * changing the shared collection, but the AppEntry objects themselves are shared.
     */
    @Synchronized
    fun getListC():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.smallBitmapPool)
    }

    @Synchronized
    fun getRangeR0(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.seriesR0, alternateData.seriesR0)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.seriesR0, alternateData.seriesR0)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.seriesR0, alternateData.seriesR0)
            }
        }
    }

    /**
     * seriesU0 for range 1, seriesT0 for 2, seriesS0 otherwise.
     */
    @Synchronized
    fun getListS0(range:Int): ArrayList<*> {
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesU0, alternateData.seriesU0)
            }
            2 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesT0, alternateData.seriesT0)
            }
            else -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesS0, alternateData.seriesS0)
            }
        }
    }

    @Synchronized
    fun getListJ():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.recycleQueue)
    }

    /**
     * seriesF0 for range 1, seriesE0 for 2, seriesD0 otherwise. Both containers' maps are merged
     * into one result.
     */
    @Synchronized
    fun getMapD0(range:Int): HashMap<*, *> {
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppInfoMaps(standardData.seriesF0, alternateData.seriesF0)
            }
            2 -> {
                ReportUIDataContainer.mergeAppInfoMaps(standardData.seriesE0, alternateData.seriesE0)
            }
            else -> {
                ReportUIDataContainer.mergeAppInfoMaps(standardData.seriesD0, alternateData.seriesD0)
            }
        }
    }

    /**
     * dataO for range 1, dataN for 2, dataM otherwise.
     */
    @Synchronized
    fun getListM(range:Int):ArrayList<SiteEntry>{
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeWifiLists(standardData.dataO, alternateData.dataO)
            }
            2 -> {
                ReportUIDataContainer.mergeWifiLists(standardData.dataN, alternateData.dataN)
            }
            else -> {
                ReportUIDataContainer.mergeWifiLists(standardData.dataM, alternateData.dataM)
            }
        }
    }

    @Synchronized
    fun getRangeL(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.dataL, alternateData.dataL)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.dataL, alternateData.dataL)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.dataL, alternateData.dataL)
            }
        }
    }

    @Synchronized
    fun clearData(){
        // A failure in reset or cache clearing is logged and swallowed, so reload still goes on to
        // regenerate the alternate data.
        try {
            alternateData.reset()

            // standardData is not touched here, so the data rebuilt for the current day survives a
            // clear.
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
        // Stays true until both containers have been regenerated at the end of reload.
        loading = true

        standardData.init()
        alternateData.init()

        if (dataVersion!=ReportUIDataContainer.todayStartMillis()) {
            AppLog.log(TAG, "basic data not loaded")
            // dataVersion is updated before generateAll runs, so if that rebuild throws, later
            // reloads on the same day do not retry it.
            dataVersion = ReportUIDataContainer.todayStartMillis()
            standardData.reset()
            standardData.generateAll()
        }

        // clearData resets only alternateData and ScanCache, so it must come after the standard
        // rebuild check and before alternateData.generateAll; running it after generateAll would
        // wipe the alternate data just built.
        this.clearData()

        alternateData.generateAll()

        loading = false
    }

    @Synchronized
    fun getListI():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.drawQueue)
    }

    /**
     * Building a HashSet collapses duplicates by equals/hashCode and drops ordering, unlike
     * getListI, which returns the same drawQueue with order and duplicates kept.
     */
    @Synchronized
    fun getSetI(): HashSet<AppEntry> {
        val array = SharedCollections.bitmapPool
        return HashSet(SharedCollections.drawQueue)
    }

    @Synchronized
    fun getSumV(category:Int): IntArray{
        // result[0] totals seriesV, result[1] seriesW and result[2] seriesX. Each slot adds both
        // containers. For example, any range other than 1 or 2 adds slots 23 through 29, so each
        // total covers 7 slots from each container.
        val result = IntArray(3)
        when (category) {
            1 -> {
                for (i in (0 until 30)) {
                    result[0] += standardData.seriesV[i] + alternateData.seriesV[i]
                    result[1] += standardData.seriesW[i] + alternateData.seriesW[i]
                    result[2] += standardData.seriesX[i] + alternateData.seriesX[i]
                }
            }
            2 -> {
                for (i in (16 until 30)) {
                    result[0] += standardData.seriesV[i] + alternateData.seriesV[i]
                    result[1] += standardData.seriesW[i] + alternateData.seriesW[i]
                    result[2] += standardData.seriesX[i] + alternateData.seriesX[i]
                }
            }
            else -> {
                for (i in (23 until 30)) {
                    result[0] += standardData.seriesV[i] + alternateData.seriesV[i]
                    result[1] += standardData.seriesW[i] + alternateData.seriesW[i]
                    result[2] += standardData.seriesX[i] + alternateData.seriesX[i]
                }
            }
        }
        return result
    }

    @Synchronized
    fun getRangeU(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.seriesU, alternateData.seriesU)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.seriesU, alternateData.seriesU)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.seriesU, alternateData.seriesU)
            }
        }
    }

    @Synchronized
    fun getRangeG0(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.seriesG0, alternateData.seriesG0)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.seriesG0, alternateData.seriesG0)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.seriesG0, alternateData.seriesG0)
            }
        }
    }

    @Synchronized
    fun getListA():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.bitmapPool)
    }

    @Synchronized
    fun getRangeH0(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.seriesH0, alternateData.seriesH0)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.seriesH0, alternateData.seriesH0)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.seriesH0, alternateData.seriesH0)
            }
        }
    }

    /**
     * seriesK0 for range 1, seriesJ0 for 2, seriesI0 otherwise.
     */
    @Synchronized
    fun getListI0(range:Int): ArrayList<*> {
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesK0, alternateData.seriesK0)
            }
            2 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesJ0, alternateData.seriesJ0)
            }
            else -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesI0, alternateData.seriesI0)
            }
        }
    }

    @Synchronized
    fun getRangeC(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.dataC, alternateData.dataC)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.dataC, alternateData.dataC)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.dataC, alternateData.dataC)
            }
        }
    }

    @Synchronized
    fun getRangeL0(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.seriesL0, alternateData.seriesL0)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.seriesL0, alternateData.seriesL0)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.seriesL0, alternateData.seriesL0)
            }
        }
    }

    @Synchronized
    fun getListB():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.canvasPool)
    }

    @Synchronized
    fun getRangeM0(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.seriesM0, alternateData.seriesM0)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.seriesM0, alternateData.seriesM0)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.seriesM0, alternateData.seriesM0)
            }
        }
    }

    /**
     * seriesP0 for range 1, seriesO0 for 2, seriesN0 otherwise.
     */
    @Synchronized
    fun getListN0(range:Int): ArrayList<*> {
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesP0, alternateData.seriesP0)
            }
            2 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesO0, alternateData.seriesO0)
            }
            else -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesN0, alternateData.seriesN0)
            }
        }
    }

    @Synchronized
    fun getRangeE(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.dataE, alternateData.dataE)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.dataE, alternateData.dataE)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.dataE, alternateData.dataE)
            }
        }
    }

    /**
     * The offsets 0, 16 and 23 are the same start slots the range sums use. standardData is the
     * receiver, and only alternateData's dailyData is passed in.
     */
    @Synchronized
    fun getSlotsL(range:Int): Array<DailyRecord> {
        return if (range == 1) {
            standardData.shiftChartData(alternateData.dailyData, 0)
        } else if (range == 2) {
            standardData.shiftChartData(alternateData.dailyData, 16)
        } else {
            standardData.shiftChartData(alternateData.dailyData, 23)
        }
    }

    @Synchronized
    fun getRangeM(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.seriesM, alternateData.seriesM)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.seriesM, alternateData.seriesM)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.seriesM, alternateData.seriesM)
            }
        }
    }

    /**
     * Like getRangeQ, each range picks its own series (seriesP, seriesO, seriesN), and only the
     * first 10 entries are summed.
     */
    @Synchronized
    fun getRangeN(range:Int):IntArray{
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.seriesP, alternateData.seriesP)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.seriesO, alternateData.seriesO)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(0, 10, standardData.seriesN, alternateData.seriesN)
            }
        }
    }

    /**
     * Same range rules and ordering as getFilteredY, applied to dataA.
     */
    @Synchronized
    fun getFilteredA(range:Int):ArrayList<NamedTimestamp>{
        val list = ArrayList<NamedTimestamp>()
        when(range) {
            1 -> {
                standardData.dataA.forEach {
                    list.add(it)
                }
                alternateData.dataA.forEach {
                    list.add(it)
                }
            }
            2 -> {
                standardData
                    .dataA
                    .filter { it.timestamp >= standardData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .dataA
                    .filter { it.timestamp >= alternateData.recentPeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            3 -> {
                standardData
                    .dataA
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .dataA
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
            else -> {
                standardData
                    .dataA
                    .filter { it.timestamp >= standardData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
                alternateData
                    .dataA
                    .filter { it.timestamp >= alternateData.middlePeriodStart }
                    .forEach {
                        list.add(it)
                    }
            }
        }
        return list
    }

    /**
     * dataJ for range 1, dataI for 2, dataH otherwise.
     */
    @Synchronized
    fun getListH(range:Int):ArrayList<CategoryEntry>{
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppCategoryLists(standardData.dataJ, alternateData.dataJ)
            }
            2 -> {
                ReportUIDataContainer.mergeAppCategoryLists(standardData.dataI, alternateData.dataI)
            }
            else -> {
                ReportUIDataContainer.mergeAppCategoryLists(standardData.dataH, alternateData.dataH)
            }
        }
    }

    @Synchronized
    fun getRangeG(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.dataG, alternateData.dataG)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.dataG, alternateData.dataG)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.dataG, alternateData.dataG)
            }
        }
    }

    @Synchronized
    fun getRangeV0(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.seriesV0, alternateData.seriesV0)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.seriesV0, alternateData.seriesV0)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.seriesV0, alternateData.seriesV0)
            }
        }
    }

    @Synchronized
    fun getRangeW0(range:Int): IntArray {
        return when (range) {
            1 -> {
                ReportUIDataContainer.sumIntRange(0, 30, standardData.seriesW0, alternateData.seriesW0)
            }
            2 -> {
                ReportUIDataContainer.sumIntRange(16, 30, standardData.seriesW0, alternateData.seriesW0)
            }
            else -> {
                ReportUIDataContainer.sumIntRange(23, 30, standardData.seriesW0, alternateData.seriesW0)
            }
        }
    }

    /**
     * seriesZ0 for range 1, seriesY0 for 2, seriesX0 otherwise.
     */
    @Synchronized
    fun getListX0(range:Int): ArrayList<*> {
        return when (range) {
            1 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesZ0, alternateData.seriesZ0)
            }
            2 -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesY0, alternateData.seriesY0)
            }
            else -> {
                ReportUIDataContainer.mergeAppInfoLists(standardData.seriesX0, alternateData.seriesX0)
            }
        }
    }

    @Synchronized
    fun getListD():ArrayList<AppEntry>{
        return ArrayList(SharedCollections.smallCanvasPool)
    }
}
