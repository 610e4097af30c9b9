package app.events

/** A source of events that a pooled value holder (ColorValue kind 3) keeps as its primary value. */
interface EventSource
