package app.fixcheck

/**
 * Receives the outcome of each things-to-fix check (FixCheckCollector, FixCheckSubCollector): the
 * check's name (ScanCheck/WifiCheck title) and the result code it returned, with its level, type
 * code and item count.
 */
interface FixCheckCallback {
    fun applyResult(checkName: String, result: Int, level: Int, typeCode: Int, itemCount: Int)
}
