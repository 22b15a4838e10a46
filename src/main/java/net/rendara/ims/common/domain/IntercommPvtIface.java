/*
 * Adds nothing to PatchPvtIface.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
interface IntercommPvtIface extends net.rendara.ims.common.domain.PatchPvtIface {

}
