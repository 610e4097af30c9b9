/*
 * Status values that saveStatus stores as codes 0 to 4, in declaration order.
 */
package app.status;

public enum AppStatus {
    unavaiable,started,stopped,executed,userupdated
}
