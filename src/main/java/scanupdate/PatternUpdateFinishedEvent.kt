package scanupdate

/** A pattern update ended; [success] tells whether new patterns were installed. */
data class PatternUpdateFinishedEvent(val success: Boolean)
