/*
 * A borderless 80×28 button labelled "Save" with dark green text on the background colour taken
 * from UIConstants.DIALOG_BG_COLOR.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;

import net.rendara.ims.client.iws.ui.constants.UIConstants;

public class SaveButton extends VectorButton
{
	public SaveButton()
	{
		super();
	    setBorderPainted(false);
		setText("Save");
		setSize(80, 28);
		setBackground(UIConstants.DIALOG_BG_COLOR);
		setForeground(Color.green.darker());		
	}
}
