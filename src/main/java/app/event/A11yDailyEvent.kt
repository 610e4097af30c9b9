package app.event

/** The accessibility service's once-a-day check-in; [time] is when it ran (epoch ms). */
class A11yDailyEvent @JvmOverloads constructor(val time: Long = System.currentTimeMillis())
