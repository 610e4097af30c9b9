package app.browser;

/** The lock under which browser-history observers are registered, so that only one caller registers them at a time. */
public final class BrowserHistoryRegistry {

    private BrowserHistoryRegistry() {
    }
}
