/*
 * Receives a TopPackageData result through its single deliver method.
 */
package app.task4;

public interface TaskCallback {
    void deliver(TopPackageData result);
}
