package patternevent;

/** Posted on the event bus when a virus pattern update has finished. */
public final class PatternUpdateEvent {
}
