/*
 * Builds the ordered lists of permission items that the app shows, and requests location
 * permissions at runtime. buildPsiItems picks one of three private builders by its from key, or
 * hands the work to two helper classes. Each private builder follows the same path. It picks an
 * ordered array of item keys from HubFeatureFlags, and in one builder also from the stored channel
 * code. It then walks that array and turns each recognised key into a PermissionsItem with a
 * localized title, a summary and one PermissionRequirement that pairs a check with a request
 * action. The builders share only the application context from AppGlobals, which they use to
 * resolve strings, and each returned list follows its key array in order.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.core.app.ActivityCompat
import com.pelsavio.tmmspersonal.R
import app.log.AppGlobals
import app.billing2.MultiPurposeHelper
import app.util.callbacks.CallbackHandler
import app.prefs.PrefsHolder
import hub.config.HubFeatureFlags

/**
 * Asks the system for location permissions through ActivityCompat. The running SDK level decides
 * whether background location joins fine and coarse location, and on R the app's target SDK
 * decides as well. The outcome arrives later in the activity's onRequestPermissionsResult under
 * the same requestCode, so the caller must pick a code it can tell apart from its other permission
 * requests.
 */
fun requestLocationPermissions(activity: Activity, requestCode: Int) {
    // Worked cases: SDK 29 (Q) takes the outer else and asks for three permissions. SDK 30 (R)
    // with targetSdkVersion 29 also asks for three. SDK 30 targeting 30, or SDK 28 or 31, asks
    // only for fine and coarse location.
    val sdkInt = Build.VERSION.SDK_INT
    val permissions = if (sdkInt != Build.VERSION_CODES.Q) {
        // Reached for every SDK level except Q. The !! throws NullPointerException when
        // AppGlobals.appContext is still null, so the application context must be set before this
        // function runs on those levels, even when the target SDK is never compared.
        val applicationInfo = AppGlobals.appContext!!.applicationInfo
        // Background location is only requested on R when the app still targets Q
        if (sdkInt != Build.VERSION_CODES.R || applicationInfo.targetSdkVersion != Build.VERSION_CODES.Q) {
            // Default set for every non-Q level except the R-targeting-Q case: foreground location
            // only, with no background access in this request.
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        } else {
            // Holds the same three entries as the Q branch below, so keep the two arrays in step
            // if the set ever changes.
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        }
    } else {
        // On Q the background permission is always part of the request, whatever the target SDK
        // is.
        arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    }

    // Returns at once, and the system delivers grants or denials asynchronously to the activity.
    // Every branch lists at least two permissions, so the array passed here is never empty.
    ActivityCompat.requestPermissions(activity, permissions, requestCode)
}

/**
 * Maps a from key to its item list. Three keys go to the private builders in this file, which take
 * no parameters and resolve strings through AppGlobals.appContext. The two keys ending in _oot
 * delegate to CallbackHandler and MultiPurposeHelper, built with fixed numeric arguments, and
 * those helpers receive the negation of oplusMode. Any other key yields an empty list rather than
 * an error.
 */
fun buildPsiItems(context: Context, from: String, oplusMode: Boolean): List<PermissionsItem> {
    // Matching is exact and case-sensitive, as with any Kotlin when over a String. For example,
    // "F_store_mob" falls through to else and returns no items.
    return when (from) {
        "f_organic_full_classical" -> buildPsiItemsForTractrixCodeMode()
        "f_store_mob" -> buildPsiItemsForTractrixLabel()
        "f_organic_lite_classical" -> buildPsiItemsForInferenceCodeMode()
        "f_organic_full_oot" -> CallbackHandler(7).buildPermissionItems(!oplusMode) as List<PermissionsItem>
        "f_organic_lite_oot" -> MultiPurposeHelper(6).buildPermissionItems(!oplusMode) as List<PermissionsItem>
        else -> emptyList()
    }
}

/**
 * Builds the items for the "f_organic_full_classical" key. With call blocking included, it returns
 * eleven items led by default caller ID, contacts, phone, call logs and SMS. Without it, it
 * returns eight items led by accessibility and overlay and ending with SMS and the fraud buster
 * entry. Its accessibility and location requirements use the _exp permission keys and attach
 * GuideDialogFactory dialogs as explanations.
 */
private fun buildPsiItemsForTractrixCodeMode(): List<PermissionsItem> {
    // Nullable context: when the application context is missing, every title and summary below
    // becomes null through ?. instead of throwing, and the items are still created and returned.
    val context = AppGlobals.appContext
    // Each array fixes the order of the returned list, because the loop below appends in array
    // order no matter how the when branches are ordered.
    val psiPermissionsList = if (HubFeatureFlags.isIncludingCallBlock()) {
        arrayOf(
            "psi_default_caller_id",
            "psi_contacts",
            "psi_phone",
            "psi_call_logs",
            "psi_sms",
            "psi_notification_access",
            "psi_accessibility",
            "psi_alert_window",
            "psi_location",
            "psi_usage_access",
            "psi_run_in_background"
        )
    } else {
        // Without call blocking, the caller ID, contacts, phone and call log items are left out
        // and the fraud buster entry is added last. Location keeps third place, so the flag-off
        // list has eight entries.
        arrayOf(
            "psi_accessibility",
            "psi_alert_window",
            "psi_location",
            "psi_usage_access",
            "psi_notification_access",
            "psi_run_in_background",
            "psi_sms",
            "psi_fraud_buster_dcn"
        )
    }

    // Filled in array order with one item per recognised key, so a key repeated in an array would
    // produce two items.
    val psiItems = mutableListOf<PermissionsItem>()
    // Keys with no matching branch fall to the empty else and are dropped without notice, so a new
    // key added to an array also needs a branch in this when.
    psiPermissionsList.forEach { permission ->
        when (permission) {
            "psi_default_caller_id" -> {
                // Items built with this five-argument form start at PermissionStatus.NONE. The
                // check functions are only stored here, never called, so the list describes what
                // to ask for, not what is already granted.
                val title = context?.getString(R.string.psi_item_title_default_caller_id)
                val summary = context?.getString(R.string.psi_item_summary_default_caller_id)
                psiItems.add(
                    PermissionsItem(
                        "psi_default_caller_id", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_default_caller_id",
                                check = PermissionCheckFunction.callerIdCheck,
                                request = PermissionRequestFunction.callerIdRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_contacts" -> {
                // Item keys carry the psi_ prefix and requirement keys the p_ prefix. Any lookup
                // code must use the p_ form for requirements.
                val title = context?.getString(R.string.psi_item_title_contacts)
                val summary = context?.getString(R.string.psi_item_summary_contacts)
                psiItems.add(
                    PermissionsItem(
                        "psi_contacts", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_contacts",
                                check = PermissionCheckFunction.contactsCheck,
                                request = PermissionRequestFunction.contactsPermissionRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_phone" -> {
                // Only the call-blocking array lists this key, so the phone item appears only when
                // HubFeatureFlags includes call blocking.
                val title = context?.getString(R.string.psi_item_title_phone)
                val summary = context?.getString(R.string.psi_item_summary_phone)
                psiItems.add(
                    PermissionsItem(
                        "psi_phone", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_phone",
                                check = PermissionCheckFunction.callPhoneCheck,
                                request = PermissionRequestFunction.phonePermissionsRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_call_logs" -> {
                // The requirement key is the singular p_call_log, while the item key is the plural
                // psi_call_logs. Code that looks requirements up by key must use the singular
                // form.
                val title = context?.getString(R.string.psi_item_title_call_logs)
                val summary = context?.getString(R.string.psi_item_summary_call_logs)
                psiItems.add(
                    PermissionsItem(
                        "psi_call_logs", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_call_log",
                                check = PermissionCheckFunction.callLogCheck,
                                request = PermissionRequestFunction.callLogPermissionRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_sms" -> {
                // Listed in both arrays: fifth of eleven with call blocking and seventh of eight
                // without.
                val title = context?.getString(R.string.psi_item_title_sms)
                val summary = context?.getString(R.string.psi_item_summary_sms)
                psiItems.add(
                    PermissionsItem(
                        "psi_sms", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_sms",
                                check = PermissionCheckFunction.smsCheck,
                                request = PermissionRequestFunction.smsPermissionsRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_notification_access" -> {
                // The title is the same in both modes. The summary switches resource on the flag,
                // using psi_item_summary_notification_access with call blocking and the _spam
                // variant without it. Because this key is in both arrays, either summary can
                // appear.
                val title = context?.getString(R.string.psi_item_title_notification_access)
                val summary = context?.getString(
                    if (HubFeatureFlags.isIncludingCallBlock()) R.string.psi_item_summary_notification_access else R.string.psi_item_summary_notification_access_spam
                )
                // The requirement pairs phoneStateCheck with notificationListenerSettings under
                // p_notification_access. The same pair is used by all three builders.
                psiItems.add(
                    PermissionsItem(
                        "psi_notification_access", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_notification_access",
                                check = PermissionCheckFunction.phoneStateCheck,
                                request = PermissionRequestFunction.notificationListenerSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_accessibility" -> {
                // Uses key p_accessibility_exp with accessibilityPrompt and
                // accessibilitySettingsAlt, and passes GuideDialogFactory.guideDialog as the named
                // explanation argument. The label builder instead uses p_accessibility with
                // accessibilityCheck and accessibilitySettings and no explanation.
                val title = context?.getString(R.string.psi_item_title_accessibility)
                val summary = context?.getString(R.string.psi_item_summary_accessibility)
                psiItems.add(
                    PermissionsItem(
                        "psi_accessibility", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_accessibility_exp",
                                check = PermissionCheckFunction.accessibilityPrompt,
                                request = PermissionRequestFunction.accessibilitySettingsAlt,
                                explanation = GuideDialogFactory.guideDialog
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_alert_window" -> {
                // Built with the PermissionsItem form that takes the requirement list first, then
                // key, title and summary, and has no status argument. Whatever status that form
                // sets is decided inside PermissionsItem, not here.
                val title = context?.getString(R.string.psi_item_title_alert_window)
                val summary = context?.getString(R.string.psi_item_summary_alert_window)
                psiItems.add(
                    PermissionsItem(
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_alert_window",
                                check = PermissionCheckFunction.overlayCheck,
                                request = PermissionRequestFunction.overlayPermissionSettings
                            )
                        ), "psi_alert_window", title, summary
                    )
                )
            }

            "psi_location" -> {
                // Uses p_location_exp with locationCheckRetry and locationPermissionRequestAlt.
                // dcnCheck and dcnPrompt follow the named arguments by position, filling the
                // fourth and fifth PermissionRequirement parameters, which Kotlin allows only
                // while each value sits in its declared slot. Reordering those constructor
                // parameters therefore changes what the two values bind to, or stops compilation.
                // GuideDialogFactory.locationDialog goes in as the named explanation.
                val title = context?.getString(R.string.psi_item_title_location)
                val summary = context?.getString(R.string.psi_item_summary_location)
                psiItems.add(
                    PermissionsItem(
                        "psi_location", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_location_exp",
                                check = PermissionCheckFunction.locationCheckRetry,
                                request = PermissionRequestFunction.locationPermissionRequestAlt,
                                PermissionCheckFunction.dcnCheck,
                                PermissionCheckFunction.dcnPrompt,
                                explanation = GuideDialogFactory.locationDialog
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_usage_access" -> {
                // This check and request pair is identical in all three builders. The item is
                // second to last with call blocking and fourth without.
                val title = context?.getString(R.string.psi_item_title_usage_access)
                val summary = context?.getString(R.string.psi_item_summary_usage_access)
                psiItems.add(
                    PermissionsItem(
                        "psi_usage_access", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_usage_access",
                                check = PermissionCheckFunction.usageAccessCheck,
                                request = PermissionRequestFunction.usageAccessSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_run_in_background" -> {
                // Pairs ignoreBatteryCheck with batteryOptimizationSettings under
                // p_run_in_background. The item is last in the call-blocking order and sixth in
                // the other order.
                val title = context?.getString(R.string.psi_item_title_run_in_background)
                val summary = context?.getString(R.string.psi_item_summary_run_in_background)
                psiItems.add(
                    PermissionsItem(
                        "psi_run_in_background", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_run_in_background",
                                check = PermissionCheckFunction.ignoreBatteryCheck,
                                request = PermissionRequestFunction.batteryOptimizationSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_fraud_buster_dcn" -> {
                // Only the flag-off array lists this key, so the item appears only without call
                // blocking. Like the overlay item, it uses the requirement-first PermissionsItem
                // form. The other two builders build the same requirement through the
                // five-argument form with PermissionStatus.NONE.
                val title = context?.getString(R.string.psi_item_title_fraud_buster_dcn)
                val summary = context?.getString(R.string.psi_item_summary_fraud_buster_dcn)
                psiItems.add(
                    PermissionsItem(
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_fraud_buster_dcn",
                                check = PermissionCheckFunction.symeNixDcnCheck,
                                request = PermissionRequestFunction.comboPermissionsFragment
                            )
                        ), "psi_fraud_buster_dcn", title, summary
                    )
                )
            }

            "psi_saga_dcn" -> {
                val title = context?.getString(R.string.psi_item_title_saga_dcn)
                val summary = context?.getString(R.string.psi_item_summary_saga_dcn)
                psiItems.add(
                    PermissionsItem(
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_saga_dcn",
                                check = PermissionCheckFunction.sagaDcnCheck,
                                request = PermissionRequestFunction.comboPermissionsFragmentAlt
                            )
                        ), "psi_saga_dcn", title, summary
                    )
                )
            }

            else -> {}
        }
    }

    // Returns a new list on every call. Nothing is cached, so strings are resolved again and flag
    // changes take effect on the next call.
    return psiItems
}

/**
 * Builds the items for the "f_store_mob" key. It has three orders: the call-blocking one, which
 * uses the same eleven keys as the code-mode builder; one used when the stored channel code equals
 * "cht" ignoring case; and a default. The flag is tested first, so with call blocking the channel
 * code is never read. Its accessibility and location requirements use the plain keys
 * p_accessibility and p_location and carry no guide dialogs.
 */
private fun buildPsiItemsForTractrixLabel(): List<PermissionsItem> {
    val context = AppGlobals.appContext
    // Worked case: flag off with channel code "CHT" gives accessibility, alert window, SMS, fraud
    // buster, location, usage access, notification access and run in background. Flag off with any
    // other code gives the same eight keys in the default order, with SMS and fraud buster moved
    // to the end.
    val psiPermissionsList = if (HubFeatureFlags.isIncludingCallBlock()) {
        arrayOf(
            "psi_default_caller_id",
            "psi_contacts",
            "psi_phone",
            "psi_call_logs",
            "psi_sms",
            "psi_notification_access",
            "psi_accessibility",
            "psi_alert_window",
            "psi_location",
            "psi_usage_access",
            "psi_run_in_background"
        )
    } else if ("cht".equals(PrefsHolder.getChannelCode(), ignoreCase = true)) {
        // Reached only when call blocking is off. The constant string is the receiver of equals,
        // so if getChannelCode returns null the comparison is simply false and the default order
        // is used.
        arrayOf(
            "psi_accessibility",
            "psi_alert_window",
            "psi_sms",
            "psi_fraud_buster_dcn",
            "psi_location",
            "psi_usage_access",
            "psi_notification_access",
            "psi_run_in_background"
        )
    } else {
        // Same array as the code-mode builder's flag-off order, so the two builders produce the
        // same sequence when call blocking is off and the channel code does not match.
        arrayOf(
            "psi_accessibility",
            "psi_alert_window",
            "psi_location",
            "psi_usage_access",
            "psi_notification_access",
            "psi_run_in_background",
            "psi_sms",
            "psi_fraud_buster_dcn"
        )
    }

    // As in the other builders, the when branches below are in a different order from the arrays.
    // Only the array order decides the output.
    val psiItems = mutableListOf<PermissionsItem>()
    psiPermissionsList.forEach { permission ->
        when (permission) {
            "psi_fraud_buster_dcn" -> {
                // Unlike the code-mode builder, this fraud buster item uses the five-argument form
                // with PermissionStatus.NONE, while the requirement itself is the same.
                val title = context?.getString(R.string.psi_item_title_fraud_buster_dcn)
                val summary = context?.getString(R.string.psi_item_summary_fraud_buster_dcn)
                psiItems.add(
                    PermissionsItem(
                        "psi_fraud_buster_dcn", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_fraud_buster_dcn",
                                check = PermissionCheckFunction.symeNixDcnCheck,
                                request = PermissionRequestFunction.comboPermissionsFragment
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_location" -> {
                // Uses p_location with locationCheck and locationPermissionRequest.
                // notificationCheck and notificationPrompt fill the fourth and fifth constructor
                // slots by position, where the code-mode builder passes dcnCheck and dcnPrompt,
                // and no explanation dialog is attached.
                val title = context?.getString(R.string.psi_item_title_location)
                val summary = context?.getString(R.string.psi_item_summary_location)
                psiItems.add(
                    PermissionsItem(
                        "psi_location", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_location",
                                check = PermissionCheckFunction.locationCheck,
                                request = PermissionRequestFunction.locationPermissionRequest,
                                PermissionCheckFunction.notificationCheck,
                                PermissionCheckFunction.notificationPrompt
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_accessibility" -> {
                // Plain accessibility requirement with no explanation argument, so whatever
                // default PermissionRequirement gives that parameter applies here.
                val title = context?.getString(R.string.psi_item_title_accessibility)
                val summary = context?.getString(R.string.psi_item_summary_accessibility)
                psiItems.add(
                    PermissionsItem(
                        "psi_accessibility", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_accessibility",
                                check = PermissionCheckFunction.accessibilityCheck,
                                request = PermissionRequestFunction.accessibilitySettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_alert_window" -> {
                // Built with the five-argument form and PermissionStatus.NONE, unlike the
                // requirement-first form used for the overlay item in the code-mode builder.
                val title = context?.getString(R.string.psi_item_title_alert_window)
                val summary = context?.getString(R.string.psi_item_summary_alert_window)
                psiItems.add(
                    PermissionsItem(
                        "psi_alert_window", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_alert_window",
                                check = PermissionCheckFunction.overlayCheck,
                                request = PermissionRequestFunction.overlayPermissionSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_saga_dcn" -> {
                val title = context?.getString(R.string.psi_item_title_saga_dcn)
                val summary = context?.getString(R.string.psi_item_summary_saga_dcn)
                psiItems.add(
                    PermissionsItem(
                        "psi_saga_dcn", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_fraud_buster_dcn",
                                check = PermissionCheckFunction.symeNixDcnCheck,
                                request = PermissionRequestFunction.comboPermissionsFragment
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_default_caller_id" -> {
                // Only the call-blocking array lists this key in every builder, so the caller ID,
                // contacts, phone and call log items appear only when the flag includes call
                // blocking.
                val title = context?.getString(R.string.psi_item_title_default_caller_id)
                val summary = context?.getString(R.string.psi_item_summary_default_caller_id)
                psiItems.add(
                    PermissionsItem(
                        "psi_default_caller_id", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_default_caller_id",
                                check = PermissionCheckFunction.callerIdCheck,
                                request = PermissionRequestFunction.callerIdRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_phone" -> {
                val title = context?.getString(R.string.psi_item_title_phone)
                val summary = context?.getString(R.string.psi_item_summary_phone)
                psiItems.add(
                    PermissionsItem(
                        "psi_phone", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_phone",
                                check = PermissionCheckFunction.callPhoneCheck,
                                request = PermissionRequestFunction.phonePermissionsRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_usage_access" -> {
                val title = context?.getString(R.string.psi_item_title_usage_access)
                val summary = context?.getString(R.string.psi_item_summary_usage_access)
                psiItems.add(
                    PermissionsItem(
                        "psi_usage_access", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_usage_access",
                                check = PermissionCheckFunction.usageAccessCheck,
                                request = PermissionRequestFunction.usageAccessSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }
            "psi_notification_access" -> {
                // The summary switches on the same flag as in the other builders. This key is in
                // all three arrays here, so the notification item is always part of this list.
                val title = context?.getString(R.string.psi_item_title_notification_access)
                val summary = context?.getString(
                    if (HubFeatureFlags.isIncludingCallBlock()) R.string.psi_item_summary_notification_access else R.string.psi_item_summary_notification_access_spam
                )
                psiItems.add(
                    PermissionsItem(
                        "psi_notification_access", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_notification_access",
                                check = PermissionCheckFunction.phoneStateCheck,
                                request = PermissionRequestFunction.notificationListenerSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_call_logs" -> {
                // Keep the singular requirement key p_call_log here as well, so that lookups match
                // the other builders.
                val title = context?.getString(R.string.psi_item_title_call_logs)
                val summary = context?.getString(R.string.psi_item_summary_call_logs)
                psiItems.add(
                    PermissionsItem(
                        "psi_call_logs", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_call_log",
                                check = PermissionCheckFunction.callLogCheck,
                                request = PermissionRequestFunction.callLogPermissionRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_contacts" -> {
                // The item and requirement match those of the other two builders.
                val title = context?.getString(R.string.psi_item_title_contacts)
                val summary = context?.getString(R.string.psi_item_summary_contacts)
                psiItems.add(
                    PermissionsItem(
                        "psi_contacts", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_contacts",
                                check = PermissionCheckFunction.contactsCheck,
                                request = PermissionRequestFunction.contactsPermissionRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_run_in_background" -> {
                // Same requirement as elsewhere. The item is last with call blocking, second to
                // last for the matched channel code and sixth in the default order.
                val title = context?.getString(R.string.psi_item_title_run_in_background)
                val summary = context?.getString(R.string.psi_item_summary_run_in_background)
                psiItems.add(
                    PermissionsItem(
                        "psi_run_in_background", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_run_in_background",
                                check = PermissionCheckFunction.ignoreBatteryCheck,
                                request = PermissionRequestFunction.batteryOptimizationSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_sms" -> {
                // SMS is in all three arrays of this builder, so it is always in the list this
                // builder returns.
                val title = context?.getString(R.string.psi_item_title_sms)
                val summary = context?.getString(R.string.psi_item_summary_sms)
                psiItems.add(
                    PermissionsItem(
                        "psi_sms", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_sms",
                                check = PermissionCheckFunction.smsCheck,
                                request = PermissionRequestFunction.smsPermissionsRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            else -> {
            }
        }
    }

    // A new list each call, whose size is eleven with call blocking and eight otherwise, since
    // every listed key has a branch.
    return psiItems
}

/**
 * Builds the items for the "f_organic_lite_classical" key. Its arrays match the code-mode ones
 * with psi_location removed, giving ten items with call blocking and seven without, and no
 * location item is produced. Accessibility uses the _exp key and the guide dialog, as in the
 * code-mode builder.
 */
private fun buildPsiItemsForInferenceCodeMode(): List<PermissionsItem> {
    val context = AppGlobals.appContext
    // Worked case: call blocking off gives accessibility, alert window, usage access, notification
    // access, run in background, SMS and fraud buster, which is the code-mode order with location
    // removed.
    val psiPermissionsList = if (HubFeatureFlags.isIncludingCallBlock()) {
        arrayOf(
            "psi_default_caller_id",
            "psi_contacts",
            "psi_phone",
            "psi_call_logs",
            "psi_sms",
            "psi_notification_access",
            "psi_accessibility",
            "psi_alert_window",
            "psi_usage_access",
            "psi_run_in_background"
        )
    } else {
        arrayOf(
            "psi_accessibility",
            "psi_alert_window",
            "psi_usage_access",
            "psi_notification_access",
            "psi_run_in_background",
            "psi_sms",
            "psi_fraud_buster_dcn"
        )
    }

    // Filled in array order, and keys without a branch are dropped by the empty else.
    val psiItems = mutableListOf<PermissionsItem>()
    psiPermissionsList.forEach { permission ->
        when (permission) {
            "psi_fraud_buster_dcn" -> {
                // The fraud buster item is built with the five-argument form and
                // PermissionStatus.NONE, as in the label builder.
                val title = context?.getString(R.string.psi_item_title_fraud_buster_dcn)
                val summary = context?.getString(R.string.psi_item_summary_fraud_buster_dcn)
                psiItems.add(
                    PermissionsItem(
                        "psi_fraud_buster_dcn", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_fraud_buster_dcn",
                                check = PermissionCheckFunction.symeNixDcnCheck,
                                request = PermissionRequestFunction.comboPermissionsFragment
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_default_caller_id" -> {
                // Reachable only with call blocking on, like contacts, phone and call logs below.
                val title = context?.getString(R.string.psi_item_title_default_caller_id)
                val summary = context?.getString(R.string.psi_item_summary_default_caller_id)
                psiItems.add(
                    PermissionsItem(
                        "psi_default_caller_id", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_default_caller_id",
                                check = PermissionCheckFunction.callerIdCheck,
                                request = PermissionRequestFunction.callerIdRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_contacts" -> {
                val title = context?.getString(R.string.psi_item_title_contacts)
                val summary = context?.getString(R.string.psi_item_summary_contacts)
                psiItems.add(
                    PermissionsItem(
                        "psi_contacts", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_contacts",
                                check = PermissionCheckFunction.contactsCheck,
                                request = PermissionRequestFunction.contactsPermissionRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_phone" -> {
                val title = context?.getString(R.string.psi_item_title_phone)
                val summary = context?.getString(R.string.psi_item_summary_phone)
                psiItems.add(
                    PermissionsItem(
                        "psi_phone", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_phone",
                                check = PermissionCheckFunction.callPhoneCheck,
                                request = PermissionRequestFunction.phonePermissionsRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_call_logs" -> {
                // Uses the singular requirement key p_call_log, as in the other builders.
                val title = context?.getString(R.string.psi_item_title_call_logs)
                val summary = context?.getString(R.string.psi_item_summary_call_logs)
                psiItems.add(
                    PermissionsItem(
                        "psi_call_logs", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_call_log",
                                check = PermissionCheckFunction.callLogCheck,
                                request = PermissionRequestFunction.callLogPermissionRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_saga_dcn" -> {
                val title = context?.getString(R.string.psi_item_title_saga_dcn)
                val summary = context?.getString(R.string.psi_item_summary_saga_dcn)
                psiItems.add(
                    PermissionsItem(
                        "psi_saga_dcn", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_fraud_buster_dcn",
                                check = PermissionCheckFunction.symeNixDcnCheck,
                                request = PermissionRequestFunction.comboPermissionsFragment
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_sms" -> {
                // Listed in both arrays, so SMS is always in this builder's output.
                val title = context?.getString(R.string.psi_item_title_sms)
                val summary = context?.getString(R.string.psi_item_summary_sms)
                psiItems.add(
                    PermissionsItem(
                        "psi_sms", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_sms",
                                check = PermissionCheckFunction.smsCheck,
                                request = PermissionRequestFunction.smsPermissionsRequest
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_notification_access" -> {
                // The summary resource depends on the call-blocking flag, as in the other
                // builders.
                val title = context?.getString(R.string.psi_item_title_notification_access)
                val summary = context?.getString(
                    if (HubFeatureFlags.isIncludingCallBlock()) R.string.psi_item_summary_notification_access else R.string.psi_item_summary_notification_access_spam
                )
                psiItems.add(
                    PermissionsItem(
                        "psi_notification_access", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_notification_access",
                                check = PermissionCheckFunction.phoneStateCheck,
                                request = PermissionRequestFunction.notificationListenerSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_accessibility" -> {
                // Same requirement as the code-mode accessibility item, including
                // GuideDialogFactory.guideDialog as the explanation.
                val title = context?.getString(R.string.psi_item_title_accessibility)
                val summary = context?.getString(R.string.psi_item_summary_accessibility)
                psiItems.add(
                    PermissionsItem(
                        "psi_accessibility", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_accessibility_exp",
                                check = PermissionCheckFunction.accessibilityPrompt,
                                request = PermissionRequestFunction.accessibilitySettingsAlt,
                                explanation = GuideDialogFactory.guideDialog
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_alert_window" -> {
                // Five-argument form with PermissionStatus.NONE here, unlike the code-mode overlay
                // item.
                val title = context?.getString(R.string.psi_item_title_alert_window)
                val summary = context?.getString(R.string.psi_item_summary_alert_window)
                psiItems.add(
                    PermissionsItem(
                        "psi_alert_window", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_alert_window",
                                check = PermissionCheckFunction.overlayCheck,
                                request = PermissionRequestFunction.overlayPermissionSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_usage_access" -> {
                // The usage access requirement matches the other builders exactly.
                val title = context?.getString(R.string.psi_item_title_usage_access)
                val summary = context?.getString(R.string.psi_item_summary_usage_access)
                psiItems.add(
                    PermissionsItem(
                        "psi_usage_access", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_usage_access",
                                check = PermissionCheckFunction.usageAccessCheck,
                                request = PermissionRequestFunction.usageAccessSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            "psi_run_in_background" -> {
                // Battery optimisation pair as elsewhere. The item is last with call blocking and
                // fifth without.
                val title = context?.getString(R.string.psi_item_title_run_in_background)
                val summary = context?.getString(R.string.psi_item_summary_run_in_background)
                psiItems.add(
                    PermissionsItem(
                        "psi_run_in_background", title, summary,
                        /* requirementList = */ listOf(
                            PermissionRequirement(
                                permissionKey = "p_run_in_background",
                                check = PermissionCheckFunction.ignoreBatteryCheck,
                                request = PermissionRequestFunction.batteryOptimizationSettings
                            )
                        ), PermissionStatus.NONE
                    )
                )
            }

            else -> {
            }
        }
    }

    // Returns ten items with call blocking and seven without, built fresh on each call.
    return psiItems
}
