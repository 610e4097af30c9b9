package events;

/** Posted on the event bus when what the hub of sibling apps shows has changed, so that the hub screen redraws. */
public class HubEvent {
}
