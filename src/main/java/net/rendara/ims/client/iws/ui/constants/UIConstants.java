package net.rendara.ims.client.iws.ui.constants;

import java.awt.Color;
import java.awt.Font;

import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.filter.CriterionOperator;
import net.dalnovan.ims.client.model.filter.CriterionType;
import net.dalnovan.ims.client.model.filter.FilterSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class contains all GUI constants definitions
 */
public class UIConstants{
    /**
     * Logger
     */
    private static Log logger = LogFactory.getLog(UIConstants.class);
    
    /**
     * Holds only static constants and is not meant to be instantiated.
     */
    private UIConstants(){
    }
        
    /**
     * An alpha of 0 makes this fully transparent.
     */
    public static final Color TRANSLUSENT = new Color(0, 0, 0, 0);
    public static final Color IWS_COLOR_BASE = new Color(0x29465c);
    public static final Color IWS_LIGTHER_COLOR_BASE = new Color(0x466e8e);
    public static final Color DIALOG_BG_COLOR = new Color(132, 132, 132);
    public static final Color DIALOG_FG_COLOR = Color.white;
    public static final Color HYPERLINK_FG_COLOR = new Color(0, 64, 128);
    public static final Color BUTTON_FG_COLOR = Color.black;
    public static final Color DIALOG_FG_GREYOUT = new Color(204, 204, 204);
    public static final Color DIALOG_FG_COLOR_BUSY = Color.yellow;
    /**
     * White at 30% opacity (alpha 0.3).
     */
    public static final Color DIALOG_FG_COLOR_OFFLINE = new Color(1f, 1f, 1f, .3f);
    public static final Color SELECTED_DOALOG_FG_COLOR = Color.yellow;
    
    public static final Font DIALOG_FONT_GENERAL = new Font("Dialog", Font.BOLD, 14);
    public static final Font DIALOG_FONT_SMALL = new Font("Dialog", Font.BOLD, 12);
    public static final Font DIALOG_FONT_SMALL_THIN = new Font("Dialog", Font.PLAIN, 12);
    public static final Font DIALOG_FONT_TEXTFIELD = new Font("Dialog", Font.PLAIN, 11);
    public static final Font DIALOG_FONT_TABLE = DIALOG_FONT_TEXTFIELD;
    // Selected and unselected incidents dialog tab font with bold and plain fonts respectively
    public static final Font SELECTED_INCIDENT_DIALOG_FONT = new Font("Arial", Font.BOLD, 18);
    public static final Font UNSELECTED_INCIDENT_DIALOG_FONT = new Font("Arial", Font.PLAIN, 18);

    public static final Color DIALOG_WARNING_COLOR = Color.red.brighter();
    public static final Color DIALOG_GREEN_COLOR = new Color(0, 108, 0);
    
    public static final Color EP_PANEL_BG_COLOR = new Color (0x5B75BF);
    public static final Color EP_PANEL_FG_COLOR = Color.white;
    public static final Color MEMBER_PANEL_COLOR = new Color (99,140,206);
    public static final Color MANAGED_TALKGROUP_BOARDER = new Color (253,162,4);
    public static final Color ADHOC_TALKGROUP_BOARDER = new Color(189,0,22);
    
    // color palette that use to color all aganecy
    public static final Color AGENCY_PALETTE[] = {
        new Color( 0x1D2230),
        new Color( 0x1D2A4F),
        new Color( 0x1D416E)
    };
    /**
     * Each palette holds three shades, and the middle one (index 1) is used as the label color.
     */
    public static final Color AGENCY_LABEL_COLOR = AGENCY_PALETTE[1];
    // color palette that use to color all generic group
    public static final Color GENERIC_GROUP_PALETTE[] = {
        new Color( 0x0C193D),
        new Color( 0x0C193D),
        new Color( 0x142C70)
    };
    public static final Color GENERIC_GROUP_LABEL_COLOR = GENERIC_GROUP_PALETTE[1];
    // color palette that use to color all endpoint
    public static final Color EP_PALETTE[] = {
        new Color( 0x4A5F9A),
        EP_PANEL_BG_COLOR,
        new Color( 0x899BE8)
    };
    /**
     * The middle entry of this palette is EP_PANEL_BG_COLOR itself, so endpoint labels match the
     * panel background.
     */
    public static final Color EP_LABEL_COLOR = EP_PALETTE[1];
    
    // color palette that use to color all community
    public static final Color COMMUNITY_PALETTE[] = {
        new Color( 0x296B73),
        new Color( 0x3E8C84),
        new Color( 0x449D95)
    };
    public static final Color COMMUNITY_LABEL_COLOR = COMMUNITY_PALETTE[1];
    
    // color palette that use to color all talkgroup
    public static final Color TG_PALETTE[] = {
    	new Color( 0x0C193D),
    	new Color( 0x0C193D),
    	new Color( 0x142C70)
    };
    
    // color palette use to color all country
    // dark marin blue
    public static final Color COUNTRY_PALLETE[] = {
    	new Color( 0x000038),
    	new Color( 0x000038),
    	new Color( 0x213B91)
    };
    
    // color palette that use to color all entity
    public static Color[][] ENTITY_PALETTE = { AGENCY_PALETTE,
        									   EP_PALETTE, 
        									   GENERIC_GROUP_PALETTE, 
        	                                   EP_PALETTE, 
        									   COMMUNITY_PALETTE, 
        									   TG_PALETTE,
        									   COUNTRY_PALLETE
    									   };
    
    public static final Color LABEL_BORDER_OFF_WHILE = new Color(0xeeeeee);
    public static final Color MEMBER_UNACCEPTED_COLOR = new Color(0x808080); // a dark gray

    /**
     * Property index used to store and retrieve invitation splitter position/divider locations
     */
    public static final String INVITATION_SPLITER_PROPERTIES = "invitationSplitter";
    /**
     * These strings are the keys for stored layout values. Renaming one means values saved under
     * the old key are no longer found.
     */
    public static final String TG_INVITATION_SPLITER_PROPERTIES = "TGinvitationSplitter";
    /**
     * Property index used to store and retrieve Main splitter position/divider locations
     */
    public static final String MAIN_SPLITER_PROPERTIES = "verticalSplitter";
    /**
     * Property index used to store and retrieve missed Invite dialog preference
     */
    public static final String DISABLE_MISSED_INVITATION = "disableMissedInviation";
    /**
     * Property index used to store and retrieve the show offline endpoints preference
     */
    public static final String SHOW_OFFLINE_EPS = "showOfflineEps";
    /**
     * Property index used to store and retrieve phonebook table column width
     */
    public static final String PB_COLUMN_WIDTH = "phonebookColumnWidth";
    /**
     * Property index used to store and retrieve phonebook table column index order
     */
    public static final String PB_COLUMN_INDEX = "phonebookColumnIndexOrder";
    /**
     * Property index used to store and retrieve if main frame is maximized
     */
    public static final String IS_MAIN_FRAME_MAXIMIZED = "isMainFrameMaximized";
    /**
     * Property index used to store and retrieve the size of main frame
     */
    public static final String MAIN_FRAME_WIDTH = "mainFrameWidth";
    public static final String MAIN_FRAME_HEIGHT = "mainFrameHeight";
    /**
     * Property index used to store and retrieve the position of main frame
     */
    public static final String MAIN_FRAME_X_POS = "mainFrameXPos";
    public static final String MAIN_FRAME_Y_POS = "mainFrameYPos";
    /**
     * Property index used to store and retrieve the selected tab of the endpoint list pane
     */
    public static final String ENDPOINT_LIST_PANE_SELECTED_TAB = "selectedTabIndex";
    
    /**
     * The fast notification time period
     */
    public static final int FAST_NOTIFICATION = 500;
    /**
     * Twice FAST_NOTIFICATION, so 1000 in the same unit.
     */
    public static final int SECOND_FAST_NOTIFICATION = FAST_NOTIFICATION * 2;;

    public static final Font INCIDENT_TITLE_FONT = new Font("Arial", Font.BOLD, 18);
    
    public static final String COLLAPSE_PROPERTY_TOKEN = "EXP_";
    
    /**
     * 300000 ms = 5 × 60 × 1000.
     */
    public static final int AUTO_SAVE_PERIOD = 300000;  //5 minutes
    
    public static final int MAX_LIST_CHARACTERS = 40;
    
    public static final int RESOURCE_PANEL_MIN_HEIGHT = 50;
    public static final String AGENCY_FILTER_ID = "AgencyName";
    public static final String SERIVER_TYEP_FILTER_ID = "ServiceType";
    public static final String ENDPOINT_STATUS_FILTER_ID = "EndpointStatus";
    public static final String EENDPOINT_TYPE_FILTER_ID = "EndpointType";

    /**
     * Both filters are empty until the static block below fills them during class initialization.
     */
    public static final FilterSet ACTIVE_STATUS_FILTER = new FilterSet(ENDPOINT_STATUS_FILTER_ID);
    public static final FilterSet IWS_TYPE_FILTER = new FilterSet(EENDPOINT_TYPE_FILTER_ID);

    public static final String COMUNITY_ID_TAG = ":COMM";
    /**
     * Anchored, so the whole string may contain only letters, digits and . : - _ /. Because of the
     * *, the empty string also matches.
     */
    public static final String URI_PATTERN = "(^[0-9a-zA-Z.:\\-_/]*$)";
    
    public static final String USER_LOCALE = "userLocale";
    public static final String VideoDevice = "videoDevice";
    public static final String SDPFile = "sdpFile";
    
    /**
     * Font names
     */
    public static final String CHINESE_T_FONT_FAMILY = "SimSun";
    public static final String AUTO_PLAY_VIDEO_STRING = "AutoPlayEnabled";
    static {
        try {
            Criterion criterion = new Criterion( CriterionType.ENDPOINT_STATUS, CriterionOperator.equal, MLNode.NodeState.ACTIVE );
            ACTIVE_STATUS_FILTER.add( criterion, CriterionOperator.or );
            criterion = new Criterion( CriterionType.ENDPOINT_STATUS, CriterionOperator.equal, MLNode.NodeState.OFFLINE );
            ACTIVE_STATUS_FILTER.add( criterion );
            criterion = new Criterion( CriterionType.ENDPOINT_TYPE, CriterionOperator.equal, MLNode.NodeType.IWS );
            IWS_TYPE_FILTER.add( criterion );
        } catch (InvalidArgumentException e) {
            logger.error("Can't add filters",e);
        }
    }
}
