/*
 * Declares a getter for a container ViewGroup.
 */
package fi.jalriria.adapters;

import android.view.ViewGroup;

public interface ContainerHolder {
    ViewGroup getContainer();
}
