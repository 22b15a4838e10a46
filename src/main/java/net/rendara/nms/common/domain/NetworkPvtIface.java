/*
 * Package-private one-sided edits to a network's set of System children.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

interface NetworkPvtIface  extends SrnObjectPvtIface {
    void pvtAddToSystems(System newTarget);
    void pvtRemoveFromSystems(System targetToRemove);
    void setSystems(Set newTarget);
}
