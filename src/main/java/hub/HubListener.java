package hub;

/** Posted on the event bus when the main screen resumes, so that the hub of sibling apps refreshes. */
public final class HubListener {
}
