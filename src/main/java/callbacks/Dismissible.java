package callbacks;

/** A popup or tip that its owner can close. */
public interface Dismissible {
    void dismiss();
}
