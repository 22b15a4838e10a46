/*
 * Builds a fixed-size 600x300 dialog centred on the given frame, with a SeparatePaneEvent as its
 * whole content.
 */
package net.rendara.ims.client.iws.ui.dialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.rendara.ims.client.iws.ui.pane.SeparatePaneEvent;

public class EventDialog extends JDialog {

    private JFrame frameParent;
    private SeparatePaneEvent eventPane;

    public EventDialog(JFrame parent) {
        frameParent = parent;
        initialize();
    }

    private void initialize() {
        int dialogWidth = 600;
        int dialogHeight = 300;
        // The centre comes from the parent's current bounds. For example, a frame at (100,100)
        // that is 800x600 gives a centre of (500,400), and the dialog is placed at (200,250).
        int centerX = frameParent.getX() + (frameParent.getWidth() / 2);
        int centerY = frameParent.getY() + (frameParent.getHeight() / 2);

        setBounds(centerX - (dialogWidth / 2), centerY - (dialogHeight / 2), dialogWidth, dialogHeight);

        eventPane = new SeparatePaneEvent(this);
        setContentPane(eventPane);
        setResizable(false);
    }
}
