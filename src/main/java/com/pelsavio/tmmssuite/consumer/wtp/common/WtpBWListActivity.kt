/*
 * Shows one stored URL list in a BaseListActivity and lets the user add, edit and delete entries
 * through managed dialogs. listType starts at 3, initActionBar replaces it from the wtp_list_type
 * extra and picks the title, and onCreate builds the ColorValue helper from whatever listType
 * holds at that point and binds its primary LiveData as the list source. Deletions are queued on
 * the WtpDataSource store's executor and mirrored at once in the in-memory list found through
 * BwListKey, locking on its holder. Editing keeps the tapped row in selectedItem, which the edit
 * dialog reads both when it is created and each time it is prepared.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common

import com.pelsavio.tmmspersonal.R

import app.dialog2.DialogBuilder
import android.app.Dialog
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import bwlist.BwListKey
import app.dispatch2.UrlPattern
import com.pelsavio.uicomponent.BaseListActivity
import datasource.WtpDataSource
import app.dialog.DialogButtonListener
import app.dialog.DialogClickListener
import app.dispatch3.ColorValue
import app.dispatch3.DeferredAction
import app.log.Logger2
import wtpmodel.BlockListItem
import app.fraud.DeleteRunnable
import app.fraud.WtpRepository
import app.resources2.BwListSaveClickListener
import app.resources2.WtpListAdapter
import urlutil.UrlUtils

class WtpBWListActivity : BaseListActivity<BlockListItem?>() {
    /**
     * Created in onCreate; both delete methods dereference it with !!, so they need onCreate to
     * have run first.
     */
    var listHelper: ColorValue? = null
    /**
     * Default list type, replaced in initActionBar by the wtp_list_type extra, which itself
     * defaults to 2.
     */
    var listType = 3
    /**
     * Set by startViewItem and read by the edit dialog; it can be null when managed dialogs are
     * restored, which onCreateDialog checks.
     */
    var selectedItem: BlockListItem? = null

    override fun onAddItem() {
        showDialog(ADD_ITEM_DIALOG_ID)
    }

    override fun deleteAllItems() {
        val type = listHelper!!.intValue
        val repository = WtpDataSource.store
        // The stored list is cleared later on the executor while the cached list below is cleared
        // right away, so the two can differ briefly.
        repository.runOnExecutor(DeferredAction(type, 1, repository))
        // Keep the in-memory list cache in sync with the stored list
        val key = BwListKey.of(type, WtpRepository.appContext)
        // Locks on the holder so the clear doesn't interleave with other code using the same
        // SparseArray; a list is expected to exist for key.type.
        synchronized(key.holder) {
            ((key.holder.lists as SparseArray<*>).get(key.type) as MutableList<*>).clear()
        }
        Logger2.debug(
            "WtpBWListCache", "BWItem All deleted, " +
                    "type: " + key.type
        )
    }

    override fun deleteItem(`object`: Any?) {
        val item = `object` as BlockListItem
        // The item's id is the value matched against each cached pattern's packageName.
        val url = item.id
        val type = listHelper!!.intValue
        val repository = WtpDataSource.store
        repository.runOnExecutor(DeleteRunnable(repository, url, 0))
        val key = BwListKey.of(type, WtpRepository.appContext)
        synchronized(key.holder) {
            @Suppress("UNCHECKED_CAST")
            val patterns =
                (key.holder.lists as SparseArray<*>).get(key.type) as MutableList<UrlPattern>
            // Only the first match is removed and the loop stops right after, so removing inside
            // the index loop never skips an element; later duplicates stay in the cache.
            for (i in patterns.indices) {
                if (patterns[i].packageName == url) {
                    patterns.removeAt(i)
                    break
                }
            }
        }
        Logger2.debug(
            "WtpBWListCache", "BWItem deleted, id: " + url + ", " +
                    "type: " + key.type
        )
    }

    override fun startViewItem(`object`: Any?) {
        selectedItem = `object` as BlockListItem?
        Logger2.info("WtpBWListActivity", "startViewItem: " + selectedItem!!.url)
        showDialog(EDIT_ITEM_DIALOG_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAddEnabled(true)
        listHelper = ColorValue(listType)
        val adapter = WtpListAdapter(this, this, 0)
        setListAdapter(adapter)
        setListSource(listHelper!!.primary as LiveData<*>)
        emptyMessageResId = 2131888834
    }

    override fun initActionBar() {
        Logger2.debug("WtpBWListActivity", "initActionBar()")
        val intent = intent
        // Types 2 and 3 get the block-list title, and any other value gets the allow-list title.
        listType = intent.getIntExtra("wtp_list_type", 2)
        val title: Int
        if (listType == 2 ||
            listType == 3
        ) {
            title = 2131886391 /* R.string.add_to_black_list */
        } else {
            title = 2131888752 /* R.string.add_to_white_list */
        }
        supportActionBar?.setTitle(title)
    }

    protected override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            ADD_ITEM_DIALOG_ID -> {
                // A new view is inflated with an empty name and http(s):// as the starting URL
                // text.
                val view = createDialogView(
                    null, "",
                    "http(s)://"
                )
                val builder = DialogBuilder(this)
                builder.title = getString(2131886080 /* R.string.add_item */)
                builder.customView = view
                builder.setNegativeButton(
                    2131888220 /* R.string.generic_cancel */,
                    BwListSaveClickListener(
                        this, view!!,
                        0
                    )
                )
                builder.setPositiveButton(
                    2131886631 /* R.string.generic_ok */,
                    DialogButtonListener(15)
                )
                return builder.create()
            }

            EDIT_ITEM_DIALOG_ID -> {
                // Managed dialogs can be recreated after a restore when selectedItem is no longer
                // set; returning null avoids dereferencing it.
                if (selectedItem == null) {
                    Logger2.debug("WtpBWListActivity", "Wrong in restoring managed dialogs.")
                    return null
                }
                val item = selectedItem!!
                Logger2.info("WtpBWListActivity", "onCreateDialog edit: " + item.url)
                val view = createDialogView(null, item.name, UrlUtils.formatUrl(item.url))
                val builder = DialogBuilder(this)
                builder.title = getString(2131886081 /* R.string.edit_item */)
                builder.customView = view
                builder.setNegativeButton(
                    2131888220 /* R.string.generic_cancel */,
                    BwListSaveClickListener(
                        this, view!!,
                        1
                    )
                )
                builder.setPositiveButton(
                    2131886631 /* R.string.generic_ok */,
                    DialogClickListener(this, 1)
                )
                return builder.create()
            }

            else ->
                return super.onCreateDialog(id)
        }
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog?, args: Bundle?) {
        when (id) {
            // Managed dialogs are reused, so each showing refills the fields of the existing
            // dialog instead of inflating a new view.
            ADD_ITEM_DIALOG_ID -> createDialogView(
                dialog, "",
                "http(s)://"
            )

            EDIT_ITEM_DIALOG_ID -> {
                val item = selectedItem!!
                Logger2.info("WtpBWListActivity", "onPrepareDialog edit: " + item.url)
                createDialogView(dialog, item.name, UrlUtils.formatUrl(item.url))
            }
        }
        super.onPrepareDialog(id, dialog, args)
    }

    /**
     * With a null dialog it inflates a fresh layout, fills it and returns it; with a dialog it
     * fills that dialog's existing fields and returns null, which onPrepareDialog ignores.
     */
    fun createDialogView(
        dialog: Dialog?, label: String, value: String
    ): View? {
        var view: View? = null
        val nameView: TextView
        val urlView: TextView
        if (dialog == null) {
            val factory = LayoutInflater.from(this)
            view = factory.inflate(
                2131558502 /* R.layout.wtp_managelist_dialog */, null
            )
            nameView = view.findViewById<View>(2131361894 /* R.id.list_item_name */) as EditText
            urlView = view.findViewById<View>(2131361895 /* R.id.list_item_url */) as EditText
        } else {
            nameView = dialog.findViewById<View>(2131361894 /* R.id.list_item_name */) as EditText
            urlView = dialog.findViewById<View>(2131361895 /* R.id.list_item_url */) as EditText
        }
        nameView.setText(label)
        nameView.requestFocus()
        urlView.setText(value)
        return view
    }

    companion object {
        /**
         * Managed dialog ids passed to showDialog and matched in onCreateDialog and
         * onPrepareDialog.
         */
        const val ADD_ITEM_DIALOG_ID: Int = 258
        const val EDIT_ITEM_DIALOG_ID: Int = 259
    }
}
