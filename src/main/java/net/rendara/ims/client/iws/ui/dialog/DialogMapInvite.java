package net.rendara.ims.client.iws.ui.dialog;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.dalnovan.ims.client.model.filter.FilterSet;
import net.rendara.ims.client.iws.ui.pane.mapIncidentInvitePane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class defines customized Dialog dialog that contains the map incident
 * invite pane for support the invite resources into the incident
 */
public class DialogMapInvite extends JDialog {

	/**
	 * Logger
	 */
    private static Log logger = LogFactory.getLog(DialogMapInvite.class);

    /**
     * Parent frame reference
     */
    private JFrame parent;
    /**
     * List of trigger occurred endpoint
     */
    private String triggerEPList;
    
    /**
     * reference to map incident resource pickup pane
     */
    private mapIncidentInvitePane mapInvitePane;
    /**
     * Flag that indicates whether user canceled resource selection
     */
    private boolean isCanceled;

    /**
     * Instance of singleton pattern type
     */
    private static DialogMapInvite instance;

    /**
     * @param parent parent frame reference
     * @param triggerEPList endpoint passed to the invite pane
     */
	private DialogMapInvite(JFrame parent, String triggerEPList) {
        super(parent);
		this.parent = parent;

		initComponents(triggerEPList);
	}
	
	/**
	 * Returns the shared dialog, creating it on first use
	 * 
	 * @param parent
	 * @param modal
	 * @param triggerEPList
	 * @return the dialog instance
	 */
    public static DialogMapInvite getInstance(JFrame parent, boolean modal, String triggerEPList) {
        // Created once; later calls ignore triggerEPList and change only parent and modality, so
        // call reload to show a different endpoint list. The Swing owner stays the frame from the
        // first call.
        if (instance == null) {
            instance = new DialogMapInvite(parent, triggerEPList);
        }
        instance.parent = parent;
        instance.setModal(modal);
        return instance;
    }

    /**
     * Returns the given filter unchanged
     * @param filter filter to be returned
     * @return the given filter
     */
    public FilterSet showDialog(FilterSet filter, String triggerEPList) {
    	FilterSet ret = filter;
		return ret;
	}
      
    /**
     * 
     * @return true if use canceled dialog or closed the dialog by "X" button, or false otherwise
     */
    public boolean isCanceled() {
        // True if the window was closed, or if the pane reports its own cancel.
        return isCanceled ? true : mapInvitePane.isCanceled();
    }

    /**
     * Initializes all components
     */
	private void initComponents(String triggerEPList) {
		
		mapInvitePane = new mapIncidentInvitePane(this, triggerEPList);
		
		// The window listener below runs before the dispose on close, so the cancel flag is set
		// first.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);	   
		setAlwaysOnTop(true);
		this.setMinimumSize(new Dimension(300,400));
		setContentPane(mapInvitePane);
        getRootPane().setDefaultButton(mapInvitePane.getOkButton());
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                windowCloseOpertion();
            }
        });
        // Packing after the content is set sizes the dialog to the pane, but never below the
        // 300x400 minimum.
        pack();

	}

	/**
	 * Replaces the invite pane with a new one
	 * 
	 * @param triggerEPList
	 */
	public void reload(String triggerEPList) {
        // Resets the flag so a reused dialog does not report an earlier cancel.
        isCanceled = false;
        mapInvitePane = new mapIncidentInvitePane(this, triggerEPList);
        setContentPane(mapInvitePane);
        getRootPane().setDefaultButton(mapInvitePane.getOkButton());		
	}
	
	/**
	 * Sets the flag that user canceled the dialog.
	 */
	private void windowCloseOpertion() {

	    isCanceled = true;

	}
	
}
