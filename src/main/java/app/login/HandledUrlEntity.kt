/*
 * Holds one handled-URL record: the Base64-encoded URL, its status and the save time in
 * milliseconds.
 */
package app.login

data class HandledURLEntity(
    val encodedURL: String,
    val status: Int,
    val time: Long
)
