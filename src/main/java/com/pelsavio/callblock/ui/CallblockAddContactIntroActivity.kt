/*
 * Shows an intro screen for adding emergency contacts, in one of two variants chosen by whether
 * any contacts are already saved. onCreate inflates the layout, checks that each required view
 * exists and wraps those views in a binding. It then sets the title, description, icon and button
 * visibility for the chosen variant. Clicks passed to onClick either open
 * CallblockScamAlertListActivity or just close the screen, and every click also stores false under
 * should_show_callblock_intro_flow.
 */
package com.pelsavio.callblock.ui

import com.pelsavio.tmmspersonal.R

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.callblock4.EmergencyContactStore
import app.log.Logger2
import databinding.CallblockAddContactIntroBinding
import app.tutorial.ViewFinder

import com.pelsavio.tmmssuite.tracker.BaseActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

class CallblockAddContactIntroActivity : BaseActivity() {
    private lateinit var binding: CallblockAddContactIntroBinding

    /**
     * Next and later both lead to the same list screen, while skip closes without opening
     * anything. Calling finish() after startActivity keeps this screen off the back stack.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.nextButton -> {
                startActivity(Intent(this, CallblockScamAlertListActivity::class.java))
                finish()
            }
            R.id.skipButton -> {
                finish()
            }
            R.id.laterButton -> {
                startActivity(Intent(this, CallblockScamAlertListActivity::class.java))
                finish()
            }
        }
        // This runs after the when for any view id, including ids it does not match, so any click
        // routed here clears the flag.
        EmergencyContactStore.store.putBoolean(
            "should_show_callblock_intro_flow",
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Feature 1 is Window.FEATURE_NO_TITLE. Window features must be requested before
        // setContentView, so this call stays ahead of it.
        requestWindowFeature(1)
        super.onCreate(savedInstanceState)
        val inflate = getLayoutInflater().inflate(R.layout.cb_add_contact_intro_ui, null, false)
        // Reports the first required child view that the layout lacks.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id))
        // Each lookup throws a NullPointerException naming the missing resource, so a layout that
        // lacks a required view fails here rather than at first use.
        val nextButton = ViewFinder.findView(R.id.nextButton, inflate) as AppCompatTextView?
            ?: throw missingView(R.id.nextButton)
        val skipButton = ViewFinder.findView(R.id.skipButton, inflate) as AppCompatTextView?
            ?: throw missingView(R.id.skipButton)
        val laterButton = ViewFinder.findView(R.id.laterButton, inflate) as AppCompatTextView?
            ?: throw missingView(R.id.laterButton)
        val iconImage = ViewFinder.findView(R.id.iconImage, inflate) as ImageView?
            ?: throw missingView(R.id.iconImage)
        // This view is only checked for presence and is not kept in the binding.
        ViewFinder.findView(R.id.buttonLayout, inflate) as LinearLayout?
            ?: throw missingView(R.id.buttonLayout)
        val descriptionText = ViewFinder.findView(R.id.descriptionText, inflate) as TextView?
            ?: throw missingView(R.id.descriptionText)
        val titleText = ViewFinder.findView(R.id.titleText, inflate) as TextView?
            ?: throw missingView(R.id.titleText)
        // The cast throws ClassCastException if the layout root is not a RelativeLayout.
        val layout = inflate as RelativeLayout
        binding = CallblockAddContactIntroBinding(layout, nextButton, skipButton, laterButton, iconImage, descriptionText, titleText)
        setContentView(layout)
        // With no saved contacts, the first-contact texts and icon are shown with only the next
        // button visible (0 is VISIBLE, 8 is GONE). Otherwise the add-contact variant shows later
        // and skip instead.
        if (EmergencyContactStore.loadContacts().isEmpty()) {
            FireBaseTracker.replaceActivityName("CallblockAddContactIntroActivity","/MainUi/SymeNix/Calls/AddFirstContact")
            (binding.titleText as TextView).setText(R.string.cb_add_contact_intro_title_first_contact)
            (binding.descriptionText as TextView).setText(R.string.cb_add_contact_intro_desc_first_contact)
            (binding.iconImage as ImageView).setImageResource(R.drawable.cb_ic_add_contact)
            (binding.nextButton as AppCompatTextView).setVisibility(0)
            (binding.laterButton as AppCompatTextView).setVisibility(8)
            (binding.skipButton as AppCompatTextView).setVisibility(8)
            // Returning here keeps the add-contact settings below from overwriting the
            // first-contact ones.
            return
        }
        FireBaseTracker.replaceActivityName("CallblockAddContactIntroActivity","/MainUi/SymeNix/Calls/AddContact")
        (binding.titleText as TextView).setText(R.string.cb_add_contact_intro_title_add_contact)
        (binding.descriptionText as TextView).setText(R.string.cb_add_contact_intro_desc_add_contact)
        (binding.iconImage as ImageView).setImageResource(R.drawable.cb_ic_emergency_call)
        (binding.nextButton as AppCompatTextView).setVisibility(8)
        (binding.laterButton as AppCompatTextView).setVisibility(0)
        (binding.skipButton as AppCompatTextView).setVisibility(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.log("CallblockAddContactIntroActivity", "onDestroy")
    }
}
