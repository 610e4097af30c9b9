package store

import androidx.room.Room
import app.log.AppGlobals
import com.pelsavio.notificationcenter.db.NotificationCenterDatabase

/** Opens the notification center's Room database on first use; the application context must be set. */
class DatabaseFactory private constructor() : () -> NotificationCenterDatabase {
    override fun invoke(): NotificationCenterDatabase =
        Room.databaseBuilder(AppGlobals.appContext!!, NotificationCenterDatabase::class.java, "notification_center.db").build()

    companion object {
        @JvmField
        val FACTORY = DatabaseFactory()
    }
}
