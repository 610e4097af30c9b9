/*
 * Caches cloud fraud verdicts for SMS bodies, keyed by a SHA-1 digest of the text, and turns scam
 * verdicts into EventBus events. queryFraud registers a placeholder in pendingByHash and answers
 * from the cache while the stored expiry is in the future; otherwise it posts a FraudQuery.
 * applyNetworkResult later turns the reply into a cache entry with an expiry, and reportResult
 * decides which FraudReportEvent to post. While useMemoryOnly is true, only memoryCache is used.
 * Once it is false, getEntry first moves memoryCache into smsFmaResMap, and network results,
 * migrated entries and spam marks are queued as insert or update tasks on a single-thread
 * executor. All maps live in the companion and are shared by every FraudCache, while @Synchronized
 * locks only the instance that is called.
 */
package fraud.cache

import app.accessibility.AccessibilityBatchConfig
import app.fraud.SmsRecord
import app.log.DigestUtil
import fraudevents.FraudQuery
import fraudevents.FraudReportEvent
import O9.StringUtils3
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * FraudCache
 *
 * 双层缓存：[memoryCache] / [smsFmaResMap]，均以 SMS 正文的 SHA-1
 * 摘要为键。[useMemoryOnly] 为 true 时只读写 [memoryCache]；
 * 否则读写 [smsFmaResMap]，并把变更提交到 [executor] 落库。
 *
 * [put] 的第一个形参区分条目的来源：
 * - "from_cache"：本地缓存命中
 * - "from_network"：云端查询结果
 */
class FraudCache {

    /**
     * Highest smsTimestamp seen by queryFraud and updateEntryIfPresent; it only ever moves
     * forward.
     */
    @Volatile
    var latestTimestamp: Long = 0

    /**
     * 把 [entry] 写入缓存。落库行为依赖 [useMemoryOnly]：
     * - true：只写内存缓存；
     * - false：写持久化缓存，并为 [source] == "from_network" 的条目触发插入任务。
     * 写入前从已有条目继承 isSpam；持久化路径命中已有条目时还会把 isRead 置为 true。
     */
    @Synchronized
    fun put(source: String, entry: SmsRecord) {
        // isSpam is carried over from an existing entry, so a replacement never clears an earlier
        // spam mark. For example, a cached scam marked spam and then refreshed from the network
        // stays isSpam = true.
        if (useMemoryOnly) {
            if (memoryCache.containsKey(entry.smsSha1)) {
                entry.isSpam = memoryCache[entry.smsSha1]!!.isSpam
            }
            memoryCache[entry.smsSha1] = entry
        } else {
            if (smsFmaResMap.containsKey(entry.smsSha1)) {
                entry.isSpam = smsFmaResMap[entry.smsSha1]!!.isSpam
                entry.isRead = true
            }
            smsFmaResMap[entry.smsSha1] = entry
            // Only network results are queued for the database; "from_cache" entries are rebuilt
            // from an entry already held in smsFmaResMap.
            if (source == "from_network") {
                executor.submit(CacheInsertTask(entry, 0))
            }
        }
    }

    /**
     * 把已存在条目标记为恶意（isSpam = true）。
     * 持久化路径只改 isSpam 不改 isRead，并且只有持久化路径会触发落库任务。
     */
    @Synchronized
    fun markMalicious(body: String?) {
        if (body.isNullOrEmpty()) return
        // Unlike queryFraud, the body is hashed as given with digestBytes, without
        // StringUtils3.normalize.
        val sha1: String = DigestUtil.digestBytes("SHA-1", body.toByteArray())
        // A body with no cached entry is ignored, and no task is queued.
        if (useMemoryOnly) {
            if (memoryCache.containsKey(sha1)) {
                memoryCache[sha1]!!.isSpam = true
            }
        } else if (smsFmaResMap.containsKey(sha1)) {
            smsFmaResMap[sha1]!!.isSpam = true
            // CacheUpdateTask mode 0 reads the isSpam flag now held in smsFmaResMap for this key
            // and writes it through the DAO.
            executor.submit(CacheUpdateTask(sha1, 0))
        }
    }

    /**
     * [epoch] 是否等于 [AccessibilityBatchConfig] 当前记录的值。
     */
    @Synchronized
    fun isCurrentEpoch(epoch: Long): Boolean {
        return epoch == AccessibilityBatchConfig.currentEpoch()
    }

    /**
     * 若 [pendingByHash] 中已有该正文的条目，更新其时间戳、发送者和来源并返回 true；
     * 没有则返回 false。正文为空时返回 true。
     */
    @Synchronized
    fun updateEntryIfPresent(
        smsTimestamp: Long,
        mode: String?,
        body: String?,
        sender: String?,
    ): Boolean {
        // An empty body returns true without touching latestTimestamp or pendingByHash.
        if (body.isNullOrEmpty()) return true
        // Normalizes and hashes exactly as queryFraud does, so both derive the same key for the
        // same body.
        val s = StringUtils3.normalize(body).toString()
        if (smsTimestamp > latestTimestamp) {
            latestTimestamp = smsTimestamp
        }
        val sha1 = DigestUtil.digestString(s, "SHA-1")
        // Only a placeholder still waiting for its result is updated. A null sender or mode is
        // stored as an empty string.
        if (pendingByHash.containsKey(sha1)) {
            val existing = pendingByHash[sha1]!!
            existing.timestamp = smsTimestamp
            existing.senderId = sender ?: ""
            existing.source = mode ?: ""
            return true
        }
        return false
    }

    /** 把内存缓存中的条目全部迁入 [smsFmaResMap]（继承已有 isSpam）并提交落库，随后标记 [allLoaded]。 */
    @Synchronized
    fun migrateToStore() {
        // Entries already in smsFmaResMap keep their isSpam but are otherwise overwritten by the
        // memory copy. Each migrated entry is queued for insertion with mode 1, and memoryCache is
        // not cleared.
        for ((key, value) in memoryCache) {
            if (smsFmaResMap.containsKey(key)) {
                value.isSpam = smsFmaResMap[key]!!.isSpam
            }
            smsFmaResMap[key] = value
            executor.submit(CacheInsertTask(value, 1))
        }
        // allLoaded is set after the loop, so getEntry runs the migration only once.
        allLoaded = true
    }

    /**
     * 每条新短信都会进这里。
     * 流程：(1) 算正文 SHA-1；(2) 在 [pendingByHash] 登记占位条目；(3) 命中 [getEntry] 且未过期时，
     * 用缓存结果生成新条目 put 进缓存，经 [reportResult] 上报，并用 [applyNetworkResult]
     * 以 "from_cache" 来源处理；(4) 未命中或已过期时发出 [FraudQuery] 事件发起云端查询。
     */
    @Synchronized
    fun queryFraud(
        source: String,
        body: String?,
        senderId: String,
        smsTimestamp: Long,
        entryFromReceiver: Boolean,
    ) {
        if (body.isNullOrEmpty()) return
        val s = StringUtils3.normalize(body).toString()
        val sha1 = DigestUtil.digestString(s, "SHA-1")
        val now = System.currentTimeMillis()
        // The placeholder holds "init" in both result fields and -1 in both time fields.
        // applyNetworkResult later reuses its timestamp, sender, source, isSpam and isRead.
        val placeholder = SmsRecord(0, sha1, smsTimestamp, senderId, "init", "init", 0, source, -1L, false, -1L, false)
        if (smsTimestamp > latestTimestamp) {
            latestTimestamp = smsTimestamp
        }
        // The placeholder is registered before the lookup so that applyNetworkResult can find it.
        // A second message with the same normalized body replaces the first placeholder.
        pendingByHash[sha1] = placeholder
        val cached = getEntry(sha1)
        if (cached != null) {
            // The ninth field, which applyNetworkResult fills with the expiry, is compared with
            // now. For example, a scam stored at time T stays fresh until T plus 35 minutes, and a
            // safe "not_found" result is stale on any later query.
            if (cached.receivedAt < now) {
                // 缓存已过期，重新发起云端查询。
                EventBus.getDefault().post(FraudQuery(s, senderId, source, entryFromReceiver))
            } else {
                // The copy keeps the cached verdict, expiry and flags but takes this message's
                // timestamp, sender and source, so reportResult judges it by the new source.
                val newEntry = SmsRecord(0, sha1, smsTimestamp, senderId,
                    cached.fmaRes, cached.extra, cached.type, source,
                    cached.receivedAt, cached.isSpam, cached.updatedAt, cached.isRead)
                put("from_cache", newEntry)
                val entry = getEntry(sha1)!!
                reportResult(s, entry)
                // Passing "from_cache" skips the verdict branch in applyNetworkResult, which then
                // only removes the placeholder from pendingByHash.
                applyNetworkResult(entry.type, "from_cache", s, entry.fmaRes, entry.extra)
            }
        } else {
            // On a miss, the placeholder stays in pendingByHash until applyNetworkResult receives
            // a reply for this key.
            EventBus.getDefault().post(FraudQuery(s, senderId, source, entryFromReceiver))
        }
    }

    /**
     * 处理查询结果。来源为 "from_network"、结果为 scam / safe / unknown / uncertain 之一
     * 且本条仍在 [pendingByHash] 中时，重算过期时间（scam→35 分钟 / safe 且 extraJson 不为
     * "not_found"→24 h / 其余→立刻），把最新结果 put 进缓存，再调用 [reportResult]。
     * 最后总会把本条从 [pendingByHash] 移除。
     */
    @Synchronized
    fun applyNetworkResult(type: Int, source: String, body: String?, result: String?, extraJson: String?) {
        if (body.isNullOrEmpty() || result.isNullOrEmpty()) return
        // A reply applies only if this digest of body, as passed, matches a placeholder key.
        val sha1 = DigestUtil.digestBytes("SHA-1", body.toByteArray())
        if (source == "from_network") {
            when (result) {
                "scam", "safe", "unknown", "uncertain" -> {
                    if (pendingByHash.containsKey(sha1)) {
                        val now = System.currentTimeMillis()
                        // Expiry is in milliseconds: 2,100,000 is 35 minutes and 86,400,000 is 24
                        // hours. "unknown", "uncertain" and a safe "not_found" expire at once.
                        val expiry = when (result) {
                            "scam" -> now + 2_100_000L
                            "safe" -> if (extraJson == "not_found") now else now + 86_400_000L
                            else -> now
                        }
                        val old = pendingByHash[sha1]!!
                        val newEntry = SmsRecord(0, sha1, old.timestamp, old.senderId,
                            result, extraJson, type, old.source, expiry, old.isSpam,
                            now, old.isRead)
                        // put with "from_network" copies isSpam from any cached entry and queues
                        // an insert task.
                        put(source, newEntry)
                        reportResult(body, newEntry)
                    }
                }
            }
        }
        // Runs on every call with a non-empty body and result, including other sources, other
        // verdicts and keys without a placeholder. After it, a repeated reply for the same key
        // finds no placeholder and changes nothing.
        pendingByHash.remove(sha1)
    }

    /**
     * 登记一条待查云端的查询，最多保存 10 条。
     */
    @Synchronized
    fun enqueuePendingQuery(query: FraudQuery) {
        val body = query.body
        // At most 10 keys are kept. Once the map is full, new queries are dropped and an existing
        // key is not replaced either. The body is hashed without normalizing.
        if (!body.isNullOrEmpty() && pendingQueries.size < 10) {
            val sha1 = DigestUtil.digestString(body, "SHA-1")
            pendingQueries[sha1] = query
        }
    }

    /**
     * 按来源分支上报结果。
     * - source_receiver：scam 且未标恶意 → 发 FraudReportEvent(…, false)；
     * - source_accessibility：scam 且未标恶意 → 时间戳为当前值时先 [markMalicious] 再发
     *   FraudReportEvent(…, true)，否则发 FraudReportEvent(…, false)。
     */
    @Synchronized
    fun reportResult(body: String?, entry: SmsRecord) {
        if (body.isNullOrEmpty()) return
        // Compares the entry's message timestamp with AccessibilityBatchConfig.currentEpoch().
        val isCurrentEpoch = isCurrentEpoch(entry.timestamp)
        // Any other source posts nothing, as does any verdict other than scam or an entry already
        // marked spam.
        if (entry.source == "source_receiver") {
            if (entry.fmaRes == "scam" && !entry.isSpam) {
                EventBus.getDefault().post(FraudReportEvent(body, entry.senderId, false))
            }
        } else if (entry.source == "source_accessibility") {
            if (entry.fmaRes == "scam" && !entry.isSpam) {
                if (isCurrentEpoch) {
                    // markMalicious re-enters this instance's monitor, which is allowed because
                    // the lock is reentrant. It sets isSpam on an entry cached under that digest,
                    // so a later report for that cached entry posts nothing.
                    markMalicious(body)
                    EventBus.getDefault().post(FraudReportEvent(body, entry.senderId, true))
                } else {
                    EventBus.getDefault().post(FraudReportEvent(body, entry.senderId, false))
                }
            }
        }
    }

    /**
     * 按 SHA-1 键读取缓存条目；键为空时返回 null。
     * 持久化路径首次读取前会先调用 [migrateToStore]。
     */
    @Synchronized
    fun getEntry(key: String): SmsRecord? {
        // An empty key returns null before any migration runs.
        if (key.isEmpty()) return null
        return if (useMemoryOnly) memoryCache[key] else {
            // The first read in persistent mode runs migrateToStore, which needs smsFmaResMap to
            // be initialized; otherwise the lateinit access throws.
            if (!allLoaded) migrateToStore()
            smsFmaResMap[key]
        }
    }

    companion object {
        /**
         * Starts true, so all reads and writes go to memoryCache until it, or isLoading, is set to
         * false.
         */
        @Volatile var useMemoryOnly: Boolean = true
        /** Set by MainService while it loads [smsFmaResMap]: the same flag as [useMemoryOnly]. */
        var isLoading: Boolean
            get() = useMemoryOnly
            set(value) { useMemoryOnly = value }
        /**
         * Set to true only in migrateToStore and never reset in this class.
         */
        @Volatile var allLoaded: Boolean = false
        val instance: FraudCache = FraudCache()

        val memoryCache = LinkedHashMap<String, SmsRecord>()
        val pendingByHash = LinkedHashMap<String, SmsRecord>()
        /**
         * Capped at 10 entries by enqueuePendingQuery.
         */
        val pendingQueries = HashMap<String, FraudQuery>()

        /**
         * A single worker thread, so insert and update tasks reach the DAO in the order they were
         * submitted.
         */
        val executor: ExecutorService = Executors.newSingleThreadExecutor()

        // 持久化路径使用的缓存表，在别处初始化。
        lateinit var smsFmaResMap: LinkedHashMap<String, SmsRecord>

    }
}
