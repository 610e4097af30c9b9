package app.permission

/**
 * Posted on the app bus when the user accepts the data-collection notice, so that work waiting for
 * the background permission can go on.
 */
class BackgroundPermissionEvent
