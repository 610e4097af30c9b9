package app.callblock3

/** Posted when the device is locked because the app was being uninstalled. */
class LockPhoneEvent
