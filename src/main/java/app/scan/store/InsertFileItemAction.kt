/*
 * Records a file as approved. It finds an existing entry by file location through
 * CrashReportStore.findByFileLocate, reuses that entry's id or generates a random UUID, and writes
 * an AppResult with type 2 via insert2. It then posts a ScanResultEvent carrying the file path and
 * logs it. The repository's delegate must be a CrashReportStore, or the cast throws.
 */
package app.scan.store

import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.Logger2
import app.result.model.ScanResultEvent
import java.util.UUID
import scanentry.AppResult

class InsertFileItemAction(
    private val repository: PrivacyApprovedStore,
    private val filePath: String?,
    private val appName: String?,
    private val versionName: String?,
    private val fileMd5: String?,
    private val fileType: Int,
    private val leakInfo: String?,
    private val virusName: String?
) {
    suspend operator fun invoke() {
        val store = repository.delegate

        var existingId: String? = null
        val existing = (store as CrashReportStore).findByFileLocate(filePath)
        if (existing != null) {
            existingId = existing.id
        }

        // Arguments are positional, in the order used when rows are read in InsertAppItemAction:
        // type is 2, version code 0, and the location slot holds filePath, which may be null.
        store.insert2(
            AppResult(
                (existingId ?: UUID.randomUUID().toString()),
                appName ?: "",
                versionName ?: "",
                0,
                "",
                filePath,
                fileMd5 ?: "",
                fileType,
                "",
                0,
                2,
                leakInfo,
                virusName
            )
        )

        val bus = EventBus.getDefaultBus()
        EventBus.post(
            EventBusHolder.get(),
            ScanResultEvent(filePath = filePath, packageName = null)
        )

        Logger2.info("ScanTrustRepository", "insert file item: " + filePath

        )
    }
}
