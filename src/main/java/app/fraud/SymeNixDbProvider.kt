/*
 * Builds the "symenix.db" database each time it is invoked, using the application context, which
 * must already be set or the call throws. It registers the four migration steps the database class
 * defines, with destructive fallback enabled.
 */
package app.fraud

import app.log.AppGlobals
import com.pelsavio.mpa.MpaUtil
import com.pelsavio.tmmssuite.wtp.database.SymeNixDataBase

object SymeNixDbProvider : () -> SymeNixDataBase {

    override fun invoke(): SymeNixDataBase = MpaUtil
        .buildDatabase(
            AppGlobals.appContext!!,
            SymeNixDataBase::class.java,
            "symenix.db"
        )
        .run {
            fallbackToDestructiveMigration()
            addMigrations(SymeNixDataBase.MIGRATION_1_2)
            addMigrations(SymeNixDataBase.MIGRATION_2_3)
            addMigrations(SymeNixDataBase.MIGRATION_3_4)
            addMigrations(SymeNixDataBase.MIGRATION_4_5)
            build() as SymeNixDataBase
        }
}
