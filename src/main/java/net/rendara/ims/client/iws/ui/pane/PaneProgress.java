/*
 * Shows an animated "Please wait..." bar and, if asked, a Cancel button below it, inside a
 * fixed-size panel used by DialogProgress. The constructor builds the whole tree through lazy
 * getters, so the bar exists before any public setter runs. Callers can later switch it to a
 * bounded bar with setProgressBounds and feed values through setValue. Pressing Cancel hides the
 * owning dialog and interrupts the thread of that dialog's progress parent, leaving the worker to
 * notice the interrupt itself.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.dialog.DialogProgress;

/**
 * Progress pane with an optional cancel button.
 *
 */
public class PaneProgress extends JPanel
{
	private JProgressBar jProgressBar = null;

	private JPanel jPanel = null;

	private JPanel progressPanel;

	private JButton jButton = null;

	/**
	 * Owner whose visibility Cancel turns off, and whose progress parent supplies the thread to
	 * interrupt.
	 */
	private DialogProgress dialog;

	/**
	 * When false the button row is never built, so the pane offers no way to cancel.
	 */
	private boolean useButton;

	public PaneProgress(DialogProgress dialog)
	{
		this(dialog, true);
	}

	public PaneProgress(DialogProgress dialog, boolean useButton)
	{
		this.dialog = dialog;
		this.useButton = useButton;
		initialize();
	}

	private void initialize()
	{
		BoxLayout bl = new BoxLayout(this, BoxLayout.Y_AXIS);
		this.setPreferredSize(new Dimension(318, 120));
		this.setBackground(UIConstants.DIALOG_BG_COLOR);
		this.add(getProgressPanel());
		if (useButton) this.add(getJPanel());
	}

	private JPanel getProgressPanel()
	{
		if (progressPanel == null)
		{
			progressPanel = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.CENTER);
			flowLayout.setVgap(10);
			progressPanel.setLayout(flowLayout);
			progressPanel.setPreferredSize(new Dimension(294, 60));
			progressPanel.add(getJProgressBar());
			progressPanel.setOpaque(false);
		}
		return progressPanel;
	}

	private JProgressBar getJProgressBar()
	{
		if (jProgressBar == null)
		{
			jProgressBar = new JProgressBar();
			jProgressBar.setPreferredSize(new Dimension(294, 35));
			jProgressBar.setBackground(new Color(133, 186, 254));
			jProgressBar.setOpaque(true);
			jProgressBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			// Because a string is set here, the bar paints this text rather than a percentage,
			// even after it becomes bounded; setProgressText replaces the text.
			jProgressBar.setStringPainted(true);
			jProgressBar.setIndeterminate(true);
			jProgressBar.setString("Please wait...");
		}
		return jProgressBar;
	}

	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jPanel = new JPanel();
			jPanel.setPreferredSize(new Dimension(294, 60));
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.CENTER);
			flowLayout.setVgap(0);
			jPanel.setOpaque(false);
			jPanel.setLayout(flowLayout);
			jPanel.add(getJButton());
		}
		return jPanel;
	}

	private JButton getJButton()
	{
		if (jButton == null)
		{
			JButton redButton = new ImageButton(IwsImages.RED_BUT_ACTIVE);
			redButton.setText("Cancel");
			redButton.setFont(UIConstants.DIALOG_FONT_GENERAL);
			redButton.setAlignmentY(0.5f);
			jButton = redButton;
			jButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The dialog is hidden first. A worker such as the sign-in thread in
					// PaneSignIn sees the interrupt only at its own isInterrupted check, so work
					// already under way runs on.
					dialog.setVisible(false);
					if (dialog.getProgressParent().getThread().isAlive()) dialog
							.getProgressParent().getThread().interrupt();
				}
			});
		}
		return jButton;
	}
	
	public void setProgressText(String text)
	{
		jProgressBar.setString(text);
	}
	
	/**
	 * Leaves the current value as it is; for example, bounds 0 and 200 with value 50 fill a
	 * quarter of the bar.
	 */
	public void setProgressBounds(int min, int max)
	{
		jProgressBar.setIndeterminate(false);
		jProgressBar.setMinimum(min);
		jProgressBar.setMaximum(max);
	}
	
	public void setValue(int value)
	{
		getJProgressBar().setValue(value);
	}
	
	public void setProgressBounds(int min, int max, int current)
	{
		jProgressBar.setIndeterminate(false);
		jProgressBar.setMinimum(min);
		jProgressBar.setMaximum(max);
		jProgressBar.setValue(current);
	}
	
	/**
	 * Passing true goes back to the animated bar; the min, max and value set earlier are kept for
	 * when it is turned off again.
	 */
	public void setIndeterminate(boolean indeterminate)
	{
		jProgressBar.setIndeterminate(indeterminate);
	}

}
