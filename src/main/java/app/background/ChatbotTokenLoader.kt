/*
 * Builds the chatbot page URL for an AiChatbotActivity and hands it to the UI thread. In mode 0 it
 * reuses a token cached in default shared preferences, or posts to a token endpoint with a bearer
 * secret decrypted by TmEncrypt.decryptStr. A successful fetch caches the returned token and
 * conversationId, and each fetch attempt stores a timestamp in seconds. It then derives a license
 * type from the license bizType and picks a consumer account id through a chain of fallbacks. The
 * finished query string is assigned to activity.url before TaskRunnable is posted with
 * runOnUiThread.
 */
package app.background

import android.preference.PreferenceManager
import android.text.TextUtils
import app.crash2.AppAuthManager
import app.callbacks.TaskRunnable
import app.log.AppGlobals
import app.log.Logger2
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.pelsavio.tmmssuite.AiChatbotActivity
import com.pelsavio.tmmssuite.encrypt.TmEncrypt
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ChatbotTokenLoader(val activity: AiChatbotActivity) : Runnable {
    override fun run() {
        // Ends up as the fresh cached token, the fetched token (empty if the fetch failed), or the
        // literal text "null" when mode is not 0.
        var accessToken: String?
        if (activity.mode == 0) {
            Logger2.info("[AiChatbot]fetchAccessToken++")
            val secret = TmEncrypt.decryptStr("!CRYPT!83A18C4D93F68286E30C5082758F992E63719462A90F1CC658D1C2C172448E5D908C22F1240F874D693A2B1FA23653F777EF68A6DB34A81D5681006F4A26EBA88616E1F3561")
            val client = OkHttpClient()
            val mediaType = "application/json; charset=utf-8".toMediaType()
            var token = ""
            // The body is empty, so contentLength is 0 and the explicit Content-Length header
            // below sends 0.
            val requestBody = "".toRequestBody(mediaType)
            val contentLength = requestBody.contentLength()
            accessToken = PreferenceManager.getDefaultSharedPreferences(AppGlobals.appContext).getString("tomo_token", "")
            // The time is stored in epoch seconds, matching the division by 1000 in the check
            // below; the default 0 makes a first run always fetch. For example, now 1,000,000 s
            // and stored 996,000 s gives 4,000, which exceeds 3600 and triggers a new fetch.
            val lastRunTime = PreferenceManager.getDefaultSharedPreferences(AppGlobals.appContext)
                .getLong("lastRunTimeGotTomoTokenSuccess", 0L)
            // A stored token is reused for up to an hour (times are in seconds)
            if (System.currentTimeMillis() / 1000 - lastRunTime > 3600L || accessToken == null || accessToken == "") {
                val request = Request.Builder()
                    .url("https://directline.botframework.com/v3/directline/tokens/generate")
                    .addHeader("Content-Length", contentLength.toString())
                    .addHeader("Authorization", "Bearer " + secret)
                    .post(requestBody)
                    .build()
                try {
                    // use closes the response even if parsing throws; any exception, including a
                    // null body hitting !! or malformed JSON, lands in the catch and leaves token
                    // empty.
                    FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                        if (response.isSuccessful) {
                            Logger2.info("[AiChatbot] fetchAccessToken Success. Response Code: " + response.code)
                            val responseBody = response.body?.string()
                            val jsonObject = JSONObject(responseBody!!)
                            val map = LinkedHashMap<String, Any>()
                            for (key in jsonObject.keys()) {
                                map[key] = jsonObject.get(key)
                            }
                            token = map["token"].toString()
                            Logger2.log("_SymeNixObserver", "[AiChatbot]fetchAccessToken accessToken ok")
                            // Only a non-empty token overwrites the cached one, so an empty result
                            // leaves the previous preference value in place.
                            if (token.length != 0) {
                                val editor = PreferenceManager.getDefaultSharedPreferences(AppGlobals.appContext).edit()
                                editor.putString("tomo_token", token)
                                editor.apply()
                            }
                            val conversationId = map["conversationId"].toString()
                            if (conversationId.length != 0) {
                                val editor = PreferenceManager.getDefaultSharedPreferences(AppGlobals.appContext).edit()
                                editor.putString("tomo_conversationId", conversationId)
                                editor.apply()
                            }
                        } else {
                            Logger2.error("[AiChatbot]fetchAccessToken Error: " + response.code)
                        }
                    }
                } catch (e: Exception) {
                    println("Error during the network request: " + e.message)
                }
                // accessToken takes the fetched value even when empty, so a failed fetch puts an
                // empty token in the URL rather than the older cached one.
                accessToken = token
                val editor = PreferenceManager.getDefaultSharedPreferences(AppGlobals.appContext).edit()
                editor.putLong("lastRunTimeGotTomoTokenSuccess", System.currentTimeMillis() / 1000)
                editor.apply()
            }
        } else {
            Logger2.log("TAG", "skip fetch token")
            accessToken = "null"
        }
        // Only the bizType codes "T" and "F" map to trial and full; any other value, including
        // null, which TextUtils.equals accepts, leaves "null".
        val licenseBizType: String = NetworkJobManager.getInstance(activity.applicationContext).licenseStatus.bizType
        var licenseType = "null"
        if (TextUtils.equals(licenseBizType, "T")) {
            licenseType = "trial"
        } else if (TextUtils.equals(licenseBizType, "F")) {
            licenseType = "full"
        }

        var consumerAccountId: String? = AppGlobals.name
        if (TextUtils.isEmpty(consumerAccountId)) {
            consumerAccountId = "null"
        }
        // For full licenses the id is replaced through a chain: AppAuthManager first, then
        // PreferenceHelper, then AppGlobals.name, then the literal "null", each tried only when
        // the previous one is empty.
        if (TextUtils.equals(licenseBizType, "F")) {
            val pendingIntent = AppAuthManager.pendingIntent
            consumerAccountId = AppAuthManager.getConsumerAccountId()
            if (TextUtils.isEmpty(consumerAccountId)) {
                consumerAccountId = PreferenceHelper.getInstance(activity.applicationContext).consumerAccountId()
                if (TextUtils.isEmpty(consumerAccountId)) {
                    consumerAccountId = AppGlobals.name
                    if (TextUtils.isEmpty(consumerAccountId)) {
                        consumerAccountId = "null"
                    }
                }
            }
        }
        // Mode 1 loads a remote page; every other mode, including 0, loads the bundled asset page.
        var url = "file:///android_asset/chatbot/customize_bot.html"
        if (activity.mode == 1) {
            url = "https://chat.example/chatbot/chatbot.html"
        }
        // For example, mode 0 with token abc, bizType "T" and name u1 yields
        // customize_bot.html?token=abc&userAccount=null&license_type=trial&resource=TMMS_MainConsole&caid=u1&isJPBuild=false.
        activity.url = url + "?token=" + accessToken + "&userAccount=null&license_type=" + licenseType +
            "&resource=TMMS_MainConsole&caid=" + consumerAccountId + "&isJPBuild=false"
        // activity.url is assigned before this post, so the UI-thread task is queued only after
        // the URL is in place.
        activity.runOnUiThread(TaskRunnable(this, 8))
        // Both telemetry events are sent once the UI task is queued, not after it has run.
        TelemetryCollectionManager.aiChatbotLaunch()
        TelemetryCollectionManager.aiChatbotPageView()
    }
}
