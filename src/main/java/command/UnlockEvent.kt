package command

/** Posted on both event buses when the SIM lock is cleared and the device is unlocked. */
class UnlockEvent
