/*
 * Manages the emergency contacts loaded from EmergencyContactStore, shown in a DragListView that
 * allows reordering by vertical drag. A selectionMode field, starting at 1, drives refreshViews,
 * which sets the adapter's icon and checkbox flags, the empty text and the add button. It also
 * drives onPrepareOptionsMenu, which offers select and order only in mode 1. Menu items switch to
 * mode 2 or 3, back returns to mode 1, and EventBus events on the main thread either start a
 * selection action mode or save the adapter's current data. A consent dialog is shown at creation
 * while saga_dcn2_accepted is false.
 */
package com.pelsavio.callblock.ui

import com.pelsavio.tmmspersonal.R

import android.app.AlertDialog
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import app.dialog.ActionModeCallback
import app.guide.ActionClickListener
import app.ui.list.AppListAdapter
import events.EmergencyContactsChangedEvent
import app.ui.list.SelectionChangedEvent
import app.callblock4.EmergencyContactStore
import app.callblock4.TripleKey
import app.log.AppGlobals
import app.log.Logger2
import uninstall.CancelAction
import app.net2.LibraryAdapter
import dragitems.DragItemBase
import dragsupport.ResultCallbackHolder
import enums.ConstraintAnchorType
import app.callblock.listeners.CallItemViewCopier
import app.callblock.listeners.LicenseAgreementSpan
import app.callblock.listeners.MarkSagaAcceptedCallback
import app.callblock.listeners.OpenEditContactClickListener
import app.callblock.listeners.PrivacyPolicySpan
import app.util.AppUtils

import com.pelsavio.tmmssuite.common.widgets.draglistview.DragListView
import com.pelsavio.tmmssuite.consumer.license.ui.UiActionFunction
import com.pelsavio.tmmssuite.service.pmac.PmacSurvey
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class CallblockScamAlertListActivity : TrackedActivity() {
    /**
     * Holds the contacts as loaded from the store. The list is replaced on each onResume and
     * passed to each newly built adapter as its data.
     */
    private lateinit var items: ArrayList<TripleKey>
    private lateinit var adapter: AppListAdapter
    private lateinit var dragListView: DragListView
    private lateinit var addContainer: LinearLayout
    private lateinit var emptyText: TextView
    /**
     * Counts the dirty items found by the last SelectionChangedEvent, and the count appears in the
     * action mode title.
     */
    private var selectedCount = 0
    /**
     * Records whether an action mode already existed when a new one was started.
     */
    private var actionModeActive = false
    private var actionMode: ActionMode? = null
    /**
     * This mode is read by refreshViews, the menu and the event handlers. Mode 1 is the one back
     * returns to, and the menu switches to 2 or 3.
     */
    private var selectionMode = 1

    /**
     * This needs adapter, addContainer and emptyText to be initialized because refreshViews uses
     * them. Calling it before setupAdapter throws UninitializedPropertyAccessException.
     */
    fun setSelectionMode(i: Int) {
        selectionMode = i
        refreshViews()
    }

    fun refreshViews() {
        // This makes the menu run onPrepareOptionsMenu again, so the select and order items follow
        // the new mode.
        invalidateOptionsMenu()
        // The branch is chosen by ConstraintAnchorType.ordinal of the mode, not by the raw value.
        when (ConstraintAnchorType.ordinal(selectionMode)) {
            1 -> {
                this.addContainer.setVisibility(View.GONE)
                this.emptyText.setVisibility(View.GONE)
                this.adapter.showIcon = true
                this.adapter.notifyDataSetChanged()
                this.adapter.checkable = false
                this.adapter.notifyDataSetChanged()
            }
            2 -> {
                this.addContainer.setVisibility(View.GONE)
                this.emptyText.setVisibility(View.GONE)
                this.adapter.showIcon = false
                this.adapter.notifyDataSetChanged()
                this.adapter.checkable = true
                this.adapter.notifyDataSetChanged()
            }
            else -> {
                adapter.showIcon = false
                adapter.notifyDataSetChanged()
                adapter.checkable = false
                adapter.notifyDataSetChanged()
                emptyText.setVisibility(View.VISIBLE)
                // The add container shows only while there are fewer than three contacts. With 2
                // contacts it is visible, and with 3 it is hidden.
                if (items.size < 3) {
                    addContainer.setVisibility(View.VISIBLE)
                } else {
                    addContainer.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Builds a fresh adapter over items on every call, from both onCreate and onResume, and
     * attaches it to the drag list's RecyclerView.
     */
    fun setupAdapter() {
        dragListView.setLayoutManager(LinearLayoutManager(PmacSurvey.getContext()))
        val tmmsLibListAdapter = AppListAdapter()
        tmmsLibListAdapter.headerId = -1L
        tmmsLibListAdapter.footerId = -1L
        // Stable ids are set before the adapter is attached, because RecyclerView rejects this
        // change once an adapter has registered observers.
        tmmsLibListAdapter.setHasStableIds(true)
        tmmsLibListAdapter.checkable = false
        tmmsLibListAdapter.showIcon = false
        tmmsLibListAdapter.labelFormat = "%s%s"
        tmmsLibListAdapter.layoutResId = R.layout.cb_call_block_item_ui
        tmmsLibListAdapter.touchViewId = R.id.labelTouchView
        // items must already be loaded here, since reading an uninitialized lateinit property
        // throws.
        tmmsLibListAdapter.data = items
        tmmsLibListAdapter.notifyDataSetChanged()
        adapter = tmmsLibListAdapter
        dragListView.mRecyclerView.setHasFixedSize(true)
        dragListView.mRecyclerView.setAdapter(tmmsLibListAdapter)
        tmmsLibListAdapter.dragStartCallback =
            ResultCallbackHolder(
                dragListView
            )
        // Only vertical dragging is allowed, so contacts can be reordered but not moved sideways.
        dragListView.setCanDragHorizontally(false)
        dragListView.setCanDragVertically(true)
        // The custom drag item uses its own inflated copy of the item layout, set to GONE here. It
        // snaps to and follows the touch point on both axes.
        val preDragItemView: DragItemBase = CallItemViewCopier()
        preDragItemView.snapToTouch = true
        preDragItemView.followX = true
        preDragItemView.followY = true
        val contactLayout =
            View.inflate(
                PmacSurvey.getContext(),
                R.layout.cb_call_block_item_ui,
                null
            )
        preDragItemView.dragView = contactLayout
        contactLayout.visibility = View.GONE
        preDragItemView.sourceView = null
        dragListView.setCustomDragItem(preDragItemView)
    }

    /**
     * In modes whose ordinal is 1 or 2, back clears every item's dirty flag, ends any action mode
     * and returns to mode 1 instead of leaving. Only in other modes does it close the screen.
     */
    final override fun onBackPressed() {
        if (ConstraintAnchorType.ordinal(selectionMode) == 1 || ConstraintAnchorType.ordinal(selectionMode) == 2) {
            val it = items.iterator()
            while (it.hasNext()) {
                it.next()!!.dirty = false
            }
            val actionMode = actionMode
            if (actionMode != null) {
                actionMode.finish()
                this.actionMode = null
            }
            setSelectionMode(1)
            return
        }
        super.onBackPressed()
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.log("CallblockScamAlertListActivity", "onCreate()")
        super.onCreate(savedInstanceState)
        // The !! calls throw if the theme provides no support action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.v()
        setContentView(R.layout.cb_call_block_list_ui)
        AppUtils.setupWindow(this)
        supportActionBar!!.setTitle(R.string.canpro_label_header_scam_checker)
        dragListView = findViewById(R.id.list)
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true)
        dragListView.setDragListListener(LibraryAdapter(19))
        // Mode 2 is View.OVER_SCROLL_NEVER.
        dragListView.setOverScrollMode(2)
        // Contacts load before setupAdapter, which passes them to the adapter. setupAdapter runs
        // before setSelectionMode(1) because that refresh uses the adapter.
        items = EmergencyContactStore.loadContacts()
        addContainer = findViewById(R.id.add_container)
        addContainer.setOnClickListener(OpenEditContactClickListener(this))
        emptyText = findViewById(R.id.empty_text)
        setupAdapter()
        setSelectionMode(1)
        // The consent dialog is shown only while saga_dcn2_accepted is false. It is built from a
        // custom view with the dialog background drawable.
        if (!EmergencyContactStore.store.getBoolean("saga_dcn2_accepted", false)) {
            val markCallback = MarkSagaAcceptedCallback()
            val uiActionFunction = UiActionFunction(this, 2)
            val inflater = getSystemService("layout_inflater") as LayoutInflater
            val inflate = inflater.inflate(R.layout.canpro_dcn_ui, null)
            val create = AlertDialog.Builder(this, R.style.AlertDialogStyle).setView(inflate)
                .setOnCancelListener(CancelAction(
                    uiActionFunction,
                    6
                )).create()
            val window = create.window
            window?.setBackgroundDrawableResource(R.drawable.liveupdate_dialog_background)
            val contentText = inflate.findViewById<TextView>(R.id.titleText)
            contentText.setText(R.string.canpro_consent_agreement_title)
            val findViewById = inflate.findViewById<TextView>(R.id.descriptionText)
            val appContext = AppGlobals.appContext
            val string =
                appContext!!.getString(R.string.canpro_consent_agreement_content)
            val spannableString = SpannableString(string)
            val licenseAgreementSpan = LicenseAgreementSpan()
            val appContext2 = AppGlobals.appContext
            val string2 = appContext2!!.getString(R.string.canpro_consent_agreement_license)
            // Each link span covers the first occurrence of its link text inside the content text.
            // If that text is missing, indexOf returns -1 and setSpan rejects the range. Flag 33
            // is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            spannableString.setSpan(
                licenseAgreementSpan,
                spannableString.indexOf(string2),
                spannableString.indexOf(string2) + string2.length,
                33
            )
            val privacyPolicySpan = PrivacyPolicySpan()
            val appContext3 = AppGlobals.appContext
            val string3 = appContext3!!.getString(R.string.canpro_consent_agreement_privacy_policy)
            spannableString.setSpan(
                privacyPolicySpan,
                spannableString.indexOf(string3),
                spannableString.indexOf(string3) + string3.length,
                33
            )
            findViewById.text = spannableString
            // LinkMovementMethod makes the spans clickable, and a highlight color of 0 removes the
            // tap highlight.
            findViewById.setMovementMethod(LinkMovementMethod.getInstance())
            findViewById.setHighlightColor(0)
            val button = inflate.findViewById<Button>(R.id.bt_agree)
            val button2 = inflate.findViewById<Button>(R.id.bt_disagree)
            button.setText(R.string.canpro_button_label_agree)
            // Agree and decline each get an ActionClickListener that also holds the dialog. Agree
            // and cancel both go through uiActionFunction, while decline goes through
            // markCallback.
            button.setOnClickListener(
                ActionClickListener(
                    uiActionFunction,
                    create,
                    17
                )
            )
            button2.setText(R.string.canpro_button_label_decline)
            button2.setOnClickListener(
                ActionClickListener(
                    markCallback,
                    create,
                    18
                )
            )
            create.show()
        }
        // Registration comes last and is undone in onDestroy, and the two @Subscribe methods
        // receive events only while the activity is registered.
        EventBus.getDefault().register(this)
    }

    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.cb_call_block_view_menu, menu)
        return true
    }

    final override fun onDestroy() {
        // Unregistering before super.onDestroy keeps events from reaching the activity during
        // teardown.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * This runs on the main thread, so it can touch the action mode and views. Items are counted
     * only in mode 3: with two dirty items, the title becomes the count string formatted with "2".
     * With no dirty items, nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(listEvent: SelectionChangedEvent?) {
        selectedCount = 0
        for (tripleKey in items) {
            if (tripleKey!!.dirty && selectionMode == 3) {
                selectedCount++
            }
        }
        if (selectedCount > 0) {
            actionModeActive = actionMode != null
            // A new action mode starts on every event that has a positive count.
            actionMode = startActionMode(ActionModeCallback(this, 2))
            val string = getString(R.string.canpro_accessibility_count_selected)
            actionMode!!.setTitle(String.format(string, selectedCount.toString()))
        }
    }

    /**
     * Order switches to mode 2 and select to mode 3, each after first renaming and tracking the
     * screen. Every item, handled or not, falls through to super, and its result is returned.
     */
    final override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.getItemId()) {
            R.id.menu_order -> {
                FireBaseTracker.replaceActivityName(
                    "CallblockScamAlertListActivity",
                    "/MainUi/SymeNix/Calls/ScamAlertContact/Order"
                )
                FireBaseTracker.getInstance(this).trackActivityStart(
                    this,
                    "CallblockScamAlertListActivity"
                )
                setSelectionMode(2)
            }
            R.id.menu_select -> {
                FireBaseTracker.replaceActivityName(
                    "CallblockScamAlertListActivity",
                    "/MainUi/SymeNix/Calls/ScamAlertContact/Select"
                )
                FireBaseTracker.getInstance(this).trackActivityStart(
                    this,
                    "CallblockScamAlertListActivity"
                )
                setSelectionMode(3)
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    final override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The menu can be prepared before onCreate has built the adapter. Because items is loaded
        // before the adapter, this check also guards items.
        if (this::adapter.isInitialized) {
            menu!!.findItem(R.id.menu_select)
                .setVisible(!items.isEmpty() && selectionMode == 1)
            // Select needs at least one contact and order needs at least two, both only in mode 1.
            // With one contact, only select shows.
            menu.findItem(R.id.menu_order).setVisible(items.size > 1 && selectionMode == 1)
        }
        return true
    }

    final override fun onResume() {
        // The screen name is reset only in mode 1, and before super.onResume.
        if (selectionMode == 1) {
            FireBaseTracker.replaceActivityName(
                "CallblockScamAlertListActivity",
                "/MainUi/SymeNix/Calls/ScamAlertContact"
            )
        }
        super.onResume()
        // Reloading and rebuilding here picks up contacts stored while the screen was in the
        // background.
        items = EmergencyContactStore.loadContacts()
        setupAdapter()
        refreshViews()
    }

    /**
     * This saves a new ArrayList copied from the adapter's data, so the stored list matches the
     * adapter's current order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(contactsChangedEvent: EmergencyContactsChangedEvent?) {
        EmergencyContactStore.saveContactsAndNotify(ArrayList(adapter.data))
    }
}
