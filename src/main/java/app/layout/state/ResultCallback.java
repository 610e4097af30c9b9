package app.layout.state;

import com.koushikdutta.async.future.SimpleFuture;

/**
 * A SimpleFuture with no added behaviour. File loads complete it with the request.
 */
public final class ResultCallback extends SimpleFuture {
}
