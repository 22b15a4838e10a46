/*
 * A toolbar button that switches its label between two listen modes on each click. The index field
 * holds the current mode and wraps at the end of the label array. Each click also asks the patch
 * tree model for a current incident. If there is none, it adds an info message naming the current
 * console's alias to the log model. The click only changes the label and may log a message; it
 * sends nothing else.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;

import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.integration.ClientLogMsg;
import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.model.IwsLogModel;
import net.rendara.ims.client.iws.model.IwsPatchTreeModel;
import net.rendara.ims.client.iws.model.node.IncidentNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ButtonListen extends JButton implements IwsConstant {
    
	private static Log log = LogFactory.getLog(ButtonListen.class);
	
	public final static int LISTEN_INTERCOM = 0;
	public final static int LISTEN_INCIDENT = 1;
	
	/**
	 * Position in text of the label now shown: 0 matches LISTEN_INTERCOM and 1 matches
	 * LISTEN_INCIDENT. getIndex exposes it.
	 */
	private int index = 0;
	private String text[] = new String[] { 
			"<html><center>Intercom<br>Listen</html>",
			"<html><center>Incident<br>Listen</html>"
	};
	private String textSelect = "<html><center>Patch<br>Select</html>";;
    
	public ButtonListen() {
		setText(text[index]);
		setPreferredSize(TOOLBAR_BTN_DIM);
		setMaximumSize(TOOLBAR_BTN_DIM);
		setMinimumSize(TOOLBAR_BTN_DIM);
		setBackground(Color.yellow);
		addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The label advances before the incident check, so the mode changes even when the
                // warning message is logged.
                setText(text[getNextIndex()]);   
                IncidentNode incidentNode = IwsPatchTreeModel.getInstance().getCurrentIncidentNode();
                if(incidentNode == null){
                    StringBuffer msg = new StringBuffer("There is no incident that ");
                    msg.append(IwsAgencyTreeModel.getInstance().getCurrentConsole().getAlias());
                    msg.append(" is in");               
                    ClientLogMsg clientLogMsg = new ClientLogMsg(LOG_INFO, msg.toString());
                    clientLogMsg.setOriginateDate(new Date(System.currentTimeMillis()));
                    IwsLogModel.getInstance().add(clientLogMsg);
                }
            }
		});
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Advances the index and wraps it to 0 past the last label, so with two labels it alternates
	 * 0, 1, 0.
	 */
	private int getNextIndex() {
		index++;
		if(index >= text.length) {
			index = 0;
		}
		return index;
	}

}
