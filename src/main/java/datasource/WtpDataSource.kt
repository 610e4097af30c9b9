/*
 * Builds the Room database at most once and wraps its DAO in a WtpRepository. The lazy property
 * defers all of this to the first read of store.
 */
package datasource

import androidx.room.Room
import app.fraud.WtpRepository
import app.log.AppGlobals
import com.pelsavio.tmmssuite.wtp.database.WtpDataBase
import java.util.concurrent.Executors

/**
 * The Web Guard block history and allow/block lists: opens "wtp.db" (version 14, migrated from
 * the older schemas) once, and hands out its repository.
 */
object WtpDataSource {

    @JvmStatic
    val store: WtpRepository by lazy {
        val context = AppGlobals.appContext.applicationContext
        // The shared instance is checked without a lock, then again under instanceLock, so two
        // threads cannot both build it; an instance already set is reused.
        var database = WtpDataBase.instance
        if (database == null) {
            synchronized(WtpDataBase.instanceLock) {
                database = WtpDataBase.instance ?: Room.databaseBuilder(
                    context,
                    WtpDataBase::class.java,
                    "wtp.db"
                ).allowMainThreadQueries()
                    .addMigrations(
                        WtpDataBase.MIGRATION_2_11,
                        WtpDataBase.MIGRATION_10_11,
                        WtpDataBase.MIGRATION_11_12,
                        WtpDataBase.MIGRATION_12_13,
                        WtpDataBase.MIGRATION_13_14
                    )
                    .build()
                WtpDataBase.instance = database
            }
        }
        // database is non-null here, either found or just built. The repository gets a new
        // single-thread executor.
        WtpRepository.getInstance(context, database!!.wtpDao(), Executors.newSingleThreadExecutor())
    }
}
