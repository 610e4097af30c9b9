package bytes

internal class NoopTimeout : Timeout() {
  /**
   * Every setting is ignored and this is returned, so chained calls still work. throwIfReached
   * never throws.
   */
  override fun timeout(timeoutNanos: Long): Timeout = this
  override fun deadlineNanoTime(deadlineNanoTime: Long): Timeout = this
  override fun throwIfReached() {}
}
