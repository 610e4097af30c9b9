package app.evrivo.ui

/**
 * Posted after the Pay Guard app records change, so that open Pay Guard screens redraw their lists
 * and counts.
 */
class EvriVoEvent
