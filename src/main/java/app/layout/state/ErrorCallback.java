package app.layout.state;

import async.AsyncCallback;

/**
 * An AsyncCallback with no added behaviour. The stream openers complete it with either the error
 * or the stream source.
 */
public final class ErrorCallback extends AsyncCallback {
}
