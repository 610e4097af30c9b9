package app.callback2;

/**
 * Receives a failure as a single exception, with no other detail.
 */
public interface FailureCallback {

    /**
     * Called when a failure occurs.
     *
     * @param e Exception object.
     */
    void onFailure2(Exception e);

}
