/*
 * Mute dialog of fixed 600 by 300 size, centred over its parent frame, showing a PaneMute built
 * with this dialog.
 */
package net.rendara.ims.client.iws.ui.dialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.rendara.ims.client.iws.ui.pane.PaneMute;

public class DialogMute extends JDialog {
    
    private JFrame frameParent;
    
    private PaneMute paneMute;
    
    public DialogMute(JFrame parent) {
        frameParent = parent;
        initialize();
        this.setTitle("Mute");
    }
    
    private void initialize() {
        int dialogWidth = 600;     
        int dialogHeight = 300; 
        // Parent must be non-null; for a parent at x 100 with width 1000, centerX is 600 and the
        // dialog's left edge is 300.
        int centerX = frameParent.getX() + frameParent.getWidth() / 2;
        int centerY = frameParent.getY() + frameParent.getHeight() / 2;
        
        setBounds(centerX - dialogWidth / 2, centerY - dialogHeight / 2, dialogWidth, dialogHeight);
        paneMute = new PaneMute(this);
        setContentPane(paneMute);
        setResizable(false); 
    }

}
