/*
 * Configures a VectorButton as an 80×28 gray, borderless "Cancel" button with dark red text.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;

public class CancelButton extends VectorButton{
	public CancelButton(){
		super();
		setBorderPainted(false);
		setText("Cancel");
		setSize(80,28);
		setBackground(new Color(132,132,132));
		setForeground(Color.red.darker());
	}
}
