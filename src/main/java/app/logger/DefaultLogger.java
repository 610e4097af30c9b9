package app.logger;

/** The trusted Wi-Fi list under the name some callers import; see {@link app.logging.DefaultLogger}. */
public class DefaultLogger extends app.logging.DefaultLogger {
}
