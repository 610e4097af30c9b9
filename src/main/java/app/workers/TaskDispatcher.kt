/*
 * Runs one deferred action chosen by kind, casting first, second and third to whatever that branch
 * needs. Kinds 0 and 1 deliver a call result or failure to a retrofit callback. Kind 2 sends a
 * feedback entry for a URL and posts the result to the UI thread. Kind 4 scans installed packages
 * into an owned list and reports each new item to a handler. Kind 5 adds one package to a guarded
 * or locked list. Kind 10 decodes a Play Integrity token and reports the verdict, and kind 19
 * fills a purchase screen from billing SKU details.
 */
package app.workers

import app.prefs.PrefsHolder
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.callbacks.CallbackHandler
import app.callbacks2.VpnUtil
import app.guide.listener.DebouncedClickListener
import codec.TextCodec
import com.android.billingclient.api.SkuDetails
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.playintegrity.v1.PlayIntegrity
import com.google.api.services.playintegrity.v1.PlayIntegrityRequestInitializer
import com.google.api.services.playintegrity.v1.model.DecodeIntegrityTokenRequest
import com.google.api.services.playintegrity.v1.model.DecodeIntegrityTokenResponse
import com.google.auth.http.HttpCredentialsAdapter
import com.google.auth.oauth2.GoogleCredentials
import com.pelsavio.billingsecurity.ui.EvriVoAppAddActivity
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesClickAction
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WtpFeedbackActivity
import com.pelsavio.tmmssuite.wtp.WtpManager
import common.CommonUtils
import app.guard.SecurityHelper
import app.log.AppGlobals
import app.log.DigestUtil
import com.pelsavio.tmmssuite.core.sys.Logger
import app.log.PackageUtils
import app.tutorial.ViewFinder
import org.greenrobot.eventbus.EventBus
import app.teltebex.ui.SignOutRunnable
import app.integrity.IntegrityTokenListener
import launcher.LauncherWidget
import app.lifecycle.LocaleMapper
import app.billing2.AppItem
import app.billing2.AppLoadedEvent
import app.billing2.BillingAppHelper
import app.graphics.DrawableUtils
import app.billing2.EvriVoPrefs
import com.android.billingclient.api.BillingResult
import app.util.AppUtils
import wtpimpl.FeedbackClient
import wtpimpl.UrlEntryFactory
import wtpimpl.WtpManagerImpl
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.charset.StandardCharsets

/**
 * Runs one of several deferred actions; [kind] selects the action and [first], [second] and [third]
 * hold the values it works on.
 */
class TaskDispatcher(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Runnable {
    /**
     * The when has no else branch, so any other kind returns without effect. A field whose type
     * does not match its branch's casts throws ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val call = (first as CallbackHandler).primary as DelegatingCall

                // Cancellation is checked at delivery time on the wrapped call. A call cancelled
                // after its response arrived still reaches the callback as a failure with
                // IOException("Canceled"), not through onResponse.
                val canceled = call.delegate.isCanceled()
                if (canceled) {
                    (second as retrofit2.Callback<Any?>).onFailure(call, IOException("Canceled"))
                } else {
                    (second as retrofit2.Callback<Any?>).onResponse(call, third as retrofit2.Response<Any?>)
                }
            }

            // The throwable in third is passed on as is, with no cancellation check.
            1 -> {
                val call = (first as CallbackHandler).primary as DelegatingCall

                (second as retrofit2.Callback<Any?>).onFailure(call, third as Throwable)
            }

            2 -> {
                val activity = first as WtpFeedbackActivity
                WtpManager.getInstance()
                // The key read from the encrypted asset is passed unchanged as the first argument
                // of sendFeedback.
                val authKey = SecurityHelper.readEncryptedAsset("PelsaVio/wtp_feedback_auth")
                WtpManager.getInstance() as WtpManagerImpl
                val encoded = TextCodec.encode(third as String)
                val url = second as String
                // The encoded text from third goes into the entry. The url read back from the
                // entry is run through TextCodec.decode before sending.
                val entry = UrlEntryFactory.INSTANCE.create(
                    url,
                    10000,
                    true,
                    -1,
                    false,
                    encoded,
                    "TMMS Feedback",
                    false
                )
                Logger.info("WtpFeedbackActivity", "Entry: $entry")
                WtpManager.getInstance()
                // With the global name in use it is the uid. Otherwise it is derived from the device
                // ID, and it stays null when no device ID is available.
                var uid: String? = null
                if (PrefsHolder.useGlobalName()) {
                    uid = AppGlobals.name
                } else {
                    val deviceId = ViewFinder.getDeviceId(AppGlobals.appContext)
                    if (deviceId != null) {
                        // The device ID is hashed with DigestUtil.md5 and the fixed second
                        // argument, so sendFeedback receives the hash and not the raw ID.
                        uid = DigestUtil.md5(deviceId, "uidForWtp")
                    }
                }
                // The last argument is the negation of isNetworkAvailable, so it is true when the
                // device has no network.
                val feedbackResult = FeedbackClient.INSTANCE.sendFeedback(
                    authKey,
                    url,
                    entry.category,
                    TextCodec.decode(entry.url),
                    uid,
                    "TMMS",
                    "17.1.0",
                    LocaleMapper.mapLanguage(activity.resources.configuration.locale.toString()),
                    !AppUtils.isNetworkAvailable(activity)
                )

                // The progress dialog is dismissed on this thread. The activity, the URL and the
                // feedback result are then handed to the UI thread in a SignOutRunnable.
                AppUtils.dismissDialog(activity.progressDialog)
                activity.runOnUiThread(
                    SignOutRunnable(
                        activity,
                        url,
                        feedbackResult,
                        0
                    )
                )
            }

            // Kind 4 rebuilds the owned app list from installed packages. Message 10 goes out for
            // each accepted app, and message 11 goes out once at the end.
            4 -> {
                val appManager = first as BillingAppHelper
                val activity = second as EvriVoAppAddActivity
                val handler = third as Handler
                // The list is cleared under its lock first, so a repeat scan starts from empty
                // instead of appending duplicates.
                synchronized(appManager.ownedLock) { appManager.ownedApps.clear() }
                val manager = PackageUtils.getPackageManager()

                (PackageUtils.getInstalledPackages(activity, true) as ArrayList<String>).forEach {
                    var packageInfo: PackageInfo? = null
                    // A package that cannot be looked up is only logged. packageInfo stays null,
                    // and the null check below skips it.
                    try {
                        packageInfo = manager.getPackageInfo(it, 512)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val applicationInfo = packageInfo?.applicationInfo
                    if (applicationInfo != null &&
                        !TextUtils.isEmpty(applicationInfo.packageName)
                    ) {
                        val isSearchableAppInfo: Boolean = appManager.isGuardTarget(
                            activity,
                            applicationInfo
                        )
                        // A package is kept only if it is a guard target and is absent from
                        // loadOthers().
                        if (isSearchableAppInfo && !EvriVoPrefs.loadOthers()
                                .contains(applicationInfo.packageName)
                        ) {
                            val packageName = applicationInfo.packageName
                            // A package whose flag is already set in either key set is skipped.
                            // For example, a name in booleanKeys with getFlag true hits
                            // return@forEach, which moves to the next package and does not end the
                            // scan.
                            if ((EvriVoPrefs.booleanKeys.contains(packageName) &&
                                        EvriVoPrefs.getFlag(packageName))
                                || (EvriVoPrefs.otherBooleanKeys.contains(packageName) &&
                                        EvriVoPrefs.getOtherFlag(packageName))
                            ) {
                                return@forEach
                            }
                            val appInfo = AppItem()
                            appInfo.icon = DrawableUtils.resize(
                                activity, applicationInfo.loadIcon(manager),
                                48
                            )
                            appInfo.label =
                                applicationInfo.loadLabel(manager) as String
                            appInfo.packageName = applicationInfo.packageName
                            appInfo.checked = false
                            // Adding and sorting under the same lock keeps ownedApps sorted for
                            // any reader that synchronizes on ownedLock.
                            synchronized(appManager.ownedLock) {
                                appManager.ownedApps.add(appInfo)
                                appManager.sortApps(appManager.ownedApps)
                            }
                            // Each message 10 carries the item just added, so the handler can show
                            // apps as they are found.
                            handler.obtainMessage(10, appInfo)
                                .sendToTarget()
                        }
                    }
                }
                // Message 11 with no payload marks the end of the scan. It is sent even when no
                // package was accepted.
                handler.obtainMessage(
                    11,
                    null
                )
                    .sendToTarget()
            }

            5 -> registerLauncherApp()

            // Kind 10: first supplies the remote config whose dataHolder gets the outcome, second
            // is the integrity token, and third is the credentials JSON.
            10 -> {
                val credentialsJson = third as String
                val trackingResult = (first as IntegrityTokenListener).remoteConfig

                val request: DecodeIntegrityTokenRequest = DecodeIntegrityTokenRequest()
                request.integrityToken = second as String

                try {
                    // The credentials JSON string becomes a UTF-8 byte stream, because
                    // GoogleCredentials.fromStream reads from an InputStream.
                    val asStream = ByteArrayInputStream(credentialsJson.toByteArray(
                        (StandardCharsets.UTF_8)))


                    // The credentials are scoped to the Play Integrity OAuth scope before they are
                    // wrapped for the HTTP client.
                    val scopedCredentials = (GoogleCredentials.fromStream(
                        asStream
                    )
                        .createScoped("https://www.googleapis.com/auth/playintegrity"))

                    val integrityServiceOauth2credentials =
                        HttpCredentialsAdapter(
                            (scopedCredentials)
                        )
                    // Create a Play Integrity API client library instance.
                    val netHttpTransport = NetHttpTransport()
                    // A new transport and client are built on every run. The application name is
                    // the app's own package name.
                    val integrityService = PlayIntegrity.Builder(
                        netHttpTransport, GsonFactory(),
                        integrityServiceOauth2credentials
                    ).setApplicationName(AppGlobals.appContext.packageName)
                        .setGoogleClientRequestInitializer(PlayIntegrityRequestInitializer()).build()

                    // The token is decoded for this app's package name, and execute() performs the
                    // call on the current thread.
                    val response: DecodeIntegrityTokenResponse? =
                        (integrityService.v1()).decodeIntegrityToken(AppGlobals.appContext.packageName, request)
                            .execute()

                    // A null response, or one whose string form is empty, is logged as "Empty
                    // response". Otherwise only the device recognition verdict is forwarded.
                    if (response == null || TextUtils.isEmpty(response.toString())) {
                        trackingResult.dataHolder.log(
                            "Empty response"
                        )
                    } else {
                        trackingResult.dataHolder.handleIntegritySuccess(
                            response.tokenPayloadExternal.deviceIntegrity.deviceRecognitionVerdict
                        )
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    trackingResult.dataHolder.log(
                        e.toString()
                    )
                }
            }

            19 -> with(first as PremiumFeaturesPurchaseActivity) {
                // A nonzero response code (0 is BillingClient's OK) dismisses the dialog and shows
                // an error. The SKU fields are left unchanged.
                if ((second as BillingResult).responseCode != 0) {
                    CommonUtils.dismissProgressDialog()
                    CommonUtils.showBillingError(this)
                } else {
                    (third as List<SkuDetails>?)?.forEach {
                        // The yearly check comes first, so a SKU whose id holds both words counts
                        // as yearly. A later match of the same kind replaces an earlier one.
                        if (it.sku.contains("year")) {
                            yearlySku = it
                        } else if (it.sku.contains("month")) {
                            monthlySku = it
                        }
                    }
                    CommonUtils.dismissProgressDialog()
                    // Both SKUs found gives mode 3. Only monthly gives mode 2 and hides the yearly
                    // layout. Every other case gives mode 1 and hides the monthly layout,
                    // including the case where neither SKU was found, so mode 1 still wires the
                    // yearly layout and calls updatePrices(true).
                    val planMode = if (yearlySku != null && monthlySku != null) {
                        3
                    } else if (monthlySku != null) {
                        (binding.yearlyLayout as RelativeLayout).visibility = View.GONE
                        2
                    } else {
                        (binding.monthlyLayout as RelativeLayout).visibility = View.GONE
                        1
                    }
                    // Mode 1 wires the yearly layout with action 2 and calls updatePrices(true).
                    // Mode 2 wires the monthly layout with action 4 and calls updatePrices(false).
                    // Mode 3 does both.
                    when (planMode) {
                        1 -> {
                            (binding.yearlyLayout as RelativeLayout).setOnClickListener(DebouncedClickListener(PremiumFeaturesClickAction(this, 2)))
                            updatePrices(true)
                        }

                        2 -> {
                            (binding.monthlyLayout as RelativeLayout).setOnClickListener(DebouncedClickListener(PremiumFeaturesClickAction(this, 4)))
                            updatePrices(false)
                        }

                        3 -> {
                            (binding.monthlyLayout as RelativeLayout).setOnClickListener(DebouncedClickListener(PremiumFeaturesClickAction(this, 4)))
                            (binding.yearlyLayout as RelativeLayout).setOnClickListener(DebouncedClickListener(PremiumFeaturesClickAction(this, 2)))
                            updatePrices(true)
                            updatePrices(false)
                        }
                    }
                    // The monthly line comes first, and the yearly line is always prefixed with a
                    // newline. With only a yearly SKU, the text therefore starts with a blank
                    // line. With neither SKU the string stays empty and priceText is hidden.
                    var str = ""
                    if (monthlySku != null) {
                        str += "${getString(2131886505)} (${getString(2131886498)}) = ${monthlySku?.price ?: ""}"
                    }
                    if (yearlySku != null) {
                        str += "\n${getString(2131886508)} (${getString(2131886498)}) = ${yearlySku?.price ?: ""}"
                    }
                    if (!TextUtils.isEmpty(str)) {
                        (binding.priceText as TextView).text = str
                        (binding.priceText as TextView).visibility = View.VISIBLE
                    } else {
                        (binding.priceText as TextView).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Kind 5: looks up one package and, if it is a guard target, files it by category. It then
     * sets the matching flag, posts an AppLoadedEvent and refreshes the launcher widget.
     */
    private fun registerLauncherApp() {
        val appManager = first as BillingAppHelper
        val pkgName: String = (second as String)
        val context = third as Context
        val manager = PackageUtils.getPackageManager()
        var packageInfo: PackageInfo? = null
        try {
            // A failed lookup is only logged, and the null check below then ends the method with
            // no change.
            packageInfo = manager.getPackageInfo(pkgName, 512)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val applicationInfo = packageInfo?.applicationInfo
        if (applicationInfo != null &&
            !TextUtils.isEmpty(applicationInfo.packageName)
        ) {
            if (appManager.isGuardTarget(context, applicationInfo)) {
                val category: String? =
                    VpnUtil.getCategory(context, pkgName)
                // Category "12007" uses guardedApps with getFlag and setFlag. "12019" uses
                // lockedApps with the other flag pair. Any other category returns before the
                // widget refresh.
                if ("12007" == category) {
                    // The method continues only when the flag is already true; a false flag
                    // returns with no change.
                    if (!EvriVoPrefs.getFlag(applicationInfo.packageName)) {
                        return
                    }
                    val appInfo = AppItem()
                    appInfo.icon = DrawableUtils.resize(
                        AppGlobals.appContext, applicationInfo.loadIcon(manager), 48
                    )
                    appInfo.label = applicationInfo.loadLabel(manager) as String
                    appInfo.packageName = applicationInfo.packageName
                    // listLock guards both guardedApps and lockedApps, so the add and the sort of
                    // either list happen under the same lock.
                    synchronized(appManager.listLock) {
                        appManager.guardedApps.add(appInfo)
                        appManager.sortApps(appManager.guardedApps)
                    }
                    EvriVoPrefs.setFlag(pkgName, true)
                    EventBus.getDefault().post(AppLoadedEvent("launcher_finance_changed"))
                } else if ("12019" == category) {
                    if (!EvriVoPrefs.getOtherFlag(applicationInfo.packageName)) {
                        return
                    }
                    val appInfo = AppItem()
                    appInfo.icon = DrawableUtils.resize(
                        AppGlobals.appContext,
                        applicationInfo.loadIcon(manager),
                        48
                    )
                    appInfo.label =
                        applicationInfo.loadLabel(manager) as String
                    appInfo.packageName = applicationInfo.packageName
                    synchronized(appManager.listLock) {
                        appManager.lockedApps.add(appInfo)
                        appManager.sortApps(
                            appManager.lockedApps
                        )
                    }
                    EvriVoPrefs.setOtherFlag(pkgName, true)
                    EventBus.getDefault().post(AppLoadedEvent("launcher_shopping_changed"))
                } else {
                    return
                }
                // The widget is refreshed only after one of the two lists has changed, because
                // every early return skips this call.
                LauncherWidget.refresh()
            }
        }
    }
}
