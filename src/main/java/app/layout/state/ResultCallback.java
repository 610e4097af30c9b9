package app.layout.state;

import async.AsyncCallback;

/**
 * An AsyncCallback with no added behaviour. File loads complete it with the request.
 */
public final class ResultCallback extends AsyncCallback {
}
