/*
 * Package-private hooks letting a T1Port edit a DS0's parent field.
 */
package net.rendara.nms.common.domain;

interface DS0PvtIface  extends InterfacePvtIface {
    void pvtSetT1Port(T1Port newTarget);
    void pvtNullifyT1Port();
    void pvtDeleteChildOfT1Port();
}
