package app.layout.state;

import com.koushikdutta.async.future.SimpleFuture;

/**
 * A SimpleFuture with no added behaviour. The stream openers complete it with either the error
 * or the stream source.
 */
public final class ErrorCallback extends SimpleFuture {
}
