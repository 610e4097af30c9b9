package app.task

/** Asks the app's monitors (Wi-Fi, web and app protection) to make sure they are running. */
class MonitorTask
