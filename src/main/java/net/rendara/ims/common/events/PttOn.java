/*
 * Subclass of the patch event with no state of its own.
 */
package net.rendara.ims.common.events;

public class PttOn extends PatchEvent {

    public PttOn(Object source){
        super(source);
    }

}
