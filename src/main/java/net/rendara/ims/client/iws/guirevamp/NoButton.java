/*
 * A borderless 80×28 button labelled "No" with dark red text on a grey background.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;

public class NoButton extends VectorButton
{
	public NoButton()
	{
		super();
	    setBorderPainted(false);
		setText("No");
		setSize(80, 28);
		setBackground(new Color(132, 132, 132));
		setForeground(Color.red.darker());		
	}
}
