/*
 * Holds a list of PrivacyItemData for a dialog and, according to dialogType, stores it as either
 * the all-items list or the single-item list. privacyItemData must be set before any other call
 * because it is lateinit. initData must run before getImproveOneTitle, which reads only the
 * single-item list. Updates write into the shared item objects in place.
 */
package com.pelsavio.socialprivacyscanner.presenter

import com.pelsavio.socialprivacyscanner.model.PrivacyItemData

class CustomAlertDialogPresenter {
    lateinit var privacyItemData:List<PrivacyItemData>

    var dialogType:Int = 0

    var editTextContent:String? = null

    private var allConcernList:List<PrivacyItemData>? = null
    private var singleConcernOptionList:List<PrivacyItemData>? = null

    /**
     * Types 1 and 3 are the one-item kind and 0 and 2 are the all-items kind; any other value
     * matches neither, so initData then stores nothing.
     */
    fun isImproveOneType(): Boolean = dialogType == 1 || dialogType == 3
    fun isImproveAllType(): Boolean = dialogType == 0 || dialogType == 2

    /**
     * The data will be modified directly, new data will not be created.
     */
    fun initData() {
        if (isImproveAllType()) {
            allConcernList = privacyItemData
        } else if (isImproveOneType()) {
            singleConcernOptionList = privacyItemData
        }
    }

    fun getItemInPosition(pos: Int): PrivacyItemData {
        return privacyItemData[pos]
    }

    fun updateItemInPosition(privacyTitle: String, pos: Int) {
        val item = privacyItemData[pos]
        item.currentValue = privacyTitle
    }

    fun getImproveOneTitle(): String {
        singleConcernOptionList?.let {
            // An empty list makes the index access throw instead of returning an empty title.
            return it[0]?.singlePrivacyTitle ?: ""
        }
        return ""
    }

}
