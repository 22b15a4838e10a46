/*
 * Empty package-private interface that NextGenSessionImpl implements as a marker.
 */
package net.rendara.nms.common.domain;

interface NextGenSessionPvtIface {
}
