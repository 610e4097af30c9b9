/*
 * Holds one message's text and whether it is selected, unselected initially.
 */
package app.report.list2

class MessageItem(val content: String) {
    var checked: Boolean = false
}
