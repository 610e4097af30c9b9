package fraud.cache

import app.fraud.NotificationHelper
import app.log.Logger2
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.wtp.database.SymeNixDataBase

/** Task run on the cache executor; mode 0 writes the isSpam flag of [payload] through the DAO, other modes hand [payload] to NetworkJobManager. */
class CacheUpdateTask(
    val payload: String,
    val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> try {
                val nh: NotificationHelper = SymeNixDataBase.lazyInstance.value.senderDao()
                // isSpam is read from smsFmaResMap when the task runs, not when it was submitted.
                // A missing key throws NullPointerException, which the catch below logs.
                nh.updateExposed(payload, FraudCache.smsFmaResMap[payload]!!.isSpam)
            } catch (th: Exception) {
                Logger2.error("_SymeNixCache", "update failed")
                th.printStackTrace()
            }
            else -> NetworkJobManager.scheduleJob(payload)
        }
    }
}
