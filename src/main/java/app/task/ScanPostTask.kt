/*
 * Turns one scan request into a VirusScanResult and carries it through approval checks,
 * privacy-level scoring, threat history, result storage, counters, tracking and real-time alerts.
 * The same Runnable also runs three small jobs, picked by the constructor used: a transition
 * callback lookup, a one-time lifecycle event, and a repeating start-page animation. For kind 0,
 * run builds the result, asks the MDM approval table and the trust repository whether the target
 * is cleared, then calls onFileScanned and writes records. Real-time targets are then handed to
 * handleRealtimeResult, which may fall back to checkRealtimeSkip or updateScanCounters. Counters
 * live in ScanDataStore and the mmkv stats store, approvals in AppLockBase.trustRepository, and
 * context and the package list in AppGlobals. A ScanResultHolder carries the stored record id and
 * the trust flags from the storage steps to the alert steps, so those steps must run first.
 */
package app.task

import androidx.room.util.query

import androidx.room.util.getColumnIndexOrThrow

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.app.NotificationCompat
import androidx.fragment.app.j0_2
import androidx.fragment.app.u0_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.transition.y_2
import com.pelsavio.tmmssuite.consumer.main.ui.MainActivity
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedLauncher
import app.alert.ScanAlertHelper
import app.database.migration.UsageManager
import app.teltebex.ui.LoadingAnimationListener
import app.callbacks.ScanAgent
import app.scan3.ScanRecordRepository
import app.callbacks.ScanResultHolder
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.result.model.ScanResultEvent
import app.notification.NotificationDispatcher
import app.license.LicenseUtils
import app.locator.ServiceLocator
import app.lock4.AppLockBase
import app.log.AppGlobals
import app.log.AppLog
import app.util.AppUtils
import app.permission.util.SystemUtils
import app.pkgevent.ThreatNotifiedEvent
import app.prefs.PrefsHolder
import app.privacyresult.PrivacyResult
import app.realtime.RealtimeAlerts
import app.repack.result.RepackResultInfo
import app.repack.result.VulResultInfo
import app.scandb.entity.MdmApprovedItem
import app.scandb.entity.RepackRecord
import scanentry.AppResult
import app.scandb.entity.VulRecord
import app.scan7.ScanDataStore
import app.scan7.ScanManager
import app.scan7.ScanSettings
import tls.platform.AppScope
import app.security.ThreatLabel
import security.scan.VirusScanResult
import app.stats.ScanStats
import app.request.ScanRequest
import app.threat.ThreatNotifier
import app.threshold.PrivacyThreshold
import app.scan.store.CrashReportStore
import app.scan.store.DeleteByPackageJob
import java.math.BigInteger
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runnable running one of several tasks chosen by [params]; kind 0 post-processes
 * the result of one scanned target.
 */
class ScanPostTask : Runnable {
    /**
     * Task kind, fixed by the constructor: 0 post-scan, 1 transition, 2 lifecycle event, 3
     * animation. run switches on it.
     */
    val params: Int
    /**
     * First payload object; its type depends on the kind: a ScanAgent or null for 0, a u0_2 for 1,
     * a LifecycleRegistry for 2, a View for 3.
     */
    val mCallback: Any?
    val params2: Any?
    var flag: Boolean

    /**
     * Kind 0 constructor. The request holds every engine field that run copies into the result.
     */
    constructor(callback: ScanAgent?, request: ScanRequest) {
        params = 0
        mCallback = callback
        params2 = request
        // No scan agent means the target comes from the real-time scan.
        flag = callback == null
    }

    /**
     * Kind 2 constructor; flag starts false and becomes true once the event has been delivered.
     */
    constructor(registry: LifecycleRegistry, event: Lifecycle.Event) {
        params = 2
        flag = false
        mCallback = registry
        params2 = event
    }

    /**
     * Kind 1 constructor; the isPop value lands in flag and picks which u0_2 run uses.
     * sharedElements is not stored.
     */
    constructor(args: u0_2, r: u0_2, isPop: Boolean, sharedElements: q.b_2) {
        params = 1
        mCallback = args
        params2 = r
        flag = isPop
    }

    /**
     * Kind 3 constructor; note that the activity goes into params2 and the view into mCallback,
     * the reverse of the field names' order.
     */
    constructor(activity: MainActivity, view: View, withListener: Boolean) {
        params = 3
        params2 = activity
        mCallback = view
        flag = withListener
    }

    override fun run() {
        // Dispatch on the task kind.
        when (params) {
            0 -> {
                AppLog.i("a", "start post-scan task...")
                // Only a batch scan with an agent can be stopped here; real-time tasks have a null
                // agent and always go on. Once the agent's scan has ended, the target is dropped
                // without any result being written.
                if (mCallback != null && !ScanManager.isScanning.get()) {
                    AppLog.w("a", "Stop post-scan task due to ScanAgent is stopping.")
                } else {
                    val result = VirusScanResult()
                    val request = params2 as ScanRequest
                    result.extraInfo = request.extraInfo
                    // Only requests whose source is exactly "Storage" are treated as external
                    // files; this decides history type, record type and key choice later.
                    result.isExternal = "Storage" == request.source
                    val packageInfo = request.packageInfo
                    result.packageInfo = packageInfo
                    result.packageName = packageInfo?.packageName
                    result.version = packageInfo?.versionCode?.toString()
                    val resultCode = request.resultCode
                    val orgVirusFamily = request.displayType
                    var virusName = request.threatName
                    // A result code above 100 with a non-empty display type replaces the threat
                    // name with that display type. Otherwise an empty threat name is normalised to
                    // null, so later "non-empty name" checks treat it as clean.
                    if (resultCode > 100 && !TextUtils.isEmpty(orgVirusFamily)) {
                        virusName = orgVirusFamily
                    } else if (TextUtils.isEmpty(virusName)) {
                        virusName = null
                    }
                    // A name starting with "androidos_suspicious" (matched in any case) is dropped
                    // unless a display type exists. For example, threat name
                    // "AndroidOS_Suspicious.A" with an empty display type leaves virusName null,
                    // so the target is not counted as a virus.
                    if (virusName?.lowercase(Locale.ENGLISH)?.startsWith("androidos_suspicious") == true && TextUtils.isEmpty(orgVirusFamily)) {
                        virusName = null
                    }
                    result.virusName = virusName
                    // detailB is the cloud's behaviour bitmap (key 8112); it is stored as the behaviour leak.
                    val fileHash = request.detailB
                    result.fileHash = fileHash
                    result.engineVersion = request.engineVersion
                    result.patternVersion = request.patternVersion
                    val privacyResult = PrivacyResult()
                    privacyResult.resultCode = request.resultCode
                    privacyResult.signatureVersion = request.signatureVersion
                    privacyResult.familyName = request.familyName
                    // extraScore is stored as fakeFlag; a value of -1 is what marks the target as
                    // fake further down.
                    privacyResult.fakeFlag = request.extraScore
                    privacyResult.category = request.category
                    privacyResult.privacyBits = request.privacyBits
                    privacyResult.fileHash = fileHash
                    privacyResult.privacyLevel = request.riskLevel
                    result.privacyResult = privacyResult
                    // The MDM check below needs a package, its name and a scan key. When any of
                    // them is missing, isMdmApproved stays false.
                    val mdmTrustRepository = AppLockBase.trustRepository
                    var isMdmApproved = false
                    val targetPackage = request.packageInfo
                    if (targetPackage != null && targetPackage.packageName != null && request.scanKey != null) {
                        AppLog.d("a", targetPackage.packageName + ", rawMarsKey: " + request.scanKey)
                        // The cert hash is the text between a case-insensitive "pk=" and the next
                        // ":". For example, a key "a;pk=ab12:b" gives "ab12"; without "pk=" or a
                        // later ":", no lookup happens.
                        var index = request.scanKey!!.indexOf("pk=", 0, true)
                        if (index >= 0) {
                            val start = index + "pk=".length
                            index = request.scanKey!!.indexOf(":", start)
                            if (index >= 0) {
                                val certHash = request.scanKey!!.substring(start, index)
                                AppLog.d("a", request.packageInfo!!.packageName + ", certHash: " + certHash)
                                val packageName: String = request.packageInfo!!.packageName
                                val versionCode = request.packageInfo!!.versionCode
                                // An empty package name or hash skips the query and counts as not
                                // approved.
                                val approvedItem: MdmApprovedItem? = if (packageName.length == 0 || certHash.length == 0) {
                                    null
                                } else {
                                    // The hash is uppercased before binding, and the row must
                                    // match package name, hash and exact version code.
                                    val upperHash = certHash.uppercase(Locale.ENGLISH)
                                    val mdmDao = mdmTrustRepository.delegate as CrashReportStore
                                    val query = RoomSQLiteQuery.acquire(
                                        "SELECT * from mdm_approved_list where PackageName = ? and CertHash = ? and VersionCode = ?", 3)
                                    query.bindString(1, packageName)
                                    query.bindString(2, upperHash)
                                    query.bindLong(3, versionCode.toLong())
                                    val db: RoomDatabase = mdmDao.database as ScanDataBase_Impl
                                    // Room raises here if the call is made inside a suspending
                                    // transaction, since this query runs blocking on the current
                                    // thread.
                                    db.assertNotSuspendingTransaction()
                                    val cursor = query(db, query, false, null)
                                    try {
                                        val idIndex = getColumnIndexOrThrow(cursor, "_id")
                                        val packageNameIndex = getColumnIndexOrThrow(cursor, "PackageName")
                                        val certHashIndex = getColumnIndexOrThrow(cursor, "CertHash")
                                        val versionCodeIndex = getColumnIndexOrThrow(cursor, "VersionCode")
                                        // Only the first matching row is read; any row at all
                                        // counts as approval.
                                        if (cursor.moveToFirst()) {
                                            val id = if (cursor.isNull(idIndex)) null else cursor.getString(idIndex)
                                            val rowPackageName = if (cursor.isNull(packageNameIndex)) null else cursor.getString(packageNameIndex)
                                            val rowCertHash = if (cursor.isNull(certHashIndex)) null else cursor.getString(certHashIndex)
                                            val rowVersionCode = cursor.getInt(versionCodeIndex)
                                            MdmApprovedItem(id, rowPackageName, rowCertHash, rowVersionCode)
                                        } else {
                                            null
                                        }
                                    } finally {
                                        // The cursor and the pooled query are released in finally,
                                        // so a failed column lookup does not leak them.
                                        cursor.close()
                                        query.release()
                                    }
                                }
                                AppLog.d("MdmTrustRepository",
                                    "[$packageName, $certHash, $versionCode] isTrusted : $approvedItem")
                                isMdmApproved = approvedItem != null
                            }
                        }
                    }
                    // An MDM-approved target is cleared of its threat name and all privacy scores.
                    // As a result, it is not a virus, gets level 0, and skips the vulnerability,
                    // repack and counter steps below.
                    if (isMdmApproved) {
                        AppLog.i("a", "mdm approved: " + params2)
                        result.virusName = null
                        val approvedResult = result.privacyResult
                        approvedResult.fakeFlag = 0
                        approvedResult.privacyLevel = 0
                        approvedResult.updatedPrivacyLevel = 0
                        approvedResult.privacyBits = ""
                        approvedResult.updatedPrivacyBits = ""
                    }
                    val detectedName = result.virusName
                    // A target is a virus exactly when its final name is non-empty; only such
                    // targets can be flagged fake, and only when fakeFlag is -1.
                    if (detectedName != null && detectedName.length != 0) {
                        result.isVirus = true
                        val detectedResult = result.privacyResult
                        if (detectedResult.fakeFlag == -1) {
                            result.isFake = true
                            detectedResult.fakePackageName = request.fakePackageName
                            detectedResult.fakeDetail = request.fakeDetail
                            detectedResult.fakeAppName = request.fakeAppName
                        }
                    }
                    val file = request.file
                    result.filePath = file?.absolutePath
                    // A request without a file gets a null path and size 0.
                    result.fileSize = if (file != null) file.length() else 0L
                    val hostName = result.packageName?.let { AppUtils.getAppName(it) }
                    // When no app name is found, the package name stands in as the display name.
                    result.appName = hostName ?: result.packageName
                    val displayName = request.packageInfo?.packageName ?: ""
                    // The request's own appName is refreshed too, because the repack and
                    // vulnerability records built later read it from the request.
                    request.appName = AppUtils.getAppName(displayName) ?: displayName
                    val isApproved: Boolean
                    if (!isMdmApproved) {
                        val trustRepository = AppLockBase.trustRepository
                        // Installed apps are checked by package name and everything else by file
                        // path. An installed request with no package info counts as not approved.
                        isApproved = if (request.source.equals("Installed")) {
                            val installedInfo = request.packageInfo
                            if (installedInfo != null) trustRepository.isPackageApproved(installedInfo.packageName) else false
                        } else {
                            trustRepository.isFileApproved(request.file?.absolutePath)
                        }
                    } else {
                        isApproved = true
                    }
                    result.trusted = isApproved
                    // For non-MDM targets, the level is recomputed from privacyBits. The three
                    // keyword builders are filled by y_2.r, and the value returned by y_2.c
                    // becomes the level. This overwrites the riskLevel copied earlier, and the
                    // scan time is stamped here.
                    val level = if (isMdmApproved) 0 else {
                        val privacyBits = request.privacyBits
                        val highLevelKeyword = StringBuilder()
                        val mediumLevelKeyword = StringBuilder()
                        val lowLevelKeyword = StringBuilder()
                        y_2.r(privacyBits, highLevelKeyword, mediumLevelKeyword, lowLevelKeyword)
                        val level = y_2.c(highLevelKeyword.toString(), mediumLevelKeyword.toString(), lowLevelKeyword.toString())
                        val levelResult = result.privacyResult
                        levelResult.privacyLevel = level
                        levelResult.privacyBits = request.privacyBits
                        levelResult.resultCode = request.resultCode
                        levelResult.scanTime = System.currentTimeMillis()
                        level
                    }
                    AppLog.d("PostScanTask - $displayName - Privacy.LEVEL:$level, mdmApproved:$isMdmApproved")
                    // Only non-real-time scans add the level to the scan data store.
                    if (!flag) {
                        ScanManager.dataStore.addPrivacyLevel(result, level)
                    }
                    if (!isMdmApproved) {
                        val vulLevel = request.vulScore
                        // A vulnerability record is attached only for scores above 100; 100 itself
                        // does not count.
                        if (vulLevel > 100) {
                            result.vulnerability = VulResultInfo(vulLevel, request.vulName, request.vulPath, request.vulVersion, request.vulDetail,
                                request.resultCode, request.privacyBits, request.riskLevel, System.currentTimeMillis(),
                                (params2 as ScanRequest).detailB)
                        }
                    }
                    if (!isMdmApproved) {
                        val repackStatus = request.repackLevel
                        // Repack info is attached only for repack levels -1 and 0; any other value
                        // leaves repackResult null, which checkRealtimeSkip later tests.
                        if (repackStatus == -1 || repackStatus == 0) {
                            result.repackResult = RepackResultInfo(repackStatus, request.repackHash, request.repackName,
                                request.repackPath, request.repackSign, request.repackCount, request.repackDetail,
                                request.resultCode, request.privacyBits, request.riskLevel, System.currentTimeMillis(),
                                (params2 as ScanRequest).detailB)
                        }
                    }
                    // Progress and cost time are reported before any storage, so the scan agent's
                    // count moves on even if a later step throws.
                    onFileScanned(result)
                    val target = params2 as ScanRequest
                    val isRealtime = flag
                    val holder = ScanResultHolder(0)
                    holder.recordId = null
                    holder.trustedPrivacy = false
                    holder.privacyUpdated = false
                    // History and trust work run for installed targets always, and for external
                    // files only when SD card scanning is enabled.
                    if (ScanSettings.isSdCardScan() || !result.isExternal) {
                        val recordName = result.virusName
                        // The name check repeats the virus test so that a fake or virus flag set
                        // without a name also gets a history entry.
                        if (result.isVirus || result.isFake || recordName != null && recordName.length != 0) {
                            var threatName = result.virusName
                            val threatFamily: String?
                            if (TextUtils.isEmpty(threatName)) {
                                threatName = null
                                threatFamily = null
                            } else {
                                // Kotlin's split always returns at least one part, so the first
                                // part always becomes the threat name. A second part, if present,
                                // is the family. For example, "TROJ.A, FAM" gives name "TROJ.A"
                                // and family "FAM".
                                val parts = threatName!!.split(",")
                                if (parts.size > 0) {
                                    threatName = parts[0].trim()
                                }
                                threatFamily = if (parts.size > 1) parts[1].trim() else null
                            }
                            val builder = StringBuilder()
                            // The label is "Fake", "PUA" or "Threat" only when a family part
                            // exists; a name with no comma is always labelled "Threat".
                            if (threatFamily != null && threatFamily.length != 0) {
                                if (result.isFake) {
                                    builder.append("Fake")
                                } else if (ThreatLabel.isPua(result.virusName)) {
                                    builder.append("PUA")
                                } else {
                                    builder.append("Threat")
                                }
                            } else {
                                builder.append("Threat")
                            }
                            val builder1 = builder.append(":")
                            val title: String
                            val type: Int
                            val key: String
                            // External files are keyed and titled by path with type 2; apps by app
                            // name and package name with type 1.
                            if (result.isExternal) {
                                title = result.filePath
                                key = result.filePath
                                type = 2
                            } else {
                                title = result.appName
                                key = result.packageName
                                type = 1
                            }
                            // Summary format is "<label>:<name>#<title>". For example,
                            // "Threat:TROJ.A#My App"; the description is the full virus name, then
                            // " | " and the title.
                            val builder2 = builder1.append(threatName).append("#").append(title)
                            val description = result.virusName + " | " + title
                            val history = ServiceLocator.threatHistory()
                            val summary = builder2.toString()
                            val hash = result.fileHash
                            // On the main thread the history write is moved to an IO coroutine; on
                            // any other thread it runs synchronously in the caller.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                AppScope.get().launch(Dispatchers.IO) {
                                    history.addRecord(type, description, key, summary, hash)
                                }
                            } else {
                                history.addRecord(type, description, key, summary, hash)
                            }
                        }
                        val currentLevel: Int? = result.privacyResult?.privacyLevel
                        val privacyStore = ServiceLocator.privacyStore()
                        // Privacy trust handling runs only for a non-zero level. A level of 0
                        // skips it, and so does the missing privacy result the null check allows.
                        if (currentLevel != null && currentLevel != 0) {
                            if (result.trusted) {
                                holder.trustedPrivacy = true
                                val trustRepository = AppLockBase.trustRepository
                                // The re-evaluation against the trusted snapshot applies only to
                                // installed apps with no threat name; files, and apps that also
                                // carry a name, get privacyUpdated false.
                                if (!result.isExternal) {
                                    val trustedName = result.virusName
                                    val privacyUpdated: Boolean
                                    if (trustedName == null || trustedName.length == 0) {
                                        val pkg = result.packageName
                                        if (pkg != null && pkg.length != 0) {
                                            val lookupRepository = AppLockBase.trustRepository
                                            val lookupPackage = result.packageName
                                            val trustItem: AppResult? = if (lookupPackage != null && lookupPackage.length != 0) {
                                                (lookupRepository.delegate as CrashReportStore).findByPackageName(lookupPackage)
                                            } else {
                                                null
                                            }
                                            // Without a trust row for the package, no updated bits
                                            // are computed and the privacy is not considered
                                            // changed.
                                            if (trustItem != null) {
                                                var newBits: String? = result.privacyResult?.privacyBits
                                                val trustedBits = trustItem.marsLeak
                                                // If the trusted snapshot has no bits, the full new
                                                // bits are used as the updated bits. If the snapshot
                                                // has bits but the new scan has none, the updated
                                                // bits become null.
                                                if (trustedBits != null && trustedBits.length != 0) {
                                                    if (newBits != null && newBits.length != 0) {
                                                        var trustedValue: BigInteger
                                                        var newValue: BigInteger
                                                        try {
                                                            // Both bit strings are parsed as hex. If either does
                                                            // not parse, both become zero, so the difference
                                                            // comes out as "0".
                                                            trustedValue = BigInteger(trustedBits, 16)
                                                            newValue = BigInteger(newBits, 16)
                                                        } catch (e: NumberFormatException) {
                                                            trustedValue = BigInteger.ZERO
                                                            newValue = trustedValue
                                                        }
                                                        // Keep only the privacy bits that were not trusted before.
                                                        newBits = trustedValue.xor(newValue).and(newValue).toString(16)
                                                    } else {
                                                        newBits = null
                                                    }
                                                }
                                                val newLevel: Int
                                                // The level of the new bits is computed the same way
                                                // as the main level; empty or null new bits mean
                                                // level 0.
                                                if (newBits != null && newBits.length != 0) {
                                                    val highPrivacyBuilder = StringBuilder()
                                                    val mediumPrivacyBuilder = StringBuilder()
                                                    val lowPrivacyBuilder = StringBuilder()
                                                    y_2.r(newBits, highPrivacyBuilder, mediumPrivacyBuilder, lowPrivacyBuilder)
                                                    newLevel = y_2.c(highPrivacyBuilder.toString(), mediumPrivacyBuilder.toString(),
                                                        lowPrivacyBuilder.toString())
                                                } else {
                                                    newLevel = 0
                                                }
                                                val updatedResult = result.privacyResult
                                                if (updatedResult != null) {
                                                    updatedResult.updatedPrivacyBits = newBits
                                                }
                                                if (updatedResult != null) {
                                                    updatedResult.updatedPrivacyLevel = newLevel
                                                }
                                                // The privacy counts as updated when the level of
                                                // the new bits reaches the threshold for the current
                                                // protection level.
                                                privacyUpdated = newLevel >= PrivacyThreshold.forRiskLevel(ScanSettings.getProtectionLevel())
                                            } else {
                                                privacyUpdated = false
                                            }
                                        } else {
                                            privacyUpdated = false
                                        }
                                    } else {
                                        privacyUpdated = false
                                    }
                                    holder.privacyUpdated = privacyUpdated
                                    AppLog.v("ScanResultDBWriter-" + result.packageName + "-privacy updated:" + privacyUpdated)
                                    // When new privacy bits cross the threshold, the package's
                                    // trust entry is deleted on an IO coroutine, and the result is
                                    // no longer trusted. That lets it be stored and alerted on
                                    // below.
                                    if (holder.privacyUpdated) {
                                        val pkg = result.packageName
                                        if (pkg != null && pkg.length != 0) {
                                            AppScope.get().launch(Dispatchers.IO) {
                                                DeleteByPackageJob(trustRepository, pkg, null).invokeSuspend(Unit)
                                            }
                                        }
                                        holder.trustedPrivacy = false
                                        result.trusted = false
                                    } else {
                                        // Otherwise the trust row found by file path is rewritten
                                        // with this scan's version code, bits, levels, hash and
                                        // name. It keeps its id, package, app name and version
                                        // name.
                                        val filePath: String = result.filePath
                                        val version: String = result.version
                                        // The version string is parsed as an int here because the
                                        // version code was stored as its string form.
                                        val parseInt = Integer.parseInt(version)
                                        val upgradeResult = result.privacyResult
                                        val privacyBits = upgradeResult.privacyBits
                                        val privacyLevel = upgradeResult.privacyLevel
                                        val updatedBits = upgradeResult.updatedPrivacyBits
                                        val updatedLevel = upgradeResult.updatedPrivacyLevel
                                        val hash = result.fileHash
                                        val upgradeVirusName = result.virusName
                                        val existing: AppResult? = if (filePath.length == 0) {
                                            null
                                        } else {
                                            (trustRepository.delegate as CrashReportStore).findByFileLocate(filePath)
                                        }
                                        if (existing != null) {
                                            val trustPackage = existing.packageName
                                            val versionName = existing.versionName
                                            val upgradeItem = AppResult(existing.id, trustPackage, existing.appName, parseInt,
                                                versionName, filePath, privacyBits ?: "", privacyLevel, updatedBits ?: "",
                                                updatedLevel, 1, hash, upgradeVirusName)
                                            (trustRepository.delegate as CrashReportStore).insert2(upgradeItem)
                                            AppLog.d("ScanTrustRepository",
                                                "insert app upgrade item:" + trustPackage + "; FilePath:" + filePath
                                                    + "; versionName:" + versionName)
                                        }
                                    }
                                }
                                // The same call runs for trusted and untrusted results, after the
                                // trust state has been settled.
                                com.bumptech.glide.d_2.k(result, privacyStore)
                            } else {
                                holder.trustedPrivacy = false
                                com.bumptech.glide.d_2.k(result, privacyStore)
                            }
                        }
                    }
                    val settings = ScanSettings.store
                    // With the extra repack scan enabled, only repack level -1 is recorded. The
                    // timestamp comes from the attached repack info, which is null for
                    // MDM-approved targets, so "now" is used then.
                    if (settings.decodeBool("is_extra_repack_scan_enabled", false) && target.repackLevel == -1) {
                        val absolutePath = target.file?.absolutePath
                        val path = absolutePath ?: ""
                        val pkg = target.packageInfo?.packageName ?: ""
                        val repackInfo = result.repackResult
                        val scanTime = repackInfo?.marsTimestamp ?: System.currentTimeMillis()
                        val record = RepackRecord(path, pkg, target.appName, target.targetType, target.repackHash,
                            target.repackName, target.repackPath, target.repackSign, target.repackDetail,
                            target.repackCount, target.repackLevel, target.resultCode, target.riskLevel,
                            target.privacyBits, scanTime, target.detailB)
                        AppScope.get().launch(Dispatchers.IO) {
                            ScanRecordRepository.insertRepackRecord(record)
                        }
                    }
                    // With the extra vulnerability scan enabled, scores above 100 are recorded the
                    // same way, using the attached vulnerability timestamp or "now".
                    if (settings.decodeBool("is_extra_vul_scan_enabled", false) && target.vulScore > 100) {
                        val absolutePath = target.file?.absolutePath
                        val path = absolutePath ?: ""
                        val pkg = target.packageInfo?.packageName ?: ""
                        val vulInfo = result.vulnerability
                        val scanTime = vulInfo?.marsTimestamp ?: System.currentTimeMillis()
                        val record = VulRecord(path, pkg, target.appName, target.targetType, target.vulScore, target.vulName,
                            target.vulPath, target.vulVersion, target.vulDetail, target.resultCode, target.riskLevel,
                            target.privacyBits, scanTime, target.detailB)
                        AppScope.get().launch(Dispatchers.IO) {
                            ScanRecordRepository.insertVulRecord(record)
                        }
                    }
                    // Untrusted results are stored when they carry a name, lack a privacy result,
                    // or have a non-zero level. The returned id goes into the holder for the
                    // real-time alerts to reference.
                    if (!result.trusted) {
                        val resultName = result.virusName
                        val currentResult = result.privacyResult
                        if (resultName != null && resultName.length != 0 || currentResult == null || currentResult.privacyLevel != 0) {
                            val resultStore = ServiceLocator.scanResultStore()
                            val pkg = result.packageName
                            val appName = result.appName
                            val path = result.filePath
                            val currentTimeMillis = System.currentTimeMillis()
                            val type = if (result.isExternal) 2 else 1
                            // Source 1 marks a real-time scan and 2 a batch scan; type 2 marks
                            // external files and 1 apps.
                            val source = if (isRealtime) 1 else 2
                            val storedResult = result.privacyResult
                            val privacyBits = storedResult.privacyBits
                            val privacyLevel = storedResult.privacyLevel
                            val storedVirusName = result.virusName
                            val updatedBits = storedResult.updatedPrivacyBits
                            holder.recordId = resultStore.insertResult(type, source, privacyLevel, storedResult.updatedPrivacyLevel,
                                currentTimeMillis, pkg, appName, path, privacyBits, storedVirusName, updatedBits, result.fileHash)
                        }
                    }
                    // Real-time results go to handleRealtimeResult. Batch results update counters
                    // unless MDM-approved.
                    if (flag) {
                        handleRealtimeResult(result, holder, level)
                    } else if (!isMdmApproved) {
                        if (result.isVirus) {
                            val trustRepository = AppLockBase.trustRepository
                            // The approval is checked again here because the result's trusted flag
                            // may have been cleared above. Approved viruses are not counted.
                            if (if (result.isExternal) !trustRepository.isFileApproved(result.filePath) else !trustRepository.isPackageApproved(result.packageName)) {
                                ScanDataStore.setVirusCount(ScanDataStore.getVirusCount() + 1)
                                val countedName = result.virusName
                                // Cleaner-style names ("AndroidOS_FakeAdAlertCleaner", any case)
                                // are also counted separately as cleaner PUAs.
                                if (countedName != null && countedName.contains("AndroidOS_FakeAdAlertCleaner", true)) {
                                    ScanDataStore.setCleanerPuaCount(ScanDataStore.getCleanerPuaCount() + 1)
                                }
                            }
                        } else {
                            val isExternal = result.isExternal
                            val type = if (isExternal) 2 else 1
                            val key: String = if (isExternal) result.filePath else result.packageName
                            // Non-virus batch results are counted by level, keyed by path for
                            // files and package name for apps.
                            updateScanCounters(level, type, key)
                        }
                    }
                    val realtime = flag
                    // This is the scan type label passed to the tracker. Real-time external files
                    // use "calmerix_scan".
                    val scanType = if (realtime && result.isExternal) "calmerix_scan" else if (realtime) "realtime_scan" else "standerd_scan"
                    var targetsScanned: Int
                    // Each stats counter is read, incremented and written back. A failed read
                    // starts from 0, and a failed write is only printed.
                    try {
                        targetsScanned = ScanStats.mmkv.decodeInt("targets_scanned", 0)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        targetsScanned = 0
                    }
                    targetsScanned++
                    try {
                        ScanStats.mmkv.encode("targets_scanned", targetsScanned)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    val statsName = result.virusName
                    // Per-kind counters and tracking apply only to results with a name or a
                    // positive level.
                    if (statsName != null && statsName.length != 0 || (result.privacyResult?.privacyLevel ?: 0) > 0) {
                        val countName = result.virusName
                        if (countName != null && countName.length != 0) {
                            var virusScanned: Int
                            try {
                                virusScanned = ScanStats.mmkv.decodeInt("virus_scanned", 0)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                virusScanned = 0
                            }
                            virusScanned++
                            try {
                                ScanStats.mmkv.encode("virus_scanned", virusScanned)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        } else {
                            val statsLevel: Int? = result.privacyResult?.privacyLevel
                            // Levels 3, 2 and 1 map to high, medium and low counters; any other
                            // level counts nothing.
                            val counterKey = when (statsLevel) {
                                3 -> "high_privacy_scanned"
                                2 -> "medium_privacy_scanned"
                                1 -> "low_privacy_scanned"
                                else -> null
                            }
                            if (counterKey != null) {
                                var privacyScanned: Int
                                try {
                                    privacyScanned = ScanStats.mmkv.decodeInt(counterKey, 0)
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    privacyScanned = 0
                                }
                                privacyScanned++
                                try {
                                    ScanStats.mmkv.encode(counterKey, privacyScanned)
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        val trackedName = result.virusName
                        // Named threats are always tracked, while unnamed results are tracked only
                        // at privacy level 3.
                        if (trackedName == null || trackedName.length == 0) {
                            val trackedResult = result.privacyResult
                            if (trackedResult != null && 3 == trackedResult.privacyLevel) {
                                FireBaseTracker.getInstance(AppGlobals.appContext)
                                    .trackSecurityScanResultInfo(scanType, ThreatLabel.getThreatLabel(result), result.packageName,
                                        result.version, result.extraInfo, result.virusName, result.appName)
                            }
                        } else {
                            FireBaseTracker.getInstance(AppGlobals.appContext)
                                .trackSecurityScanResultInfo(scanType, ThreatLabel.getThreatLabel(result), result.packageName,
                                    result.version, result.extraInfo, result.virusName, result.appName)
                        }
                    }
                    // Main.immediate runs the alert update at once when already on the main
                    // thread, and posts it otherwise.
                    AppScope.get().launch(Dispatchers.Main.immediate) {
                        RealtimeAlerts.onScanResult(result)
                    }
                    val scannedPackage = result.packageName
                    if (scannedPackage != null && scannedPackage.length != 0) {
                        val packages = AppGlobals.resultList
                        // Each package is added to the shared result list at most once, system
                        // packages are skipped, and nothing happens when the list is null.
                        if (!(packages != null && packages.contains(result.packageName)) && !AppUtils.isSystemPackage(AppGlobals.appContext, result.packageName)) {
                            val packageList = AppGlobals.resultList
                            if (packageList != null) {
                                val newPackage: String = result.packageName
                                packageList.add(newPackage)
                            }
                        }
                    }
                    AppLog.i("a", "post-scan task complete.")
                }
                return
            }
            1 -> {
                val args = mCallback as u0_2
                val r = params2 as u0_2
                val transitionImpl = j0_2.a
                // flag chooses r's c when true and args' c when false; the returned callback is
                // not kept.
                if (flag) {
                    r.c.getEnterTransitionCallback()
                } else {
                    args.c.getEnterTransitionCallback()
                }
                return
            }
            2 -> {
                // flag makes delivery one-shot: running this task again after the first time does
                // nothing.
                if (!flag) {
                    (mCallback as LifecycleRegistry).handleLifecycleEvent(params2 as Lifecycle.Event)
                    flag = true
                }
                return
            }
            else -> {
                val r = params2 as MainActivity
                // The animation plays only while the activity runs in the foreground with a
                // non-zero profileState on start page 1. Otherwise the loop stops and
                // rippleStarted is cleared. An animation already on the view is reused.
                if (r.isRunning && r.isForeground && r.profileState != 0 && r.startPageNum == 1) {
                    val args = mCallback as View
                    // Reusing the animation already set on the view avoids loading a new one on
                    // each 10-second repeat.
                    var anim = args.animation
                    if (anim == null) {
                        anim = AnimationUtils.loadAnimation(r, 2130771980)
                    }
                    // With withListener set, a fresh LoadingAnimationListener replaces the
                    // previous one on every repeat.
                    if (flag) {
                        anim.setAnimationListener(LoadingAnimationListener(r, 4))
                    }
                    args.startAnimation(anim)
                    // The task reposts itself, so the loop runs every 10 seconds until a condition
                    // above fails.
                    r.mainHandler.postDelayed(this, 10000L)
                } else {
                    r.rippleStarted = false
                }
                return
            }
        }
    }

    /**
     * Raises real-time counts and alerts for one result. Storage files that have a pending notify
     * time are only refreshed and announced. Other targets either get a threat alert, a privacy
     * alert or notification, or fall back to checkRealtimeSkip.
     */
    fun handleRealtimeResult(result: VirusScanResult, holder: ScanResultHolder, privacyLevel: Int) {
        val request = params2 as ScanRequest
        // storageNotifyTime is set to 0 at the end of this branch, and 0 still passes the test, so
        // a repeat call for the same request takes this branch again.
        if (request.source.equals("Storage") && request.storageNotifyTime >= 0L) {
            if (result.isVirus) {
                val name = result.virusName
                // Cleaner-style viruses raise the real-time issue count only when PUA cleaner
                // scanning is on; other viruses always raise it.
                if (name != null && name.contains("AndroidOS_FakeAdAlertCleaner", true)) {
                    if (ScanSettings.isPuaCleanerScan()) {
                        ScanDataStore.setRealtimeIssuesCount(ScanDataStore.dataStore.decodeInt("realtime_issues_count", 0) + 1)
                    }
                } else {
                    ScanDataStore.setRealtimeIssuesCount(ScanDataStore.dataStore.decodeInt("realtime_issues_count", 0) + 1)
                }
            }
            try {
                var manager: PackageManager? = null
                val context = AppGlobals.appContext
                if (context != null) {
                    manager = context.packageManager
                }
                if (manager != null) {
                    // The package name and version are read from the archive file.
                    // getApplicationInfo then needs the package to be installed; if it is not, the
                    // exception is caught and printed, leaving the new name and version but the
                    // old app name.
                    val archiveInfo = manager.getPackageArchiveInfo(result.filePath, 0)
                    if (archiveInfo != null) {
                        val packageName = archiveInfo.packageName
                        result.packageName = packageName
                        result.version = archiveInfo.versionName
                        result.appName = manager.getApplicationLabel(manager.getApplicationInfo(packageName, 128)).toString()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The event carries the refreshed path and package name, so the refresh above must
            // come first.
            EventBus.post(ScanManager.dispatcher, ScanResultEvent(result.filePath, result.packageName))
            request.storageNotifyTime = 0L
        } else {
            val name = result.virusName
            // A named real-time threat always raises the virus count; cleaner-style names also
            // raise the cleaner PUA count.
            if (name != null && name.length != 0) {
                ScanDataStore.setVirusCount(ScanDataStore.getVirusCount() + 1)
                val countedName = result.virusName
                if (countedName != null && countedName.contains("AndroidOS_FakeAdAlertCleaner", true)) {
                    ScanDataStore.setCleanerPuaCount(ScanDataStore.getCleanerPuaCount() + 1)
                    if (ScanSettings.isPuaCleanerScan()) {
                        ScanDataStore.setRealtimeIssuesCount(ScanDataStore.dataStore.decodeInt("realtime_issues_count", 0) + 1)
                    }
                } else {
                    ScanDataStore.setRealtimeIssuesCount(ScanDataStore.dataStore.decodeInt("realtime_issues_count", 0) + 1)
                }
                // Fake apps get their own alert, with the stored record id, and skip the threat
                // notification.
                if (result.isFake) {
                    val recordId = holder.recordId as String?
                    val context = AppGlobals.appContext
                    AppScope.get().launch(Dispatchers.IO) {
                        RealtimeAlerts.showFakeAppAlert(context, recordId, result)
                    }
                    return
                }
                var threatType: String? = null
                val threatName = result.virusName
                if (!TextUtils.isEmpty(threatName)) {
                    // The third comma-separated part is the threat type. For example, "X.A, FAM,
                    // RANSOM" sets isRansom in any case, while names with fewer than three parts
                    // never do.
                    val parts = threatName.split(",")
                    if (parts.size > 2) {
                        threatType = parts[2].trim()
                    }
                }
                var isRansom = false
                if (!TextUtils.isEmpty(threatType) && threatType.equals("RANSOM", ignoreCase = true)) {
                    isRansom = true
                }
                val alertName = result.virusName
                // Cleaner-style threats are notified only with PUA cleaner scanning on; otherwise
                // they fall back to checkRealtimeSkip.
                if (alertName != null && alertName.contains("AndroidOS_FakeAdAlertCleaner", true)) {
                    if (ScanSettings.isPuaCleanerScan()) {
                        ThreatNotifier.notifyThreat(result, isRansom, ThreatLabel.getThreatLabel(result), holder.recordId as String?)
                        return
                    }
                    checkRealtimeSkip(result)
                    return
                }
                ThreatNotifier.notifyThreat(result, isRansom, ThreatLabel.getThreatLabel(result), holder.recordId as String?)
                return
            }
            // Without a name, a result alerts only when it has a positive level and app privacy
            // scanning is enabled.
            if (privacyLevel <= 0 || !ScanSettings.isAppPrivacyScan()) {
                checkRealtimeSkip(result)
                return
            }
            // A trusted result whose privacy did not change since trust was granted is not alerted
            // again.
            if (holder.trustedPrivacy && !holder.privacyUpdated) {
                checkRealtimeSkip(result)
                return
            }
            val isUpdate = holder.privacyUpdated
            val recordId = holder.recordId as String?
            val context = AppGlobals.appContext
            // Everything below, including the issue count and counters, needs the app context;
            // with a null context nothing further happens.
            if (context != null) {
                if (privacyLevel > 0) {
                    FireBaseTracker.getInstance(context)
                        .trackThreatScanDetected("realtime", null, result.appName, result.packageName,
                            FireBaseTracker.getThreatType(result.virusName, privacyLevel), result.virusName)
                }
                // Level 3 or above gets the privacy alert on an IO coroutine. Levels 1 and 2 get a
                // toast or a notification, depending on license and protection level.
                if (privacyLevel >= 3) {
                    AppScope.get().launch(Dispatchers.IO) {
                        RealtimeAlerts.showPrivacyAlert(recordId, privacyLevel, context, result, isUpdate)
                    }
                } else {
                    if (privacyLevel <= 0) {
                        return
                    }
                    if (LicenseUtils.isLicenseExpired(context)) {
                        ScanAlertHelper.showToast(context, result.appName)
                    } else {
                        val riskLevel = ScanSettings.getProtectionLevel()
                        // A notification is shown when level 1 meets protection level 1, or level
                        // 2 meets protection level 1 or 2. Any other pairing gets a toast instead.
                        if (privacyLevel == 1 && riskLevel == 1 || privacyLevel == 2 && (riskLevel == 1 || riskLevel == 2)) {
                            val intent = Intent(context, TrackedLauncher::class.java)
                            intent.putExtra("Trigger", 8)
                            intent.flags = 335544320
                            val title = context.getString(2131887529)
                            val content = context.getString(2131887530)
                            val titleIdentifier = context.resources.getResourceEntryName(2131887529)
                            val contentIdentifier = context.resources.getResourceEntryName(2131887530)
                            // The same id 52136 is used for the extras, the PendingIntent request
                            // code, the notify call and the dispatcher, so they all refer to one
                            // notification.
                            SystemUtils.putNotificationExtras(52136, titleIdentifier, contentIdentifier, intent)
                            // On API 23 and later a different PendingIntent flag value is passed.
                            val activity: PendingIntent = if (Build.VERSION.SDK_INT >= 23) {
                                PendingIntent.getActivity(context, 52136, intent, 201326592)
                            } else {
                                PendingIntent.getActivity(context, 52136, intent, 134217728)
                            }
                            val builder = NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE")
                            builder.setTicker(title)
                            AppUtils.applyNotificationStyle(3, builder, context)
                            AppUtils.setNotificationContent(builder, title, content, activity)
                            SystemUtils.applyDeleteIntent(52136, titleIdentifier, contentIdentifier, builder)
                            val notification: Notification = builder.build()
                            notification.flags = 16
                            notification.contentIntent = activity
                            val systemService = context.getSystemService("notification")
                            (systemService as NotificationManager).notify(52136, notification)
                            val eventDispatcher = EventBus.getInstance()
                            EventBus.post(EventBusHolder.getDefault(), ThreatNotifiedEvent(result.packageName))
                            NotificationDispatcher.showNotificationWithIntentType(52136, 2131231477, titleIdentifier, contentIdentifier, intent, 1, true, 2)
                        } else {
                            ScanAlertHelper.showToast(context, result.appName)
                        }
                    }
                    // Usage is recorded for levels 1 and 2 whether a toast or a notification was
                    // shown; level 3 skips it.
                    UsageManager.getInstance(context).insertUsage(System.currentTimeMillis(), 1, 0, 0, 0, "REALTIMESCAN")
                }
                // Every alerted privacy result, whatever its level, raises the real-time issue
                // count and the per-level counters.
                ScanDataStore.setRealtimeIssuesCount(ScanDataStore.dataStore.decodeInt("realtime_issues_count", 0) + 1)
                val isExternal = result.isExternal
                val type = if (isExternal) 2 else 1
                val key: String = if (isExternal) result.filePath else result.packageName
                updateScanCounters(privacyLevel, type, key)
            }
        }
    }

    /**
     * Reports one finished target to the scan agent and logs it. With a null agent, as for
     * real-time scans, only the log runs.
     */
    fun onFileScanned(result: VirusScanResult) {
        // The progress label is the file path for external files and the app name otherwise.
        val resultFileName: String? = if (result.isExternal) result.filePath else result.appName
        val scanAgent = mCallback as ScanAgent?
        if (scanAgent != null) {
            val scanningPackage = result.packageName
            // The completed count is raised under the agent's lock, since several post-scan tasks
            // may finish at once.
            synchronized(scanAgent) {
                AppLog.d("ScanAgent", "finishedOneFile:$resultFileName;current index:" + scanAgent.completed)
                scanAgent.completed++
                if (ScanManager.isScanning.get() && resultFileName != null) {
                    scanAgent.currentApp = resultFileName
                    scanAgent.currentPackage = scanningPackage
                    scanAgent.updateProgress()
                }
            }
        }
        val costAgent = mCallback as ScanAgent?
        if (costAgent != null) {
            // The request's scan time is added to the agent's total cost.
            costAgent.addCostTime((params2 as ScanRequest).scanTimeMs)
        }
        val virusName = result.virusName
        val level = result.privacyResult.privacyLevel
        AppLog.d("a",
            "finished one target :$resultFileName, virus_name:$virusName, privacyLevel:$level")
    }

    companion object {
        @JvmStatic
        fun checkRealtimeSkip(result: VirusScanResult) {
            if (result.repackResult != null && ScanSettings.store.decodeBool("is_extra_repack_scan_enabled", false)) {
                AppLog.d("realtime:" + result.appName + " isRepack")
                return
            }
            if (result.vulnerability != null && ScanSettings.store.decodeBool("is_extra_vul_scan_enabled", false)) {
                AppLog.d("realtime:" + result.appName + " isVul")
                return
            }
            val mLastPermittedPackage = PrefsHolder.preferences.getString("ScannerGpBlockerLastPermitPackage", null)
            // The toast needs a non-empty package name that differs from the last permitted
            // package, or no stored last package at all; the last permitted package itself is
            // silent.
            if (!TextUtils.isEmpty(result.packageName) && (!TextUtils.isEmpty(mLastPermittedPackage) && mLastPermittedPackage != result.packageName || TextUtils.isEmpty(mLastPermittedPackage))) {
                val context = AppGlobals.appContext
                ScanAlertHelper.showToast(context, result.appName)
                UsageManager.getInstance(context).insertUsage(System.currentTimeMillis(), 1, 0, 0, 0, "REALTIMESCAN")
            }
        }

        @JvmStatic
        fun updateScanCounters(resourceId: Int, virusScanResultID: Int, packageName: String?) {
            val trustRepository = AppLockBase.trustRepository
            val isCounted = when (virusScanResultID) {
                1 -> !trustRepository.isPackageApproved(packageName)
                2 -> !trustRepository.isFileApproved(packageName)
                else -> true
            }
            if (isCounted) {
                when (resourceId) {
                    1 -> ScanDataStore.setLowPrivacyRiskCount(ScanDataStore.getLowPrivacyRiskCount() + 1)
                    2 -> ScanDataStore.setMediumPrivacyRiskCount(ScanDataStore.getMediumPrivacyRiskCount() + 1)
                    3 -> ScanDataStore.setHighPrivacyRiskCount(ScanDataStore.getHighPrivacyRiskCount() + 1)
                    else -> {}
                }
            }
        }
    }
}
