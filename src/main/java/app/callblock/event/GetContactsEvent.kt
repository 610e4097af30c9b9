package app.callblock.event

/** Asks the call-block observer to fetch the saga contacts from the server. */
class GetContactsEvent
