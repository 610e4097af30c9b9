package app.push;

/** Posted on the event bus when a device check started from the main screen finishes, with its result. */
public final class CheckFinishedEvent {

    public final boolean result;

    public CheckFinishedEvent(boolean result) {
        this.result = result;
    }
}
