/*
 * Converts a numeric result to an Int and passes it to a BillingResultHandler. Both mode branches
 * convert the same way, and non-numbers throw ClassCastException.
 */
package app.billing

class ResultForwarder(val callback: BillingResultHandler, val mode: Int):
    Function1<Any, Unit> {
    override fun invoke(p1fail: Any) {
        when (mode) {
            0 -> {
                val success = (p1fail as Number).toInt()
                callback(success)
            }
            else -> {
                val dynamic = (p1fail as Number).toInt()
                callback(dynamic)
            }
        }
    }
}
