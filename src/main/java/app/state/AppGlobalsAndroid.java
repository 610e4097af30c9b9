package app.state;

/** Whether the fraud-check cache is loaded and may be read; cleared while the main service reloads it. */
public final class AppGlobalsAndroid {

    private static volatile boolean ready = true;

    private AppGlobalsAndroid() {
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    public static boolean isReady() {
        return ready;
    }
}
