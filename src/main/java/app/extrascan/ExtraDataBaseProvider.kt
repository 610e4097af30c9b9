/*
 * Supplies an ExtraDataBase as a zero-argument function: invoke() builds the database file
 * extrascan.db from the global application context, and the companion instance is the shared
 * provider.
 */
package app.extrascan

import com.pelsavio.mpa.MpaUtil
import com.pelsavio.tmmssuite.scan.internal.database.extradb.ExtraDataBase
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import app.log.AppGlobals

class ExtraDataBaseProvider(arity: Int) : Lambda<ExtraDataBase>(arity), Function0<ExtraDataBase> {

    companion object {
        @JvmField
        val instance: ExtraDataBaseProvider = ExtraDataBaseProvider(0)
    }

    override fun invoke(): ExtraDataBase {
        // Throws NullPointerException if appContext has not been set before invoke() runs.
        val context = AppGlobals.appContext!!
        val builder = MpaUtil.buildDatabase(context, ExtraDataBase::class.java, "extrascan.db")
        builder.fallbackToDestructiveMigration()
        return builder.build() as ExtraDataBase
    }
}
