/*
 * Turns scan JSON text into sorted lists of ScanContent objects holding ScanItem objects, and
 * writes a changed Current value back into that JSON text. Two layouts are handled: one where each
 * top-level section is an object with an "ID" and an "Items" array, and a Twitter layout where
 * each section has a "Response" array and no ID. Both parsers walk every section, build one
 * ScanItem per array entry, drop entries with neither title nor description, then sort items and
 * sections by numeric ID. The update methods parse the text afresh, change every matching item in
 * every section, and serialize the whole object again.
 */
package com.pelsavio.socialprivacyscanner.core.util

import app.log.Logger2
import com.pelsavio.socialprivacyscanner.core.model.ScanContent
import com.pelsavio.socialprivacyscanner.core.model.ScanItem
import java.util.TreeMap
import org.json.JSONException
import org.json.JSONObject

object JSONHelper {

    /**
     * Twitter sections all get id "0" in parseTwitterJson, so this comparison finds them equal and
     * the stable sort leaves their order unchanged.
     */
    private fun compareTwitterContentIds(c1: ScanContent, c2: ScanContent): Int {
        val id1 = c1.id?.toInt()
        val id2 = c2.id?.toInt()
        return id1!!.compareTo(id2!!)
    }

    /**
     * Compares IDs as integers so "10" sorts after "9", where a string comparison would put it
     * before "2".
     */
    private fun compareScanContentIds(c1: ScanContent, c2: ScanContent): Int {
        val id1 = c1.id?.toInt()
        val id2 = c2.id?.toInt()
        return id1!!.compareTo(id2!!)
    }

    /**
     * Same integer ordering, used for items of the Twitter layout.
     */
    private fun compareTwitterItemIds(item1: ScanItem, item2: ScanItem): Int {
        val id1 = item1.itemId?.toInt()
        val id2 = item2.itemId?.toInt()
        return id1!!.compareTo(id2!!)
    }

    private fun compareScanItemIds(item1: ScanItem, item2: ScanItem): Int {
        val id1 = item1.itemId?.toInt()
        val id2 = item2.itemId?.toInt()
        return id1!!.compareTo(id2!!)
    }

    /**
     * Expects every top-level value to be an object with an "ID" and an "Items" array. Any
     * failure, such as a missing array or a non-numeric ID during sorting, is printed and rethrown
     * wrapped in a plain Exception, so callers never get a partial list.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun parseScanJSONString2DataObject(str: String): List<ScanContent> {
        val contentList = mutableListOf<ScanContent>()

        try {
            val dataObject = JSONObject(str)
            val it = dataObject.keys()
            while (it.hasNext()) {
                val key = it.next()
                Logger2.debug("key: $key")
                val content = dataObject.optJSONObject(key)
                // optString gives "" when "ID" is absent, and that empty string is what reaches
                // the numeric sort below.
                val resultId = content.optString("ID")
                val itemArray = content.getJSONArray("Items")

                val itemList = mutableListOf<ScanItem>()
                run {
                    var i = 0
                    val len = itemArray.length()
                    while (i < len) {
                        val item = itemArray.optJSONObject(i)
                        val itemId = item.optString("ID")
                        val riskJsonArray = item.optJSONArray("Risk")
                        // Risk codes are read as ints but stored as strings so ScanItem.isRisk can
                        // compare them with the string Current; e.g. Risk [1,3] becomes {"1","3"}
                        // and Current "3" counts as a risk.
                        val riskSet = HashSet<String>()
                        var j = 0
                        val lenj = riskJsonArray.length()
                        while (j < lenj) {
                            riskSet.add(riskJsonArray.getInt(j).toString())
                            j++
                        }
                        val title = item.optString("Title")
                        val desc = item.optString("Desc")
                        // Collects the values listed in possibleFixValue, recording any
                        // non-integer entry as 0. When the array is absent the set stays empty and
                        // the PossibleValue filter below keeps nothing.
                        val possibleValueSet = HashSet<Int>()
                        val possibleValueJsonArray = item.optJSONArray("possibleFixValue")
                        if (possibleValueJsonArray != null) {
                            var k = 0
                            val lenk = possibleValueJsonArray.length()
                            while (k < lenk) {
                                val possibleValueObj = possibleValueJsonArray.get(k)
                                val possibleValue = if (possibleValueObj is Int) possibleValueObj as Int? else null
                                possibleValueSet.add(possibleValue ?: 0)
                                k++
                            }
                        }
                        // Keeps only PossibleValue entries whose numeric key also appears in
                        // possibleFixValue; e.g. keys "0","1","2" with possibleFixValue [0,2]
                        // leave {0,2}. TreeMap holds them in ascending key order, and a
                        // non-numeric key is printed and skipped.
                        val possibleValueJson = item.optJSONObject("PossibleValue")
                        val possibleValueMap = TreeMap<Int, String>()
                        val possibleValueKeys = possibleValueJson.keys()
                        while (possibleValueKeys.hasNext()) {
                            val possibleValueKey = possibleValueKeys.next()
                            val value = possibleValueJson.optString(possibleValueKey)
                            try {
                                if (possibleValueSet.contains(possibleValueKey.toInt())) {
                                    possibleValueMap[possibleValueKey.toInt()] = value
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        val current = item.optString("Current")

                        Logger2.debug(String.format("[ID=%s] itemId:%s, risk:%s, title:%s, desc:%s, possibleValue:%s, current:%s", resultId, itemId, riskSet.toString(), title, desc, possibleValueMap.toString(), current))
                        val itemObj = ScanItem()
                        itemObj.itemId = itemId
                        itemObj.riskSet = riskSet
                        itemObj.title = title
                        itemObj.desc = desc
                        itemObj.possibleValueMap = possibleValueMap
                        itemObj.current = current

                        // An entry is kept when title or desc is non-empty; since optString
                        // returns "" for a missing key, entries lacking both are dropped.
                        if (!android.text.TextUtils.isEmpty(title) || !android.text.TextUtils.isEmpty(desc)) {
                            itemList.add(itemObj)
                        }
                        i++
                    }
                }

                // sort items by numeric ID
                itemList.sortWith({ item1, item2 -> compareScanItemIds(item1, item2) })
                val contentObj = ScanContent()
                contentObj.id = resultId
                contentObj.tag = key
                contentObj.itemList = itemList

                contentList.add(contentObj)
            }

            // sort contents by numeric ID
            contentList.sortWith({ c1, c2 -> compareScanContentIds(c1, c2) })
        } catch (e: Exception) {
            e.printStackTrace()
            throw Exception(e)
        }

        return contentList
    }

    /**
     * Same flow as parseScanJSONString2DataObject for the Twitter layout: sections hold a
     * "Response" array, ID, text and values are trimmed, and PossibleValue is taken whole with no
     * possibleFixValue filter.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun parseTwitterJson(str: String): List<ScanContent> {
        val contentList = mutableListOf<ScanContent>()

        try {
            val dataObject = JSONObject(str)
            val it = dataObject.keys()
            while (it.hasNext()) {
                val key = it.next()
                Logger2.debug("key: " + key)
                val value = dataObject.optJSONObject(key)
                val itemArray = value.getJSONArray("Response")

                val itemList = mutableListOf<ScanItem>()
                var i = 0
                val len = itemArray.length()
                while (i < len) {
                    val item = itemArray.optJSONObject(i)
                    val itemId = item.optString("ID")
                    val riskJsonArray = item.optJSONArray("Risk")
                    val riskSet = HashSet<String>()
                    var j = 0
                    val lenj = riskJsonArray.length()
                    while (j < lenj) {
                        riskSet.add(riskJsonArray.getInt(j).toString().trim())
                        j++
                    }
                    val title = item.optString("Title")
                    val desc = item.optString("Desc")

                    val possibleValueJson = item.optJSONObject("PossibleValue")
                    val possibleValueMap = TreeMap<Int, String>()
                    val possibleValueKeys = possibleValueJson.keys()
                    while (possibleValueKeys.hasNext()) {
                        val possibleValueKey = possibleValueKeys.next()
                        val value1 = possibleValueJson.optString(possibleValueKey)
                        try {
                            // Each label is trimmed; a key that is not an integer is printed and
                            // left out of the map.
                            possibleValueMap[possibleValueKey.toInt()] = value1.trim()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    val current = item.optString("Current")

                    Logger2.debug(String.format("itemId:%s, risk:%s, title:%s, desc:%s, possibleValue:%s, current:%s", itemId, riskSet.toString(), title, desc, possibleValueMap.toString(), current))
                    val itemObj = ScanItem()
                    itemObj.itemId = itemId.trim()
                    itemObj.riskSet = riskSet
                    itemObj.title = title.trim()
                    itemObj.desc = desc.trim()
                    itemObj.possibleValueMap = possibleValueMap
                    itemObj.current = current.trim()

                    // The emptiness test uses the untrimmed text, so a whitespace-only title still
                    // keeps the entry, stored as an empty string.
                    if (!android.text.TextUtils.isEmpty(title) || !android.text.TextUtils.isEmpty(desc)) {
                        itemList.add(itemObj)
                    }
                    i++
                }

                // sort items by numeric ID
                itemList.sortWith({ item1, item2 -> compareTwitterItemIds(item1, item2) })
                val contentObj = ScanContent()
                // The Twitter layout carries no section ID, so each section gets "0".
                contentObj.id = "0"
                contentObj.tag = key
                contentObj.itemList = itemList

                contentList.add(contentObj)
            }

            // sort contents by numeric ID
            contentList.sortWith({ c1, c2 -> compareTwitterContentIds(c1, c2) })

        } catch (e: Exception) {
            e.printStackTrace()
            throw Exception(e)
        }

        return contentList
    }

    /**
     * Sets Current on every item whose ID equals itemId, in every section's "Items" array, and
     * returns the reserialized JSON. Invalid JSON text, or a section lacking an "Items" array,
     * makes getJSONArray or the constructor throw JSONException and the method returns "" instead.
     */
    @JvmStatic
    fun updateScanJSON(scanJson: String, itemId: String, current: String): String {
        try {
            val json = JSONObject(scanJson)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val valueJsonObject = json.optJSONObject(key)
                val valueItemsJsonArray = valueJsonObject.getJSONArray("Items")
                var i = 0
                val len = valueItemsJsonArray.length()
                while (i < len) {
                    val itemObject = valueItemsJsonArray.optJSONObject(i)
                    val iid = itemObject.optString("ID")
                    if (iid == itemId) {
                        // putOpt replaces the existing Current value and leaves the item's other
                        // fields as they were.
                        itemObject.putOpt("Current", current)
                        Logger2.info("scanJson updated")
                    }
                    i++
                }
            }
            return json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            return ""
        }

    }


    /**
     * Same as updateScanJSON but over the "Response" arrays of the Twitter layout; the value is
     * stored untrimmed, while parseTwitterJson trims Current when reading it back.
     */
    @JvmStatic
    fun updateTwitterScanJSON(scanJson: String, itemId: String, current: String): String {
        try {
            val json = JSONObject(scanJson)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                Logger2.debug("key: " + key)
                val valueJsonObject = json.optJSONObject(key)
                val valueItemsJsonArray = valueJsonObject.getJSONArray("Response")
                var i = 0
                val len = valueItemsJsonArray.length()
                while (i < len) {
                    val itemObject = valueItemsJsonArray.optJSONObject(i)
                    val iid = itemObject.optString("ID")
                    if (iid == itemId) {
                        itemObject.putOpt("Current", current)
                        Logger2.info("scanJson updated")
                    }
                    i++
                }
            }
            return json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            return ""
        }

    }
}
