package event

/** Asks the remote-command screen to confirm a pending command. */
class ConfirmCommandEvent
