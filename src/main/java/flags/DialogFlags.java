package flags;

/** Dialogs that are shown at most once per process. */
public final class DialogFlags {
    /** The no-network notice of the premium features page has been shown. */
    public static boolean networkDialogShown;

    private DialogFlags() {
    }
}
