/*
 * Models a channel endpoint and turns its latest EndPointStatus into an icon, a coloured HTML
 * label and the phone, video and monitor flags. setEndPointStatus is the entry point for status
 * events. It stores the icon index and up state, passes the status to EndPointNode, repaints when
 * the channel tree exists and no renderer is set, and then re-derives the capability flags.
 * getIcon and updatedRenderedLabel prefer the stored status and fall back to the node's own fields
 * until one arrives.
 */
package net.rendara.ims.client.iws.model.node;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.model.IwsChannelTreeModel;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.common.events.EndPointStatus;

public class ChannelNode extends EndPointNode {

    public static final String DEVICE_PHONE = "phone";
    public static final String DEVICE_VIDEO = "video";
    public static final String DEVICE_MONITOR = "monitor";

	/**
	 * Per-node cache from icon file name, such as rnic000.png, to the loaded icon; filled by
	 * getIconUsingIconIndex.
	 */
	public Hashtable<String, ImageIcon> iconTable = new Hashtable<String, ImageIcon>();
	
    /**
     * Used only while no EndPointStatus is stored; setEndPointStatus overwrites it with the
     * status's index.
     */
    private String iconIndex = "000";
    private int security_status = 0;

    // Phone or RNIC
    private boolean isPhone = false;
    private String destination = "";
    private boolean isVideo = false;
    private boolean isMonitor = false;
    /**
     * Two slots created on first access: slot 0 holds the index and slot 1 the name, as written by
     * setMediaChannel.
     */
    private String mediaChannel [];
    
    
	public ChannelNode(String alias, String name, IwsUri uri,
			boolean upStatus) {
		super(alias, name, uri, upStatus);
	}

	public ChannelNode(String alias, String name, IwsUri uri) {
		super(alias, name, uri);
	}
	
	private ChannelNode(ChannelNode node) {
		super(node);
	}
	
	@Override
	public void selected() {		
	}
	
	public void setIconIndex(String iconIndex) {
	    this.iconIndex = iconIndex;
	}
	
	public int getSecurity_status() {
        return security_status;
    }

    public void setSecurity_status(int security_status) {
        this.security_status = security_status;
    }

    public void updateRenderedComponent() {
	    JLabel renderedComponent = (JLabel) getRenderedComponent();
	    renderedComponent.setIcon(getIcon());
	    renderedComponent.setText(updatedRenderedLabel());
	    
	    renderedComponent.setForeground(UIConstants.DIALOG_FG_COLOR);
	    renderedComponent.setBackground(UIConstants.EP_PANEL_BG_COLOR);
	}
    
	private void setRendererImageAndLabel(DefaultTreeCellRenderer renderer) {
	    if(renderer != null) {
            renderer.setIcon(getIcon());
            renderer.setText(updatedRenderedLabel());
        }
	}

	/**
	 * Up nodes get FFFFFF unless a stored status reports up status 2, which selects FFFF64; down
	 * nodes get A3B9C7. For example, an up node with alias "Ch1" whose status has up status 2
	 * yields the FFFF64 label around Ch1.
	 */
	public String updatedRenderedLabel() {
	    StringBuffer label = new StringBuffer("<html><B><font color='");
	    String colorCode = "FFFFFF";
	    if(isUp) {
	        if(getEndPointStatus() != null) {
	                switch(getEndPointStatus().getUpStatus()){
	                case 2: colorCode = "FFFF64";break;
	                default: colorCode = "FFFFFF";break;
	               }
            }
	    } else {
            colorCode = "A3B9C7"; 
        }
	    label.append(colorCode).append("' face='arial' size=3>");
	    label.append(getAlias()).append("</font></B></html>");

	    return label.toString();
	}
	
	public Icon getIcon() {
        ImageIcon endpointIcon = null;
        if(getEndPointStatus() != null) {
            // With a status, both the icon index and the secure badge come from it, and the node's
            // own iconIndex and security_status are ignored.
            String index = getEndPointStatus().getIcon_index();
            endpointIcon = getIconUsingIconIndex(index);
            if(getEndPointStatus().getSecurity_status() == EndPointStatus.SECURE) {
                endpointIcon = combineIcons(IwsImages.SM_SECURE, endpointIcon);
            }
        } else {
            log.info("EndPointStatus is null for " + this 
                    + ". Perhaps an endpoint_status event was not received.");
            endpointIcon = getIconUsingIconIndex(iconIndex);
            if(getSecurity_status() == EndPointStatus.SECURE) {
                endpointIcon = combineIcons(IwsImages.SM_SECURE, endpointIcon);
            }
        }
        
        return endpointIcon;
	}

    /**
     * The index becomes a file name, e.g. "012" gives rnic012.png, which is looked up in iconTable
     * and loaded and cached on a miss. If loading throws, rnic000.png is used instead and cached
     * on its first load; a failure loading that default is not caught here.
     */
    private ImageIcon getIconUsingIconIndex(String index) {
        ImageIcon endpointIcon = null;
        
        StringBuilder iconNameBldr = new StringBuilder("rnic");
        iconNameBldr.append(index);
        iconNameBldr.append(".png");

        endpointIcon = iconTable.get(iconNameBldr.toString());
        if(endpointIcon == null) {
            try {
                endpointIcon = new ImageIcon(IwsImages.getImageFromEndpointImagesDir(iconNameBldr.toString()));
                iconTable.put(iconNameBldr.toString(), endpointIcon);
            } catch (Exception e) {
                log.info("Unable to locate endpoint icon, net/rendara/ims/client/iws/epicons/" + iconNameBldr.toString());
                endpointIcon = iconTable.get("rnic000.png");
                if(endpointIcon == null) {
                    endpointIcon = new ImageIcon(IwsImages.getImageFromEndpointImagesDir("rnic000.png"));
                    iconTable.put("rnic000.png", endpointIcon);
                }
            }
        }
        return endpointIcon;
    }
	
	public void setRenderer(DefaultTreeCellRenderer renderer) {
	    // The inherited renderer setup runs first, so this node's icon and label then override
	    // what it set.
	    super.setRenderer(renderer);
	    setRendererImageAndLabel(renderer);
	}

	public void setIsPhone(boolean isPhone){
		this.isPhone = isPhone;
	}
	public boolean isPhone(){
		return isPhone;
	}

	public boolean isControllable() {
		return getEndPointStatus() != null && getEndPointStatus().isControllable();
	}

	public void setDestination(String destination){
		this.destination = destination;
	}
	public String getDestination() {
		return destination;
	}
	
	public void setEndPointStatus(EndPointStatus endPointStatus){
		
		// A null status is ignored entirely, leaving icon index, up state and capability flags as
		// they were.
		if(endPointStatus == null){
    		log.debug("Endpoint status is not set");
    		return;
		}

        log.info("Calling setEndPointStatus for " + this);
		
		iconIndex = endPointStatus.getIcon_index();
		// Any up status above zero marks the node up; zero or negative marks it down.
		setIsUpStatus(endPointStatus.getUpStatus() > 0 ? true : false);
		
		super.setEndPointStatus(endPointStatus);
		
		// Repaint the node in the channel tree when it has no renderer of its own
		JTree chanTree = IwsChannelTreeModel.getInstance().getJTree();
		if(chanTree != null) {
		    // The label is rebuilt before invalidate and repaint so the tree draws the new icon
		    // and text; with a renderer set, styling is left to setRenderer.
		    if(getRenderer() == null) {
		        updateRenderedComponent();
		        getRenderedComponent().invalidate();
		        getRenderedComponent().repaint();
		        chanTree.revalidate();
		        chanTree.repaint();
                getRenderedComponent().repaint();
                if(log.isDebugEnabled()){
                    log.debug("Render endpoint for " + getAlias());
                }
		    }
		}
		
		String capability = endPointStatus.getCapability();
		
		setCapability(capability);		
	}
	
	/**
	 * Each flag is set by exact match, so at most one is true: "video" sets isVideo and clears
	 * isPhone and isMonitor, while null or any other string clears all three.
	 */
	public void setCapability(String capability){
		if(DEVICE_PHONE.equals(capability)){
			log.info("Setting RNIC w/phone capability " + this);
			setIsPhone(true);
		} else {
			setIsPhone(false);
		}
		
		if(DEVICE_VIDEO.equals(capability)){
			log.info("Setting RNIC w/video capability " + this);
			setVideo(true);
		} else {
			setVideo(false);
		}
		
		if(DEVICE_MONITOR.equals(capability)){
			log.info("Setting RNIC w/monitor capability" + this);
			setIsMonitor(true);
		} else {
			setIsMonitor(false);
		}
	}
	
	/**
	 * copyChildren is not consulted; the inherited deepCopy(copyNode, this) runs first, then the
	 * channel-only fields are copied. Passing slots 1 and 0 to setMediaChannel(name, index) puts
	 * them back in the same slots. Reading them also creates the source's array if it was still
	 * null.
	 */
	public Node deepCopy(boolean copyChildren) {
		ChannelNode copyNode = new ChannelNode(this);
		deepCopy(copyNode, this);
		copyNode.setIsPhone(isPhone);
		copyNode.setVideo(isVideo);
		copyNode.setIsMonitor(isMonitor);
		copyNode.setDestination(destination);
		copyNode.setSecurity_status(security_status);
		copyNode.setMediaChannel(getMediaChannel()[1], getMediaChannel()[0]);
		return copyNode;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public boolean isMonitor() {
		return isMonitor;
	}

	public void setIsMonitor(boolean isMonitor) {
		this.isMonitor = isMonitor;
	}

	/**
	 * Callers always get a non-null two-slot array, though its entries may be null.
	 */
	public String [] getMediaChannel() {
		if(mediaChannel == null){
			mediaChannel = new String [2];
		}
		return mediaChannel;
	}

	public void setMediaChannel(String name, String index) {
		this.getMediaChannel()[0] = index;
		this.getMediaChannel()[1] = name;
	}
	
}
