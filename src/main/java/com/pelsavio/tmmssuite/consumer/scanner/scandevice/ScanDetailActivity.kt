/*
 * Shows the details of one scan finding, for either an installed app or an APK file, and builds
 * the whole screen in onCreate from intent extras. onCreate subscribes to ScanEvent through a Job
 * and normalizes the behavior and leak bit strings. It then picks which layouts, title and buttons
 * to show from the risk type in KEY_VIRUS_TYPE, loads package info for the icon, name and version,
 * and fills a detail list sized to its rows. onDestroy unsubscribes using the same Job. The ignore
 * menu appears only when the screen is opened from the history list, and onResume can replace the
 * status text once the new-leak level reaches the protection threshold.
 */
package com.pelsavio.tmmssuite.consumer.scanner.scandevice

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.transition.y_2
import app.packages.ScanEvent
import app.coroutine.EventBusHolder
import app.dialog2.DialogBuilder
import app.guard.SecurityHelper
import app.guide.listener.DebouncedClickListener
import app.log.AppLog
import app.lock4.AppLockBase
import app.receiver.DialogClickHandler
import app.receiver.DispatchFunction
import app.scan3.ScanRecordManager
import tls.platform.AppScope
import app.scan7.ScanSettings
import app.security.ThreatLabel
import app.tasks.ScanHistoryRepository
import app.text2.EnumMappers
import app.defaults.PatternParser
import app.util.AppUtils
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import app.prefs.PrefsHolder
import java.io.File
import java.math.BigInteger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import app.callback.ResultCallbackHolder
import scan.result.ui.DetailListAdapter
import scan.result.ui.ScanDetailClickListener2 as ScanDetailClickListener
import security.scan.CertIdentity
import com.pelsavio.tmmspersonal.R

/**
 * The fields mostly hold intent extras and flags that onCreate derives from them. The click
 * listeners and the list adapter receive this activity, so they can read these values after
 * onCreate.
 */
class ScanDetailActivity : TrackedActivity() {
    /**
     * Created in onCreate before the event-bus registration and used as its key, so onDestroy can
     * unregister exactly that subscription.
     */
    var job: CompletableJob? = null
    lateinit var listView: NewListView // 信息详情list view
    lateinit var appIconView: ImageView
    lateinit var appNameView: TextView
    lateinit var versionView: TextView
    lateinit var statusView: TextView
    lateinit var primaryButton: Button
    lateinit var secondaryButton: Button
    lateinit var thirdButton: Button
    lateinit var titleView: TextView
    lateinit var linkView: TextView
    lateinit var cleanerHintTextView: TextView
    lateinit var cleanerHintView: TextView
    lateinit var threatLayout: LinearLayout
    lateinit var privacyLayout: LinearLayout
    var rootLayout: RelativeLayout? = null
    /**
     * Key handed to deleteHistory when the user picks the ignore menu item.
     */
    var historyPos: String? = null
    var virusName: String? = null
    var leakBits: String? = null
    var behaviorBits: String? = null
    /**
     * 1 means an installed package looked up by packageName, and 2 means an APK archive at
     * filePath. Any other value loads no package info, so the icon and version stay hidden.
     */
    var scanType = 0
    var packageName: String? = null
    var appName: String? = null
    var filePath: String? = null
    var flag: String? = null
    var newAddLeakBits: String? = null
    /**
     * Compared against levelThreshold in onResume to decide whether to show the pass status.
     */
    var newAddLeakLevel: Int = 0
    var newAddPrivacyResult: String? = null
    /**
     * The current protection level mapped through EnumMappers.toSmallLevel in onCreate.
     */
    var levelThreshold = 0
    var virusType: String? = null
    var isRansom = false
    var privacyLevel = 0
    var highPrivacy: String? = null
    var mediumPrivacy: String? = null
    var behaviorText: String? = null
    var activity: ScanDetailActivity? = null
    var isHighPrivacy = false
    var fromApproveList = false
    var fromUpdateList = false
    var fromHistoryList = false
    /**
     * Cleared only by the "Privacy" risk type. When an APK file is missing it decides between
     * hiding the whole scan content (true) and hiding just the primary button (false).
     */
    var showInstallButton = true
    var fromPgmLauncher = false
    var fromRealtime = false
    var isFake = false

    /**
     * Handles only request code 20 with RESULT_OK. If the returned "uri" extra names a tree that
     * covers filePath, the grant is persisted and the caller gets filePath back; otherwise the
     * user gets a retry-or-skip dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20 && resultCode == RESULT_OK) {
            val stringUri = data!!.getStringExtra("uri")
            if (!TextUtils.isEmpty(stringUri)) {
                val uri = Uri.parse(stringUri)
                AppLog.d(TAG, "treeUri:$uri")
                if (AppUtils.hasTreePermission(this, uri, filePath)) {

                    // Keeps only the read and write grant bits that are actually set on the
                    // returned intent, because takePersistableUriPermission accepts only those
                    // flags.
                    val takeFlags = (data.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))

                    contentResolver.takePersistableUriPermission(uri, takeFlags)

                    // Storing the grant and the tree URI in prefs lets later file operations reuse
                    // this tree without asking again.
                    PrefsHolder.setTreeGranted(true)
                    PrefsHolder.setTreeUri(uri.toString())
                    AppLog.d(TAG, "set permission grant:" + uri)
                    // The intent is used only to carry KEY_FILE_PATH in the result; it is never
                    // started.
                    val intent = Intent(this, AdviceUninstallResult::class.java)
                    intent.putExtra("KEY_FILE_PATH", filePath)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    // Reached when the chosen tree does not cover filePath. The positive button is
                    // a retry, and the negative one skips.
                    val builder = DialogBuilder(this)
                    builder.setMessage(tmms.emoji.R.string.dialog_invalid_uri)
                    builder.setNegativeButton(
                        tmms.emoji.R.string.guide_skip,
                        ActionClickListener(18)
                    )
                    builder.setPositiveButton(
                        tmms.emoji.R.string.others_retry,
                        DialogClickHandler(this, 9)
                    )
                    builder.create().show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(tmms.emoji.R.layout.activity_scan_detail)
        AppUtils.setupWindow(this)
        // The Job must exist before register, which takes it as a non-null key.
        job = Job()
        EventBusHolder.getBus().register(job!!, ScanEvent::class.java, DispatchFunction(this, 11))
        activity = this
        levelThreshold = EnumMappers.toSmallLevel(ScanSettings.getProtectionLevel())
        appIconView = findViewById(R.id.app_icon)
        appNameView = findViewById(R.id.app_name)
        versionView = findViewById(R.id.app_version)
        statusView = findViewById(R.id.status)
        val intent = intent
        virusName = intent.getStringExtra("KEY_VIRUS_NAME")
        packageName = intent.getStringExtra("KEY_PACKAGE_NAME")
        appName = intent.getStringExtra("KEY_APP_NAME")
        leakBits = intent.getStringExtra("KEY_LEAK_BITS")
        behaviorBits = intent.getStringExtra("KEY_BEHAVIOR_BITS")
        historyPos = intent.getStringExtra("KEY_HISTORY_POS")
        filePath = intent.getStringExtra("KEY_FILE_PATH")
        scanType = intent.getIntExtra("KEY_TYPE", 0)
        virusType = intent.getStringExtra("KEY_VIRUS_TYPE")
        flag = intent.getStringExtra("KEY_FLAG")
        fromApproveList = intent.getBooleanExtra("KEY_FROM_APPROVE_LIST", false)
        fromUpdateList = intent.getBooleanExtra("KEY_FROM_UPDATE_LIST", false)
        fromHistoryList = intent.getBooleanExtra("KEY_FROM_HISTORY_LIST", false)
        newAddLeakBits = intent.getStringExtra("KEY_NEW_ADD_LEAK_BITS")
        newAddLeakLevel = intent.getIntExtra("KEY_NEW_ADD_LEAK_LEVEL", 0)
        fromPgmLauncher = intent.getBooleanExtra("KEY_FROM_PGM_LAUNCHER", false)
        fromRealtime = intent.getBooleanExtra("KEY_FROM_REALTIME", false)
        // For PUA findings, behaviorBits is parsed as hexadecimal and printed back, which
        // normalizes it, e.g. "00FF" becomes "ff". The text must be valid hex for this to work.
        // The normalized value is then expanded into behaviorText.
        if ("PUA" == virusType) {
            if (!StringUtils.isEmpty(behaviorBits)) {
                behaviorBits = BigInteger(behaviorBits, 16).toString(16)
            }
            val behaviorBuilder = StringBuilder()
            ScanRecordManager.defaultInstance.appendBehaviorNames(behaviorBuilder, behaviorBits)
            behaviorText = behaviorBuilder.toString()
        }
        // Reshapes the hex leak bits. If any bit of the first check mask is set, every bit set in
        // the first clearing constant is removed; the same test then runs with the second mask and
        // its constant, on the already reduced value. A value that shares no bits with either mask
        // only changes form, e.g. "0A" becomes "a".
        if (!StringUtils.isEmpty(leakBits)) {
            val firstCheckMask = BigInteger("10000000000000000000000010000000000000000000000", 2)
            val secondCheckMask = BigInteger("1100000000000000000000000000000000000000000000000000000000", 2)
            var num = BigInteger(leakBits, 16)
            if (!num.and(firstCheckMask).equals(BigInteger.ZERO)) {
                val b = BigInteger("100000001000000000000000000000000000000000000000", 2)
                // Because num is non-negative, ANDing it with the complement of a positive value
                // clears exactly those bits and keeps the result non-negative, so toString(16)
                // never gets a minus sign.
                num = num.and(b.not())
            }
            if (!num.and(secondCheckMask).equals(BigInteger.ZERO)) {
                val b = BigInteger("10010000000000000000000000000000000000000000000000000000000", 2)
                num = num.and(b.not())
            }
            leakBits = num.toString(16)
        }
        // Three empty builders are passed along with leakBits and read back as strings afterwards.
        // The two privacy strings and the third value are then combined into privacyLevel.
        val highPrivacyBuilder = StringBuilder()
        val mediumPrivacyBuilder = StringBuilder()
        val behaviorPrivacyBuilder = StringBuilder()
        y_2.r(
            leakBits,
            highPrivacyBuilder,
            mediumPrivacyBuilder,
            behaviorPrivacyBuilder
        )
        highPrivacy = highPrivacyBuilder.toString()
        mediumPrivacy = mediumPrivacyBuilder.toString()
        val behaviorPrivacyLevel = behaviorPrivacyBuilder.toString()
        privacyLevel = y_2.c(highPrivacy!!, mediumPrivacy!!, behaviorPrivacyLevel)
        rootLayout = findViewById(R.id.root_layout)
        threatLayout = findViewById(R.id.threat_detail)
        privacyLayout = findViewById(R.id.privacy_detail)
        // Starts the scroller at the top of the content.
        findViewById<ScrollView>(R.id.scroller).smoothScrollTo(0, 0)
        listView = findViewById(R.id.list_view)
        titleView = findViewById(R.id.text_app_status)
        cleanerHintView = findViewById(R.id.text_cleaner_hint)
        cleanerHintTextView = findViewById(R.id.text_cleaner_hint_text)
        linkView = findViewById(R.id.cleaner_link)
        primaryButton = findViewById(R.id.btn_uninstall)
        secondaryButton = findViewById(R.id.btn_ignore)
        thirdButton = findViewById(R.id.btn_renew)
        // Installed-app findings relabel the primary button.
        if (scanType == 1) {
            primaryButton.setText(tmms.emoji.R.string.tab_installed_apps)
        }
        if (fromApproveList) {
            supportActionBar!!.setTitle(tmms.emoji.R.string.view_authorize_list_title)
        } else {
            supportActionBar!!.setTitle(tmms.emoji.R.string.scan_details)
        }
        val virusInfo = if (!TextUtils.isEmpty(virusName)) virusName!!.split(",") else null
        // the third comma-separated field of the virus name is the signature type
        val signType = if (virusInfo != null && virusInfo.size > 2) virusInfo[2].trim() else null
        isRansom =
            (!TextUtils.isEmpty(signType) &&
                signType!!.equals(
                    "RANSOM",
                    ignoreCase = true
                ))
        // Only the first ';'-separated field of virusType selects the layout. split always returns
        // at least one element, so split[0] exists even when there is no ';'. An unrecognized type
        // leaves the views as the layout defines them.
        if (null != virusType) {
            var split = virusType!!.split(";".toRegex())
            val riskType = split[0]
            AppLog.i("risk type:" + riskType + " ... " + virusType)
            when (riskType) {
                "Threat" -> {
                    // Ransomware gets its own plain title; other threats use an HTML-formatted
                    // string.
                    if (isRansom) {
                        titleView.text = resources.getString(tmms.emoji.R.string.scan_splash_ransom)
                    } else {
                        titleView.text = Html.fromHtml(resources.getString(tmms.emoji.R.string.scan_result_threat))
                    }
                    threatLayout.visibility = View.VISIBLE
                    privacyLayout.visibility = View.GONE
                    secondaryButton.visibility = View.GONE
                    statusView.visibility = View.VISIBLE
                }
                "HIGH_PRIVACY" -> {
                    // Beyond the layout, this flag later makes the status read "risky file" for
                    // both scan types.
                    isHighPrivacy = true
                    listView.isFocusable = false
                    threatLayout.visibility = View.GONE
                    privacyLayout.visibility = View.VISIBLE
                    secondaryButton.visibility = View.VISIBLE
                    statusView.visibility = View.VISIBLE
                }
                "PUA" -> {
                    titleView.text = resources.getString(tmms.emoji.R.string.boost_pua)
                    threatLayout.visibility = View.VISIBLE
                    privacyLayout.visibility = View.GONE
                    secondaryButton.visibility = View.VISIBLE
                    statusView.visibility = View.VISIBLE

                    // The cleaner-specific hint replaces the title only when PUA cleaner scanning
                    // is enabled and the virus name, lowercased, starts with the cleaner prefix.
                    // Both branches build the same "more details" link and differ only in the hint
                    // views.
                    if (ScanSettings.isPuaCleanerScan() && !TextUtils.isEmpty(virusName) &&
                        virusName!!.lowercase().startsWith("androidos_fakeadalertcleaner")
                    ) {
                        titleView.visibility = View.GONE
                        cleanerHintView.visibility = View.VISIBLE
                        cleanerHintView.text = resources.getString(tmms.emoji.R.string.cleaner_detection)
                        cleanerHintTextView.visibility = View.VISIBLE
                        cleanerHintTextView.text =
                            Html.fromHtml(resources.getString(tmms.emoji.R.string.cleaner_detection_full))

                        val url = SecurityHelper.buildMoreDetailUrl(
                            this,
                            "Full",
                            "PUACLEANER"
                        )
                        // The link row is shown only when the built URL is non-empty.
                        if (!TextUtils.isEmpty(url)) {
                            // 通过超链接相应android:autoLink功能，改变字体颜色
                            linkView.visibility = View.VISIBLE
                            //  设置TextView可点击
                            linkView.movementMethod = LinkMovementMethod.getInstance()
                            //  SpannableString对象
                            val linkString =
                                resources.getString(tmms.emoji.R.string.more_details_on_the_web)
                            val spLinkString = SpannableString(linkString)
                            //  设置超链接
                            spLinkString.setSpan(
                                URLSpan(url), 0,
                                linkString.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            //  设置超链接文字颜色
                            spLinkString.setSpan(
                                ForegroundColorSpan(resources.getColor(tmms.emoji.R.color.autolink_text_color)),
                                0,
                                linkString.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            linkView.text = spLinkString
                        } else {
                            linkView.visibility = View.GONE
                        }

                    } else {
                        // Same link as above, but without the cleaner hint views.
                        val url = SecurityHelper.buildMoreDetailUrl(
                            this,
                            "Full",
                            "PUACLEANER"
                        )
                        if (!TextUtils.isEmpty(url)) {
                            // 通过超链接相应android:autoLink功能，改变字体颜色
                            linkView.visibility = View.VISIBLE
                            //  设置TextView可点击
                            linkView.movementMethod = LinkMovementMethod.getInstance()
                            //  SpannableString对象
                            val linkString =
                                resources.getString(tmms.emoji.R.string.more_details_on_the_web)
                            val spLinkString = SpannableString(linkString)
                            //  设置超链接
                            spLinkString.setSpan(
                                URLSpan(url), 0,
                                linkString.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            //  设置超链接文字颜色
                            spLinkString.setSpan(
                                ForegroundColorSpan(resources.getColor(tmms.emoji.R.color.autolink_text_color)),
                                0,
                                linkString.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            linkView.text = spLinkString

                        } else {
                            linkView.visibility = View.GONE
                        }
                    }
                }
                "Privacy" -> {
                    listView.isFocusable = false
                    threatLayout.visibility = View.GONE
                    privacyLayout.visibility = View.VISIBLE
                    secondaryButton.visibility = View.VISIBLE
                    statusView.visibility = View.GONE
                    // Only this risk type clears showInstallButton, which changes how a missing
                    // APK file is handled below.
                    showInstallButton = false
                }
                "Fake" -> {
                    // isFake affects only the installed-app status text further down.
                    isFake = true
                    titleView.text = resources.getString(tmms.emoji.R.string.virus_table_fake)
                    threatLayout.visibility = View.VISIBLE
                    privacyLayout.visibility = View.GONE
                    secondaryButton.visibility = View.GONE
                    statusView.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }
        // Runs after the risk-type branch, so it overrides the button visibility chosen there. The
        // revoke button is set to wrap content so it sizes to its label.
        if (fromApproveList) {
            primaryButton.visibility = View.GONE
            secondaryButton.visibility = View.VISIBLE
            secondaryButton.setText(tmms.emoji.R.string.authorization_revoke)
            val layoutParams = secondaryButton.layoutParams
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                secondaryButton.layoutParams = layoutParams
            }
        }
        // Checked last, so an update-list entry shows only the third button, even when it also
        // comes from the approve list.
        if (fromUpdateList) {
            primaryButton.visibility = View.GONE
            secondaryButton.visibility = View.GONE
            statusView.visibility = View.GONE
            thirdButton.visibility = View.VISIBLE
        } else {
            thirdButton.visibility = View.GONE
        }
        // A missing APK file hides the whole scan content, except for the "Privacy" type, where
        // only the primary button is hidden.
        if (scanType == 2) {
            val apkFile = File(filePath)
            if (!apkFile.exists()) {
                if (showInstallButton) {
                    findViewById<View>(R.id.layout_scan_content).visibility = View.GONE
                } else {
                    primaryButton.visibility = View.GONE
                }
            }
        }
        val pm = packageManager
        var pkgInfo: PackageInfo? = null
        // The status text is set before each package lookup, so it survives a failed lookup. Any
        // exception, such as a package that is not installed or a null path, is printed and leaves
        // pkgInfo null, which hides the icon and version.
        try {
            if (scanType == 2) {
                // For files, ransomware shows "ignored by user" plus "infected file", PUA or
                // high-privacy findings show "risky file", and everything else shows "infected
                // file".
                statusView.text = if (isRansom) {
                    val tmp =
                        resources.getString(tmms.emoji.R.string.ignored_by_user) + " " + resources.getString(tmms.emoji.R.string.infected_file)
                    tmp
                } else if (ThreatLabel.isPua(virusName) || isHighPrivacy) {
                    resources.getString(tmms.emoji.R.string.risky_file)
                } else {
                    resources.getString(tmms.emoji.R.string.infected_file)
                }
                pkgInfo = pm.getPackageArchiveInfo(filePath!!, PackageManager.GET_ACTIVITIES)
            } else if (scanType == 1) {

                // Same choice for installed apps, except that fake apps also count as risky and
                // the fallback is "risky app".
                statusView.text = if (isRansom) {
                    val tmp =
                        resources.getString(tmms.emoji.R.string.ignored_by_user) + " " + resources.getString(tmms.emoji.R.string.risky_app)
                    tmp
                } else if (ThreatLabel.isPua(virusName) || isHighPrivacy || isFake) {
                    resources.getString(tmms.emoji.R.string.risky_file)
                } else {
                    resources.getString(tmms.emoji.R.string.risky_app)
                }

                pkgInfo = pm.getPackageInfo(packageName!!, PackageManager.GET_ACTIVITIES)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        var icon: Drawable? = null
        var versionName: String? = null
        if (pkgInfo != null) {
            // For an archive, the source paths must point at the APK file so the label and icon
            // load from it. The label read from the file then replaces any appName from the
            // intent.
            val appInfo = pkgInfo.applicationInfo!!
            if (scanType == 2) {
                appInfo.sourceDir = filePath
                appInfo.publicSourceDir = filePath
                appName = pm.getApplicationLabel(appInfo).toString()
            }
            versionName = pkgInfo.versionName
            icon = pm.getApplicationIcon(appInfo)
        }
        // 应用显示的名称
        if (!TextUtils.isEmpty(appName)) {
            appNameView.text = appName
        } else if (!TextUtils.isEmpty(packageName)) {
            appNameView.text = packageName
        } else {
            appNameView.text = filePath
        }
        if (null != icon) {
            appIconView.setImageDrawable(icon)
        } else {
            appIconView.visibility = View.GONE
        }
        if (null != versionName) {
            versionView.text = versionName
        } else {
            versionView.visibility = View.GONE
        }
        // Each button gets the same listener type with its own index (0, 1 or 2), wrapped so that
        // rapid repeat taps are debounced.
        primaryButton.setOnClickListener(DebouncedClickListener(ScanDetailClickListener(this, 0)))
        secondaryButton.setOnClickListener(DebouncedClickListener(ScanDetailClickListener(this, 1)))
        thirdButton.setOnClickListener(DebouncedClickListener(ScanDetailClickListener(this, 2)))
        var newAddPrivacyList: String? = null
        // Builds a "|"-joined list of privacy items whose serial mask shares a bit with
        // newAddLeakBits; e.g. if only the first and third items match, the result is
        // "first|third". Invalid hex is swallowed and leaves zero, so nothing matches and the
        // result is an empty string.
        if (!TextUtils.isEmpty(newAddLeakBits)) {
            var newAddLeakResultInt = BigInteger.ZERO
            try {
                newAddLeakResultInt = BigInteger(newAddLeakBits!!, 16)
            } catch (e: NumberFormatException) {
            }
            AppLockBase.getMiscData()
            val privacyList: List<CertIdentity> = PatternParser.privacyItems
            val stringBuilder = StringBuilder()
            var i = 0
            while (i < privacyList.size) {
                val item = privacyList[i]
                val mask = item.serial
                val result = newAddLeakResultInt.and(mask)
                if (!result.equals(BigInteger.ZERO)) {
                    if (stringBuilder.length >= 1) {
                        stringBuilder.append("|")
                    }
                    stringBuilder.append(item.toString())
                }
                i++
            }
            newAddPrivacyList = stringBuilder.toString()
        }
        // Stays null when no new-leak bits were passed.
        newAddPrivacyResult = newAddPrivacyList
        // The resolve call differs only in its last argument: "APP" for installed apps and
        // "PACKAGE" for every other scan type.
        val accountEntries = if (scanType == 1) {
            ResultCallbackHolder.resolve(
                this,
                packageName,
                appName,
                filePath,
                leakBits,
                "APP"
            ).entries
        } else {
            ResultCallbackHolder.resolve(
                this,
                packageName,
                appName,
                filePath,
                leakBits,
                "PACKAGE"
            ).entries
        }
        // The list sits inside a ScrollView, so its height is fixed to the sum of all rows. Each
        // row is measured with unspecified specs, and one divider is added between each pair of
        // rows; e.g. three 40px rows with 2px dividers give 124px.
        if (null != accountEntries) {
            val detailListAdapter = DetailListAdapter(this, accountEntries, this)
            listView.adapter = detailListAdapter
            val listAdapter = listView.adapter
            if (listAdapter != null) {
                var totalHeight = 0
                var i = 0
                val len = listAdapter.count
                while (i < len) {
                    val listItem = listAdapter.getView(i, null, listView)
                    listItem.measure(0, 0)
                    totalHeight += listItem.measuredHeight
                    i++
                }
                val smLayoutParams = listView.layoutParams
                if (smLayoutParams != null) {
                    val dividerHeight = listView.dividerHeight
                    smLayoutParams.height = totalHeight + dividerHeight * (listAdapter.count - 1)
                    listView.layoutParams = smLayoutParams
                }
                listView.requestLayout()
            }
        } else {
            // With no entries, the list is left without an adapter.
            listView.adapter = null
        }
    }

    /**
     * Builds an overflow submenu, always shown as an icon, with "ignore" (id 10) and "skip" (id
     * 12) in group 0. onPrepareOptionsMenu controls its visibility.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val sub = menu.addSubMenu(tmms.emoji.R.string.ignore_this_finding)
        sub.add(0, 10, 0, tmms.emoji.R.string.ignore_this_finding)
        sub.add(0, 12, 0, tmms.emoji.R.string.guide_skip)
        sub.item.setIcon(tmms.emoji.R.drawable.ic_more).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS
        )
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.let {
            EventBusHolder.unregister(it)
        }
    }

    /**
     * Item 10 captures historyPos, deletes that history entry on the IO dispatcher in the
     * application scope, and navigates back without waiting for the delete. Item 12 only navigates
     * back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        AppLog.d(TAG, "onOptionsItemSelected" + item.itemId.toString())
        when (item.itemId) {
            10 -> {
                val pos = historyPos
                val repo: ScanHistoryRepository = AppLockBase.scanHistoryRepository

                AppScope.get().launch(Dispatchers.IO) {
                    repo.deleteHistory(pos)
                }

                AppUtils.navigateBack(this)
                return true
            }
            12 -> {
                AppUtils.navigateBack(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The submenu entry is in group 0, so the whole ignore menu appears only when the screen was
     * opened from the history list.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.setGroupVisible(0, fromHistoryList)
        return super.onPrepareOptionsMenu(menu)
    }
    /**
     * Runs on every resume, so it overrides the status chosen in onCreate. If the threshold maps
     * to 0, even a missing KEY_NEW_ADD_LEAK_LEVEL (default 0) shows the green pass text.
     */
    override fun onResume() {
        super.onResume()
        if (AppLog.isDebug()) {
            rootLayout!!.visibility = View.GONE
        }
        if (newAddLeakLevel >= levelThreshold) {
            statusView.visibility = View.VISIBLE
            statusView.text = resources.getString(tmms.emoji.R.string.risk_pass)
            statusView.setTextColor(resources.getColor(tmms.emoji.R.color.green))
        }
    }

    companion object {
        @JvmField
        val TAG: String = AppLog.tagOf(ScanDetailActivity::class.java)
    }
}
