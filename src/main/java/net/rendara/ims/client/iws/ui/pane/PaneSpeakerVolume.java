/*
 * Lays out the speaker volume popup: a boxed "Volume" caption, a vertical slider and a Mute check
 * box, all at fixed pixel positions in a 104 by 153 panel with no layout manager. The widgets get
 * no listeners here, so moving the slider or ticking Mute changes only the widgets' own state.
 * Show and hide notifications, once the panel is registered as a ComponentListener, are only
 * logged.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.plaf.metal.MetalSliderUI;

import net.rendara.ims.client.iws.ui.SpeakerVolumeFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Speaker Volume Popup Panel
 *
 */
public class PaneSpeakerVolume extends JPanel implements ComponentListener
{
	// convenience logging
	private static Log log = LogFactory.getLog(PaneSpeakerVolume.class);

	private JLabel volumeLabel = null;

	private JCheckBox muteCheckBox = null;

	private JSlider volumeSlider = null;

	/**
	 * Left null by the no-argument constructor; only the main constructor stores it.
	 */
	private SpeakerVolumeFrame frame;

	private MetalSliderUI metalSliderUI = null;

	/**
	 * This is the default constructor
	 */
	public PaneSpeakerVolume()
	{
		super();
		initialize();
	}

	/**
	 * Main constructor
	 * 
	 * @param frame
	 */
	public PaneSpeakerVolume(SpeakerVolumeFrame frame)
	{
		this.frame = frame;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		volumeLabel = new JLabel();
		this.setLayout(null);
		this.setSize(104, 153);

		// A one-pixel gray line outside a bevel frames the popup.
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray, 1), BorderFactory.createBevelBorder(0)));
		volumeLabel.setBounds(17, 14, 70, 23);
		volumeLabel.setText("Volume");
		volumeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		volumeLabel.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		this.add(volumeLabel, null);
		this.add(getMuteCheckBox(), null);
		this.add(getVolumeSlider(), null);
	}

	/**
	 * This method initializes muteCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getMuteCheckBox()
	{
		if (muteCheckBox == null)
		{
			muteCheckBox = new JCheckBox();
			// Sits below the slider, whose bounds end at y 122.
			muteCheckBox.setBounds(22, 122, 55, 23);
			muteCheckBox.setText("Mute");
		}
		return muteCheckBox;
	}

	private JSlider getVolumeSlider()
	{
		if (volumeSlider == null)
		{
			// The default JSlider range of 0 to 100, starting at 50, is kept, since no bounds are
			// set here.
			volumeSlider = new JSlider();
			// An 18 pixel wide strip centered in the panel, from x 42 to 60 of 104.
			volumeSlider.setBounds(42, 41, 18, 81);
			volumeSlider.setOrientation(JSlider.VERTICAL);
			volumeSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			// With ticks and labels both switched off, the spacing of 20 has no visible effect.
			volumeSlider.setMajorTickSpacing(20);
			volumeSlider.setPaintTicks(false);
			volumeSlider.setPaintLabels(false);
			volumeSlider.setPaintTrack(true);
		}
		return volumeSlider;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e)
	{
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e)
	{
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e)
	{
		log.debug("\nSpeaker volume shown." );
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e)
	{
		log.debug("\nSpeaker volume hidden." );

	}

	private MetalSliderUI getMetalSliderUI()
	{
		if (metalSliderUI == null)
		{
			this.metalSliderUI = new MetalSliderUI();
		}
		return metalSliderUI;
	}
}
