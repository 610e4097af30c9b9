/*
 * Builds one of two objects on demand, chosen by kind: 0 gives a new PatternParser, and any other
 * value gives a PatternDownloader for the zip file under CallBlockUtils.lastValue. Callers must
 * cast the Any result.
 */
package app.defaults

import app.callblock3.CallBlockUtils
import app.scan4.PatternDownloader
import app.task4.AppConstants

class PatternSupplier private constructor(private val kind: Int) : () -> Any {

    override fun invoke(): Any = when (kind) {
        0 -> PatternParser()
        else -> PatternDownloader(
            AppConstants.marsPatternSpecialServer,
            AppConstants.marsPatternSpecialPath,
            AppConstants.marsBitmapPatternId,
            CallBlockUtils.lastValue + "/marsbitmap.zip",
        ).apply {
            engineVersion = "17.1.0"
        }
    }

    companion object {
        val parserSupplier = PatternSupplier(0)
        val configSupplier = PatternSupplier(1)
    }
}
