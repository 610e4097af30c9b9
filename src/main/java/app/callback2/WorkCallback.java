package app.callback2;

/** Told when a unit of work has finished, so what it holds can be released. */
public interface WorkCallback {
    void finishWork();
}
