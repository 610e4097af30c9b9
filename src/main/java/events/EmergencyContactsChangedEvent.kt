package events

/** Posted after the emergency contact list was saved. */
class EmergencyContactsChangedEvent
