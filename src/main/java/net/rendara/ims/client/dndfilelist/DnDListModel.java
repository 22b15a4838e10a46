/*
 * Holds the list's file identifiers and relays their changes. addElement subscribes the model to
 * each identifier, and propertyChanged forwards every notification to the listeners registered
 * through addObjectChangeListener, in registration order.
 */
package net.rendara.ims.client.dndfilelist;

import java.util.Vector;

import javax.swing.DefaultListModel;

public class DnDListModel extends DefaultListModel implements ObjectChangeListenerInterface {

    private Vector changeListeners = new Vector();

    public void addObjectChangeListener(ObjectChangeListenerInterface listener) {
        changeListeners.add(listener);
    }

    public void addElement(DnDFileIdentifier fileIdentifier) {
        super.addElement(fileIdentifier);
        fileIdentifier.addObjectChangeListener(this);
    }

    public void propertyChanged() {
        //Inform the observers
        for (int i = 0; i < changeListeners.size(); i++) {
            ObjectChangeListenerInterface currentListener = (ObjectChangeListenerInterface) changeListeners.get(i);
            currentListener.propertyChanged();
        }
    }

    public void removeAllElements() {
        DnDFileIdentifier fileId;
        for (int i = 0; i < size(); i++) {
            fileId = (DnDFileIdentifier) getElementAt(i);
            // Each identifier is told to delete itself before the list drops it, so clearing the
            // model does more than remove rows.
            fileId.delete();
        }
        super.removeAllElements();
    }

    /* Clears the listeners registered on this model. */
    public void removeAllListeners(){    	
    	changeListeners.clear();

    }

}
