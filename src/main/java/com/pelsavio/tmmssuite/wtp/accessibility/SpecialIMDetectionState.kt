package com.pelsavio.tmmssuite.wtp.accessibility

/**
 * The steps of SpecialIMModel: nothing seen, an IM event seen and a browser event awaited, then
 * an IM-to-browser switch locked for URL detection.
 */
enum class SpecialIMDetectionState {
    STATE_EMPTY,
    WAITING_FOR_BROWSER_EVENTS,
    LOCKED_FOR_BROWSER_DETECTION
}
