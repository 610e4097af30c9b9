package app.pkg2

/** Posted when the cloud scanner asks for a sample that the device could not supply. */
class MissingSampleEvent
