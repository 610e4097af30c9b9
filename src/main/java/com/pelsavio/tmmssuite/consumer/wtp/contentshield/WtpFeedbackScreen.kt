package com.pelsavio.tmmssuite.consumer.wtp.contentshield

import com.pelsavio.tmmspersonal.R

import debug.DebugLog
import app.dispatch3.TaskRunnable
import app.task2.WtpHelper
import app.log.Logger2
import strings.StringUtils2
import O9.StringUtils3
import app.text.UrlExtractor
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import app.util3.WebSecurityUtils
import app.locator.ServiceLocator
import app.pipeline.UrlChecker
import app.permission.util.SystemUtils
import app.task4.TaskExecutors

class WtpFeedbackScreen : TrackedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wtp_empty_screen)
        handleFeedbackIntent(intent)
        // Finishing right after handling keeps the empty layout from staying on screen, on both
        // the create path and the new-intent path.
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleFeedbackIntent(intent)
        finish()
    }

    /**
     * Returns 0 only when UrlExtractor finds exactly one URL and the input, run through both
     * normalizeUrl helpers, compares equal to that URL through StringUtils2.equals. Returns -2
     * when more than one URL is found. Returns -1 for empty input, for input containing the
     * example_url string, when no URL is found, or when the compare fails.
     */
    fun checkFeedbackUrl(url: String): Int {
        if (TextUtils.isEmpty(url) || StringUtils3.contains(url, getString(R.string.example_url), false)) {
            Logger2.logDebug(TAG, "no url needed to feedback")
            return -1
        }
        val urls = UrlExtractor.extractUrls(url)
        if (urls.size != 0) {
            for (key in urls.keys) {
                Logger2.logInfo(TAG, "url: $key")
            }
            if (urls.size > 1) {
                Logger2.debug(TAG, "url more than one: " + urls.size)
                return -2
            }
            val urlWithProtocol = UrlExtractor.normalizeUrl(WebSecurityUtils.normalizeUrl(url))
            Logger2.logDebug(TAG, "input with protocol: $urlWithProtocol")
            if (StringUtils2.equals(urlWithProtocol, urls.keys.iterator().next() as String?, true)) {
                return 0
            }
        }
        return -1
    }

    fun handleFeedbackIntent(intent: Intent?) {
        val url = intent?.data?.getQueryParameter("feedback_url")
        DebugLog.logValue("feedback_url = ", url, TAG)
        // Intents without data, without the parameter, or with an empty value stop here, so no
        // cache entry or task is created.
        if (url == null || url.isEmpty()) {
            return
        }
        // fails fast when the registered service is not a WtpHelper
        ServiceLocator.getInstance() as WtpHelper
        val wtpCache = UrlChecker.urlCache
        synchronized(wtpCache) {
            if(!url.isEmpty()){
                // The !! throws if trimTrailingSlash returns null.
                val url1 = SystemUtils.trimTrailingSlash(url)!!
                var whiteListEndTime = System.currentTimeMillis()
                // 1000*60*30 is 1,800,000 ms, so every key below stores the time 30 minutes from
                // now.
                whiteListEndTime += 1000*60*30

                // white-list every protocol / "www." variant of the url for 30 minutes
                Logger2.logInfo("WtpCache", "add url into white list:" + url1)
                var withoutProtocolUrl: String? = null
                if (url1.startsWith("https://"))
                    withoutProtocolUrl = url1.substring(8)
                else if (url1.startsWith("http://"))
                    withoutProtocolUrl = url1.substring(7)
                else if (url1.startsWith("www.")) {
                    withoutProtocolUrl = url1.substring(4)
                } else
                    withoutProtocolUrl = url1
                if (withoutProtocolUrl.startsWith("www."))
                    withoutProtocolUrl = withoutProtocolUrl.substring(4)
                Logger2.logInfo("WtpCache", "basic url is = " + withoutProtocolUrl!!)
                wtpCache.whiteList[("http://" + withoutProtocolUrl)] = whiteListEndTime
                wtpCache.whiteList[("https://" + withoutProtocolUrl)] = whiteListEndTime
                wtpCache.whiteList[("http://www." + withoutProtocolUrl)] = whiteListEndTime
                wtpCache.whiteList[("https://www." + withoutProtocolUrl)] = whiteListEndTime
                wtpCache.whiteList[("www." + withoutProtocolUrl)] = whiteListEndTime
                wtpCache.whiteList[url1] = whiteListEndTime
            }
        }
        // FeatureDemo URLs are still white-listed above but get no TaskRunnable; the empty branch
        // is the skip.
        if (StringUtils3.contains(url, "FeatureDemo.html", false)
                || StringUtils3.contains(url, "FeatureDemo", false)) {
        } else {
            TaskExecutors.getInstance().workerExecutor.execute(TaskRunnable(url, this, 6))
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        private const val TAG = "WtpFeedbackScreen"
    }
}
