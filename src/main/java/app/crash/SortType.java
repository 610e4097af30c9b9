/*
 * Sort orders mapped from menu ids; Freq sorts nothing in AppListAdapter2.
 */
package app.crash;

public enum SortType {
   Size,
   Date,
   Name,
   Freq;

}
