/*
 * A Patch subtype that adds no members.
 */
package net.rendara.ims.common.domain;

@SuppressWarnings("all")
public interface Intercomm extends net.rendara.ims.common.domain.Patch {

}
