package app.events

/** A feature card with [id] was tapped. */
class CardClickEvent(val id: Int)
