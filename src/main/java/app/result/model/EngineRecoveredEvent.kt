package app.result.model

/** The Mars scan engine started again after a failure; handlers resume the work it held up. */
class EngineRecoveredEvent
