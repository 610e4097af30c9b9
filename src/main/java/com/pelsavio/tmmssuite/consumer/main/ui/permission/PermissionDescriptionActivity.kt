/*
 * Shows a screen explaining why the app asks for one Android permission group, chosen by the group
 * name passed in the launching intent. onCreate inflates the layout, checks that the header, item
 * container and action button exist, and stores them in the binding. It then fills the container
 * with one icon, title and description row per feature through addDescriptionItem. Each known
 * group sets the header text (or hides it for notifications) and appends its rows in a fixed
 * order, while an absent or unknown group relaunches the app's launcher entry and finishes.
 * Afterwards the display is reported to the tracker and the action button gets a click listener
 * carrying the group name.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.permission

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import app.usage.db.PermissionDescriptionBinding
import app.guide.ActionClickListener
import viewutil.ViewLookup

class PermissionDescriptionActivity : TrackedActivity() {
    /**
     * Set in onCreate before any row is added; addDescriptionItem reads its itemsContainer, so
     * calling it before that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var binding: PermissionDescriptionBinding

    /**
     * Suppresses lint's API-level warnings for the body of onCreate only.
     */
    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent because the result itself becomes the whole content view
        // through setContentView below.
        val root = layoutInflater.inflate(R.layout.permission_description, null, false)
        // Every child view is required; report the first one that is missing
        val actionButton = ViewLookup.findChildViewById(R.id.action_button, root) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.action_button))
        val itemsContainer = ViewLookup.findChildViewById(R.id.items_container, root) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.items_container))
        val headerText = ViewLookup.findChildViewById(R.id.header_text, root) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.header_text))
        // The layout root is expected to be a LinearLayout; any other root type throws
        // ClassCastException here.
        val rootLayout = root as LinearLayout
        // The binding is constructed and its three view fields are filled from the checked lookups
        // above, so later code reaches these views through binding rather than by ID.
        val holder = PermissionDescriptionBinding(0)
        holder.actionButton = actionButton
        holder.itemsContainer = itemsContainer
        holder.headerText = headerText
        binding = holder
        setContentView(rootLayout)
        // The !! throws NullPointerException if the activity's theme provides no action bar.
        supportActionBar!!.setTitle(getString(R.string.app_name_short))
        // Null when the intent has no extras or no EXTRA_PERMISSION_GROUP_NAME string; that case
        // ends in the relaunch branch below.
        var permissionGroupName = this.intent.extras?.getString(Intent.EXTRA_PERMISSION_GROUP_NAME)
        permissionGroupName?.let {
            // Matches the platform permission-group strings exactly. Each branch formats
            // desc_permission_sub_title with the group's own title string for the header, then
            // appends rows in the order they will appear on screen; for example LOCATION yields
            // three rows titled by wifi_checker, antitheft_title and feature_payment_guard.
            when (it) {
                "android.permission-group.CAMERA" -> {
                    (binding.headerText as TextView).text = getString(R.string.desc_permission_sub_title, getString(R.string.permission_title_camera))

                    addDescriptionItem(
                        R.drawable.manager_ic_parental_control_permission,
                        getString(R.string.parental_controls),
                        getString(R.string.permission_usage_parental_control_camera)
                    )

                    addDescriptionItem(
                        R.drawable.manager_ic_antitheft_permission,
                        getString(R.string.antitheft_title),
                        getString(R.string.permission_usage_ldp_camera)
                    )
                }
                "android.permission-group.STORAGE" -> {
                    (binding.headerText as TextView).text = getString(R.string.desc_permission_sub_title, getString(R.string.permission_title_storage))

                    addDescriptionItem(
                        R.drawable.manager_ic_security_scan_permission,
                        getString(R.string.premium_security_scanner),
                        getString(R.string.permission_usage_security_scan_files_and_media)
                    )

                    addDescriptionItem(
                        R.drawable.manager_ic_support_permission,
                        getString(R.string.feature_support),
                        getString(R.string.permission_usage_support_files_and_media)
                    )

                    addDescriptionItem(
                        R.drawable.manager_ic_app_manager_permission,
                        getString(R.string.app_manager),
                        getString(R.string.permission_usage_app_manager_scan_files_and_media)
                    )
                }
                "android.permission-group.NOTIFICATIONS" -> {
                    (binding.headerText as TextView).visibility = View.GONE

                    // Notifications is the only group whose header is hidden, leaving just this
                    // single row under the toolbar.
                    addDescriptionItem(
                        R.drawable.manager_ic_notification_permission,
                        getString(R.string.preference_notification),
                        getString(R.string.permission_usage_notifications)
                    )
                }
                "android.permission-group.LOCATION" -> {
                    (binding.headerText as TextView).text = getString(R.string.desc_permission_sub_title, getString(R.string.permission_title_location))

                    addDescriptionItem(
                        R.drawable.manager_ic_wifi_checker_permission,
                        getString(R.string.wifi_checker),
                        getString(R.string.permission_usage_wifi_checker_location)
                    )

                    addDescriptionItem(
                        R.drawable.manager_ic_antitheft_permission,
                        getString(R.string.antitheft_title),
                        getString(R.string.permission_usage_ldp_location)
                    )

                    addDescriptionItem(
                        R.drawable.manager_ic_pay_guard_permission,
                        getString(R.string.feature_payment_guard),
                        getString(R.string.permission_usage_pay_guard_location)
                    )

                }
                "android.permission-group.SMS" -> {
                    (binding.headerText as TextView).text = getString(R.string.desc_permission_sub_title, getString(R.string.permission_title_sms))

                    addDescriptionItem(
                        R.drawable.manager_ic_fraud_buster_permission,
                        getString(R.string.fraud_buster_title_new),
                        getString(R.string.permission_usage_fraud_buster_sms)
                    )
                }
                "android.permission-group.PHONE" -> {
                    (binding.headerText as TextView).text = getString(R.string.desc_permission_sub_title, getString(R.string.permission_title_phone_calls))

                    addDescriptionItem(
                        R.drawable.manager_ic_optimizer_permission,
                        getString(R.string.optimizer_title),
                        getString(R.string.permission_usage_system_tuner_phone)
                    )
                    addDescriptionItem(
                        R.drawable.manager_ic_antitheft_permission,
                        getString(R.string.antitheft_title),
                        getString(R.string.permission_usage_ldp_phone)
                    )

                    // PHONE and CALL_LOG both add this same fraud-buster row built from
                    // callblock_permission_usage.
                    addDescriptionItem(
                        R.drawable.manager_ic_fraud_buster_permission,
                        getString(R.string.fraud_buster_title_new),
                        getString(R.string.callblock_permission_usage)
                    )
                }
                "android.permission-group.CALL_LOG" -> {
                    (binding.headerText as TextView).text = getString(R.string.desc_permission_sub_title, getString(R.string.permission_title_call_log))

                    addDescriptionItem(
                        R.drawable.manager_ic_fraud_buster_permission,
                        getString(R.string.fraud_buster_title_new),
                        getString(R.string.callblock_permission_usage)
                    )
                }
                "android.permission-group.READ_MEDIA_VISUAL" -> {
                    (binding.headerText as TextView).text = getString(R.string.desc_permission_sub_title, getString(R.string.permission_title_photos_and_videos))

                    // READ_MEDIA_VISUAL and READ_MEDIA_AURAL each add one row with the same
                    // support icon and landedor title, differing only in the description text.
                    addDescriptionItem(
                        R.drawable.manager_ic_support_permission,
                        getString(R.string.landedor),
                        getString(R.string.permission_usage_support_visual)
                    )
                }
                "android.permission-group.READ_MEDIA_AURAL" -> {
                    (binding.headerText as TextView).text = getString(R.string.desc_permission_sub_title, getString(R.string.permission_title_music_and_audio))

                    addDescriptionItem(
                        R.drawable.manager_ic_support_permission,
                        getString(R.string.landedor),
                        getString(R.string.permission_usage_support_aural)
                    )
                }
                else -> {
                    // Unrecognised group: start the app's launcher activity and close this screen.
                    // finish() does not return from onCreate, so the tracking call and listener
                    // setup after the when still run.
                    startActivity(packageManager.getLaunchIntentForPackage(applicationContext.packageName))
                    finish()
                }
            }
        } ?: run {
            // A missing group name takes the same path as an unrecognised one.
            startActivity(packageManager.getLaunchIntentForPackage(applicationContext.packageName))
            finish()
        }


        // Runs for every outcome, including both relaunch paths, so permissionGroupName may be
        // null or an unknown string here.
        FireBaseTracker.getInstance(applicationContext).trackPermissionDescriptionShow(permissionGroupName)
        // The listener receives this activity and the group name, so the button acts on the same
        // value that chose the rows above.
        val actionListener = ActionClickListener(this, permissionGroupName, 10)
        (binding.actionButton as TextView).setOnClickListener(actionListener)
    }
    /**
     * Appends one row to the items container; rows accumulate in call order and are never cleared,
     * so a repeated call adds a duplicate row rather than replacing one.
     */
    fun addDescriptionItem(
        @DrawableRes iconResource: Int,
        title: String,
        details: String
    ) {
        val layoutInflater = LayoutInflater.from(this)
        // Inflating with a null parent means the item root's layout_ attributes are not applied;
        // addView below gives it the LinearLayout's default layout params instead.
        val view = layoutInflater.inflate(R.layout.permission_description_item,null)
        val titleView = view.findViewById<TextView>(R.id.title)
        titleView.text = title
        // The icon is drawn at its intrinsic size in the left slot of the title text, with no top,
        // right or bottom drawables.
        titleView.setCompoundDrawablesWithIntrinsicBounds(this.getDrawable(iconResource), null, null, null)
        val detailView = view.findViewById<TextView>(R.id.description)
        detailView.text = details

        (binding.itemsContainer as LinearLayout).addView(view)
    }

    companion object {
        const val DEFAULT_FLAGS = 0x0
    }

    /**
     * The toolbar's Home/Up button simply closes this activity; every other item is left to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
