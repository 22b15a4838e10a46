/*
 * Holds a list of ControlNameType entries without duplicates, with no locking.
 */
package net.dalnovan.ims.client.model.manager;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.ims.client.model.ControlNameType;

public class ExternalControlManager {

    List<ControlNameType> list = new ArrayList<ControlNameType>();

    public ExternalControlManager() {

    }

    public void addControl(ControlNameType control) {
        // Duplicates are detected by contains, which relies on the entries' equals.
        if (!hasControl(control)) {
            list.add(control);
        }
    }

    public void removeControl(ControlNameType control) {
        list.remove(control);
    }

    public boolean hasControl(ControlNameType control) {
        return list.contains(control);
    }

    /**
     * After dispose the list is null, so any later call to add, remove or check a control throws
     * NullPointerException.
     */
    public void dispose() {
        if (list != null) {
            list.clear();
            list = null;
        }
    }
}
