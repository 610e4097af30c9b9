/*
 * When the class is initialized, completes one ExceptionReporter with a NullPointerException whose
 * message is "uri".
 */
package image.loader;

public final class StartupErrorReporterInit {
    static {
        new ExceptionReporter().setComplete(new NullPointerException("uri"), null, null);
    }
}
