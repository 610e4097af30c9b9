package app.callback2;

import app.net.frame.AppCoroutineScope;

/**
 * Failure callback that passes a second object along with the exception.
 */
public interface FailureWithInfoCallback {

    /**
     * Called when a failure occurs.
     *
     * @param e                Exception object.
     * @param authResultHelper Additional information about the failure.
     */

     void onFailure(Exception e, AppCoroutineScope authResultHelper);
   
}
