package com.pelsavio.socialprivacyscanner.core.model

/**
 * One section of a scan result. Its tag is the JSON key the section was parsed from.
 */
class ScanContent {
    var id: String? = null // result id
    var tag: String? = null // key of the section in the scan JSON
    var itemList: List<ScanItem>? = null

    var privacyCount: Int = 0
        get() {
            val items = itemList
                    ?: return 0
            var count = 0
            for (item in items) {
                if (item.isRisk()) {
                    count++
                }
            }
            return count
        }
        private set
}
