package app.scan6

/** Event asking a running pattern update to stop; posted on the scan event bus. */
class UpdateRequest
