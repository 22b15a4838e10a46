/*
 * A button that shows only its image, with no fill, border or margin, and is sized to the active
 * icon. The longer constructors chain to the one-icon form and then override the rollover and
 * pressed icons.
 */
package net.dalnovan.ims.client.common.widgets;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import net.rendara.ims.client.iws.ui.constants.UIConstants;

public class ImageButton extends JButton {

	public ImageButton(ImageIcon activeIcon, ImageIcon hoverIcon, ImageIcon pressedIcon) {
		this(activeIcon, hoverIcon);
		setPressedIcon(pressedIcon);
	}

	public ImageButton(ImageIcon activeIcon, ImageIcon hoverIcon) {
		this(activeIcon);
		setRolloverIcon(hoverIcon);
	}

	public ImageButton(ImageIcon activeIcon) {
		setIcon(activeIcon);
		// Rollover defaults to the active icon, so hovering shows no change unless the two-icon
		// constructor replaces it.
		setRolloverIcon(activeIcon);

		setContentAreaFilled(false);
		setMargin(new Insets(0, 0, 0, 0));
		// Centering the text over the icon lets the label sit on top of the image.
		setHorizontalTextPosition(AbstractButton.CENTER);
		setBorderPainted(false);
		setIconTextGap(0);
		setBorder(null);
		setFont(UIConstants.DIALOG_FONT_GENERAL);
		setForeground(UIConstants.BUTTON_FG_COLOR);
		setBackground(UIConstants.TRANSLUSENT);
		setSize(activeIcon.getImage().getWidth(null), activeIcon.getImage().getHeight(null));
	}
}
