/*
 * Empty package-private interface, extended by PatchLinkPvtIface and PatchPvtIface and implemented
 * by SrnObjectImpl.
 */
package net.rendara.ims.common.domain;

interface SrnObjectPvtIface
{
}
