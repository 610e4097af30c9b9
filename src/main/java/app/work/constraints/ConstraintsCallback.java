/*
 * Receiver for updated and removed work lists from the constraints tracker.
 */
package app.work.constraints;

import java.util.ArrayList;
import java.util.List;

public interface ConstraintsCallback {
    void onWorkUpdated(ArrayList arrayList);
    void onWorkRemoved(List list);
}
