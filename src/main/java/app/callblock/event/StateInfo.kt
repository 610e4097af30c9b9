package app.callblock.event

class StateInfo(
    // region properties
    @JvmField val state : String,
    @JvmField val value : String?,
    // endregion
)
