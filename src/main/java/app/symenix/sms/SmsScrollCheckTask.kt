/*
 * Waits 300 ms on the running thread, decrements SMSAccessibility's scroll count for mPkgName, and
 * calls process(timestamp) only once that count drops to zero or below; exceptions are printed.
 */
package app.symenix.sms

import com.pelsavio.tmmssuite.consumer.wtp.symenix.accessibility.SMSAccessibility

internal class SmsScrollCheckTask(
  private val accessibility: SMSAccessibility,
  private val mPkgName: String,
  private val timestamp: Long
) : Runnable
{
  override fun run() {
    try {
      Thread.sleep(VALUE_SINGLE_DELAY)
      if (accessibility.changeScrollEventCount(mPkgName, -1) <= 0)
        accessibility.process(timestamp)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return
  }

  companion object {
    private const val VALUE_SINGLE_DELAY = 300L
  }
}
