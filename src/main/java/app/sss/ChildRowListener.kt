package app.sss

/**
 * Posted on the app bus after the identity-protection setup status ("ids_setup_status") is stored
 * (CheckIdsStatusCallback, DwmCrossResponseHandler), so handlers read the new status.
 */
class ChildRowListener
