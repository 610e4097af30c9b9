package app.callblock.event

/** Asks the call-block observer to send the updated saga contacts to the server. */
class UpdateContactsEvent
