package app.event

/** The accessibility service was (re)created; [time] is when (epoch ms). */
class A11yServiceCreatedEvent @JvmOverloads constructor(val time: Long = System.currentTimeMillis())
