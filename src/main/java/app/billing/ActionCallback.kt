/*
 * Holds a single Function1 object that runs one of several callbacks, chosen by kind: purchase
 * recovery, an intro-price check, privacy and virus result text, the push registration result, a
 * purchase intent, three AppAuth flows (end-session, token exchange and refresh), and clean-up
 * after a package is removed. The two captured values, contextArg and extraArg, are cast to a
 * different type in each branch, so the kind and the argument types must match; a mismatch throws
 * ClassCastException when invoke runs. invoke returns Unit on every path that completes, so
 * callers get no result from it. The removal branch first clears a virus record or, failing that,
 * a privacy record. It then deletes the repackaged-app and vulnerable-app rows for the package
 * using direct Room queries and transactions.
 */
package app.billing


import app.crash.PlanClickListener
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import app.appauth.webview.AuthClientConfig
import app.appauth.webview.AuthConfigSource
import app.appauth.webview.AuthConfigWrapper
import app.appauth.webview.AuthResultCallback
import app.callback.ScamPatternHelper
import events.AppEventBus
import app.coroutine.EventBusHolder
import app.packages.AppPackage
import app.packages.LoginSuccessEvent
import app.packages.PushRegistrar
import app.packages.ScanEvent
import app.billing2.MultiPurposeHelper
import app.lock4.AppLockBase
import app.log.Logger2
import app.pkginfo.PackageIdentity
import app.scan2.PrivacyRepository
import app.scan7.ScanDataStore
import app.scan7.ScanManager
import app.scan7.ScanSettings
import app.crash2.AppAuthManager
import app.crash2.TokenExchangeCallback
import app.sss.SssHelper
import O9.StringUtils3
import app.timer.PrivacyViewHolder
import app.util.AppUtils
import app.melrolin.VirusRepository
import app.widget.InfoCardBinding
import com.android.billingclient.api.Purchase
import com.pelsavio.tmmssuite.consumer.main.ui.PurchaseActivityPresenter
import com.pelsavio.tmmssuite.scan.internal.database.extradb.ExtraDataBase
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.service2.entity.RegDestinationIdResult
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.TokenRequest
import scanentry.PrivacyEntry
import scanentry.RepackEntry
import scanentry.VirusEntry
import scanentry.VulEntry as VulAppEntry
import tls.platform.AppScope

/**
 * A Function1 adapter whose [kind] selects the callback to run:
 *   0  recover unacknowledged or pending purchases
 *   1  check whether the intro price is still available for a sku
 *   2  show the privacy risk summary of the given entries
 *   3  show the virus entry that matches a scan event
 *   4  handle the push registration result
 *   5  start the purchase intent
 *   6  start the AppAuth end-session flow
 *   7  run the token exchange
 *   8  refresh the token with a new auth configuration
 *   else  clean up scan records after a package was removed
 */
class ActionCallback : Function1<Any?, Any?> {

    /**
     * Any value outside 0..8, negatives included, falls through to the package-removal branch.
     */
    @JvmField
    val kind: Int
    /**
     * The meaning of contextArg and extraArg depends on kind. For kind 0 they are the processing
     * order ids and the action label. For 4 they are the PreferenceHelper and the registration id,
     * for 6 the activity and the caller id, for 7 the subject token and the callback key, for 8
     * the result callback and the refresh argument. For removal they are the ScamPatternHelper and
     * the Context.
     */
    @JvmField
    val contextArg: Any?
    @JvmField
    val extraArg: Any?

    constructor(contextArg: Any?, kind: Int, extraArg: String?) {
        // Takes contextArg first and kind second, and only accepts a String? as extraArg.
        this.kind = kind
        this.contextArg = contextArg
        this.extraArg = extraArg
    }

    /**
     * Takes extraArg first and kind last. Callers whose extraArg is not a String, such as the
     * StringBuilder for kind 2 or the presenter for kind 5, can only use this form.
     */
    constructor(extraArg: Any?, contextArg: Any?, kind: Int) {
        this.kind = kind
        this.extraArg = extraArg
        this.contextArg = contextArg
    }

    /**
     * The casts to List<String> and similar types are unchecked at runtime, so a wrong element
     * type only fails later, when an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Each element is cast to Purchase on its own, so a list containing anything else
                // throws once that element is reached.
                val arg = p1 as List<*>
                for (purchase in arg) {
                    purchase as Purchase
                    // Only purchases in state 1 (purchased) are passed to recover; all others in the
                    // list are ignored.
                    if (purchase.purchaseState == 1) {
                        // extraArg is only used as a label in the recovery log lines; contextArg
                        // holds the order ids still being processed.
                        recover(purchase, extraArg as String, contextArg as ArrayList<String>)
                    }
                }
            }
            1 -> {
                // p1 holds the skus already bought; extraArg is the sku whose intro price is
                // checked.
                checkItemNotAvailable(extraArg as String, contextArg as PlanClickListener, p1 as List<String>)
            }
            2 -> {
                // The StringBuilder is appended to and not cleared, so any text already in it
                // stays in front of the summary.
                buildPrivacySummary(p1 as List<PrivacyEntry>, extraArg as StringBuilder, contextArg as PrivacyViewHolder)
            }
            3 -> {
                processVirusResult(p1 as List<VirusEntry>, extraArg as ScanEvent, contextArg as MultiPurposeHelper)
            }
            4 -> {
                val result = p1 as RegDestinationIdResult
                // Success needs the detail code to equal the string "200"; a null detail or any
                // other code takes the else path.
                if (result.detail?.code == "200") {
                    val pref = contextArg as PreferenceHelper
                    // pid!! throws NullPointerException if no pid is stored, before the
                    // registration id is saved.
                    val pid = pref.pid()
                    pref.setGcmRegistrationIDWithPidCheck(extraArg as String, pid!!)
                    AppEventBus.post(EventBusHolder.getInstance(), PushRegistrar())
                } else {
                    // The failure event carries the server code, or the text "null response" when
                    // detail or its code is null.
                    AppEventBus.post(
                        EventBusHolder.getInstance(),
                        LoginSuccessEvent(result.detail?.code ?: "null response"),
                    )
                }
            }
            // p1 is ignored here; the presenter handles the intent held in contextArg.
            5 -> {
                (extraArg as PurchaseActivityPresenter).handleIntent(contextArg as Intent)
            }
            6 -> {
                // A null configuration ends this branch silently, with no callback and no activity
                // start.
                val config = p1 as AuthorizationServiceConfiguration?
                if (config != null) {
                    Logger2.log("AppAuth", "start endIntent, idToken: ${AppAuthManager.loadAuthState().idToken}")
                    val additionalParams = HashMap<String, String>()
                    // When the generated state is null it is passed to the builder as null; only a
                    // non-null value is checked for emptiness.
                    val state: String? = SssHelper.generateToken()
                    if (state != null) {
                        AppScope.checkNotEmpty(state, "state must not be empty")
                    }
                    val idTokenHint: String? = AppAuthManager.loadAuthState().idToken
                    if (idTokenHint != null) {
                        AppScope.checkNotEmpty(idTokenHint, "idTokenHint must not be empty")
                    }
                    val redirectUri: Uri = Uri.parse("com.example.suite://auth/callback")
                    // The additional parameter map is empty, so the request carries only the id
                    // token hint, the redirect and the state.
                    val request = EndSessionRequest.Builder(config)
                        .setIdTokenHint(idTokenHint)
                        .setPostLogoutRedirectUri(redirectUri)
                        .setState(state)
                        .setAdditionalParameters(additionalParams)
                        .build()
                    // When authService is null, intentForReturn is null and the !! below throws
                    // NullPointerException.
                    val service = AppAuthManager.authService
                    // The end-session page opens in a browser tab, and the result comes back
                    // through the library's management activity.
                    val intentForReturn = service?.getEndSessionRequestIntent(request)
                    val activity = contextArg as AppAuthHandleActivity
                    // The caller id is put on the activity's own current intent before launching.
                    // Request code 5044 is what the activity's onActivityResult receives back for
                    // this flow.
                    activity.intent.putExtra("k_end_session_cb_caller_id", extraArg as String)
                    activity.startActivityForResult(intentForReturn!!, 5044)
                }
            }
            7 -> {
                val config2 = p1 as AuthorizationServiceConfiguration?
                val key = extraArg as String
                // With no configuration, the callback registered under the key gets an
                // AuthorizationException of type 0 and code -1. If no callback is registered under
                // that key, nothing happens.
                if (config2 == null) {
                    (AppAuthManager.tokenCallbacks[key] as AuthResultCallback?)
                        ?.onResult(null, AuthorizationException(0, -1, null, null, null, null))
                } else {
                    // The subject token is optional. When it is null, the subject_token parameter
                    // is left out and only the two token-type parameters are sent.
                    val subjectToken = contextArg as String?
                    if (subjectToken != null) {
                        AppScope.checkNotEmpty(subjectToken, "subject token cannot be empty if defined")
                    }
                    val exchangeParams = HashMap<String, String>()
                    // Together with the token-exchange grant type, these two parameters ask the
                    // server to trade an access token for a refresh token.
                    exchangeParams["subject_token_type"] = "urn:ietf:params:oauth:token-type:access_token"
                    exchangeParams["requested_token_type"] = "urn:ietf:params:oauth:token-type:refresh_token"
                    if (subjectToken != null) exchangeParams["subject_token"] = subjectToken
                    val request = TokenRequest.Builder(config2, "YOUR_CLIENT_ID")
                        .setGrantType("urn:ietf:params:oauth:grant-type:token-exchange")
                        .setAdditionalParameters(exchangeParams)
                        .build()
                    val service = AppAuthManager.authService
                    // With no service the request is dropped, and the callback stored under the
                    // key is never called.
                    if (service != null) {
                        // The service was built with the app's client configuration, which also
                        // decides whether plain-HTTP endpoints are accepted.
                        service.performTokenRequest(request, TokenExchangeCallback(key, 0))
                    }
                }
            }
            8 -> {
                val config = p1 as AuthorizationServiceConfiguration?
                val callback = contextArg as Function2<Any?, String, Unit>
                if (config == null) {
                    // A missing configuration is reported through the callback as a null result
                    // with a message, instead of an exception.
                    callback.invoke(null, "null auth config.")
                } else {
                    // The new configuration and redirect are stored on the loaded auth state
                    // first; then refresh runs with extraArg and the same callback.
                    AppAuthManager.loadAuthState().authState = AuthConfigSource(
                        AuthConfigWrapper(config, Uri.parse("com.example.suite://auth/callback"))
                    )
                    AppAuthManager.refresh(extraArg as String, callback)
                }
            }
            else -> {
                // p1 is the removed package, extraArg the Context used for package lookups, and
                // contextArg receives the virus-removal notice.
                onRemove(p1 as PackageIdentity, extraArg as Context, contextArg as ScamPatternHelper)
            }
        }
        // Every branch that completes ends here, so the value returned to the caller never depends
        // on kind.
        return Unit
    }

    /**
     * Unacknowledged purchases always get a license. Acknowledged ones get one only when their
     * order id is in the processing list. For example, an acknowledged order "A" with identifiers
     * ["A"] is licensed, while with an empty list it is skipped without a log line.
     */
    private fun recover(purchase: Purchase, action: String, identifiers: ArrayList<String>) {
        if (!purchase.isAcknowledged) {
            Logger2.log(
                "TMMSBillingManager",
                "start recover ${purchase.orderId} -> not acknowledged, from $action",
            )
            BillingManager.setLicense(purchase)
        } else if (identifiers.contains(purchase.orderId)) {
            Logger2.log(
                "TMMSBillingManager",
                "start recover ${purchase.orderId} -> in processing list, from $action",
            )
            BillingManager.setLicense(purchase)
        }
    }

    private fun checkItemNotAvailable(sku: String, callback: PlanClickListener, purchasedItems: List<String>) {
        // When the forced flag is set, the check always passes. Otherwise, with the stored flag
        // false, purchasedItems ["x"] and sku "y", the check logs OK and calls back with true.
        // With sku "x" it logs FAILED and the callback is not called at all.
        if (!BillingStorage.isIntroForced() &&
            (BillingStorage.kvStore.getBoolean("isIntroPriceBought", false) || purchasedItems.contains(sku))
        ) {
            Logger2.log("Intro_Pr_Pop_Check", "ck sku of itp availability: FAILED, sku in purchase history.")
        } else {
            Logger2.log("Intro_Pr_Pop_Check", "ck sku of itp availability: OK, VALID")
            callback.invoke(true)
        }
    }

    private fun buildPrivacySummary(
        list: List<PrivacyEntry>,
        descBuilder: StringBuilder,
        holder: PrivacyViewHolder,
    ) {
        for (item in list) {
            // installType 1 shows the package name; any other value shows the file path.
            descBuilder.append(if (item.installType == 1) item.pkgName else item.filePath).append(":\n")
            // Levels 1 to 3 map to LOW, MEDIUM and HIGH; 0 or any other value gives UNKNOWN. For
            // example, installType 1, package "a.b" and level 2 append "a.b:\nPrivacy Risk
            // MEDIUM\n".
            descBuilder.append(
                when (item.privacyRiskLevel) {
                    1 -> "Privacy Risk LOW"
                    2 -> "Privacy Risk MEDIUM"
                    3 -> "Privacy Risk HIGH"
                    else -> "Privacy Risk UNKNOWN"
                }
            ).append("\n")
        }
        (holder.binding as InfoCardBinding).subtitleText.setText(descBuilder.toString())
    }

    private fun processVirusResult(list: List<VirusEntry>, scanEvent: ScanEvent, button: MultiPurposeHelper) {
        val filtered = ArrayList<VirusEntry>()
        // Entries whose virusInfo contains this name are kept only while
        // ScanSettings.isPuaCleanerScan() is true. Entries with a null virusInfo are always kept.
        val virusInfo = "AndroidOS_FakeAdAlertCleaner"
        for (entry in list) {
            val current = entry.virusInfo
            if (current != null) {
                val isMatch = StringUtils3.contains(current, virusInfo, true)
                if (!isMatch || ScanSettings.isPuaCleanerScan()) {
                    filtered.add(entry)
                }
            } else {
                filtered.add(entry)
            }
        }
        var matchedPkgName: String? = null
        var appName: String? = null
        for (entry in filtered) {
            // The first filtered entry with the event's package name wins; any later duplicates
            // are ignored.
            if (entry.pkgName == scanEvent.packageName) {
                matchedPkgName = entry.pkgName
                appName = AppUtils.getAppName(entry.pkgName)
                break
            }
        }
        // isNullOrEmpty also treats a matched but empty package name as no match, which triggers
        // the stored-list lookup.
        if (matchedPkgName.isNullOrEmpty()) {
            // Nothing matched in the given list: load the stored entries and try again.
            val action = ScanSettings.getProtectionLevel()
            // The lambda writes the same matchedPkgName and appName variables, and only changes
            // the view if the loaded list contains the package.
            val onLoaded: (List<VirusEntry>) -> Unit = { loaded ->
                for (entry in loaded) {
                    if (entry.pkgName == scanEvent.packageName) {
                        matchedPkgName = entry.pkgName
                        appName = AppUtils.getAppName(entry.pkgName)
                        break
                    }
                }
                if (!matchedPkgName.isNullOrEmpty()) {
                    val tv = (button.binding as InfoCardBinding).detailView as TextView
                    tv.text = matchedPkgName + ": " + appName
                }
            }
            // The stored list is loaded on the IO dispatcher, so this method returns before the
            // fallback lookup finishes.
            AppScope.scope().launch(Dispatchers.IO) {
                ScanDataStore.loadVirusList(action, onLoaded)
            }
        } else {
            val tv = (button.binding as InfoCardBinding).detailView as TextView
            // The text is built by string concatenation, so a null app name shows as "com.x:
            // null".
            tv.text = matchedPkgName + ": " + appName
        }
    }

    private fun onRemove(entry: PackageIdentity, context: Context, callback: ScamPatternHelper) {
        val virusRepo = AppLockBase.virusRepository
        val pkgName = entry.pkgName

        // A virus record takes precedence; the privacy record is only handled when there is none.
        run threatCleanup@{
            // A non-null result implies pkgName was non-null and non-empty, which is what makes
            // the pkgName!! calls in this block hold.
            val virusMatch = findVirusRecord(virusRepo, pkgName)
            if (virusMatch != null) {
                var matchedRecord: VirusEntry? = null
                // The record passed to the callback comes from a scan of all entries, separately
                // from the DAO lookup above.
                for (item in virusRepo.getAllEntries()) {
                    if (item.pkgName == pkgName) {
                        matchedRecord = item
                        break
                    }
                }
                try {
                    // If the package is still installed, the entry is removed asynchronously by
                    // package name. If it is gone, NameNotFoundException switches to removal by
                    // record id.
                    context.packageManager.getPackageInfo(pkgName!!, 0)
                    virusRepo.removeEntryAsync(pkgName)
                } catch (e: PackageManager.NameNotFoundException) {
                    // Without a matching record there is no id to delete, so the block is left and
                    // the removal callback is skipped.
                    val record = matchedRecord ?: return@threatCleanup
                    // On the main thread the delete is moved to the IO dispatcher; on any other
                    // thread it runs directly.
                    val isMainThread = Looper.myLooper() == Looper.getMainLooper()
                    val id = record.id
                    if (isMainThread) {
                        AppScope.scope().launch(Dispatchers.IO) {
                            virusRepo.removeEntry(id)
                        }
                    } else {
                        virusRepo.removeEntry(id)
                    }
                }
                // Only packages not approved in the trust repository trigger the notice.
                // Main.immediate runs it at once when already on the main thread.
                if (!AppLockBase.trustRepository.isPackageApproved(pkgName)) {
                    AppScope.scope().launch(Dispatchers.Main.immediate) {
                        callback.onVirusAppRemoved(matchedRecord, entry)
                    }
                }
                return@threatCleanup
            }

            val privacyRepo = AppLockBase.privacyRepository
            // findPrivacyRecord returns -1 when there is no record, so any level of 0 or more
            // counts as a match.
            val privacyMatch = findPrivacyRecord(privacyRepo, pkgName)
            if (privacyMatch >= 0) {
                try {
                    context.packageManager.getPackageInfo(pkgName!!, 0)
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        AppScope.scope().launch(Dispatchers.IO) {
                            // While the package is still installed, the privacy record is deleted
                            // by file path, using the package name as that path.
                            privacyRepo.deleteByFilePath(pkgName)
                        }
                    } else {
                        privacyRepo.deleteByFilePath(pkgName)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // Once the package is gone, the record is found by package name and deleted by
                    // its id.
                    var matchedRecord: PrivacyEntry? = null
                    for (item in privacyRepo.getAllRecords()) {
                        if (item.pkgName == pkgName) {
                            matchedRecord = item
                            break
                        }
                    }
                    if (matchedRecord == null) {
                        return@threatCleanup
                    }
                    val isMainThread = Looper.myLooper() == Looper.getMainLooper()
                    val id = matchedRecord.id
                    if (isMainThread) {
                        AppScope.scope().launch(Dispatchers.IO) {
                            privacyRepo.deleteByPackageName(id)
                        }
                    } else {
                        privacyRepo.deleteByPackageName(id)
                    }
                }
                if (!AppLockBase.trustRepository.isPackageApproved(pkgName)) {
                    AppScope.scope().launch(Dispatchers.Main.immediate) {
                        // The count is lowered using the record's privacy risk level, and only for
                        // packages that are not approved.
                        ScanManager.decrementPrivacyCount(privacyMatch)
                    }
                }
                // This event is posted for every privacy match, approved or not, after the
                // deletion has been scheduled or done.
                AppEventBus.post(EventBusHolder.getInstance(), AppPackage(pkgName!!))
            }
        }

        // Look up the repackaged-app record of the package.
        val extraDao = ExtraDataBase.extraDataScope.value.extraRecordDao()
        // A null or empty package name skips the query entirely, leaving repackApp null.
        val repackApp: RepackEntry? = if (pkgName != null && pkgName.length != 0) {
            val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * from repackApps where pkg_name = ?", 1)
            query.bindString(1, pkgName)
            val database = extraDao.database
            // Room throws here if a coroutine transaction is open on this thread; the query below
            // runs synchronously on the calling thread.
            database.assertNotSuspendingTransaction()
            val cursor = androidx.room.util.query(database, query, false)
            try {
                // Each lookup throws IllegalArgumentException if the table lacks the column,
                // before any row is read.
                val filePathIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "file_path")
                val pkgNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "pkg_name")
                val appNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "app_name")
                val appFileTypeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "app_file_type")
                val oriSha1Index = androidx.room.util.getColumnIndexOrThrow(cursor, "ori_sha1")
                val oriLabelIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "ori_label")
                val oriUrlIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "ori_url")
                val oriWebsiteIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "ori_website")
                val oriPkgNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "ori_pkg_name")
                val oriCategoryIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "ori_category")
                val isOriginalIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "is_original")
                val marsResultCodeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "mars_result_code")
                val marsPrivacyRiskLevelIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "mars_privacy_risk_level")
                val marsLeakBitmapIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "mars_leak_bitmap")
                val marsTimestampIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "mars_timestamp")
                val marsBehaviorBitmapIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "mars_behavior_bitmap")
                // Only the first row is read; any further rows for the same package are ignored.
                if (cursor.moveToFirst()) {
                    RepackEntry(
                        if (cursor.isNull(filePathIndex)) null else cursor.getString(filePathIndex),
                        if (cursor.isNull(pkgNameIndex)) null else cursor.getString(pkgNameIndex),
                        if (cursor.isNull(appNameIndex)) null else cursor.getString(appNameIndex),
                        cursor.getInt(appFileTypeIndex),
                        if (cursor.isNull(oriSha1Index)) null else cursor.getString(oriSha1Index),
                        if (cursor.isNull(oriLabelIndex)) null else cursor.getString(oriLabelIndex),
                        if (cursor.isNull(oriUrlIndex)) null else cursor.getString(oriUrlIndex),
                        if (cursor.isNull(oriWebsiteIndex)) null else cursor.getString(oriWebsiteIndex),
                        if (cursor.isNull(oriPkgNameIndex)) null else cursor.getString(oriPkgNameIndex),
                        cursor.getInt(oriCategoryIndex),
                        cursor.getInt(isOriginalIndex),
                        cursor.getInt(marsResultCodeIndex),
                        cursor.getInt(marsPrivacyRiskLevelIndex),
                        if (cursor.isNull(marsLeakBitmapIndex)) null else cursor.getString(marsLeakBitmapIndex),
                        cursor.getLong(marsTimestampIndex),
                        if (cursor.isNull(marsBehaviorBitmapIndex)) null else cursor.getString(marsBehaviorBitmapIndex),
                    )
                } else {
                    null
                }
            } finally {
                // The finally block closes the cursor and returns the query object to Room's pool,
                // even when reading a column throws.
                cursor.close()
                query.release()
            }
        } else {
            null
        }
        // The delete runs only when a row was found, so a package with no repackaged record makes
        // no write.
        if (pkgName != null && repackApp != null) {
            // Delete the repackaged-app record in a transaction.
            val recordDao = ExtraDataBase.extraDataScope.value.extraRecordDao()
            val database = recordDao.database
            database.assertNotSuspendingTransaction()
            val deleteStatement = recordDao.deleteStatement
            // The shared delete statement takes the package name as its single argument.
            val statement = deleteStatement.acquire()
            statement.bindString(1, pkgName)
            // setTransactionSuccessful before endTransaction commits the delete. If
            // executeUpdateDelete throws, endTransaction rolls it back, and the statement is still
            // released for reuse.
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
                deleteStatement.release(statement)
            }
            ScanManager.callback
        }

        // Look up the vulnerable-app record of the package.
        val cacheDb = ExtraDataBase.extraDataScope.value.extraCacheDao()
        // Same lookup pattern as above, against the vulApps table of the cache DAO.
        val vulnApp: VulAppEntry? = if (pkgName != null && pkgName.length != 0) {
            val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM vulApps where pkg_name = ?", 1)
            query.bindString(1, pkgName)
            val database = cacheDb.database
            database.assertNotSuspendingTransaction()
            val cursor = androidx.room.util.query(database, query, false)
            try {
                val filePathIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "file_path")
                val pkgNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "pkg_name")
                val appNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "app_name")
                val appFileTypeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "app_file_type")
                val riskIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "risk")
                val bitmapIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "bitmap")
                val highListIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "high_list")
                val mediumListIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "medium_list")
                val lowListIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "low_list")
                val marsResultCodeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "mars_result_code")
                val marsPrivacyRiskLevelIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "mars_privacy_risk_level")
                val marsLeakBitmapIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "mars_leak_bitmap")
                val marsTimestampIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "mars_timestamp")
                val marsBehaviorBitmapIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "mars_behavior_bitmap")
                if (cursor.moveToFirst()) {
                    // Nullable text columns become null; the integer and long columns are read
                    // directly.
                    VulAppEntry(
                        if (cursor.isNull(filePathIndex)) null else cursor.getString(filePathIndex),
                        if (cursor.isNull(pkgNameIndex)) null else cursor.getString(pkgNameIndex),
                        if (cursor.isNull(appNameIndex)) null else cursor.getString(appNameIndex),
                        cursor.getInt(appFileTypeIndex),
                        cursor.getInt(riskIndex),
                        if (cursor.isNull(bitmapIndex)) null else cursor.getString(bitmapIndex),
                        if (cursor.isNull(highListIndex)) null else cursor.getString(highListIndex),
                        if (cursor.isNull(mediumListIndex)) null else cursor.getString(mediumListIndex),
                        if (cursor.isNull(lowListIndex)) null else cursor.getString(lowListIndex),
                        cursor.getInt(marsResultCodeIndex),
                        cursor.getInt(marsPrivacyRiskLevelIndex),
                        if (cursor.isNull(marsLeakBitmapIndex)) null else cursor.getString(marsLeakBitmapIndex),
                        cursor.getLong(marsTimestampIndex),
                        if (cursor.isNull(marsBehaviorBitmapIndex)) null else cursor.getString(marsBehaviorBitmapIndex),
                    )
                } else {
                    null
                }
            } finally {
                cursor.close()
                query.release()
            }
        } else {
            null
        }
        // The vulnerable-app row is deleted only if the query above found one.
        if (pkgName != null && vulnApp != null) {
            // Delete the vulnerable-app record in a transaction.
            val vulDao = ExtraDataBase.extraDataScope.value.extraCacheDao()
            val database = vulDao.database
            database.assertNotSuspendingTransaction()
            val deleteStatement = vulDao.deleteStatement
            val statement = deleteStatement.acquire()
            statement.bindString(1, pkgName)
            // The same commit or roll-back rule as the repackaged delete applies, and the
            // statement is released either way.
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
                deleteStatement.release(statement)
            }
            ScanManager.callback
        }
    }

    // A failed lookup is treated like a missing record.
    private fun findVirusRecord(repo: VirusRepository, pkgName: String?): VirusEntry? =
        try {
            // An empty name returns null without touching the database; SQLite or state errors
            // below also become null.
            pkgName?.let { name ->
                if (name.length != 0) repo.dao.findByPackage(name) else null
            }
        } catch (e: SQLiteException) {
            null
        } catch (e: IllegalStateException) {
            null
        }

    // Returns the privacy risk level of the package's record, or -1 when there is none.
    private fun findPrivacyRecord(repo: PrivacyRepository, pkgName: String?): Int =
        repo.privacyDao.findByPackageName(pkgName)?.privacyRiskLevel ?: -1
}
