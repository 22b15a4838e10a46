/*
 * A ready-made borderless VectorButton labelled "Yes", sized 82x32, with dark green text on grey.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;

public class YesButton extends VectorButton {

	
	public YesButton(){
		super();
		this.setBorderPainted(false);
		this.setText("Yes");		
		this.setSize(82,32);
		
		this.setBackground(new Color(132,132,132));	
		this.setForeground(Color.green.darker());
		
	}

}
