/*
 * Shows a collapsible activity log inside an incident frame: a 25-pixel header with an arrow
 * button and a background image, and a 245×110 read-only text pane that writeText appends to. The
 * pane starts hidden. A toggle comes from a button press or, for members, a press in the top 25
 * pixels of the panel. It swaps the arrow icons, sets the height to 150 or 25 pixels, asks the
 * frame to redraw by 125 pixels and asks the desktop to re-lay out. The isMinimized flag ties
 * toggling, painting and getHeights together, and setEnabled collapses an expanded panel before
 * disabling it.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A public class extending <code>JPanel</code> used to hold
 * ChatText display of incoming messages of users.
 *
 */
public class ActivityPanel extends JPanel{

	/**
	 * Cap on held entries, counted per writeText call rather than by newlines; once the count goes
	 * past it, the oldest entry is trimmed.
	 */
	private static int MAX_LINES = 50;

	private IncidentFrame incFrame;

	private static Log log = LogFactory.getLog(ActivityPanel.class);
	private JTextPane jTextPane;
	private JScrollPane jScrollPane1;
	protected JButton jButtonUp;
	/**
	 * Style for appended text, set to 9-point black in the constructor after initGUI has run.
	 */
	SimpleAttributeSet activityText = new SimpleAttributeSet();
	/**
	 * Entries currently held: each writeText call adds one and each trim removes one, so the count
	 * settles at MAX_LINES.
	 */
	private int lineCount = 0;

	/**
	 * Kept in a field so dispose can detach it from the button.
	 */
	MouseAdapter	jButtonUpListener;

	/**
	 * True while collapsed to the 25-pixel strip; the toggle, paintComponent, getHeights and
	 * setEnabled all read it.
	 */
	boolean isMinimized;

	public ActivityPanel(IncidentFrame incFrame)
	{
		this.incFrame = incFrame;
		initGUI();
		isMinimized = true;		// Depict only the top arrow graphics along with "Activity"
		StyleConstants.setFontSize(activityText, 9);
		StyleConstants.setForeground(activityText, Color.black);
	}

	/**
	 * Clears the text, detaches the button listener and drops component references; after this,
	 * writeText finds null fields and does nothing.
	 */
	public void dispose()
	{
		incFrame = null;
		if (jTextPane != null)
			jTextPane.setText(null);

		jTextPane = null;
		jScrollPane1 = null;
		if (jButtonUp != null && jButtonUpListener != null)
			jButtonUp.removeMouseListener(jButtonUpListener);
		jButtonUp = null;
	}
	private void initGUI(){
		// Any exception while building components is caught and printed, so the panel may be left
		// partly built.
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			thisLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
			thisLayout.columnWidths = new int[] {7, 7, 7};
			setLayout(thisLayout);
			setPreferredSize(new Dimension(265, 25));
			setBackground(IwsImages.SMART_LINK_GRAY);
				jButtonUp = new JButton();
				// Arrow button sits in the top-left cell; the 11-pixel bottom inset separates it
				// from the log area.
				add(jButtonUp, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
				jButtonUp.setIcon(IwsImages.DOWN_ARR);
				jButtonUp.setDisabledIcon(IwsImages.DOWN_ARR_DISABLED);
				jButtonUp.setDisabledSelectedIcon(IwsImages.DOWN_ARR_DISABLED);
				jButtonUp.setPreferredSize(new java.awt.Dimension(22, 13));
				jButtonUp.setRequestFocusEnabled(false);
				jButtonUp.setBorderPainted(false);
				// Reacts on mouse press, not on a full click, so the toggle fires as soon as the
				// button goes down.
				jButtonUpListener = new MouseAdapter() {
					public void mousePressed(MouseEvent e)
					{
						jButtonUpMouseClicked(e);
					}
				};
				jButtonUp.addMouseListener(jButtonUpListener);
				jScrollPane1 = new JScrollPane();
				// Log area spans five columns and two rows below the button and starts hidden to
				// match the collapsed state.
				add(jScrollPane1, new GridBagConstraints(0, 1, 5, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 10, 15, 10), 0, 0));
				jTextPane = new JTextPane();
				jTextPane.setSize(new Dimension(245, 110));
				jTextPane.setEditable(false);
				jTextPane.setContentType("text/html");
				jScrollPane1.setViewportView(jTextPane);
				jScrollPane1.setPreferredSize(new java.awt.Dimension(245, 110));
				jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				jScrollPane1.setVisible(false);
				
				// Any click inside the log clears the frame's last-speaker notification.
				jTextPane.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e)
					{
						incFrame.setLastSpeakerNotifcationOff();
					}
				});
				
				// Presses on the panel itself toggle only for members, outside the GuiUtils delay
				// window, and only within the top 25-pixel header strip, so presses on the open
				// log area below do nothing.
				this.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e)
					{
						if(incFrame.isAMember())
						{
							if (GuiUtils.inDelay())
								return;
		
							Rectangle bound = SwingUtilities.getLocalBounds(ActivityPanel.this);
							bound.setSize((int) bound.getWidth(), 25);
							if (bound.contains(e.getX(), e.getY()))	
							{
								jButtonUpMouseClicked(e);
							}
						}						
					}
				});
				
			} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Toggles between collapsed and expanded. Expanding is refused when the user is not a member,
     * is only watching or is being invited. Collapsing has no such check, which lets setEnabled
     * call this with a null event. The 125 passed to redraw is the height change, 150 minus 25.
     */
    public void jButtonUpMouseClicked(MouseEvent evt) {
    	log.debug("jButtonUp.mouseClicked, event="+evt);
     	if( isMinimized ) {
    		if(!incFrame.isAMember() || incFrame.isWatchingIncident() || incFrame.isBeingInvited())
    			return;
    		jButtonUp.setIcon(IwsImages.UP_ARR);
    		jButtonUp.setDisabledIcon(IwsImages.UP_ARR_DISABLED);
    		jButtonUp.setDisabledSelectedIcon(IwsImages.UP_ARR_DISABLED);
    		incFrame.redraw(true, 125);
    		this.setPreferredSize(new Dimension(265, 150));
    		jScrollPane1.setVisible(true);
    		isMinimized = false;
    	} else {
    		jButtonUp.setIcon(IwsImages.DOWN_ARR);
    		jButtonUp.setDisabledIcon(IwsImages.DOWN_ARR_DISABLED);
    		jButtonUp.setDisabledSelectedIcon(IwsImages.DOWN_ARR_DISABLED);
    		incFrame.redraw(false, 125);
    		this.setPreferredSize(new Dimension(265, 25));
    		jScrollPane1.setVisible(false);
    		isMinimized = true;
    	}
       	// In both branches the incidents desktop re-lays out for the new height.
       	incFrame.getIncidentsFrame().resizeDeskTop();
     }

    public void writeText(String text )
    {
 	   if (jTextPane != null)
 	   {
 	       try{
 	           Document   doc    = this.jTextPane.getDocument();
 	           int   currentLength = doc.getLength();


 	           doc.insertString(currentLength, text , this.activityText);
 	           lineCount++;

 	           // Trim example: the 51st call raises lineCount to 51, so the first 80 characters
 	           // are read, the text through the first ']' is removed and the count returns to 50.
 	           // If no ']' is found, indexOf gives -1, the length becomes 0 and nothing is
 	           // removed. A document shorter than 80 characters makes getText throw
 	           // BadLocationException, which the catch below prints.
 	           if(lineCount > MAX_LINES){
 	        	  int newLineIndex = doc.getText(0, 80).indexOf("]") + 1;
 	        	  doc.remove(0, newLineIndex);
 	        	  lineCount--;
 	        	  jTextPane.setCaretPosition(doc.getLength());
 	           }

 	       } catch( BadLocationException ex){
 	           ex.printStackTrace();
 	       }
      }
 	   // Scrolling runs even when the insert failed, which keeps the view pinned to the newest
 	   // text.
 	   if (jScrollPane1 != null)
 	   {
 	     jScrollPane1.getVerticalScrollBar().setValue(jScrollPane1.getVerticalScrollBar().getMaximum());
 	   }
    }

    /**
     * Draws the small or big activity background for the current state, in normal or disabled
     * form, and keeps the arrow button's enabled state in step with the panel's.
     */
    public void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (isMinimized)
		{
			if (isEnabled()) {
				g.drawImage(IwsImages.SM_ACTIVITY.getImage(), 0, 0, this);
				jButtonUp.setEnabled(true);
			} else {
				g.drawImage(IwsImages.SM_ACTIVITY_DISABLED.getImage(), 0, 0, this);
				jButtonUp.setEnabled(false);
			}
		}
		else
		{
			if (isEnabled()) {
				g.drawImage(IwsImages.BIG_ACTIVITY.getImage(), 0, 0, this);
				jButtonUp.setEnabled(true);
			} else {
				g.drawImage(IwsImages.BIG_ACTIVITY_DISABLED.getImage(), 0, 0, this);
				jButtonUp.setEnabled(false);
			}
		}
    }

	/**
	 * Matches the preferred height that each state sets in the toggle.
	 */
	public int getHeights() {
		if (isMinimized)
			return 25;
		else
			return 150;
	}
	/**
	 * Only sets the flag; icons, size and log visibility stay as they are.
	 */
	public void setMinimized(boolean isMinimized)
	{
		this.isMinimized = isMinimized;
	}
	
	public JButton getjButtonUp()
	{
		return this.jButtonUp;
	}

	/**
	 * Disabling an expanded panel first collapses it through the toggle, so it is never left open
	 * while disabled.
	 */
	public void setEnabled(boolean enabled) {
		if (!enabled && !isMinimized)
			jButtonUpMouseClicked(null);
		super.setEnabled(enabled);
	}
	
	
}
