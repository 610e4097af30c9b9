package app.permission

/**
 * Posted on the app bus when the user rejects the data-collection notice.
 */
class DcnRejectAction
