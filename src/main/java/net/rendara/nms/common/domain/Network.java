/*
 * Public view of a network that creates and holds System children.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface Network extends SrnObject {
    Set getSystems();
    System createSystemInSystems(long id);
    void deleteFromSystems(System myObjectToDelete);
}
