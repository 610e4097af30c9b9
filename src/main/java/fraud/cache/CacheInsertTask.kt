package fraud.cache

import app.fraud.SmsRecord
import com.pelsavio.tmmssuite.wtp.database.SymeNixDataBase

/** Task run on the cache executor; inserts [smsFmaEntry] through the DAO (every mode does the same). */
class CacheInsertTask(
    val smsFmaEntry: SmsRecord,
    val mode: Int,
) : Runnable {

    override fun run() {
        // Both branches run the same code. Mode 0 comes from put and mode 1 from migrateToStore.
        when (mode) {
            0 -> try {
                val nh = SymeNixDataBase.lazyInstance.value.senderDao()
                nh.insertSms(smsFmaEntry)
            } catch (e: Exception) {
                // Failures are printed only and are not propagated to the executor.
                e.printStackTrace()
            }
            else -> try {
                val nh = SymeNixDataBase.lazyInstance.value.senderDao()
                nh.insertSms(smsFmaEntry)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
