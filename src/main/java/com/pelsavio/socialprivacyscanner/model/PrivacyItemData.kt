/*
 * Plain mutable record of seven string fields that all default to empty, plus a notRecommended
 * flag that defaults to false.
 */
package com.pelsavio.socialprivacyscanner.model

class PrivacyItemData {
    var singlePrivacyTitle: String = ""
    var itemId: String = ""
    var optionId: String = ""
    var privacyTitle: String = ""
    var currentValue: String = ""
    var propertyValue: String = ""
    var propertyKey: String = ""
    var notRecommended: Boolean = false
}
