/*
 * Concrete ResultFuture with no added members, completed once at startup.
 */
package image.loader;

import future.ResultFuture;

public final class ExceptionReporter extends ResultFuture {
}
