/*
 * Builds a narrow grey column of four image buttons for a talk group frame: video sharing, map,
 * messages and shared files, each 104 by 26 with no focus and no border. The constructor sets the
 * shared background colour, then Init runs each setup method and stacks the buttons in one
 * GridBagLayout column, showing the map button only when the webMap setting is "true". Each click
 * handler calls back into the owning TalkGroupFrame. The video handler also passes the frame's
 * result to updateVideoShare, which tracks whether video is active and swaps the button's icons to
 * match.
 */
package net.rendara.ims.client.iws.guirevamp.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.guirevamp.TalkGroupFrame;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class collapsedTalkGroupActionPanel extends JPanel {
	/** Logging client for this class. */
	private static Log logger = LogFactory.getLog(collapsedTalkGroupActionPanel.class);
	
	private static collapsedTalkGroupActionPanel instance;
	
	private JButton jButtonCollapsedShareVideo;
	private JButton jButtonCollapsedMap;
	private JButton jButtonCollapsedMessage;
	private JButton jButtonCollapsedFileShare;
	private GridBagConstraints gbc;
	
	private TalkGroupFrame parent;
	/**
	 * Tracks which icon pair the video button shows; it changes only through updateVideoShare and
	 * starts false, so the button begins with the share-video icons.
	 */
	private boolean VideoActive;
	/**
	 * Static, so one colour is shared by every instance; the constructor assigns it before Init,
	 * which reads it for the panel and for each button.
	 */
	private static Color bgColor;
	
	public collapsedTalkGroupActionPanel(TalkGroupFrame parent) 
	{

		this.parent = parent;
		bgColor = new Color(132, 132, 132);
		jButtonCollapsedShareVideo = new JButton();
		jButtonCollapsedMap = new JButton();
		jButtonCollapsedMessage = new JButton();
		jButtonCollapsedFileShare = new JButton();
		gbc = new GridBagConstraints();
		VideoActive = false;
		Init();

	}
	
	 
 
	 
	private void Init() 
	{
		// Any exception while building is logged with an empty message and swallowed, so
		// construction never throws, but the panel may hold only the buttons added before the
		// failure.
		try 
		{
			setLayout(new GridBagLayout());
			setBackground(bgColor);

			setupVideoBtn();
			setupFileShareBtn();
			setupMapBtn();
			setupMessageBtn();
			addButtonsToPanel();
		} 
		catch (Exception e) 
		{
			logger.error("",e);
		}
		
	}
	
	
	private void setupVideoBtn()
	{
		jButtonCollapsedShareVideo = new JButton();
		jButtonCollapsedShareVideo.setBackground(bgColor);

		jButtonCollapsedShareVideo.setIcon(IwsImages.COLLAPSED_VIDEO);
		jButtonCollapsedShareVideo.setPressedIcon(IwsImages.COLLAPSED_VIDEO_PRESSED);
		jButtonCollapsedShareVideo.setPreferredSize(new Dimension(104, 26));
		jButtonCollapsedShareVideo.setFocusable(false);
		jButtonCollapsedShareVideo.setBorder(BorderFactory.createCompoundBorder(null, null));
		
		jButtonCollapsedShareVideo.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent e) 
			{
				 // The frame's return value decides whether the icons flip; false leaves the
				 // button as it was.
				 boolean result = parent.videoButtonFunction(); 
				 updateVideoShare(result);
				 
			}
		});
		
	}
	
	/**
	 * Flips the video state only when result is true: from inactive it switches to the
	 * remove-video icons, from active back to the share-video icons. For example, starting
	 * inactive, two true results end with VideoActive false and the original icons again, while a
	 * false result changes nothing.
	 */
	public void updateVideoShare(boolean result) 
	{
		if(result)
		{
			if(!VideoActive)
			{
				VideoActive = true;
				
				jButtonCollapsedShareVideo.setIcon(IwsImages.COLLAPSED_REMOVEVIDEO);
				jButtonCollapsedShareVideo.setPressedIcon(IwsImages.COLLAPSED_REMOVEVIDEO_PRESSED);
			}
			else
			{
				VideoActive = false;
				
				jButtonCollapsedShareVideo.setIcon(IwsImages.COLLAPSED_VIDEO);
				jButtonCollapsedShareVideo.setPressedIcon(IwsImages.COLLAPSED_VIDEO_PRESSED);
			}
			
		}
	
	}
	
	
	private void setupFileShareBtn()
	{
		jButtonCollapsedFileShare = new JButton();
		jButtonCollapsedFileShare.setBackground(bgColor);

		jButtonCollapsedFileShare.setIcon(IwsImages.COLLAPSED_FILESHARE);
		jButtonCollapsedFileShare.setPressedIcon(IwsImages.COLLAPSED_FILESHARE_PRESSED);
		jButtonCollapsedFileShare.setPreferredSize(new Dimension(104, 26));
		jButtonCollapsedFileShare.setFocusable(false);
		jButtonCollapsedFileShare.setBorder(BorderFactory.createCompoundBorder(null, null));
		
		jButtonCollapsedFileShare.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent e) 
			{

				// Calls the frame's resize handler with a null event first, then restores the
				// shared files panel only if it is minimized, so a click on an already open panel
				// only triggers the resize.
				parent.rootComponentResized(null);
				if (parent.getSharedFilesPanel().isMinimized()) 
				{
					parent.getSharedFilesPanel().maximizePanel();
				}
			}
		});
	}
	
	private void setupMapBtn()
	{
		jButtonCollapsedMap = new JButton();
		jButtonCollapsedMap.setBackground(bgColor);

		jButtonCollapsedMap.setIcon(IwsImages.COLLAPSED_MAP);
		jButtonCollapsedMap.setPressedIcon(IwsImages.COLLAPSED_MAP_PRESSED);
		jButtonCollapsedMap.setPreferredSize(new Dimension(104, 26));
		jButtonCollapsedMap.setFocusable(false);
		jButtonCollapsedMap.setBorder(BorderFactory.createCompoundBorder(null, null));
		
		jButtonCollapsedMap.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent e) 
			{
					// An existing map is only brought to the front by focusing its tab in the
					// incidents frame; otherwise a new incident map is added for the frame's
					// getMLNode value.
					if (parent.getMap() != null)
					{
						parent.getIncidentsFrame().setFocusedTab(parent.getMapTabIndex());
					}	
					else
					{
						parent.addIncidentMap(parent.getMLNode());
					}
			}
		});
	}
	
	private void setupMessageBtn()
	{
		jButtonCollapsedMessage = new JButton();
		jButtonCollapsedMessage.setBackground(bgColor);

		jButtonCollapsedMessage.setIcon(IwsImages.COLLAPSED_MESSAGE);
		jButtonCollapsedMessage.setPressedIcon(IwsImages.COLLAPSED_MESSAGE_PRESSED);
		jButtonCollapsedMessage.setPreferredSize(new Dimension(104, 26));
		jButtonCollapsedMessage.setFocusable(false);
		jButtonCollapsedMessage.setBorder(BorderFactory.createCompoundBorder(null, null));
		
		jButtonCollapsedMessage.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent e) 
			{

				// Same order as the file share button: the resize handler runs first, then the
				// messages panel is maximized only when it is minimized.
				parent.rootComponentResized(null);
				if (parent.getMessagesPanel().isMinimized()) 
				{
					parent.getMessagesPanel().maximizeMessagePanel();
				}
			}
		});
	}
	
	/**
	 * Stacks the buttons in column 0, one per row, with yIncrement holding the next free row. With
	 * webMap "true" the rows are video 0, map 1, message 2 and file share 3; otherwise message
	 * takes row 1 and file share row 2, so no gap is left. Reusing one gbc object works because
	 * GridBagLayout keeps its own copy of the constraints on each add.
	 */
	private void addButtonsToPanel()
	{
		int yIncrement = 0;
		
		gbc.gridx = 0;
		gbc.gridy = yIncrement++;
		add(jButtonCollapsedShareVideo, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = yIncrement++;
		
		// The comparison ignores case and starts from the constant, so a missing (null) setting
		// simply hides the map button.
		if("true".equalsIgnoreCase(SysConfigurator.getInstance().getConfigAsString("webMap")))
		{
			add(jButtonCollapsedMap, gbc);
		
			gbc.gridx = 0;
			gbc.gridy = yIncrement++;
		}
		add(jButtonCollapsedMessage, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = yIncrement++;
		add(jButtonCollapsedFileShare, gbc);
		 
	}

	public JButton getjButtonCollapsedShareVideo() {
		return jButtonCollapsedShareVideo;
	}

	public JButton getjButtonCollapsedMap() {
		return jButtonCollapsedMap;
	}

	public JButton getjButtonCollapsedMessage() {
		return jButtonCollapsedMessage;
	}

	public JButton getjButtonCollapsedFileShare() {
		return jButtonCollapsedFileShare;
	}
	
	
		
}
