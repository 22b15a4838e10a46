/*
 * Loads the client's image icons into public static fields from the classpath image folder, but
 * only when an instance is constructed, so the fields are null until then. Each image is resolved
 * through the class loader of the Class passed to the constructor, which is kept statically for
 * getImage. The disabled variants are grayed copies of icons loaded just before them.
 */
package net.rendara.ims.client.iws.system;

import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

public class ImsResources
{
	// Resource Accessors
	public static ImageIcon SMARTLINK_LOGO_ICON;
	public static ImageIcon FORWARD_ICON;
	public static ImageIcon BACKWARD_ICON;
	public static ImageIcon CONSOLE_ICON;
	public static ImageIcon CONSOLE_LABEL_ICON;
	public static ImageIcon CONSOLE_ICON_DISABLED;
	public static ImageIcon CONSOLE_ICON_BACKGROUND;
	public static ImageIcon MIC_ICON;
	public static ImageIcon AGENCY_ICON;
	public static ImageIcon CHANNEL_LABEL_ICON;
	public static ImageIcon CHANNEL_ICON;
	public static ImageIcon CHANNEL_ICON_DISABLED;
	public static ImageIcon INCIDENT_ICON;
	public static ImageIcon NOWAY_ICON;
	public static ImageIcon SOUND_ICON;
	
	private static Class frame;
	private final static String imagePackage = "net/rendara/ims/client/iws/images/";
	

	private static URL getImage(String name)
	{
		// Depends on frame having been set by the constructor. The name is resolved from the class
		// loader root, for example imagePackage plus "mic.gif". ClassLoader.getResource returns
		// null when nothing is found.
		URL resURL = frame.getClassLoader().getResource(imagePackage + name);
		return resURL;
	}
	
	public ImsResources(Class frame)
    {
    	// Must be assigned before the first getImage call below, because getImage reads this
    	// field.
    	ImsResources.frame = frame;
    	// JPEG logo
    	SMARTLINK_LOGO_ICON = new ImageIcon(getImage("smr_logo_icon.jpg"));
    	
        // Forward ImageIcon
        FORWARD_ICON = new ImageIcon(getImage("Forward24.gif"));
        BACKWARD_ICON = new ImageIcon(getImage("Back24.gif"));
        
        CONSOLE_ICON = new ImageIcon(getImage("console.gif"));
        CONSOLE_LABEL_ICON = new ImageIcon(getImage("console.gif"));
        // Built from the image CONSOLE_ICON has already loaded, so this line has to follow that
        // assignment.
        CONSOLE_ICON_DISABLED = new ImageIcon(GrayFilter.createDisabledImage(CONSOLE_ICON.getImage()));
        CONSOLE_ICON_BACKGROUND = new ImageIcon(getImage("incident_view_back.gif"));
        
        MIC_ICON = new ImageIcon(getImage("mic.gif"));
        AGENCY_ICON = new ImageIcon(getImage("agency_house.gif"));
        CHANNEL_LABEL_ICON = new ImageIcon(getImage("Tower_icon_small.gif"));
        CHANNEL_ICON = new ImageIcon(getImage("Tower_icon_small.gif"));
	    // Like the console variant, this relies on CHANNEL_ICON being assigned on the line above.
	    CHANNEL_ICON_DISABLED = new ImageIcon(GrayFilter.createDisabledImage(CHANNEL_ICON.getImage()));
        INCIDENT_ICON = new ImageIcon(getImage("patch.gif"));
        NOWAY_ICON = new ImageIcon(getImage("noway.gif"));
        SOUND_ICON = new ImageIcon(getImage("sound.gif"));
    }
}
