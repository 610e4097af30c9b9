/*
 * Builds the permission explanation dialogs shown before asking for accessibility or location
 * access, as a three-argument function object whose branch is fixed by type: guideDialog uses 0
 * and locationDialog uses 1. Callers pass an Activity, a request callback and a failure callback.
 * Each branch inflates a layout and fills it with formatted strings in which the inserted app or
 * permission name is bolded. The span offsets are worked out from the unformatted template. The
 * dialog is then shown through DialogBuilder, and button presses go to DialogDismissListener,
 * DialogActionListener and AppListState.
 */
package app.permission

import com.pelsavio.tmmspersonal.R

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.dialog2.DialogBuilder
import app.guide.listener.DebouncedClickListener
import app.log.AppGlobals
import app.browserhistory.MpaNetworkUtils
import rationale.PermissionRationale
import app.receiver.ClickDispatcher
import app.receiver.DialogDismissListener
import app.permission.util.SystemUtils
import O9.StringUtils3
import kotlin.jvm.internal.Lambda

/**
 * Type 0 selects the accessibility guide and any other value selects the location guide; the
 * Lambda arity of 3 matches the three untyped parameters of invoke.
 */
class GuideDialogFactory(val type: Int) : Lambda<Unit>(3), PermissionRationale {
    companion object {
        @JvmField
        val guideDialog: GuideDialogFactory =
            GuideDialogFactory(0)
        @JvmField
        val locationDialog: GuideDialogFactory =
            GuideDialogFactory(1)

    }

    /**
     * p1 must be an Activity, and p2 and p3 must be a no-argument function or null; each cast runs
     * before its try block, so a wrong argument type throws out of invoke uncaught.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (type) {
            0 -> {
                val activity = p1 as Activity
                val requestAccessibility = p2 as Function0<Unit>?
                val popupFailCallback = p3 as Function0<Unit>?
                try {
                    val messageView = LayoutInflater.from(activity).inflate(R.layout.sdk_mi_special_tips, null)
                    // A null global context throws here, which sends control to the fallback in
                    // the catch.
                    val context = checkNotNull(AppGlobals.appContext)
                    val tvGuide = messageView.findViewById<TextView>(R.id.mi_tv_content)
                    // The message template receives the app name twice.
                    tvGuide.text = context.getString(R.string.sdk_network_m_msg4, context.getString(R.string.app_name), context.getString(R.string.app_name))
                    val app = context.getString(R.string.app_name)
                    val s = context.getString(R.string.turn_on_a11y_guide_2_1)


                    // Style 1 is Typeface.BOLD.
                    val boldStyle = StyleSpan(1)
                    // The placeholder's position in the raw template becomes the start of the bold
                    // range, which lines up only when the text before the placeholder is unchanged
                    // by formatting. Example: template "Allow %1$s access" with app "Guard" gives
                    // start 6 and end 6 + 5 = 11, and in "Allow Guard access" the name sits at
                    // 6..11.
                    val startIndex1 = StringUtils3.indexOf(s,"%1\$s", 0, false, 6)
                    val endIndex1 = startIndex1 + app.length
                    val summary1String = String.format(s, *arrayOf<Any>(app))
                    val summary1 = SpannableStringBuilder(summary1String)
                    // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE; a start or end outside the text makes
                    // setSpan throw, which lands in the catch below.
                    summary1.setSpan(boldStyle, startIndex1, endIndex1, 17)
                    val summary2String = context.getString(R.string.turn_on_a11y_guide_2_2)
                    val startIndex2 = StringUtils3.indexOf(summary2String,"%1\$s", 0, false, 6)
                    val endIndex2 = startIndex2+app.length
                    val summary2 = SpannableStringBuilder(String.format(summary2String, *arrayOf<Any>(app)))
                    summary2.setSpan(StyleSpan(1), startIndex2, endIndex2, 17)
                    // The three steps go to setTextWithLineBreaks as one list; the third has no
                    // span.
                    val steps = arrayListOf<CharSequence>(
                        summary1,
                        summary2,
                        SpannableStringBuilder(context.getString(R.string.mpa_inspect_problem))
                    )
                    val mpaTvContent = messageView.findViewById<TextView>(R.id.mpa_tv_content)
                    MpaNetworkUtils.setTextWithLineBreaks(mpaTvContent, steps)
                    val mTvSeeMoreDes = messageView.findViewById<TextView>(R.id.mi_tv_see_more_des)
                    // The "see more" link opens the accessibility detail page through
                    // ActionClickListener type 0, wrapped in DebouncedClickListener. The app
                    // context passed here is why that listener adds NEW_TASK.
                    mTvSeeMoreDes.setOnClickListener(DebouncedClickListener(ActionClickListener(context, 0)))
                    val builder =
                        DialogBuilder(activity)
                    builder.title = null
                    builder.customView = messageView
                    builder.setPositiveButton(
                        R.string.toast_enable_accesibility_setting,
                        DialogDismissListener(13)
                    )
                    // The negative button runs DialogActionListener type 0, which dismisses the
                    // dialog and opens accessibility settings.
                    builder.setNegativeButton(R.string.app_cancel, DialogActionListener(context, 0))
                    val dialog = builder.create()
                    // The labels given to the builder are replaced on the created dialog: the
                    // positive button shows mpa_secure_now with its own colour and background, and
                    // the negative one shows alert_cancel.
                    dialog.positiveButton.setText(R.string.mpa_secure_now)
                    dialog.positiveButton.setTextColor(context.resources.getColor(R.color.normal_color))
                    dialog.positiveButton.background = context.resources.getDrawable(R.drawable.mpa_permission_dialog_button_bg)
                    dialog.negativeButton.setText(R.string.alert_cancel)
                    dialog.show()
                } catch (e: Throwable) {
                    // If any step fails, the guide is skipped: the accessibility request callback
                    // runs directly, and the same hint toast as in DialogActionListener is shown.
                    e.printStackTrace()
                    requestAccessibility?.invoke()
                    Toast.makeText(
                        activity.applicationContext,
                        activity.getString(R.string.toast_find_scamproof_and_retrn),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            else -> {
                val activity = p1 as Activity
                val requestLocation = p2 as Function0<Unit>?
                val popupFailCallback = p3 as Function0<Unit>?
                // 需要定位权限，弹出提示窗
                try {
                    // Coarse location decides which dialog appears: without it the full tips
                    // layout is shown, with it only a short message.
                    val hasCoarseLocation =
                        SystemUtils.hasPermission(
                            activity, Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    if (!hasCoarseLocation) {
                        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_location_tips_layout, null)
                        val textLocationReason = view.findViewById<TextView>(R.id.text_location_reason)
                        val textLocationNotice = view.findViewById<TextView>(R.id.text_location_notice)
                        val textLocationNotice2 = view.findViewById<TextView>(R.id.text_location_notice2)
                        val snippet = activity.getString(R.string.location_wifi_checker_desc_1, activity.getString(R.string.app_name))
                        run {

                            // The precise-location reason appears only when the device runs API 31
                            // or later and the app also targets 31 or later. Elvis binds tighter
                            // than >=, so missing application info counts as target 0.
                            if (Build.VERSION.SDK_INT >= 31 && activity.getApplicationInfo()?.targetSdkVersion ?: 0 >= 31) {
                                textLocationReason.visibility = View.VISIBLE
                                // In this case the notice shows the snippet without any bold span.
                                textLocationNotice.text = snippet;
                                val fullText =
                                    activity.getString(R.string.precise_location_popup_desc)
                                val browseStartIndex = StringUtils3.indexOf(fullText, "%1\$s", 0, false, 6)
                                // prefixLength holds the count of characters after the
                                // placeholder, so the end of the bold range is measured back from
                                // the end of the formatted text. Example: "Allow %1$s here" has 15
                                // characters, the placeholder at 6 and prefixLength 15 - 6 - 4 =
                                // 5; formatting with "location" gives 19 characters, so end = 19 -
                                // 5 = 14 and the span 6..14 covers "location".
                                val prefixLength = fullText.length - browseStartIndex - "%1\$s".length
                                val safeFormattedText = activity.getString(
                                    R.string.precise_location_popup_desc,
                                    activity.getString(R.string.dkh_permission_location_access)
                                )
                                val finalSpannable: Spannable = SpannableString(safeFormattedText)
                                val start = browseStartIndex
                                val end = finalSpannable.length - prefixLength
                                finalSpannable.setSpan(
                                    StyleSpan(Typeface.BOLD), start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                // The same range is also coloured with the fixed dark grey
                                // #222222.
                                finalSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#222222")), start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                textLocationReason.setText(finalSpannable)
                            } else {
                                textLocationReason.visibility = View.GONE;
                                // getString without arguments returns the raw template, so "%s"
                                // can be located in it; snippet is the same string formatted with
                                // the app name. Example: "Turn on %s" gives startIndex 8 and
                                // prefixLength 0, and snippet "Turn on Guard" (13 characters) gets
                                // the span 8..13.
                                val formatText = activity.getString(R.string.location_wifi_checker_desc_1)
                                val startIndex = StringUtils3.indexOf(formatText, "%s", 0, false, 6)
                                val prefixLength = formatText.length - startIndex - "%s".length
                                val finalSpannable: Spannable = SpannableString(snippet)
                                val start = startIndex
                                val end = finalSpannable.length - prefixLength
                                finalSpannable.setSpan(StyleSpan(Typeface.BOLD), start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                finalSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#222222")), start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                textLocationNotice.text = finalSpannable;
                            }
                            // The second notice and the link handler are set on both API paths.
                            textLocationNotice2.setText(R.string.dkh_tellyou_location_reason_tip);
                            val textLocationLink = view.findViewById<View>(R.id.text_location_link)
                            // The link is debounced in the same way as the accessibility see-more
                            // link.
                            textLocationLink.setOnClickListener(DebouncedClickListener(ClickDispatcher(activity, 20)))
                        }
                        val builder = DialogBuilder(activity)
                        builder.title = null
                        builder.customView = view
                        // The only button is labelled app_cancel and passes requestLocation to
                        // AppListState with 0, while the already-granted path below uses 1.
                        builder.setPositiveButton(R.string.app_cancel,  AppListState(0, requestLocation))
                        builder.show2()
                    } else {
                        val mBuilder = DialogBuilder(activity)
                        mBuilder.title = null
                        // With coarse location already granted, the dialog shows one formatted
                        // message with the permission name and no spans.
                        mBuilder.spannedMessage = SpannableStringBuilder(activity.getString(R.string.dkh_tellyou_location_reason3, activity.getString(R.string.dkh_permission_location_access)))
                        mBuilder.setPositiveButton(R.string.app_cancel, AppListState(1, requestLocation))
                        mBuilder.show2()
                    }
                } catch (e: Throwable) {
                    // Unlike the accessibility branch, a failure here only prints the trace;
                    // neither callback runs and no toast appears.
                    e.printStackTrace()
                }
            }
        }
        return Unit
    }
}
