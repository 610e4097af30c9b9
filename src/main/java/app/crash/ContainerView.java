/*
 * Lets a caller reach a component's container ViewGroup and set that container's visibility.
 */
package app.crash;

import android.view.ViewGroup;

public interface ContainerView {
    ViewGroup getContainer();

    void setContainerVisibility(int visibility);
}
