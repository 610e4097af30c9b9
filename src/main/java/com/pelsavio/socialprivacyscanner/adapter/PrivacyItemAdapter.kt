/*
 * Lists scan results as rows showing a title and the current setting's text, and opens an editing
 * dialog when a row is tapped. Each bind turns the item's possibleValueMap into a list of
 * PrivacyItemData options. A map with "null" values is treated as an on/off switch labelled with
 * localized on and off strings. The dialog edits those options in place. Cancel or Back restores
 * every option's currentValue to the value captured when the dialog opened. Confirm, if the value
 * changed, posts a message with what 7, the item id and the chosen optionId to the handler.
 * mPageType selects dialog type 1 (page 0) or type 3 (any other page).
 */
package com.pelsavio.socialprivacyscanner.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelsavio.socialprivacyscanner.R
import com.pelsavio.socialprivacyscanner.core.model.ScanItem
import com.pelsavio.socialprivacyscanner.model.PrivacyItemData
import com.pelsavio.socialprivacyscanner.view.CustomAlertDialog
import app.guide.listener.DebouncedClickListener
import app.util.AppUtils

/**
 * Adapter for loading list of privacy report
 *
 */
class PrivacyItemAdapter(activity: FragmentActivity, handler: Handler,
                         riskList: List<ScanItem>, mPageType: Int) : RecyclerView.Adapter<PrivacyItemAdapter.PrivacyViewHolder>() {

    /**
     * The application context is used for inflating and for strings, while the activity is kept
     * separately because the dialog is built from it.
     */
    private val mContext: Context = activity.applicationContext
    private val mActivity: FragmentActivity = activity
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    private val mRiskList: List<ScanItem>
    private var mPageType: Int
    private val mHandler: Handler
    private lateinit var mAlphaInAnim: ObjectAnimator
    private lateinit var mAlphaOutAnim: ObjectAnimator
    private lateinit var mPushUpAnim: ObjectAnimator
    /**
     * These strings serve both as row text and as the titles of the dialog's switch options, so
     * titles and current values compare equal as strings.
     */
    private val mSwitchOnStr: String
    private val mSwitchOffStr: String

    inner class PrivacyViewHolder(val mItemView: View) : RecyclerView.ViewHolder(mItemView) {
        val mPrivacyTitle: TextView = mItemView.findViewById(R.id.tv_privacy_title)
        val mPrivacySelection: TextView = mItemView.findViewById(R.id.tv_privacy_selection)
    }

    override fun getItemCount(): Int {
        return mRiskList.size
    }

    override fun onBindViewHolder(holder: PrivacyViewHolder, position: Int) {
        if (mRiskList.size > position) {
            val item = mRiskList[position]
            holder.mPrivacyTitle.text = item.title
            val possibleValueMap: Map<Int, String>? = item.possibleValueMap
            val valuesPresent:Collection<String>? = possibleValueMap?.values
            // Translate value of possibleValuesMap to localization Str
            if (possibleValueMap != null && valuesPresent != null && valuesPresent.contains("null")) {
                // A current value of 0 shows the off string; any other number, or a null current,
                // shows the on string.
                var value = item.current?.toInt()
                val newValue = value != null
                        && value == 0
                holder.mPrivacySelection.text = if (newValue) mSwitchOffStr else mSwitchOnStr
            } else if (possibleValueMap != null) {
                val value: Int? = item.current?.toInt()
                // The label is looked up by the numeric current value; a missing key or a null
                // current yields null, which clears the text.
                holder.mPrivacySelection.text = possibleValueMap[value]
            } else {
                holder.mPrivacySelection.text = null
            }
            setOnClickListener(holder, item)
        }
    }

    /**
     * Set click event for each item
     */
    private fun setOnClickListener(holder: PrivacyViewHolder, item: ScanItem) {
        // The option list is rebuilt on every bind, and the same list object is shared by the
        // dialog and all of its callbacks, which mutate it in place.
        val data = generateListDataForDialog(item)
        holder.mItemView.setOnClickListener(DebouncedClickListener(View.OnClickListener {
            showPrivacySettingDialog(item, data)
        }))
    }

    /**
     * Reset current option of every privacy item to the given value
     */
    private fun resetCurrentOption(option: String, data: List<PrivacyItemData>) {
        for (item in data) {
            item.currentValue = option
        }
    }

    /**
     * Determine whether to update current selection based on user's selection
     */
    private fun shouldUpdate(oriValue: String, data: List<PrivacyItemData>): Boolean {
        // Only the first option is checked because every option in the list holds the same
        // currentValue, as set by generateListDataForDialog and by the dialog adapter's
        // apply-to-all.
        if (data.isEmpty()) {
            return false
        }
        val currentValue = data[0].currentValue
        return currentValue != oriValue
    }

    /**
     * Get new privacy option from user's selection
     */
    private fun getSelectedOption(data: List<PrivacyItemData>): String {
        // For example, with options Off (id 0) and On (id 1) and a currentValue equal to the on
        // string, the result is "1". If no title matches, the result is "".
        for (item in data) {
            if (item.privacyTitle == item.currentValue) {
                return item.optionId
            }
        }
        return ""
    }

    /**
     * Builds three 300 ms animators with a property name but no target view: two alpha fades in
     * opposite directions, and a translationY push from 20 dp to 0.
     */
    private fun initAnim() {
        mAlphaInAnim = ObjectAnimator()
        mAlphaInAnim.setPropertyName("alpha")
        mAlphaInAnim.setFloatValues(1.0f, 0.0f)
        mAlphaInAnim.duration = 300
        mAlphaOutAnim = ObjectAnimator()
        mAlphaOutAnim.setPropertyName("alpha")
        mAlphaOutAnim.setFloatValues(0.0f, 1.0f)
        mAlphaOutAnim.duration = 300
        mPushUpAnim = ObjectAnimator()
        mPushUpAnim.setPropertyName("translationY")
        mPushUpAnim.setFloatValues(AppUtils.dpToPx(mContext, 20.0f).toFloat(), 0.0f)
        mPushUpAnim.duration = 300
    }

    /**
     * Handler for triggering privacy setting dialog
     */
    private fun showPrivacySettingDialog(item: ScanItem, data: List<PrivacyItemData>) {
        // An item with no possible values yields an empty list, so tapping its row does nothing.
        if (data.isEmpty()) return
        if (mPageType == 0) {
            val customAlertDialog = CustomAlertDialog(mActivity,
                    1, data)
            // The value is captured before the dialog can change the list, so that cancel and Back
            // can restore it.
            val oriValue = data[0].currentValue
            customAlertDialog.setOnKeyListener { dialogInterface, keyCode, event ->
                onSettingDialogKey(oriValue, data, customAlertDialog,
                        dialogInterface, keyCode, event)
            }
            customAlertDialog.setOnDialogClickListener(object : CustomAlertDialog.OnDialogClickListener {
                override fun onCancel() {
                    resetCurrentOption(oriValue, data)
                }

                override fun onConfirm() {
                    if (shouldUpdate(oriValue, data)) {
                        val option = getSelectedOption(data)
                        val msg = Message.obtain()
                        msg.what = 7
                        val bundle = Bundle()
                        bundle.putString("itemId", item.itemId)
                        bundle.putString("itemValue", option)
                        // Only the page-0 message carries a "password" entry, always the empty
                        // string; the other branch's bundle has no such key.
                        bundle.putString("password", "")
                        msg.data = bundle
                        mHandler.sendMessage(msg)
                    }
                }
            })
            customAlertDialog.showCustom()
        } else {
            val customAlertDialog = CustomAlertDialog(mActivity,
                    3, data)
            val oriValue = data[0].currentValue
            customAlertDialog.setOnKeyListener { dialogInterface, keyCode, event ->
                onSettingDialogKeyOther(oriValue, data, customAlertDialog,
                        dialogInterface, keyCode, event)
            }
            customAlertDialog.setOnDialogClickListener(object : CustomAlertDialog.OnDialogClickListener {
                override fun onCancel() {
                    resetCurrentOption(oriValue, data)
                }

                override fun onConfirm() {
                    if (shouldUpdate(oriValue, data)) {
                        val option = getSelectedOption(data)
                        val msg = Message.obtain()
                        msg.what = 7
                        val bundle = Bundle()
                        bundle.putString("itemId", item.itemId)
                        bundle.putString("itemValue", option)
                        msg.data = bundle
                        mHandler.sendMessage(msg)
                    }
                }
            })
            customAlertDialog.showCustom()
        }
    }

    /**
     * Helper for generating list of data for populating dialog
     */
    private fun generateListDataForDialog(item: ScanItem): List<PrivacyItemData> {
        val data: MutableList<PrivacyItemData> = ArrayList()
        var possibleValueMap: Map<Int, String>? = item.possibleValueMap
        // A missing map becomes an empty one, giving an empty option list.
        if (possibleValueMap == null) {
            possibleValueMap = HashMap()
        }
        for (i in possibleValueMap.entries) {
            val d = PrivacyItemData()
            d.singlePrivacyTitle = item.title ?: ""

            // This is a case-sensitive substring test, so any value containing "null" counts as a
            // switch entry. Entries with keys other than 0 and 1 are still added, but with none of
            // their fields set here.
            if (i.value.contains("null", false)) {
                if (i.key == 0) {
                    d.optionId = i.key.toString()
                    d.privacyTitle = mSwitchOffStr
                    // Both switch options receive the same currentValue: the off string when
                    // current is 0, otherwise the on string.
                    val value: Boolean = item.current != null
                            && item.current?.toInt() == 0
                    d.currentValue = if (value) mSwitchOffStr else mSwitchOnStr
                    // The option key is passed as a string, so the item decides whether that
                    // particular option is risky.
                    d.notRecommended = item.isRisk(i.key.toString())
                    d.propertyValue = ""
                } else if (i.key == 1) {
                    d.optionId = i.key.toString()
                    d.privacyTitle = mSwitchOnStr
                    val swOff: Boolean = (item.current != null
                            && item.current?.toInt() == 0)
                    d.currentValue = if (swOff) mSwitchOffStr else mSwitchOnStr
                    d.notRecommended = item.isRisk(i.key.toString())
                    d.propertyValue = ""
                }
            } else {
                d.optionId = i.key.toString()
                d.privacyTitle = i.value
                // Every non-switch option gets the label of the item's current key, or "" when
                // current is null or has no entry.
                d.currentValue = possibleValueMap[item.current?.toInt()] ?: ""
                d.notRecommended = item.isRisk(i.key.toString())
                d.propertyValue = ""
            }
            data.add(d)
        }
        return data
    }

    /**
     * Back restores the captured value, dismisses the dialog and consumes the key by returning
     * true. Other keys return false, so the dialog handles them as usual.
     */
    fun onSettingDialogKey(oriValue: String, data: List<PrivacyItemData>,
                           customAlertDialog: CustomAlertDialog,
                           dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resetCurrentOption(oriValue, data)
            customAlertDialog.dismiss()
            return true
        }
        return false
    }

    /**
     * This behaves the same as onSettingDialogKey and is wired to the type-3 dialog used for pages
     * other than 0.
     */
    fun onSettingDialogKeyOther(oriValue: String, data: List<PrivacyItemData>,
                                customAlertDialog: CustomAlertDialog,
                                dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resetCurrentOption(oriValue, data)
            customAlertDialog.dismiss()
            return true
        }
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivacyViewHolder {
        val itemView: View = mLayoutInflater.inflate(R.layout.item_report_privacy, parent, false)
        return PrivacyViewHolder(itemView)
    }

    /**
     * This block runs after the property initializers above it, so mContext is already set when
     * the strings are read. Those strings are assigned here because bind and dialog code both
     * depend on them.
     */
    init {
        mRiskList = riskList
        mHandler = handler
        this.mPageType = mPageType
        mSwitchOffStr = mContext.getString(2131887994)
        mSwitchOnStr = mContext.getString(2131887995)
        initAnim()
    }
}
