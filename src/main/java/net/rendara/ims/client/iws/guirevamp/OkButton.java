/*
 * A borderless 80×28 button labelled "OK" with dark green text on a grey background.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;

public class OkButton extends VectorButton
{
	public OkButton()
	{
		super();
	    setBorderPainted(false);
		setText("OK");
		setSize(80, 28);
		setBackground(new Color(132, 132, 132));
		setForeground(Color.green.darker());		
	}
}
