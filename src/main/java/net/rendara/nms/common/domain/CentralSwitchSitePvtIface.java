/*
 * Package-private interface adding nothing beyond SitePvtIface.
 */
package net.rendara.nms.common.domain;

interface CentralSwitchSitePvtIface  extends SitePvtIface {
}
