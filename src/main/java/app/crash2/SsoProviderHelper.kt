/*
 * Reads data exposed by content providers under two authorities, ISP and JP, and brings it into
 * this app. Token getters read the first row of a token provider and decrypt it. The import
 * functions copy every row of a provider into the scan record store or the web-threat-protection
 * block/allow store. A separate function posts a notification that opens TrackedLauncher. The
 * object keeps no state besides its constant URIs and log tag.
 */
package app.crash2


import com.pelsavio.tmmspersonal.R
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import app.locator.ServiceLocator
import app.log.Logger2
import app.notification.NotificationDispatcher
import app.scan3.ScanRecordManager
import app.task2.WtpHelper
import datasource.WtpDataSource
import app.permission.util.SystemUtils
import app.util.AppUtils
import com.pelsavio.tmmssuite.encrypt.TmEncrypt
import com.pelsavio.tmmssuite.tracker.TrackedLauncher

object SsoProviderHelper {
    val TAG = Logger2.tagOf(SsoProviderHelper::class.java)

    /**
     * The whitelist and blacklist URIs are not read inside this object; importRiskItems and
     * importUrlList take their Uri as a parameter.
     */
    val ispTokenUri: Uri =
        Uri.parse("content://com.pelsavio.tmmspersonal.isp.full.provider.sso/token")
    val jpTokenUri: Uri =
        Uri.parse("content://com.pelsavio.tmmspersonal.jp.provider.sso/token")
    val ispVirusWhitelistUri: Uri =
        Uri.parse("content://com.pelsavio.tmmspersonal.isp.full.provider.migration/viruswhitelist")
    val jpVirusWhitelistUri: Uri =
        Uri.parse("content://com.pelsavio.tmmspersonal.jp.provider.migration/viruswhitelist")
    val ispWrsBlackListUri: Uri =
        Uri.parse("content://com.pelsavio.tmmspersonal.isp.full.provider.wtp/wrsBlackList")
    val ispPcBlackListUri: Uri =
        Uri.parse("content://com.pelsavio.tmmspersonal.isp.full.provider.wtp/pcBlackList")
    val jpWrsBlackListUri: Uri =
        Uri.parse("content://com.pelsavio.tmmspersonal.jp.provider.wtp/wrsBlackList")
    val jpPcBlackListUri: Uri =
        Uri.parse("content://com.pelsavio.tmmspersonal.jp.provider.wtp/pcBlackList")

    /**
     * Returns the decrypted token, or "" when the query gives no cursor, the cursor has no rows,
     * or the stored value is null or empty.
     */
    fun getIspToken(context: Context): String {
        val uri = ispTokenUri
        val projection = arrayOf("token")
        val cursor = context.contentResolver.query(uri, projection, null, null, null)
        // On a fresh cursor moveToNext moves to the first row, and only that row is read.
        if (cursor != null && cursor.moveToNext()) {
            val stored: String? = cursor.getString(cursor.getColumnIndex("token"))
            if (!stored.isNullOrEmpty()) {
                cursor.close()
                val token = TmEncrypt.decryptStr(stored)
                // The token value is masked in the log.
                Logger2.debug(TAG, "get CESSP token return:***")
                return token
            }
        }
        return ""
    }

    /**
     * Same steps as getIspToken, against the JP token URI.
     */
    fun getJpToken(context: Context): String {
        val uri = jpTokenUri
        val projection = arrayOf("token")
        val cursor = context.contentResolver.query(uri, projection, null, null, null)
        if (cursor != null && cursor.moveToNext()) {
            val stored: String? = cursor.getString(cursor.getColumnIndex("token"))
            if (!stored.isNullOrEmpty()) {
                cursor.close()
                val token = TmEncrypt.decryptStr(stored)
                Logger2.debug(TAG, "get JP token return:***")
                return token
            }
        }
        return ""
    }

    /**
     * An empty projection is passed, and columns are then looked up by name on each row. Every row
     * becomes one record in ScanRecordManager.secondaryInstance.
     */
    fun importRiskItems(context: Context, uri: Uri) {
        var cursor = context.contentResolver.query(uri, arrayOf<String>(), null, null, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val pkgName = cursor.getString(cursor.getColumnIndex("PackageName"))
                val appLabel = cursor.getString(cursor.getColumnIndex("AppName"))
                val filePath = cursor.getString(cursor.getColumnIndex("FileLocate"))
                val threatName = cursor.getString(cursor.getColumnIndex("MarsLeak"))
                val safeLevel = cursor.getInt(cursor.getColumnIndex("MarsPrivacyRiskLevel"))
                val scanType = cursor.getInt(cursor.getColumnIndex("Type"))
                val logger = ScanRecordManager.secondaryInstance

                // Rows of Type 1 also carry VersionCode and VersionName and are logged with them;
                // any other Type is logged by file path without version data.
                if (scanType == 1) {
                    val versionCode = cursor.getInt(cursor.getColumnIndex("VersionCode"))
                    val versionName = cursor.getString(cursor.getColumnIndex("VersionName"))
                    logger.logScanResult(
                        false,
                        pkgName,
                        appLabel,
                        versionCode,
                        versionName,
                        filePath,
                        threatName,
                        safeLevel,
                        null,
                        null
                    )
                } else {
                    logger.logScanResultWithPath(
                        pkgName,
                        appLabel,
                        safeLevel,
                        filePath,
                        threatName,
                        null,
                        null,
                        false
                    )
                }
            }
        }
        cursor?.close()
    }

    /**
     * The null projection returns all columns. Each row's url and name are added under the
     * caller's type, so one call imports a single list kind.
     */
    fun importUrlList(context: Context, uri: Uri, type: Int) {
        var cursor = context.contentResolver.query(uri, null, null, null, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val url = cursor.getString(cursor.getColumnIndex("url"))
                val label = cursor.getString(cursor.getColumnIndex("name"))
                // Resolves the WTP helper first; fails if it is not available
                ServiceLocator.provider.getInstance() as WtpHelper
                WtpDataSource.store.addBWItem(type, url, label)
            }
        }
        cursor?.close()
    }

    /**
     * The ID 32224 serves as the PendingIntent request code, the NotificationManager ID and the
     * dispatcher ID, so they all refer to the same notification.
     */
    fun showLauncherNotification(context: Context) {
        val intent = Intent(context, TrackedLauncher::class.java)
        intent.putExtra("Trigger", 28)
        intent.setFlags(335544320)

        val notificationTitle = context.getString(R.string.notification_check_premium_boot_act_title)
        // The title's resource entry name is the key passed to the extras and the delete intent.
        val resName = context.getResources().getResourceEntryName(R.string.notification_check_premium_boot_act_title)

        val NOTIFICATION_ID_CHECK_PREMIUM = 32224
        SystemUtils.putNotificationExtras(NOTIFICATION_ID_CHECK_PREMIUM, "", resName, intent)

        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        val pendingIntent = if (Build.VERSION.SDK_INT >= 23) {
            PendingIntent.getActivity(
                context,
                NOTIFICATION_ID_CHECK_PREMIUM,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getActivity(
                context,
                NOTIFICATION_ID_CHECK_PREMIUM,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        val notificationManager = context.getSystemService("notification") as NotificationManager
        val builder = NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE")
        builder.setTicker(notificationTitle)
        AppUtils.applyNotificationStyle(1, builder, context)
        AppUtils.setNotificationContent(builder, null, notificationTitle, pendingIntent)
        SystemUtils.applyDeleteIntent(NOTIFICATION_ID_CHECK_PREMIUM, "", resName, builder)

        val notification = builder.build()
        // Plain assignment replaces any flags the builder already set instead of adding to them.
        notification.flags = 16
        notificationManager.notify(NOTIFICATION_ID_CHECK_PREMIUM, notification)

        // After the direct notify, the same ID and intent are also handed to
        // NotificationDispatcher.
        NotificationDispatcher.showNotificationWithIntentType(
            NOTIFICATION_ID_CHECK_PREMIUM,
            -1,
            "",
            context.getResources().getResourceEntryName(R.string.notification_check_premium_boot_act_title),
            intent,
            1,
            false,
            3
        )
    }
}
