/*
 * An Interface that also belongs to a single T1Port parent.
 */
package net.rendara.nms.common.domain;

public interface DS0 extends Interface {
    T1Port getT1Port();
    void setT1Port(T1Port newTarget);
}
