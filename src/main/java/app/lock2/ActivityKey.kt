/*
 * Holds one activity name; as a plain class, two instances compare by identity rather than by
 * name.
 */
package app.lock2

class ActivityKey(
    val activityName: String,
)
