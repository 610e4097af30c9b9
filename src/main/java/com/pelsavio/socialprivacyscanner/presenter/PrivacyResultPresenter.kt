/*
 * Runs the privacy scan and fix flow for one social network, Facebook when pageType is 0 and
 * Twitter when it is 1, and keeps the scan results between steps. A scan starts with initScan,
 * which loads a pattern controller in a new web view, and the incoming bundle is handled by
 * parseJson then resetDataModel, which parse scanJson into scanDataList and save it through a
 * content provider. asyncBackgroundLogic collects the risky items, asyncUIThreadLogic compares
 * them with the previous riskList to count fixes, and generateConcernFixList turns them into
 * suggested changes. fixAll queues those changes in configModelList and launches the first, and
 * checkIsConfigComplete launches each later one after a delay until the queue is empty.
 */
package com.pelsavio.socialprivacyscanner.presenter

import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import app.database.migration.UsageManager
import app.log.AppGlobals
import app.log.Logger2
import com.pelsavio.socialprivacyscanner.core.controller.FacebookPatternController
import com.pelsavio.socialprivacyscanner.core.controller.JScriptCallback
import com.pelsavio.socialprivacyscanner.core.controller.TwitterPatternController
import com.pelsavio.socialprivacyscanner.core.controller.WebViewFactory
import com.pelsavio.socialprivacyscanner.core.inter.PageFinishedListener
import com.pelsavio.socialprivacyscanner.core.inter.ReceivedErrorListener
import com.pelsavio.socialprivacyscanner.core.model.ScanContent
import com.pelsavio.socialprivacyscanner.core.model.ScanItem
import com.pelsavio.socialprivacyscanner.core.model.SocialPrivacyConfigModel
import com.pelsavio.socialprivacyscanner.core.util.JSONHelper
import com.pelsavio.socialprivacyscanner.model.PrivacyItemData
import com.pelsavio.socialprivacyscanner.util.CookieUtil
import com.pelsavio.socialprivacyscanner.util.SocialPrivacyKV
import com.pelsavio.socialprivacyscanner.util.StringUtil
import com.pelsavio.socialprivacyscanner.view.PrivacyResultFragment
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import scan.ScanTimeStore
import strings.StringUtils2
import O9.StringUtils3
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The fragment is held weakly, so every call through fragment.get() uses a safe call and does
 * nothing once the fragment has been collected.
 */
class PrivacyResultPresenter(private val fragment: WeakReference<PrivacyResultFragment>) {
    /**
     * 0 selects Facebook and 1 selects Twitter. The default of -1 matches neither, and methods
     * handle it differently: initScan and getParsedPrivacySetting treat it as Facebook, most
     * others fall into their Twitter branch, and alreadyLogin does nothing.
     */
    var pageType = -1

    /**
     * Display labels for an off/on setting, used by generateConcernFixList when an option's text
     * contains "null"; they stay empty until the caller sets them.
     */
    var mSwitchOff: String = ""
    var mSwitchOn: String = ""

    //for scan
    var privacyConcernCount = -1
    /**
     * Raw scan JSON taken from the bundle in parseJson; updateParsedPrivacySetting rewrites it,
     * and it is saved in full under the "FBPSE" key.
     */
    var scanJson = ""

    /**
     * A new controller replaces the old one on every launch, and clearData is called only on the
     * controller that matches pageType.
     */
    var fbPatternController: FacebookPatternController? = null
    var twPatternController: TwitterPatternController? = null

    /**
     * Parsed scan contents; resetDataModel creates or empties it, then refills it from the latest
     * parse.
     */
    var scanDataList: ArrayList<ScanContent>? = null

    /**
     * initData must run before asyncUIThreadLogic or generateConcernFixList, or this lateinit list
     * throws. It keeps the previous risk set so the next pass can tell how many risks went away.
     */
    lateinit var riskList: ArrayList<ScanItem>//for keep the risk list
    var fixCount = 0//for keep fix the risk count

    /**
     * Queue of pending setting changes: fixAll fills it and launches the head, and
     * checkIsConfigComplete removes and launches one entry per call.
     */
    var configModelList: ArrayList<SocialPrivacyConfigModel>? = null

    /**
     * Rebuilt by generateConcernFixList and read by fixAll. Like riskList, initData must create it
     * first.
     */
    lateinit var privacyConcernList: ArrayList<PrivacyItemData>

    //for clear data
    fun destroyData() {
        // Unregisters the static handler and clears the controller for the current network only,
        // then empties the pending config queue.
        if (isFacebook()) {
            JScriptCallback.sFbHandler = null
            if (null != fbPatternController) {
                fbPatternController?.clearData()
            }
        } else {
            JScriptCallback.sTwHandler = null
            if (null != twPatternController) {
                twPatternController?.clearData()
            }
        }
        //clear the scan data
        if (null != configModelList) {
            configModelList?.clear()
        }
    }

    /**
     * Creates both lateinit lists; calling it again throws away any earlier risk and concern data.
     */
    fun initData() {
        riskList = ArrayList()
        privacyConcernList = ArrayList()
    }

    /**
     * Marks the network as logged in and puts the handler in the network's static JScriptCallback
     * slot; destroyData sets that slot back to null.
     */
    fun alreadyLogin(handler: Handler) {
        if (isFacebook()) {
            SocialPrivacyKV.setFacebookLogin(true)
            JScriptCallback.sFbHandler = handler
        } else if (isTwitter()) {
            SocialPrivacyKV.setTwitterLogin(true)
            JScriptCallback.sTwHandler = handler
        }
    }

    fun isFacebook(): Boolean {
        return pageType == 0
    }

    fun isTwitter(): Boolean {
        return pageType == 1
    }

    /**
     * Resets only the stored flag and account; cookies and cached results are cleared by the
     * separate methods below.
     */
    fun clearLoginInfo() {
        if (isFacebook()) {
            SocialPrivacyKV.setFacebookLogin(false)
            SocialPrivacyKV.setFacebookAccount("")
        } else {
            SocialPrivacyKV.setTwitterLogin(false)
            SocialPrivacyKV.setTwitterAccount("")
        }
    }

    fun syncCookieAfterLogout() {
        if (isFacebook()) {
            CookieUtil.removeCookie(0)
        } else {
            CookieUtil.removeCookie(1)
        }
    }

    /**
     * Null selection arguments ask the provider to delete every row for the Facebook result store,
     * which is the same URI updatePrivateResultMetaData writes to.
     */
    fun clearFacebookCacheAfterLogout(activity: FragmentActivity) {
        SocialPrivacyKV.setFacebookLogin(false)
        SocialPrivacyKV.setFacebookAccount("")
        activity.contentResolver.delete(
            Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/facebook/private"),
            null, null)
    }

    /**
     * Same as the Facebook version, but for the Twitter login state and result store.
     */
    fun clearTwitterCacheAfterLogout(activity: FragmentActivity) {
        SocialPrivacyKV.setTwitterLogin(false)
        SocialPrivacyKV.setTwitterAccount("")
        activity.contentResolver.delete(
            Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/twitter/private"),
            null, null)
    }

    /**
     * The queue is emptied first, so a fix batch that is still pending cannot carry on after a new
     * scan starts.
     */
    fun initScan() {
        if (null == configModelList) {
            configModelList = ArrayList<SocialPrivacyConfigModel>()
        }
        configModelList?.clear()

        // Null when the fragment has been collected; the controller is still built, just without a
        // handler.
        val handler = fragment.get()?.mHandler
        if (isTwitter()) {
            twPatternController = TwitterPatternController(WebViewFactory.getNewWebView(AppGlobals.appContext!!), handler)
            twPatternController!!.builder
                    .setAction(twPatternController!!.TwitterPrivacy())
                    .addPageFinishedListener(object : PageFinishedListener {
                // Page-finished output is ignored during a scan; errors are routed to the dialog
                // chooser below.
                override fun onPageFinished(result: String) {
                        }
                    })
                    .addReceivedErrorListener(object : ReceivedErrorListener {
                        override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
                            Logger2.info("twitter init scan onReceivedError...")
                            showErrorDialogByFragment()
                        }
                    })
                    .launch()
            // Records when the scan was launched, not when it finished.
            ScanTimeStore.store.putLong(ScanTimeStore.twitterScanKey, System.currentTimeMillis())
        } else {
            fbPatternController = FacebookPatternController(WebViewFactory.getNewWebView(AppGlobals.appContext!!), handler)
            fbPatternController!!.builder
                    .setAction(fbPatternController!!.Privacy())
                    .addPageFinishedListener(object : PageFinishedListener {
                override fun onPageFinished(result: String) {
                        }
                    })
                    .addReceivedErrorListener(object : ReceivedErrorListener {
                        override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
                            Logger2.info("facebook init scan onReceivedError...")
                            showErrorDialogByFragment()
                        }
                    })
                    .launch()
            ScanTimeStore.store.putLong(ScanTimeStore.facebookScanKey, System.currentTimeMillis())
        }
    }

    /**
     * Set by parseJson, getParsedPrivacySetting or resetDataModel when a step fails. Only
     * parseJson resets it to false, so it covers the whole parse sequence that follows.
     */
    var parsePrivacyFail = false

    /**
     * Flattens every content's itemList and keeps the items whose isRisk() is true. A null
     * scanDataList gives an empty list, and an exception part way through returns only the items
     * collected so far.
     */
    fun asyncBackgroundLogic(): ArrayList<ScanItem> {
        //risk list
        val riskList = ArrayList<ScanItem>()
        try {
            //find the risk list
            scanDataList?.apply {
                val scanDataItor = iterator()
                while (scanDataItor.hasNext()) {
                    val contentItem = scanDataItor.next()
                    contentItem.itemList?.apply {
                        val itemList = iterator()
                        while (itemList.hasNext()) {
                            val item = itemList.next()
                            if (item.isRisk()) {
                                riskList.add(item)
                            }
                        }
                    }
                }
                Logger2.info("risk number is ${riskList.size}")
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return riskList
    }

    /**
     * The order matters: fixCount is worked out from the old riskList before it is replaced. For
     * example, 5 old risks and 3 new risks give a fixCount of 2, while 6 new risks give 0.
     */
    fun asyncUIThreadLogic(result: ArrayList<ScanItem>, activity: FragmentActivity) {
        Logger2.info("risk list size ${result.size}")
        //find the count of privacy concerns
        privacyConcernCount = result.size
        //count of fix and add fixed record to db
        fixCount = if (riskList.size > privacyConcernCount) (riskList.size - privacyConcernCount) else 0
        // The recording thread reads fixCount when it runs and then sets it back to 0.
        addFixedRecords(activity)
        //update update list
        riskList.clear()
        riskList.addAll(result)
        //update privacy records to db
        updateConcernsRecords(privacyConcernCount)
    }

    /**
     * Twitter uses its own parser and every other pageType uses the general one. An empty parse
     * returns an empty list, and an exception returns null after reporting the failure. For
     * example, contents with privacyCount 2 and 3 make privacyConcernCount 5.
     */
    fun getParsedPrivacySetting(jsonStr: String, activity: FragmentActivity): List<ScanContent>? {
        var result: List<ScanContent>? = null
        Logger2.debug("getParsedPrivacySetting...")
        try {
            result = if (pageType == 1)
                JSONHelper.parseTwitterJson(jsonStr)
            else
                JSONHelper.parseScanJSONString2DataObject(jsonStr)

            // A null parse result throws here, and the catch below takes over so it is handled
            // like any other parse failure.
            Logger2.info("scan data size  is ${result!!.size}")
            result?.apply {
                if (isEmpty()) {
                    Logger2.error("parse json object fail")
                    return ArrayList()
                }
                //count the number of risk item
                privacyConcernCount = 0
                val dataItor = iterator()
                while (dataItor.hasNext()) {
                    val itemData = dataItor.next()
                    privacyConcernCount += itemData.privacyCount
                }
                // Runs after the sum is complete, but the background thread reads
                // privacyConcernCount only when it runs, so a later change to the count can be
                // recorded instead.
                addPrivacyConcerns(activity)
                Logger2.info("PrivacyConcernCount: $privacyConcernCount")
                return result
            }
        } catch (e: Exception) {
            parsePrivacyFail = true
            fragment.get()?.trackNonFatalEvent(if (isFacebook()) "Facebook privacy parse failed" else "Twitter privacy parse failed")
            FireBaseTracker.getInstance(AppGlobals.appContext).trackSNSException(if(isFacebook()) "Ev_Facebook_Json_Parse_Failed" else "Ev_Twitter_Json_Parse_Failed")
            fragment.get()?.showErrorDialog(false)
            e.printStackTrace()
        }

        return result
    }

    /**
     * A null bundle does nothing and leaves parsePrivacyFail false. A missing or empty "scan"
     * string marks the parse as failed and reports it. Code 8 reports it as an empty database and
     * any other code as empty privacy data; in both cases a non-network error dialog is shown.
     */
    fun parseJson(scanQRBundle: Bundle?, code: Int) {
        parsePrivacyFail = false
        Logger2.debug("parseJson... ")
        try {
            scanQRBundle?.apply {
                if (getString("scan") != null && getString("scan")!!.isNotEmpty()) {
                    scanJson = getString("scan") ?: ""
                }else {
                    parsePrivacyFail = true
                    when(code) {
                        8 -> {
                            fragment.get()?.trackNonFatalEvent(if (isFacebook()) "Facebook privacy database empty" else "Twitter privacy database empty")
                            FireBaseTracker.getInstance(AppGlobals.appContext).trackSNSException(if(isFacebook()) "Ev_Facebook_Database_Empty" else "Ev_Twitter_Database_Empty")
                        }
                        else -> {
                            fragment.get()?.trackNonFatalEvent(if (isFacebook()) "Facebook privacy data empty" else "Twitter privacy data empty")
                            FireBaseTracker.getInstance(AppGlobals.appContext).trackSNSException(if(isFacebook()) "Ev_Facebook_Privacy_Data_Empty" else "Ev_Twitter_Privacy_Data_Empty")
                        }
                    }
                    fragment.get()?.showErrorDialog(false)
                }
            }
        } catch (e: Exception) {
            parsePrivacyFail = true
            e.printStackTrace()
            fragment.get()?.showErrorDialog(true)
        }
    }

    /**
     * Parsing has to happen first because it updates privacyConcernCount, which is saved below as
     * "total". scanDataList ends up empty when the parse returns null or an empty list.
     */
    fun resetDataModel(activity: FragmentActivity) {
        Logger2.debug("resetDataModel...")
        try {
            val parsedSettings = getParsedPrivacySetting(scanJson, activity)

            //init data source
            if (null == scanDataList) {
                scanDataList = ArrayList()
            }else {
                scanDataList?.clear()
            }

            parsedSettings?.apply {
                scanDataList?.addAll(this)
            }

            // Both networks use the same "FBPSE" and "fb_account" keys. If scanJson is not a valid
            // object, JSONObject throws and the catch shows the error dialog.
            val dblJson = JSONObject()
            //save into database
            if (scanJson.isNotEmpty()) {
                dblJson.put("FBPSE", JSONObject(scanJson))
                dblJson.put("fb_account", getAccount())
                dblJson.put("total", privacyConcernCount)
                Logger2.debug("reset JSON")
                Logger2.debug("$dblJson")
                updatePrivateResultMetaData(dblJson.toString(), activity)
            }
        } catch (e: Exception) {
            parsePrivacyFail = true
            fragment.get()?.showErrorDialog(true)
            e.printStackTrace()
        }
    }

    /**
     * Returns an empty string instead of null so the stored JSON always has a string account.
     */
    private fun getAccount(): String {
        return if (isFacebook()) {
            SocialPrivacyKV.getFacebookAccount() ?: ""
        } else {
            SocialPrivacyKV.getTwitterAccount() ?: ""
        }
    }

    /**
     * Runs on a new thread so the usage insert stays off the caller's thread, and writes the
     * current fixCount as one record.
     */
    fun addFixedRecords(activity: FragmentActivity){
        Thread {
            val recorder = UsageManager(activity.applicationContext, app.task4.TaskExecutors.getInstance())
            recorder.selectRepository(3)
            recorder.insertUsage(System.currentTimeMillis(), 0, 0, 0, fixCount, "")
            fixCount = 0
        }.start()
    }

    /**
     * Records the current privacyConcernCount as one usage entry on a new thread.
     */
    private fun addPrivacyConcerns(activity: FragmentActivity){
        Thread {
            val recorder = UsageManager(activity.applicationContext, app.task4.TaskExecutors.getInstance())
            recorder.selectRepository(3)
            recorder.insertUsage(System.currentTimeMillis(), 1, privacyConcernCount, 0, 0, "")
        }.start()
    }

    // stores the scan time and the privacy concern count of the current network
    fun updateConcernsRecords(risks: Int) {
        // Both branches write the same last-scan-time key; only the per-network count key differs,
        // and the count is stored as a string.
        Thread {
            if (isFacebook()) {
                SocialPrivacyKV.setLastScanTime(System.currentTimeMillis())
                SocialPrivacyKV.setLastFacebookPrivacyCount(risks.toString())
            } else {
                SocialPrivacyKV.setLastScanTime(System.currentTimeMillis())
                SocialPrivacyKV.setLastTwitterPrivacyCount(risks.toString())
            }
        }.start()
    }

    /**
     * The config queue is rebuilt from privacyConcernList, so generateConcernFixList has to run
     * first or there is nothing to apply.
     */
    fun fixAll(editContent: String) {
        //generate json string
        val jsonArray = JSONArray()
        try {
            for (i in 0 until privacyConcernList.size) {
                val jsonObj = JSONObject()
                jsonObj.put("id", privacyConcernList[i].itemId)
                jsonObj.put("value", privacyConcernList[i].propertyKey)
                jsonArray.put(jsonObj)
            }
        }catch (e: JSONException) {
            e.printStackTrace()
        }

        if (null == configModelList) {
            configModelList = ArrayList()
        }
        configModelList?.clear()

        // Each queued model holds an item's id, its suggested propertyKey and editContent.
        for (i in 0 until privacyConcernList.size) {
            val privacyItemData = privacyConcernList[i]
            val configModel = SocialPrivacyConfigModel(privacyItemData.itemId, privacyItemData.propertyKey, editContent)
            configModelList?.add(configModel)
        }

        // Only the head of the queue is launched here; checkIsConfigComplete launches the rest one
        // at a time.
        if (null != configModelList && configModelList!!.isNotEmpty()) {
            val model = configModelList!!.removeAt(0)

            val itemId = model.itemID
            val currentValue = model.suggestion
            val pwd = model.pw
            // Marks when this change started on the fragment.
            fragment.get()?.mCurConfigTime = System.currentTimeMillis()
            if (isFacebook()) {
                fbPatternController = FacebookPatternController(WebViewFactory.getNewWebView(AppGlobals.appContext!!), fragment.get()?.mHandler)
                fbPatternController!!.builder
                        .setAction(fbPatternController!!.ConfigSetting())
                        .putParameter("itemId", itemId)
                        .putParameter("current", currentValue)
                        .addPageFinishedListener(object : PageFinishedListener {
                            override fun onPageFinished(result: String) {
                                Logger2.verbose(result)
                            }
                        })
                        .addReceivedErrorListener(object : ReceivedErrorListener {
                            override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
                                Logger2.info("facebook fix all onReceivedError...")
                                showErrorDialogByFragment()
                            }
                        })
                        .launch()
            } else {
                twPatternController = TwitterPatternController(WebViewFactory.getNewWebView(AppGlobals.appContext!!), fragment.get()?.mHandler)
                twPatternController!!.builder
                        .setAction(twPatternController!!.TwitterConfigSetting())
                        .putParameter("itemId", itemId)
                        .putParameter("current", currentValue)
                        .putParameter("password", pwd)
                        .addPageFinishedListener(object : PageFinishedListener {
                            override fun onPageFinished(result: String) {
                                Logger2.verbose(result)
                            }
                        })
                        .addReceivedErrorListener(object : ReceivedErrorListener {
                            override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
                                Logger2.info("twitter fix all onReceivedError...")
                                showErrorDialogByFragment()
                            }
                        })
                        .launch()
            }
        }
    }

    /**
     * Missing bundle values become empty strings. Emptying the queue means the next
     * checkIsConfigComplete finds it empty and calls updateFinish after this single change.
     */
    fun fixOne(fixOneBundle: Bundle?) {
        fixOneBundle?.apply {
            val itemId = getString("itemId") ?: ""
            val currentValue = getString("itemValue") ?: ""
            val pwd = getString("password") ?: ""
            try {
                if (null == configModelList) {
                    configModelList = ArrayList()
                }
                configModelList?.clear()
                if (isFacebook()) {
                    fbPatternController = FacebookPatternController(WebViewFactory.getNewWebView(AppGlobals.appContext!!), fragment.get()?.mHandler)
                    fbPatternController!!.builder
                            .setAction(fbPatternController!!.ConfigSetting())
                            .putParameter("itemId", itemId)
                            .putParameter("current", currentValue)
                            .addPageFinishedListener(object : PageFinishedListener {
                                override fun onPageFinished(result: String) {
                                    Logger2.verbose(result)
                                }
                            })
                            .addReceivedErrorListener(object : ReceivedErrorListener {
                                override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
                                    Logger2.info("facebook fix single onReceivedError...")
                                    showErrorDialogByFragment()
                                }
                            })
                            .launch()
                } else {
                    twPatternController = TwitterPatternController(WebViewFactory.getNewWebView(AppGlobals.appContext!!), fragment.get()?.mHandler)
                    twPatternController!!.builder
                            .setAction(twPatternController!!.TwitterConfigSetting())
                            .putParameter("itemId", itemId)
                            .putParameter("current", currentValue)
                            .putParameter("password", pwd)
                            .addPageFinishedListener(object : PageFinishedListener {
                                override fun onPageFinished(result: String) {
                                    Logger2.verbose(result)
                                }
                            })
                            .addReceivedErrorListener(object : ReceivedErrorListener {
                                override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
                                    Logger2.info("twitter fix single onReceivedError...")
                                    showErrorDialogByFragment()
                                }
                            })
                            .launch()
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null when there are no risks; otherwise it rebuilds privacyConcernList from
     * riskList, one entry per risk, in the same order.
     */
    fun generateConcernFixList(): List<PrivacyItemData>? {
        if (riskList.isEmpty()) {
            return null
        }
        privacyConcernList.clear()
        for (i in riskList.indices) {
            val item = riskList[i]
            //find the risky item and then get its item id
            //find the risky item and then get its possible map

            val itemData = PrivacyItemData()

            itemData.itemId = item.itemId ?: ""
            itemData.privacyTitle = item.title ?: ""
            // The first entry whose key isRisk rejects becomes the suggestion. For example, with
            // {0:"Public",1:"Friends"} where 0 is risky, the suggestion is key "1", value
            // "Friends", and currentValue is looked up from item.current. An item with no safe
            // option keeps only its id and title.
            val optionSet = if (item.possibleValueMap != null) item.possibleValueMap?.entries else null
            optionSet?.apply {
                val it = iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    // the first option that is not risky is the suggested one
                    if (!item.isRisk(entry.key.toString())) {
                        // Option text containing "null" is treated as an on/off switch. A current
                        // value of "0" suggests key "1" with the labels off→on, and any other
                        // current value suggests key "0" with on→off.
                        if (StringUtils3.containsText(entry.value, "null", false)) {
                            if (StringUtils2.equalsText(item.current, "0", false)) {
                                itemData.currentValue = mSwitchOff
                                itemData.propertyValue = mSwitchOn
                                itemData.propertyKey = "1"
                            } else {
                                itemData.currentValue = mSwitchOn
                                itemData.propertyValue = mSwitchOff
                                itemData.propertyKey = "0"
                            }
                        } else {
                            itemData.currentValue = item.possibleValueMap?.get(item.current?.toInt()) ?: ""
                            itemData.propertyValue = entry.value
                            itemData.propertyKey = entry.key.toString()
                        }
                        break
                    }
                }
            }
            privacyConcernList.add(itemData)
        }
        return privacyConcernList
    }

    /**
     * Null or empty inputs are ignored. scanJson is replaced and saved only when the helper
     * returns non-blank JSON; the saved total is the current privacyConcernCount, which is not
     * recounted here.
     */
    fun updateParsedPrivacySetting(name: String?, value: String?, activity: FragmentActivity) {
        if (name == null || value == null || name.isEmpty() || value.isEmpty()) {
            return
        }
        try {
            val jsonStr = if (isFacebook()) {
                JSONHelper.updateScanJSON(scanJson, name, value)
            }else {
                JSONHelper.updateTwitterScanJSON(scanJson, name, value)
            }
            if (StringUtil.isNotBlank(jsonStr)) {
                scanJson = jsonStr
                val dblJson = JSONObject()
                //save into database
                dblJson.put("FBPSE", JSONObject(scanJson))
                dblJson.put("fb_account", getAccount())
                dblJson.put("total", privacyConcernCount)
                Logger2.debug("update JSON")
                Logger2.debug("$dblJson")
                updatePrivateResultMetaData(dblJson.toString(), activity)
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears only the current network's controller, leaving the handler and the queue alone,
     * unlike destroyData.
     */
    fun destroyWebView() {
        if (isFacebook()) {
            fbPatternController?.clearData()
        } else {
            twPatternController?.clearData()
        }
    }

    /**
     * Tells the fragment the whole config queue has been processed.
     */
    private fun updateFinish() {
        fragment.get()?.updateFinish()
    }

    /**
     * Waits 2 seconds, then either launches the next queued change or, when the queue is null or
     * empty, calls updateFinish. Each call handles at most one entry, so a queue of n entries
     * takes n calls before the finishing call.
     */
    fun checkIsConfigComplete(handler: Handler) {
        handler.postDelayed({
            if (null != configModelList && configModelList!!.isNotEmpty()) {
                fragment.get()?.apply {
                    mCurConfigTime = System.currentTimeMillis()
                }
                if (isFacebook()) {
                    val model = configModelList!!.removeAt(0)
                    val itemId = model.itemID
                    val currentValue = model.suggestion
                    val pwd = model.pw
                    try {
                        fbPatternController = FacebookPatternController(WebViewFactory.getNewWebView(AppGlobals.appContext!!), fragment.get()?.mHandler)
                        fbPatternController!!.builder
                                .setAction(fbPatternController!!.ConfigSetting())
                                .putParameter("itemId", itemId)
                                .putParameter("current", currentValue)
                                .putParameter("password", pwd)
                                .addPageFinishedListener(object : PageFinishedListener {
                                    override fun onPageFinished(result: String) {
                                        Logger2.verbose(result)
                                    }
                                })
                                .addReceivedErrorListener(object : ReceivedErrorListener {
                                    override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
                                        Logger2.info("facebook fix single onReceivedError...")
                                        showErrorDialogByFragment()
                                    }
                                })
                                .launch()
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    val model = configModelList!!.removeAt(0)
                    val itemId = model.itemID
                    val currentValue = model.suggestion
                    val pwd = model.pw
                    try {
                        twPatternController = TwitterPatternController(WebViewFactory.getNewWebView(AppGlobals.appContext!!), fragment.get()?.mHandler)
                        twPatternController!!.builder
                                .setAction(twPatternController!!.TwitterConfigSetting())
                                .putParameter("itemId", itemId)
                                .putParameter("current", currentValue)
                                .putParameter("password", pwd)
                                .addPageFinishedListener(object : PageFinishedListener {
                                    override fun onPageFinished(result: String) {
                                        Logger2.verbose(result)
                                    }
                                })
                                .addReceivedErrorListener(object : ReceivedErrorListener {
                                    override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
                                        Logger2.info("twitter fix single onReceivedError...")
                                        showErrorDialogByFragment()
                                    }
                                })
                                .launch()
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }else {
                updateFinish()
            }
        }, 2000L)
    }

    /**
     * Only an explicit false from checkNetworkStatus shows the network dialog. A null result,
     * including a collected fragment, falls to the else branch, where the call also does nothing
     * if the fragment is gone.
     */
    internal fun showErrorDialogByFragment() {
        if (fragment.get()?.checkNetworkStatus() == false) {
            fragment.get()?.showNetworkErrorDialog()
        } else {
            fragment.get()?.showErrorDialog(true)
        }
    }

    /**
     * Keeps one row with _id "1" per network: it updates when the query returns any row and
     * inserts when it returns none. A null cursor skips the write entirely.
     */
    fun updatePrivateResultMetaData(content: String, activity: FragmentActivity) {
        Logger2.info("updated PrivateResultMetaData")
        // True when a row already exists, which picks update instead of insert.
        var isUpdate: Boolean
        if (isFacebook()) {
            val cursor = activity.managedQuery(
                Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/facebook/private"),
                null, null, null, null)
            val values = ContentValues()
            values.put("_id", "1")
            values.put("content", content)
            if (cursor != null) {
                isUpdate = cursor.count != 0
                if (isUpdate) {
                    activity.contentResolver.update(
                        Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/facebook/private"),
                        values, null, null
                    )
                } else {
                    activity.contentResolver.insert(
                        Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/facebook/private"),
                        values
                    )
                }
            }
        } else {
            val cursor = activity.managedQuery(
                Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/twitter/private"),
                null, null, null, null)
            val values = ContentValues()
            values.put("_id", "1")
            values.put("content", content)
            if (cursor != null) {
                isUpdate = cursor.count != 0
                if (isUpdate) {
                    activity.contentResolver.update(
                        Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/twitter/private"),
                        values, null, null
                    )
                } else {
                    activity.contentResolver.insert(
                        Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/twitter/private"),
                        values
                    )
                }
            }
        }
    }
}
