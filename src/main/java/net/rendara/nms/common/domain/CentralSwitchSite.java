/*
 * A Site variant that adds no members of its own.
 */
package net.rendara.nms.common.domain;

public interface CentralSwitchSite extends Site {
}
