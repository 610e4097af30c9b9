/*
 * A Timeout whose setters ignore their arguments and return itself. Its throwIfReached does
 * nothing.
 */
package bytes

import java.util.concurrent.TimeUnit
import okio.Timeout

internal class NoopTimeout : Timeout() {
  override fun timeout(timeout: Long, unit: TimeUnit): Timeout = this
  override fun deadlineNanoTime(deadlineNanoTime: Long): Timeout = this
  override fun throwIfReached() {}
}
