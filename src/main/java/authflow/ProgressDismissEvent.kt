package authflow

/**
 * Posted on the app bus when a sign-in page has handed on to the next page; every
 * AppAuthHandleActivity still open closes on it.
 */
class ProgressDismissEvent
