package net.rendara.ims.client.iws.ui.toys;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * This class handles visibility of components on the glass pane of a root
 * container.
 * 
 * 
 */
public class SheetPanel {
	private JPanel glassPane;
	private boolean isVisible = false;

	/**
	 * Constructor
	 */
	public SheetPanel(Component glassPane) {
		// The glass pane must be a JPanel. With a null layout, children get only the location set
		// in add, so callers must size them or they stay zero-sized.
		this.glassPane = (JPanel) glassPane;
		this.glassPane.setLayout(null);
	}

	/**
	 * Adds the panel to the glass pane at (x, y) position.
	 * 
	 * @param panel
	 * @param xPos
	 * @param yPos
	 */
	public void add(JPanel panel, int xPos, int yPos) {
		add((JComponent) panel, xPos, yPos);
	}

	/**
	 * This call is almost the same as add method, except dialog.getContentPane()
	 * call is made.
	 * 
	 * @param dialog
	 * @param xPos
	 * @param yPos
	 */
	public void add(JDialog dialog, int xPos, int yPos) {
		// The content pane moves into the glass pane, which takes it out of the dialog, since a
		// component has one parent.
		add((JComponent) dialog.getContentPane(), xPos, yPos);
	}

	/**
	 * This method first sets LineBorder on the component, then adds the component
	 * to glasspane at (x, y) position.
	 * 
	 * @param component
	 * @param xPos
	 * @param yPos
	 */
	private void add(JComponent component, int xPos, int yPos) {
		component.setBorder(new LineBorder(Color.black, 1));
		component.setLocation(xPos, yPos);
		glassPane.add(component);
	}

	/**
	 * This method revalidates the glassPane and then calls setVisible on it.
	 * 
	 * @param aFlag True, shows the component false, hides it.
	 */
	public void setVisible(boolean aFlag) {
		isVisible = aFlag;
		// Revalidate first so children added since the last show are laid out. isVisible records
		// this call only, not changes made to the glass pane elsewhere.
		glassPane.revalidate();
		glassPane.setVisible(aFlag);
	}

	public void removeAll() {
		glassPane.removeAll();
	}

	public boolean isVisible() {
		return isVisible;
	}
}
