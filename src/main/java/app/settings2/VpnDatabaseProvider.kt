/*
 * Builds the "vpn.db" database on each invocation with destructive fallback and no registered
 * migrations. It throws if the application context is unset.
 */
package app.settings2

import app.log.AppGlobals
import com.pelsavio.mpa.MpaUtil
import com.pelsavio.tmmssuite.consumer.vpn.provider.VpnDataBase

object VpnDatabaseProvider : () -> VpnDataBase {

    override fun invoke(): VpnDataBase = MpaUtil
        .buildDatabase(
            AppGlobals.appContext!!,
            VpnDataBase::class.java,
            "vpn.db"
        )
        .run {
            fallbackToDestructiveMigration()
            build() as VpnDataBase
        }
}
