/*
 * Looks up URL reputation, either from NetworkCacheHandler or by querying a rating server through
 * the native URL parser, and fills the shared ReputationDetail. The type picks the step: 0 is a
 * cache lookup, 1 queries the server, and any other type either refills the result from the cache
 * when config.forceCheck is set or tests a temporary whitelist. A server reply is posted as a
 * UrlCheckEvent on the default EventBus and stored back into the cache. The return values follow
 * the pipeline codes, where 1 is a decision, 2 is pass and 3 is no decision.
 */
package app.urlcheck

import com.pelsavio.tmmspersonal.R

import debug.DebugLog
import app.hostlist.HostSuffixes
import app.log.Logger2
import app.net.NetworkCacheHandler
import app.pipeline.CheckConfig
import app.pipeline.StepHandler
import app.task2.WtpFeedback
import app.trust.model.UrlCheckEvent
import app.urlcheck2.UrlCheckHelper
import app.util.UrlKeys
import android.text.TextUtils
import com.pelsavio.tmmssuite.wtp.urlcheck.jni.TmmsJni
import reputation.GzipResponseHandler
import reputation.ReputationDetail
import org.greenrobot.eventbus.EventBus

class RatingServerChecker(
    val cache: NetworkCacheHandler,
    val type: Int
) : StepHandler {

    override fun handle(info: GzipResponseHandler, result: ReputationDetail, config: CheckConfig): Int {
        when (type) {
            0 -> {
                if (config.useRatingServer) {
                    val url = info.callback as String?
                    if (cache.fillFromCache(url, info.flags, info.hasHeaderCrc, result)) {
                        return 1
                    }
                }
                return 2
            }

            1 -> {
                return checkRatingServer(info, result, config)
            }
        }

        if (config.forceCheck) {
            // When forced, the cache result is written into the result but its return value is
            // ignored, and 2 is always returned.
            cache.fillFromCache(info.callback as String?, info.flags, info.hasHeaderCrc, result)
        } else {
            val decoded = info.decoder as String?
            val inTempWhiteList = synchronized(cache) {
                if (decoded == null || decoded.isEmpty()) {
                    false
                } else {
                    val key = UrlKeys.toKey(decoded)
                    Logger2.logVerbose("WtpCache", "check url in white list:$key")
                    @Suppress("UNCHECKED_CAST")
                    val whiteList = cache.tempWhiteList as HashMap<String, Long>
                    // For example, an entry whose expiry is one millisecond in the past is removed
                    // and treated as absent.
                    if (!whiteList.containsKey(key)) {
                        false
                    } else if ((whiteList[key] as Long) <= System.currentTimeMillis()) {
                        // Entries hold their expiry time; expired ones are dropped.
                        whiteList.remove(key)
                        false
                    } else {
                        true
                    }
                }
            }

            // A key found in the whitelist returns 2, and otherwise the step returns 3.
            if (!inTempWhiteList) {
                return 3
            }

            Logger2.logDebug("In temp white list")
            return 2
        }
        return 2
    }

    /**
     * Queries the rating server for info.callback and copies the reply into the result, returning
     * 1 when a reply arrived and 2 otherwise.
     */
    private fun checkRatingServer(info: GzipResponseHandler, result: ReputationDetail, config: CheckConfig): Int {
        var isBlocked = false
        val url = info.callback as String?
        val port = info.flags
        val useBrowser = config.use4Browser
        val safetyNet = WtpFeedback.config
        var serverUrl = ""

        // serverUrl is a string resource formatted with the company name, chosen by use4Browser,
        // and stays empty when WtpFeedback.config is null.
        if (safetyNet != null) {
            val appCtx = safetyNet.context
            var server: String? = null
            if (appCtx != null) {
                val resId = if (useBrowser) R.string.switch_notice_content_with_wfb_exception else R.string.switch_notice_content_with_network_exception
                server = appCtx.getString(resId, appCtx.getString(R.string.company_name))
            }
            serverUrl = server!!
        }

        val timeout = config.timeout
        val deviceType = config.deviceType
        val lock = UrlCheckHelper.clientLock

        if (url != null && url.isNotEmpty()) {
            val urlInfo: Int
            var host = ""
            val path: String?

            synchronized(lock) {
                // TmmsJni exposes host and path as fields set by getURLInfo, so the parse and both
                // reads share one lock to keep another thread from replacing them in between.
                urlInfo = TmmsJni.getURLInfo(url)
                host = TmmsJni.host ?: ""
                path = TmmsJni.path
            }

            if (!TextUtils.isEmpty(host)) {
                // Strips the port unless the host is a bracketed IPv6 address.
                if (!host.endsWith("]")) {
                    // For example, "a.example:8080" becomes "a.example", and "[::1]:8080" becomes
                    // "[::1]".
                    val portIdx = host.lastIndexOf(":")
                    if (portIdx >= 0) {
                        host = host.substring(0, portIdx)
                    }
                }

                Logger2.logDebug(
                    "WtpUrlJniHelper",
                    "checkUrlFromRatingServer host: $host, path: $path, port: $port, WRS: $serverUrl, timeout: $timeout"
                )

                // Hosts ending with one of these suffixes are not sent to the rating server.
                val suffixes = HostSuffixes.suffixes
                var i = 0
                // The server is queried only if the loop runs past the last suffix, and a matching
                // suffix breaks out with no query.
                while (true) {
                    if (i >= suffixes.size) {
                        // Only a parse result of 0 with a non-null path is sent to the server.
                        if (urlInfo == 0 && path != null) {
                            val beginTime = System.currentTimeMillis()
                            val checkResult = UrlCheckHelper.queryUrlReputation(
                                host, path, port, timeout, serverUrl, result.tag, result.detectionSource
                            )
                            val timeSpent = System.currentTimeMillis() - beginTime

                            Logger2.logInfo("WtpUrlJniHelper", "checkUrlFromRatingServer cost $timeSpent ms for $url")

                            if (checkResult != null) {
                                // An event is posted for every reply, whatever its score.
                                val eventBus = EventBus.getDefault()
                                eventBus.post(
                                    UrlCheckEvent(
                                        url, result.engineName, result.tag,
                                        checkResult.category, checkResult.score,
                                        result.detectionSource, deviceType
                                    )
                                )
                            }

                            if (checkResult != null) {
                                val cat = checkResult.category
                                val score = checkResult.score
                                val risk = checkResult.risk
                                val wildcard = checkResult.wildcardLevel
                                val ttl = checkResult.timeToLive
                                result.category = cat
                                result.score = score
                                result.risk = risk
                                result.wildcardLevel = wildcard
                                result.timeToLive = ttl
                                // Here isBlocked only records that a reply arrived, because no
                                // score is compared in this method.
                                isBlocked = true
                            }
                        }
                        break
                    }

                    val suffix = suffixes[i]
                    if (host.endsWith(suffix)) {
                        DebugLog.logJoined("check url return false, host end with ", suffix, "WtpUrlJniHelper")
                        break
                    }
                    i++
                }
            }
        }

        if (isBlocked) {
            // This cast holds because a reply needs a non-empty URL taken from the same field.
            cache.storeEntry(info.callback as String, info.flags, info.hasHeaderCrc, result)
        }

        return if (isBlocked) 1 else 2
    }
}
