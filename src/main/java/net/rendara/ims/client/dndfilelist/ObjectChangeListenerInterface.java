package net.rendara.ims.client.dndfilelist;

/**
 * Observer interface for changes of list objects, implemented by DnDListModel.
 */
public interface ObjectChangeListenerInterface {
    
    /**
     * The event carries no details; receivers must re-read the objects they watch.
     */
    public abstract void propertyChanged();

}
