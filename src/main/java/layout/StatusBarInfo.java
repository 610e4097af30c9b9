package layout;

/** The height in pixels of the system status bar, stored by the main screen when it is created. */
public final class StatusBarInfo {

    public static int height;

    private StatusBarInfo() {
    }
}
