/*
 * Builds a new scan cache database on every invoke from the global app context, which must be set,
 * falling back to destructive migration.
 */
package app.scan.cache

import app.log.AppGlobals
import com.pelsavio.mpa.MpaUtil
import com.pelsavio.tmmssuite.scan.internal.cache.ScanCacheDB

object ScanCacheDbProvider : Function0<ScanCacheDB> {
    override fun invoke(): ScanCacheDB {
        val builder = MpaUtil.buildDatabase(
            AppGlobals.appContext!!,
            ScanCacheDB::class.java,
            "scan_cache"
        )
        builder.fallbackToDestructiveMigration()
        return builder.build() as ScanCacheDB
    }
}
