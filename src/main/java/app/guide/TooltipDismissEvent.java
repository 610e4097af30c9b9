package app.guide;

/** Posted on the event bus when a tooltip of the main screen's menu is dismissed. */
public final class TooltipDismissEvent {
}
