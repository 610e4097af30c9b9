package app.inappupdate

/** Posted on the shared EventBus when the clock or date changes, after DateChangeWorker is queued. */
class DateChangeRequest
