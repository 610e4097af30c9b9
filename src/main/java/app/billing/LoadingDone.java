package app.billing;

/** Posted on the event bus when the store's product details have been loaded. */
public final class LoadingDone {
}
