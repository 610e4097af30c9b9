package app.mitarix

/**
 * Posted on MitaRixChecker.lock when the check results may have changed; the list fragments
 * reload their category from the view model when it arrives.
 */
class AppLog
