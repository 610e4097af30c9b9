/*
 * Runs a list of finder steps over an accessibility node tree, where each step reads a node or
 * node list from a string-keyed map and stores its output under another key, starting from the
 * input node stored as "_origin". execCondition runs navigation steps whatever their outcome and
 * stops at the first check step, returning that check's boolean. execRule stops at the first
 * failed navigation step and puts the nodes chosen by result steps into the caller's name and dev
 * lists. Every node fetched along the way is collected and recycled in a finally block, except the
 * input node and, in execRule, the nodes handed back in the lists. parserJson builds the finder
 * list from JSON.
 */
package com.pelsavio.tmmssuite.scan.internal.gpblocker.compose

import android.view.accessibility.AccessibilityNodeInfo
import app.log.AppLog
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

class GPA11yFinderRunner {
    /**
     * Needs a single node under inNodeId, and returns false without writing any output if
     * className is blank. It stores the matching descendants as a list under outNodeId, even when
     * that list is empty, and returns true only if something matched.
     */
    private fun execSearchFinder(finder: SearchFinder, nodeMapper: HashMap<String, A11yNodeWrapper>, recycleNodes: HashSet<AccessibilityNodeInfo>): Boolean {
        val input = nodeMapper[finder.inNodeId] ?: return false
        if (input.isList) return false
        val inNode = input.node ?: return false

        val result = ArrayList<AccessibilityNodeInfo>()
        val cls = finder.className
        return if (!cls.isNullOrEmpty()) {
            internalSearchByClass(cls, finder.matchType, finder.countLimit, inNode, result, recycleNodes)
            if (result.isEmpty()) {
                // The empty list is still stored, so a later IndexFinder on this key finds a list
                // and fails on isEmpty.
                nodeMapper[finder.outNodeId] = A11yNodeWrapper(true, null, result)
                false
            } else {
                nodeMapper[finder.outNodeId] = A11yNodeWrapper(true, null, result)
                true
            }
        } else {
            false
        }
    }

    /**
     * Type 1 goes to namelist and type 2 to devList; any other type is ignored, as is a list or
     * missing input.
     */
    private fun execResultFinder(finder: ResultFinder, nodeMapper: HashMap<String, A11yNodeWrapper>, namelist: MutableList<AccessibilityNodeInfo>, devList: MutableList<AccessibilityNodeInfo>) {
        val input = nodeMapper[finder.inNodeId] ?: return
        if (input.isList) return
        val inNode = input.node ?: return
        if (finder.type == ResultFinder.RESULT_TYPE_NAME) {
            AppLog.log(LOG_TAG, "Result Finder [name]: ${inNode.text}")
            namelist.add(inNode)
        } else if (finder.type == ResultFinder.RESULT_TYPE_DEV) {
            AppLog.log(LOG_TAG, "Result Finder [dev]: ${inNode.text}")
            devList.add(inNode)
        }
    }

    /**
     * Depth-first search. A matching child is collected and its subtree is not entered, while a
     * child that does not match is searched in turn. Only the first 20 children of each node are
     * looked at, and no further children are fetched once result holds countLimit nodes. For
     * example, with countLimit 1 the remaining loop turns do nothing after the first match. An
     * unknown match type never matches, so the whole reachable subtree is walked. Every fetched
     * node goes into recycleNodes.
     */
    private fun internalSearchByClass(cls: String, type: Int, countLimit: Int, input: AccessibilityNodeInfo, result: ArrayList<AccessibilityNodeInfo>, recycleNodes: HashSet<AccessibilityNodeInfo>) {
        recycleNodes.add(input)
        if (input.childCount != 0) {
            for (i in 0 until input.childCount) {
                if (i < 20 && result.size < countLimit) {
                    val node = input.getChild(i)
                    recycleNodes.add(node)
                    var match = false
                    when (type) {
                        // A null className becomes the text "null" through Kotlin's nullable
                        // toString.
                        SearchFinder.MATCH_TYPE_FULL -> match = (node.className.toString() == cls)
                        SearchFinder.MATCH_TYPE_PARTIAL -> match = node.className.toString().contains(cls)
                    }
                    if (match) {
                        result.add(node)
                    } else {
                        internalSearchByClass(cls, type, countLimit, node, result, recycleNodes)
                    }
                }
            }
        }
    }

    /**
     * Needs a list under inNodeId and stores the element at the zero-based index as a single node.
     * For example, with a list of 3 and index 3 it stores a wrapper with a null node and returns
     * false. On success the whole list is queued for recycling.
     */
    private fun execIndexFinder(finder: IndexFinder, nodeMapper: HashMap<String, A11yNodeWrapper>, recycleNodes: HashSet<AccessibilityNodeInfo>): Boolean {
        val input = nodeMapper[finder.inNodeId] ?: return false
        if (!input.isList) return false
        val list = input.list ?: return false
        if (list.isEmpty()) return false
        return if (list.size > finder.index) {
            val node = list[finder.index]
            nodeMapper[finder.outNodeId] = A11yNodeWrapper(false, node, null)
            list.forEach { recycleNodes.add(it) }
            true
        } else {
            nodeMapper[finder.outNodeId] = A11yNodeWrapper(false, null, null)
            false
        }
    }

    /**
     * Stores the child at index of a single node. With childCount 2 and index 2 it stores a
     * null-node wrapper and returns false. On success both the parent and the child are queued for
     * recycling.
     */
    private fun execChildFinder(finder: ChildFinder, nodeMapper: HashMap<String, A11yNodeWrapper>, recycleNodes: HashSet<AccessibilityNodeInfo>): Boolean {
        val input = nodeMapper[finder.inNodeId] ?: return false
        if (input.isList) return false
        val node = input.node ?: return false
        return if (node.childCount > finder.index) {
            val child = node.getChild(finder.index)
            nodeMapper[finder.outNodeId] = A11yNodeWrapper(false, child, null)
            recycleNodes.add(node)
            recycleNodes.add(child)
            true
        } else {
            nodeMapper[finder.outNodeId] = A11yNodeWrapper(false, null, null)
            false
        }
    }

    /**
     * Returns true when the node's non-empty content description contains appName. A list wrapper
     * has no node, so it gives false.
     */
    private fun execCDContainsFinder(finder: CDContainFinder, appName: String?, nodeMapper: HashMap<String, A11yNodeWrapper>): Boolean {
        val input = nodeMapper[finder.inNodeId] ?: return false
        val node = input.node ?: return false
        val cd = node.contentDescription
        return if (!cd.isNullOrEmpty()) {
            val containedName = appName ?: ""
            cd.toString().contains(containedName)
        } else {
            false
        }
    }

    private fun execCDNotNullFinder(finder: CDNotNullFinder, nodeMapper: HashMap<String, A11yNodeWrapper>): Boolean {
        val input = nodeMapper[finder.inNodeId] ?: return false
        val node = input.node ?: return false
        val cd = node.contentDescription
        return !cd.isNullOrEmpty()
    }

    /**
     * True only when the key holds a single non-null node; a list, a failed step or a missing key
     * gives false.
     */
    private fun execExistFinder(finder: ExistFinder, nodeMapper: HashMap<String, A11yNodeWrapper>): Boolean {
        val input = nodeMapper[finder.inNodeId] ?: return false
        return input.node != null
    }

    /**
     * Decides a yes/no condition on the screen under input. nameList is only read here, to resolve
     * the app-name placeholder.
     */
    fun execCondition(finders: List<Any>, input: AccessibilityNodeInfo, nameList: MutableList<AccessibilityNodeInfo>): Boolean {
        val recycleNodes = HashSet<AccessibilityNodeInfo>()
        return try {
            val nodeMapper = HashMap<String, A11yNodeWrapper>()
            // The first finder's inNodeId must name "_origin" to start from the input node.
            nodeMapper["_origin"] = A11yNodeWrapper(false, input, null)
            var result = false
            // Navigation failures are only logged. They leave a null wrapper or no entry, so the
            // closing check then returns false.
            for (finder in finders) {
                if (finder is SearchFinder) {
                    if (!execSearchFinder(finder, nodeMapper, recycleNodes)) {
                        AppLog.log(LOG_TAG, "Search Finder : false")
                    } else {
                        AppLog.log(LOG_TAG, "Search Finder : true")
                    }
                } else if (finder is IndexFinder) {
                    if (!execIndexFinder(finder, nodeMapper, recycleNodes)) {
                        AppLog.log(LOG_TAG, "Index Finder : false")
                    } else {
                        AppLog.log(LOG_TAG, "Index Finder : true")
                    }
                } else if (finder is ChildFinder) {
                    if (!execChildFinder(finder, nodeMapper, recycleNodes)) {
                        AppLog.log(LOG_TAG, "Child Finder : false")
                    } else {
                        AppLog.log(LOG_TAG, "Child Finder : true")
                    }
                } else if (finder is ExistFinder) {
                    result = execExistFinder(finder, nodeMapper)
                    // The first check finder decides the result and later finders are ignored.
                    // With no check finder the result stays false.
                    break
                } else if (finder is CDNotNullFinder) {
                    result = execCDNotNullFinder(finder, nodeMapper)
                    break
                } else if (finder is CDContainFinder) {
                    val cdText = finder.contains
                    // The "__app_name__" placeholder is replaced by the text of the first
                    // collected name node. If nameList is empty, the placeholder text itself is
                    // searched for.
                    val appName = if ("__app_name__" == cdText && nameList.isNotEmpty()) {
                        nameList[0].text.toString()
                    } else {
                        cdText
                    }
                    result = execCDContainsFinder(finder, appName, nodeMapper)
                    break
                }
            }
            result
        } catch (ignore: Throwable) {
            false
        } finally {
            for (node in recycleNodes) {
                // The input node belongs to the caller and is never recycled here.
                if (node != input) {
                    try {
                        node.recycle()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Walks the finders and appends the nodes picked by result steps to nameList and devList.
     * Those nodes stay unrecycled, so the caller keeps them in use.
     */
    fun execRule(finders: List<Any>, input: AccessibilityNodeInfo, nameList: MutableList<AccessibilityNodeInfo>, devList: MutableList<AccessibilityNodeInfo>) {
        val recycleNodes = HashSet<AccessibilityNodeInfo>()
        try {
            val nodeMapper = HashMap<String, A11yNodeWrapper>()
            nodeMapper["_origin"] = A11yNodeWrapper(false, input, null)
            for (finder in finders) {
                if (finder is SearchFinder) {
                    if (!execSearchFinder(finder, nodeMapper, recycleNodes)) {
                        AppLog.log(LOG_TAG, "Search Finder : false")
                        // Later finders would read a missing or empty entry, so the walk stops at
                        // the first navigation failure.
                        break
                    } else {
                        AppLog.log(LOG_TAG, "Search Finder : true")
                    }
                } else if (finder is IndexFinder) {
                    if (!execIndexFinder(finder, nodeMapper, recycleNodes)) {
                        AppLog.log(LOG_TAG, "Index Finder : false")
                        break
                    } else {
                        AppLog.log(LOG_TAG, "Index Finder : true")
                    }
                } else if (finder is ChildFinder) {
                    if (!execChildFinder(finder, nodeMapper, recycleNodes)) {
                        AppLog.log(LOG_TAG, "Child Finder : false")
                        break
                    } else {
                        AppLog.log(LOG_TAG, "Child Finder : true")
                    }
                } else if (finder is ResultFinder) {
                    execResultFinder(finder, nodeMapper, nameList, devList)
                }
            }
        } catch (ignore: Throwable) {
            // Ignore
        } finally {
            for (node in recycleNodes) {
                // Nodes handed back in either list are skipped, so the caller still receives live
                // nodes. contains is a linear scan for each queued node.
                if (node != input && !devList.contains(node) && !nameList.contains(node)) {
                    try {
                        node.recycle()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Null or empty input gives an empty ExtraRule. If parsing fails partway, for example on a
     * missing "id" or bad JSON, the exception is swallowed and the rule keeps whatever was set
     * before the failure. Type strings that match no constant are skipped.
     */
    fun parserJson(jsonData: String?): ExtraRule {
        val rule = ExtraRule()

        if (jsonData.isNullOrEmpty()) return rule

        try {
            val pageObj = JSONObject(jsonData)
            val id = pageObj.getString("id")

            rule.id = id
            // The "finders" value is read through getString and parsed again as an array.
            val finders = JSONArray(pageObj.getString("finders"))
            val count = finders.length()
            for (idx in 0 until count) {
                val finderObj = finders[idx] as JSONObject
                // Each step's fields sit in a nested "finder" value that Gson maps onto the class
                // chosen by type.
                val finderData = finderObj.getString("finder")
                val type = finderObj.getString("type")
                when (type) {
                    FINDER_CHILD -> {
                        rule.finders.add(Gson().fromJson(finderData, ChildFinder::class.java))
                    }
                    FINDER_INDEX -> {
                        rule.finders.add(Gson().fromJson(finderData, IndexFinder::class.java))
                    }
                    FINDER_SEARCH -> {
                        rule.finders.add(Gson().fromJson(finderData, SearchFinder::class.java))
                    }
                    FINDER_EXIST -> {
                        rule.finders.add(Gson().fromJson(finderData, ExistFinder::class.java))
                    }
                    FINDER_CD_CONTAINS -> {
                        rule.finders.add(Gson().fromJson(finderData, CDContainFinder::class.java))
                    }
                    FINDER_CD_NOT_NULL -> {
                        rule.finders.add(Gson().fromJson(finderData, CDNotNullFinder::class.java))
                    }
                    FINDER_RESULT -> {
                        rule.finders.add(Gson().fromJson(finderData, ResultFinder::class.java))
                    }
                }
            }
        } catch (e: Exception) {
            //Ignore
        }

        return rule
    }

    companion object {
        private const val LOG_TAG = "GPA11yFinderRunner"

        /**
         * These are the type strings parserJson recognises; each one maps to one finder class.
         */
        const val FINDER_CHILD = "child"
        const val FINDER_INDEX = "index"
        const val FINDER_SEARCH = "search"
        const val FINDER_EXIST = "exist"
        const val FINDER_CD_CONTAINS = "cd_contains"
        const val FINDER_CD_NOT_NULL = "cd_not_null"
        const val FINDER_RESULT = "result"
    }
}
