/*
 * Models an IWS console endpoint in the agency tree and turns an EndPointStatus into an icon and a
 * coloured HTML label. It also holds audio, patch and flashing state with the Swing timers that
 * drive flashing. setEndPointStatus stores the icon index, hands the status to EndPointNode,
 * rebuilds the node's label and repaints the agency tree. Labels treat the console this client
 * runs on as up, which needs IwsAgencyTreeModel to have a current console. Icons are loaded once
 * per file name into this node's iconTable.
 */
package net.rendara.ims.client.iws.model.node;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.common.events.EndPointStatus;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsoleNode extends EndPointNode {
    
    private static Log log = LogFactory.getLog(ConsoleNode.class);
    
	private boolean audioOn;
    private boolean audioOnAfter;

	/**
	 * Starts true; setAudioOn resets it to the audio state, while setFlash changes it alone.
	 */
	private boolean flash = true;
	private Timer flashTimer;
    private Timer keepBackgroundColorTimer;
    

    public String getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(String iconIndex) {
        this.iconIndex = iconIndex;
    }

    /**
     * Read by getIcon only while no EndPointStatus is stored; setEndPointStatus replaces it.
     */
    private String iconIndex = "000";
    /**
     * Per-node cache from file name, such as iws000.png, to the loaded icon; it is a raw
     * Hashtable, so lookups cast to ImageIcon.
     */
    public Hashtable iconTable = new Hashtable();

    private boolean patchAccepted = true;
    
	public ConsoleNode(String alias, String name, IwsUri uri,
			boolean isUpStatus) {
		super(alias, name, uri, isUpStatus);
	}

	public ConsoleNode(String alias, String name, IwsUri uri) {
		super(alias, name, uri);
	}
	
	private ConsoleNode(ConsoleNode node) {
		super(node);
	}
	
	/**
	 * copyChildren is not consulted; after the inherited deepCopy(copyNode, this), only audio and
	 * patch state are copied. setAudioOn also sets the copy's flash to the audio value, and timers
	 * are not carried over.
	 */
	public Node deepCopy(boolean copyChildren) {
		ConsoleNode copyNode = new ConsoleNode(this);
		deepCopy(copyNode, this);
		copyNode.setAudioOn(audioOn);
		copyNode.setPatchAccepted(patchAccepted);
		return copyNode;
	}
	
	public boolean isAudioOn() {
		return audioOn;
	}

	public void setAudioOn(boolean audioOn) {
		this.audioOn = audioOn;
		flash = audioOn;
	}

	public boolean isPatchAccepted() {
		return patchAccepted;
	}

	public void setPatchAccepted(boolean patchAccepted) {
		this.patchAccepted = patchAccepted;
	}

	public boolean isFlash() {
		return flash;
	}

	public void setFlash(boolean flash) {
		this.flash = flash;
	}

	public Timer getFlashTimer() {
		return flashTimer;
	}

	/**
	 * Installing a flash timer stops a running keep-background timer but does not start the new
	 * timer itself.
	 */
	public void setFlashTimer(Timer blinker) {
		this.flashTimer = blinker;
        if(keepBackgroundColorTimer != null) {
            if(keepBackgroundColorTimer.isRunning()) {
                keepBackgroundColorTimer.stop();
            }
        }
	}

	public boolean isAudioOnAfter() {
		return audioOnAfter;
	}

	public void setAudioOnAfter(boolean audioOnAfter) {
		this.audioOnAfter = audioOnAfter;
	}
	
    public Timer getKeepBackgroundColorTimer() {
        return keepBackgroundColorTimer;
    }

    /**
     * The given timer is started at once, so it must be non-null; a running flash timer is left
     * alone.
     */
    public void setKeepBackgroundColorTimer(Timer keepBackgroundColorTimer) {
        this.keepBackgroundColorTimer = keepBackgroundColorTimer;
        this.keepBackgroundColorTimer.start();
    }

    public void selected() {
	}
	
	 /**
	  * Without a stored status the icon comes from iconIndex and no secure badge is added.
	  */
	 public Icon getIcon() {
        EndPointStatus epStatus = getEndPointStatus();
        ImageIcon endpointIcon = null;
        if(epStatus != null) {
            String index = epStatus.getIcon_index();
            endpointIcon = getIconUsingIconIndex(index);
            
            if(epStatus.getSecurity_status() == EndPointStatus.SECURE) {
                endpointIcon = combineIcons(IwsImages.SM_SECURE, endpointIcon);
            }
        } else {
            log.info("EndPointStatus is null for " + this
                    + ". Perhaps an endpoint_status event was not received.");
            log.info("Retrieving icon using ConsoleNode iconIndex value = "
                    + iconIndex);
            endpointIcon = getIconUsingIconIndex(this.iconIndex);
        }

        return endpointIcon;
    }
	 
    /**
     * Same lookup as for channels but with the iws prefix, e.g. index "003" gives iws003.png. On a
     * load failure the iws000.png default is used and cached, and a failure loading that default
     * is not caught here.
     */
    public ImageIcon getIconUsingIconIndex(String index) {
        StringBuilder iconNameBldr = new StringBuilder("iws");
        iconNameBldr.append(index);
        iconNameBldr.append(".png");

        if (log.isDebugEnabled()) {
            log.debug("Attempting to set icon for " + this + " to " + iconNameBldr);
        }
        ImageIcon endpointIcon = (ImageIcon) iconTable.get(iconNameBldr.toString());

        if(endpointIcon == null) {
            try {
                endpointIcon = new ImageIcon(IwsImages.getImageFromEndpointImagesDir(iconNameBldr.toString()));
                iconTable.put(iconNameBldr.toString(), endpointIcon);
            } catch (Exception e) {
                endpointIcon = (ImageIcon) iconTable.get("iws000.png");
                if(endpointIcon == null) {
                    endpointIcon = new ImageIcon(IwsImages.getImageFromEndpointImagesDir("iws000.png"));
                    iconTable.put("iws000.png", endpointIcon);
                }
                log.info("Unable to locate endpoint icon, net/rendara/ims/client/iws/epicons/" + iconNameBldr.toString());
            }
        } 
        return endpointIcon;
    }
	
    public void updateRenderedComponent() {
        JLabel renderedComponent = (JLabel) getRenderedComponent();
        renderedComponent.setIcon(getIcon());
        renderedComponent.setText(getUpdatedRenderedLabel());
        
        renderedComponent.setForeground(UIConstants.DIALOG_FG_COLOR);
        renderedComponent.setBackground(UIConstants.EP_PANEL_BG_COLOR);
    }
    
    private void setRendererImageAndLabel(DefaultTreeCellRenderer renderer) {
        if(renderer != null) {
            renderer.setIcon(getIcon());
            renderer.setText(getUpdatedRenderedLabel());
            // Selected and unselected backgrounds get the same colour, so selecting a console does
            // not change its background.
            renderer.setBackgroundSelectionColor(new Color(99, 140, 206));
            renderer.setBackgroundNonSelectionColor(new Color(99, 140, 206));
        }
    }
    
    private String getUpdatedRenderedLabel() {
        // Read on every call; the label treats that console as up even when isUp is false.
        IwsUri currentConsoleUri = IwsAgencyTreeModel.getInstance().getCurrentConsole().getUri();
        
        StringBuffer label = new StringBuffer("<html><B><font color='");
        String colorCode = "FFFFFF";
        // For an up or current console the result is FFFF64 when a stored status reports up status
        // 2, otherwise FFFFFF. The else-if covers every remaining case and gives A3B9C7.
        if(isUp || currentConsoleUri.equals(getUri())) {
            if(getEndPointStatus() != null) {
              switch(getEndPointStatus().getUpStatus()){
              case 2: colorCode = "FFFF64";break;
              default: colorCode = "FFFFFF";break;
             }
          }
        } else if(!isUp && !currentConsoleUri.equals(getUri())) {
          colorCode = "A3B9C7"; 
        }
        
        String consoleAlias = null;
        try{
            // Shows only the part after the first colon: "north:desk1" shows desk1 and "a:b:c"
            // shows b. An alias with no colon, or one like "north:" whose split drops the trailing
            // empty part, throws and falls back to the whole alias.
            consoleAlias = getAlias().split(":")[1];
        } catch (ArrayIndexOutOfBoundsException e){
            consoleAlias = getAlias();
        }
        
        label.append(colorCode).append("' face='arial' size=3>");
        label.append(consoleAlias).append("</font></B></html>");

        return label.toString();
    }
	public void setRenderer(DefaultTreeCellRenderer renderer) {
		super.setRenderer(renderer);
		setRendererImageAndLabel(renderer);
	}
	
	public void setEndPointStatus(EndPointStatus status) {
        // The status must be non-null, since its icon index is read first. The label is rebuilt
        // and the agency tree repainted on every call, whether or not a renderer is set.
        this.iconIndex = status.getIcon_index();
		super.setEndPointStatus(status);
        updateRenderedComponent();
        getRenderedComponent().invalidate();
        getRenderedComponent().repaint();
        JTree iwsTree = IwsAgencyTreeModel.getInstance().getJTree();
        if(iwsTree != null) {
          iwsTree.revalidate();
          iwsTree.repaint();
        }
        if(log.isDebugEnabled()) {
            log.debug("Render endpoint for " + getAlias());
        }
	}
}
