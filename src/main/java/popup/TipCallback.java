package popup;

/** The owner that a main-screen tip popup reports back to; it marks who may own tips. */
public interface TipCallback {
}
