package app.events

/** Posted by MainEntryTask kind 1 when the running-apps list starts loading; AppList follows with the list. */
class Bridge
