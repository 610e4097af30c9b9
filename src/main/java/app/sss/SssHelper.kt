/*
 * Gathers static helpers for Kotlin and Java callers: okio sink and source wrappers for sockets
 * and streams, a random URL-safe token, protocol-name parsing, several names for one analytics
 * tracker, purchase-screen intent selection, scan context setup and device-admin control. The
 * device-admin helpers share the DevicePolicyManager cached in DeviceAdminHolder, and
 * isAdminActive and removeDeviceAdmin run initAdminManager first so that cache is filled before it
 * is dereferenced. Subclasses only supply the two optional strings, which are null unless
 * overridden.
 */
package app.sss

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import app.coroutine.AnalyticsTrackerFallback
import app.guard.SecurityHelper
import app.license.LicenseUtils
import app.log.AppGlobals
import app.nss.NssStatus
import app.scan4.ScanPaths
import app.task4.AppConstants
import okio.Sink
import okio.Source
import okio.sink
import okio.source
import com.pelsavio.mars.marssdk.scan.ScanCtx
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity
import com.pelsavio.tmmssuite.consumer.main.ui.PurchaseActivity
import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import tls.platform.DeviceAdminHolder
import okhttp3.Protocol
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.security.SecureRandom
import support.SupportUrlResolver
import app.pkg2.ScanSettings

abstract class SssHelper {

    open fun getDefaultValue(): String? = null
    open fun getOverrideValue(): String? = null

    companion object {

        /** Wraps the socket's output stream in a sink guarded by a socket timeout. */
        @Throws(IOException::class)
        @JvmStatic
        fun newFrameConnection(s: Socket): Sink = s.sink()

        /** Create a source for an InputStream with a fresh timeout. */
        @JvmStatic
        fun newSource(s: InputStream): Source = s.source()

        /** A source over a Socket, guarded by a socket timeout. */
        @Throws(IOException::class)
        @JvmStatic
        fun newSocketSource(s: Socket): Source = s.source()

        /** Generate a Base64-URL random token. */
        @JvmStatic
        fun generateToken(): String {
            // 16 random bytes encode to 22 characters with no padding, using '-' and '_' instead
            // of '+' and '/', and NO_WRAP keeps a trailing newline out of the token.
            val sr = SecureRandom()
            val bytes = ByteArray(16)
            sr.nextBytes(bytes)
            return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }

        /** Protocol identifier string → [Protocol]. */
        @Throws(IOException::class)
        @JvmStatic
        fun parseProtocol(p: String): Protocol {
            // Matching is exact and case-sensitive, so "HTTP/1.1" or " h2" throws IOException
            // rather than mapping to a Protocol.
            return when (p) {
                "quic" -> Protocol.QUIC
                "spdy/3.1" -> Protocol.SPDY_3
                "h2" -> Protocol.HTTP_2
                "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
                "http/1.1" -> Protocol.HTTP_1_1
                "http/1.0" -> Protocol.HTTP_1_0
                else -> throw IOException("Unexpected protocol: $p")
            }
        }

        /** Instance-access — delegates to AnalyticsTrackerFallback singleton. */
        @JvmStatic
        fun getAnalyticsTracker(): AnalyticsTrackerFallback =
            AnalyticsTrackerFallback.lazyInstance.value as AnalyticsTrackerFallback

        /**
         * These aliases all return the same object that getAnalyticsTracker reads from the lazy
         * instance, so callers using different names share one tracker.
         */
        @JvmStatic fun getInstance(): AnalyticsTrackerFallback = getAnalyticsTracker()
        @JvmStatic fun getScope(): AnalyticsTrackerFallback = getAnalyticsTracker()
        @JvmStatic fun getDefault(): AnalyticsTrackerFallback = getAnalyticsTracker()
        @JvmStatic fun getBus(): AnalyticsTrackerFallback = getAnalyticsTracker()
        @JvmStatic fun current(): AnalyticsTrackerFallback = getAnalyticsTracker()
        @JvmStatic fun scope(): AnalyticsTrackerFallback = getAnalyticsTracker()
        @JvmStatic fun appScope(): AnalyticsTrackerFallback = getAnalyticsTracker()

        /**
         * True only when the error has a cause and the error's own message contains "getsockname
         * failed" with case kept; a missing cause or message gives false.
         */
        @JvmStatic
        fun isGetsockNameError(e: AssertionError): Boolean {
            val c = e.cause
            if (c != null) {
                val cMsg = e.message
                if (cMsg != null) return cMsg.contains("getsockname failed", false)
            }
            return false
        }

        /**
         * Walk from a TextView's parent upward through all View parents
         * when a connection exists and no hint text is set.
         */
        @JvmStatic
        fun walkViewParents(outAttrs: EditorInfo, ic: InputConnection?, textView: TextView) {
            if (ic != null && outAttrs.hintText == null) {
                var p: ViewParent? = textView.getParent()
                // The climb ends at the first parent that is not a View, such as the view root or
                // null.
                while (p is View) {
                    p = p.getParent()
                }
            }
        }

        /** Returns whether the HTTP method is neither GET nor HEAD. */
        @JvmStatic
        fun requiresRequestBody(method: String): Boolean {
            // The comparison is case-sensitive, so "POST" and also "get" return true, while "GET"
            // and "HEAD" return false.
            return !(method == "GET" || method == "HEAD")
        }

        @JvmStatic
        fun createPurchaseIntent(context: Context?, source: String?, ootMode: Boolean): Intent {
            // A null context yields an empty Intent with no action or component.
            if (context == null) return Intent()
            // Order decides the target: NSS opens the account page in a browser, then SSS opens a
            // resolved support page, and only otherwise is an in-app purchase activity chosen.
            if (NssStatus.isNss()) {
                val targetUrl = "https://account.example/dashboard?source=VBM&action=subscribe"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))
                // Click tracking and NSS renew telemetry are recorded when the intent is built,
                // whether or not the caller starts it.
                FireBaseTracker.getInstance(AppGlobals.appContext).trackNssPurchaseClick(source)
                TelemetryCollectionManager.nssRenew()
                return intent
            } else if (FeatureFlags.isSssEnabled()) {
                val url = SupportUrlResolver.resolve(
                    context,
                    "SSS",
                    "TMMSRenewPage"
                )
                val intent = Intent(Intent.ACTION_VIEW)
                // NEW_TASK lets the browser intent be started from a non-activity context, and
                // BROWSABLE limits handlers to those that accept links.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.setData(Uri.parse(url))
                return intent
            }

            // The style is read here but only consulted when CESSP is off.
            val style = ABTest.getPurchaseUIStyle()
            if (SecurityHelper.isCesspEnabled()) {
                return Intent(context, InputAKActivity::class.java)
            } else if (style == 0) {
                if (ootMode && ABTest.isOptOutTrial()) {
                    return Intent(context, OOTPromotionActivity::class.java)
                } else if (ABTest.isOptTrialMode(AppGlobals.appContext)) {
                    return if (ootMode) {
                        Intent(context, OOTPromotionActivity::class.java)
                    } else {
                        Intent(context, PremiumFeaturesPurchaseActivity::class.java)
                    }
                } else {
                    return Intent(context, ExtendProtection::class.java)
                }
            }

            // Any style other than 0 reaches PurchaseActivity, whose extras are set from ootMode,
            // license state and the SKU display mode.
            val intent = Intent(context, PurchaseActivity::class.java)
            val useOot = ootMode
            if (useOot) {
                intent.putExtra("is_oot_intro", true)
            }
            // The renew title is set only for a free license that has not expired.
            if (!LicenseUtils.isLicenseExpired(AppGlobals.appContext)
                && LicenseUtils.isFreeLicense(NetworkJobManager.getInstance(AppGlobals.appContext))
            ) {
                intent.putExtra("is_renew_title", true)
            }
            val skuMode = ABTest.getPurchaseSkusDisplayMode()
            // With SKU mode 1, either opt-trial mode or ootMode adds the OOT title flag.
            if (skuMode == 1 && (ABTest.isOptTrialMode(AppGlobals.appContext) || ootMode)) {
                intent.putExtra("is_oot_title", true)
            } else if (skuMode == 2) {
                ABTest.isIntroPriceSupported(AppGlobals.appContext)
            }
            return intent
        }

        /** Configure a ScanCtx from the given scan settings. */
        @JvmStatic
        fun createScanContext(config: ScanSettings): ScanCtx {
            // Thread counts, unzip level, timeout, retry count, script name and query path are
            // fixed here, while device, domain, credentials and ids come from the settings; the
            // auto-update fields and proxy are set to null explicitly.
            val ctx = ScanCtx()
            // The lazy folder values are cast to String, so a non-String value throws
            // ClassCastException when the context is built.
            ctx.setPatternFolder(ScanPaths.lazyPatternFolder.value as String)
            ctx.setAuDomain(null)
            ctx.setAuPath(null)
            ctx.setAuPatternId(null)
            ctx.setDeviceID(config.deviceId)
            ctx.setTempFolder(ScanPaths.lazyTempFolder.value as String)
            ctx.setUnzipLevel(3)
            ctx.setCloudThreadNum(5)
            ctx.setLocalThreadNum(AppConstants.localThreadCount)
            ctx.setScript("apkscan.ams")
            ctx.setDomain(config.domain)
            ctx.setProxy(null)
            ctx.setPath(config.path)
            ctx.setUser(config.user)
            ctx.setPwd(config.pwd)
            ctx.setId(config.id)
            ctx.setTimeout(30000)
            ctx.setRetry(2)
            ctx.setQueryDomain(config.queryDomain)
            ctx.setQueryPath("/app/tmmi")
            ctx.setQueryUser(config.queryUser)
            ctx.setQueryPwd(config.queryPwd)
            ctx.setPatronusFeature(3)
            return ctx
        }

        @JvmStatic
        fun initAdminManager(cxt: Context) {
            // The manager is looked up once and cached in DeviceAdminHolder; the application
            // context is used so no activity is held by the cache.
            if (DeviceAdminHolder.devicePolicyManager == null) {
                val dp = cxt.applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE)
                // If the system service is null this cast throws, leaving the cache unset.
                DeviceAdminHolder.devicePolicyManager = dp as DevicePolicyManager
            }
        }

        @JvmStatic
        fun isAdminActive(cxt: Context): Boolean {
            initAdminManager(cxt)
            // Requires DeviceAdminHolder.adminComponent to be set already; a null component throws
            // NullPointerException here.
            return DeviceAdminHolder.devicePolicyManager!!.isAdminActive(DeviceAdminHolder.adminComponent!!)
        }

        @JvmStatic
        fun removeDeviceAdmin(cxt: Context) {
            initAdminManager(cxt)
            // Returns early when the component is not an active admin, so removeActiveAdmin is
            // called only for an active one.
            if (!DeviceAdminHolder.devicePolicyManager!!.isAdminActive(DeviceAdminHolder.adminComponent!!)) return
            try {
                DeviceAdminHolder.devicePolicyManager!!.removeActiveAdmin(DeviceAdminHolder.adminComponent!!)
            } catch (e : Exception) {
                // Any exception from removeActiveAdmin is printed and swallowed, so the caller
                // gets no signal that removal failed.
                e.printStackTrace()
            }
        }
    }
}
