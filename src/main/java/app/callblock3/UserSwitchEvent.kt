package app.callblock3

/** Posted when a lock ends because the device user was switched. */
class UserSwitchEvent
