/*
 * Subclass of the patch event with no state of its own.
 */
package net.rendara.ims.common.events;

public class PttOff extends PatchEvent {

    public PttOff(Object source){
        super(source);
    }

}
