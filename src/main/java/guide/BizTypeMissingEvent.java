package guide;

/**
 * Posted on the event bus when the stored license has no business type (the license server was not
 * reached) while the first-tip guide is showing, so that the guide shows the server notice itself.
 */
public final class BizTypeMissingEvent {
}
