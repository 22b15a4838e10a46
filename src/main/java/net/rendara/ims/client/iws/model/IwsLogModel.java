/*
 * Keeps the most recent client log messages, at most fifty, as one shared Swing list model and
 * colours each row by message type. Callers get the instance through getInstance, bind a JList
 * with setJList so it uses this model and its renderer, then feed messages through add or empty
 * them with clear. Each change queues a notification on the Swing event thread that reports the
 * whole range as changed to every registered listener and scrolls the list to the newest entry.
 * The message list and the listener list are each guarded by locking on the list itself.
 */
package net.rendara.ims.client.iws.model;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.integration.ClientLogMsg;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IwsLogModel implements ListModel, IwsConstant {
    private static Log log = LogFactory.getLog(IwsLogModel.class);
    private static IwsLogModel theModel;

    public static final int LOG_SIZE = 50;

    private JList jList = new JList();
    private List data;
    private List listModelListeners;
    private SimpleDateFormat df;


    /**
     * Lazily creates the shared model; the unlocked null check is repeated inside the synchronized
     * newInstance, so two racing first calls still end up with one instance.
     */
    public static IwsLogModel getInstance() {
        if (theModel == null) {
            theModel = newInstance();
        }
        return theModel;
    }

    /**
     * Appends the message as the last row. When fifty are already held, index 0, the oldest, is
     * removed first, so the 51st message leaves entries 2 through 51.
     */
    public void add(ClientLogMsg event) {
        synchronized (data) {
            if (data.size() >= LOG_SIZE) {
                data.remove(0);
            }
            data.add(event);
            fireChangeEvent();
        }
    }

    public void clear() {
        synchronized (data) {
            data.clear();
            fireChangeEvent();
        }
    }

    /**
     * Binds the list to the shared instance and installs the colouring renderer; later scroll
     * requests go to this list.
     */
    public void setJList(JList jList) {
        this.jList = jList;
        this.jList.setModel(theModel);
        this.jList.setCellRenderer(new MyLogListCellRenderer());
    }

    private IwsLogModel() {
        log.debug("IwsLogModel instance constructed.");
        data = new ArrayList();
        listModelListeners = new ArrayList();
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    }

    private static synchronized IwsLogModel newInstance() {
        if (theModel == null) {
            theModel = new IwsLogModel();
        }
        return theModel;
    }

    /**
     * Listeners run inside invokeLater, so they are called on the event thread whichever thread
     * changed the data. The range is read when the task runs, from 0 to size minus one, which
     * after clear ends at -1.
     */
    private void fireChangeEvent() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (listModelListeners) {
                    ListDataEvent event = new ListDataEvent(this, javax.swing.event.ListDataEvent.CONTENTS_CHANGED, 0, data.size()-1);

                    for (int i=0; i<listModelListeners.size(); i++) {
                        ListDataListener l = (ListDataListener)listModelListeners.get(i);
                        l.contentsChanged(event);
                    }
                    jList.ensureIndexIsVisible(data.size()-1);
                }
            }
        });
    }

    public int getSize() {
        synchronized (data) {
            return data.size();
        }
    }

    public Object getElementAt(int index) {
        synchronized (data) {
            return data.get(index);
        }
    }

    public void addListDataListener(ListDataListener l) {
        synchronized (listModelListeners) {
            listModelListeners.add(l);
        }
    }

    public void removeListDataListener(ListDataListener l) {
        synchronized (listModelListeners) {
            listModelListeners.remove(l);
        }
    }

    /**
     * The superclass call sets text, selection colours and font; only the foreground is then
     * replaced, blue-grey for received events and light red for errors, while other types and
     * non-message values keep the default.
     */
    private class MyLogListCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            ClientLogMsg msg = null;
            if(value instanceof ClientLogMsg) {
                msg = (ClientLogMsg) value;
            }

            if (msg != null) {
                int msgType = msg.getType();

                // colour the entry by message type
                switch(msgType) {
                case LOG_EVENT_RECEIVED:
                    setForeground(new Color(128,128,192));
                    break;
                case LOG_EVENT_ERROR:
                    setForeground(new Color(255,128,128));
                    break;
                default:
                    break;
                }
            }

            return this;
        }
    }
}
