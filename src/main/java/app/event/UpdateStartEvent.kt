package app.event

/** A pattern update started; [manualUpdate] is true when the user asked for it. */
class UpdateStartEvent @JvmOverloads constructor(val manualUpdate: Boolean = false)
