/*
 * Immutable holder pairing an item ID with a suggestion and pw.
 */
package com.pelsavio.socialprivacyscanner.core.model

class SocialPrivacyConfigModel(val itemID: String, val suggestion: String, val pw: String = "")
