/*
 * Public view of a layered interface: one optional upper interface and any number of lower ones.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

public interface Interface extends SrnObject {
    Interface getUpperIf();
    void setUpperIf(Interface newTarget);
    void nullifyUpperIf();
    Set getLowerIfs();
    void addToLowerIfs(Interface newTarget);
    void removeFromLowerIfs(Interface targetToRemove);
}
