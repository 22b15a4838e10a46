/*
 * Loads the GUI's icons into public static ImageIcon fields that the rest of the client reads
 * directly, and holds a static gray color and the resource path prefixes for image lookup.
 * Creating an IwsImages is what fills the fields: the constructor stores the given class, then
 * builds each icon either from a dotted key passed to I18NUtils.getImage or from a file name
 * resolved by getImage under imagePackage. Until that constructor has run, the icon fields are
 * null and both lookup methods fail, because they dereference the stored class. The state is
 * shared by the whole JVM, so building a second instance replaces the stored class and the icons
 * the constructor assigns.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;

import net.dalnovan.ims.client.common.i18n.I18NUtils;

/**
 * Shared image icons for the IWS GUI. The constructor records the class whose class loader is used
 * by {@link #getImage(String)} and loads all icons.
 */
public class IwsImages {

	/**
	 * Set when the class initializes, not in the constructor, so it can be used before any
	 * IwsImages exists; all three RGB channels are 132, which gives a neutral mid gray. It is
	 * public and not final, so any caller can replace the shared instance.
	 */
	public static Color				SMART_LINK_GRAY				= new Color(132, 132, 132);

	/**
	 * These and the other icon fields are public, static and not final, and stay null until the
	 * constructor assigns them. The base icon and its _DISABLED partner both come from I18NUtils
	 * keys that differ only by the trailing .greyout.
	 */
	public static ImageIcon			SM_ACTIVITY;
	public static ImageIcon			SM_ACTIVITY_DISABLED;

	/**
	 * Filled from the keys ending in .expended, where the SM_ pair above uses .collapsed; the keys
	 * are passed exactly as spelled here.
	 */
	public static ImageIcon			BIG_ACTIVITY;
	public static ImageIcon			BIG_ACTIVITY_DISABLED;

	public static ImageIcon			SM_MSG;
	public static ImageIcon			SM_MSG_DISABLED;

	public static ImageIcon			BIG_MSG;
	/**
	 * SM_MEMBERS, SM_MEMBERS_DISABLED and TOP_MEMBERS come from I18NUtils keys, while MID_MEMBERS,
	 * MID_MEMBERS_NOT_ACCEPTED and BOT_MEMBERS are plain files under imagePackage, so only the
	 * first group goes through I18NUtils.
	 */
	public static ImageIcon			SM_MEMBERS;
	public static ImageIcon			SM_MEMBERS_DISABLED;

	public static ImageIcon			TOP_MEMBERS;
	public static ImageIcon			MID_MEMBERS;
	public static ImageIcon			MID_MEMBERS_NOT_ACCEPTED;
	public static ImageIcon			BOT_MEMBERS;

	public static ImageIcon			SM_FILES;
	public static ImageIcon			SM_FILES_DISABLED;

	/**
	 * BIG_FILES uses the I18NUtils key incframe.files.expended, but BIG_FILES_DISABLED is the file
	 * bigfiles_gray.gif, not a .greyout key like its siblings.
	 */
	public static ImageIcon			BIG_FILES;
	public static ImageIcon			BIG_FILES_DISABLED;

	/**
	 * All seven are PNG files loaded through getImage, with none coming from I18NUtils.
	 */
	public static ImageIcon			REMOTE_FILE;
	public static ImageIcon			LOCAL_FILE;
	public static ImageIcon			FILE_DOWNLOADED;
	public static ImageIcon			FILE_FAILED;
	public static ImageIcon			FILE_INQUEUE;
	public static ImageIcon			FILE_INPROGRESS;
	public static ImageIcon			FILE_UPLOADING;

	/**
	 * SEL_BLANK_ICOM and BLANK_ICOM are GIF files from imagePackage. SEL_ICOM, SEL_ICOM_ACTIVE,
	 * ICOM, ICOM_ACTIVE and GR_ICOM come from I18NUtils keys under button.icom, where GR_ICOM uses
	 * the .greyout suffix.
	 */
	public static ImageIcon			SEL_BLANK_ICOM;
	public static ImageIcon			SEL_ICOM;
	public static ImageIcon			SEL_ICOM_ACTIVE;
	public static ImageIcon			ICOM;
	public static ImageIcon			ICOM_ACTIVE;
	public static ImageIcon			ICOM_OVER;
	public static ImageIcon			ICOM_PRESS;
	public static ImageIcon			ICOM_INACTIVE;
	public static ImageIcon			BLANK_ICOM;
	public static ImageIcon			GR_ICOM;

	/**
	 * Follows the same split as the ICOM group: the blank variants are GIF files, and SEL_TX,
	 * SEL_TX_ACTIVE, TX, TX_ACTIVE and GR_TX use button.tx keys.
	 */
	public static ImageIcon			SEL_BLANK_TX;
	public static ImageIcon			SEL_TX;
	public static ImageIcon			SEL_TX_ACTIVE;
	public static ImageIcon			TX;
	public static ImageIcon			TX_ACTIVE;
	public static ImageIcon			TX_OVER;
	public static ImageIcon			TX_PRESS;
	public static ImageIcon			TX_INACTIVE;
	public static ImageIcon			BLANK_TX;
	public static ImageIcon			GR_TX;

	public static ImageIcon			UNSELECT;
	public static ImageIcon			SELECT;
	public static ImageIcon			GR_SELECT;

	public static ImageIcon			VOL;
	public static ImageIcon			GR_VOL;

	/**
	 * The disabled icon uses the key button.mute.disable, not .greyout or .disabled, so searching
	 * for the other suffixes will not find it.
	 */
	public static ImageIcon			MUTE_INACTIVE;
	public static ImageIcon			MUTE_ACTIVE;
	public static ImageIcon			MUTE_DISABLED;

	/**
	 * The bar and square images here are files under imagePackage. The constructor assigns them at
	 * scattered points, with GREEN_BAR and GR_BAR early and RED_BAR and ORANGE_BAR near the end,
	 * so their order in the constructor does not follow this list.
	 */
	public static ImageIcon			GREEN_BAR;
	public static ImageIcon			RED_BAR;
	public static ImageIcon			ORANGE_BAR;
	public static ImageIcon			GR_BAR;
	public static ImageIcon			BLUE;
	public static ImageIcon			GREY;

	/**
	 * Each arrow has a normal file and a Disabled-suffixed file, for example downarrow.gif and
	 * downarrowDisabled.gif. The GR_ pair uses the separate files greydown.gif and greyup.gif.
	 */
	public static ImageIcon			DOWN_ARR;
	public static ImageIcon			DOWN_ARR_DISABLED;

	public static ImageIcon			UP_ARR;
	public static ImageIcon			UP_ARR_DISABLED;

	public static ImageIcon			GR_DOWN_ARR;
	public static ImageIcon			GR_UP_ARR;

	public static ImageIcon			SM_GREY;
	public static ImageIcon			SM_RED;
	public static ImageIcon			SM_BAR;
	public static ImageIcon			HEADPHONES;
	public static ImageIcon			TOWER;
	public static ImageIcon			SEND;
	public static ImageIcon			X;
	public static ImageIcon			TEXT;
	public static ImageIcon			REDX;
	public static ImageIcon			SHARE_FILE;

	/**
	 * All six come from I18NUtils keys under button., and the _RED variants add a .red suffix to
	 * the key.
	 */
	public static ImageIcon			YES;
	public static ImageIcon			NO;
	public static ImageIcon			ACCEPT;
	public static ImageIcon			REJECT;
	public static ImageIcon			ACCEPT_RED;
	public static ImageIcon			REJECT_RED;

	/**
	 * The _GR fields load the Disabled-suffixed files, for example invchanDisabled.gif for
	 * INV_CHAN_GR.
	 */
	public static ImageIcon			INV_CHAN;
	public static ImageIcon			INV_IWS;
	public static ImageIcon			INV_CHAN_GR;
	public static ImageIcon			INV_IWS_GR;

	public static ImageIcon			IWS_BAR;
	public static ImageIcon			IWS_BAR_BOT;
	public static ImageIcon			IWS_BAR_END;

	public static ImageIcon			TREE_UP;
	public static ImageIcon			TREE_DOWN;

	public static ImageIcon			AGENCY_BAR;
	public static ImageIcon			AGNC_END_UP;
	public static ImageIcon			AGNC_END_DOWN;

	public static ImageIcon			SM_HEADPHONES;
	public static ImageIcon			SM_HEADPHONES_GREY;
	public static ImageIcon			SM_GR_HEADPHONES;
	public static ImageIcon			SM_TOWER;
	public static ImageIcon			SM_GR_TOWER;

	public static ImageIcon			TITLE;
	public static ImageIcon			TITLE_SEL_TX;
	public static ImageIcon			TITLE_SEL_ICOM;

	/**
	 * Three-piece sets of top, middle and bottom images, where the RED_ variants use the same file
	 * names with a red prefix, such as redincframetop.gif.
	 */
	public static ImageIcon			INC_FRAME_TOP;
	public static ImageIcon			INC_FRAME_MID;
	public static ImageIcon			INC_FRAME_BOT;

	public static ImageIcon			RED_INC_FRAME_TOP;
	public static ImageIcon			RED_INC_FRAME_MID;
	public static ImageIcon			RED_INC_FRAME_BOT;

	public static ImageIcon			VIEW_NET;
	public static ImageIcon			CRT_INC;
	public static ImageIcon			CRT_TALKGROUP;
	public static ImageIcon			BURNING_HOUSE;
	public static ImageIcon			POLICE;
	public static ImageIcon			FIRE_TRUCK;
	public static ImageIcon			LAPTOP;
	public static ImageIcon			SECURE;
	public static ImageIcon			SM_SECURE;
	public static ImageIcon			FILE_NOTIFY;
	public static ImageIcon			FIND_MORE;

	/**
	 * Each key has three images whose file names follow one pattern: for KEY_1 they are key1.gif,
	 * key1_press.gif and key1_over.gif. The same holds for 0 to 9 and for A to D, which use
	 * lower-case letters, as in keya.gif.
	 */
	public static ImageIcon			KEY_1;
	public static ImageIcon			KEY_1_PRESS;
	public static ImageIcon			KEY_1_OVER;

	public static ImageIcon			KEY_2;
	public static ImageIcon			KEY_2_PRESS;
	public static ImageIcon			KEY_2_OVER;
	public static ImageIcon			KEY_3;
	public static ImageIcon			KEY_3_PRESS;
	public static ImageIcon			KEY_3_OVER;
	public static ImageIcon			KEY_4;
	public static ImageIcon			KEY_4_PRESS;
	public static ImageIcon			KEY_4_OVER;
	public static ImageIcon			KEY_5;
	public static ImageIcon			KEY_5_PRESS;
	public static ImageIcon			KEY_5_OVER;
	public static ImageIcon			KEY_6;
	public static ImageIcon			KEY_6_PRESS;
	public static ImageIcon			KEY_6_OVER;
	public static ImageIcon			KEY_7;
	public static ImageIcon			KEY_7_PRESS;
	public static ImageIcon			KEY_7_OVER;
	public static ImageIcon			KEY_8;
	public static ImageIcon			KEY_8_PRESS;
	public static ImageIcon			KEY_8_OVER;
	public static ImageIcon			KEY_9;
	public static ImageIcon			KEY_9_PRESS;
	public static ImageIcon			KEY_9_OVER;
	public static ImageIcon			KEY_0;
	public static ImageIcon			KEY_0_PRESS;
	public static ImageIcon			KEY_0_OVER;

	public static ImageIcon			KEY_A;
	public static ImageIcon			KEY_A_PRESS;
	public static ImageIcon			KEY_A_OVER;
	public static ImageIcon			KEY_B;
	public static ImageIcon			KEY_B_PRESS;
	public static ImageIcon			KEY_B_OVER;
	public static ImageIcon			KEY_C;
	public static ImageIcon			KEY_C_PRESS;
	public static ImageIcon			KEY_C_OVER;
	public static ImageIcon			KEY_D;
	public static ImageIcon			KEY_D_PRESS;
	public static ImageIcon			KEY_D_OVER;

	/**
	 * Unlike the other key images, the Enter set comes from I18NUtils keys under
	 * dialpad.button.send, with .active, .press and .over suffixes.
	 */
	public static ImageIcon			KEY_ENTER;
	public static ImageIcon			KEY_ENTER_PRESS;
	public static ImageIcon			KEY_ENTER_OVER;

	/**
	 * The pound images use the file names key#.gif, key#_press.gif and key#_over.gif, which are
	 * concatenated literally onto imagePackage by getImage. The asterisk set below spells its name
	 * as keyast.
	 */
	public static ImageIcon			KEY_POUND;
	public static ImageIcon			KEY_POUND_PRESS;
	public static ImageIcon			KEY_POUND_OVER;

	public static ImageIcon			KEY_ASTERISK;
	public static ImageIcon			KEY_ASTERISK_PRESS;
	public static ImageIcon			KEY_ASTERISK_OVER;

	public static ImageIcon			AV_PLAY;
	public static ImageIcon			AV_STOP;

	public static ImageIcon			TREE_EXPAND;
	public static ImageIcon			TREE_COLLAPSE;

	public static ImageIcon			DIALPAD;
	public static ImageIcon			DIALPAD_PRESS;

	/**
	 * Loaded from button_transparent.gif in the middle of the constructor, next to BLUE and GREY.
	 */
	public static ImageIcon			TRANSPARENT;

	public static ImageIcon			RED_BUT_ACTIVE;
	public static ImageIcon			GREEN_BUT_ACTIVE;

	/**
	 * The first two are PNG files, but RADIO_MONITOR_SELECTED is radio_monitor_select.gif, a GIF
	 * with a shortened suffix.
	 */
	public static ImageIcon			RADIO_MONITOR;
	public static ImageIcon			RADIO_MONITOR_PRESS;
	public static ImageIcon			RADIO_MONITOR_SELECTED;

	public static ImageIcon			CONFIG_BUT_ACTIVE;
	public static ImageIcon			CONFIG_BUT_PRESS;
	public static ImageIcon			CONFIG_BUT_OVER;

	public static ImageIcon			SHOW_MAP_ACTIVE;
	public static ImageIcon			SHOW_MAP_PRESS;
	public static ImageIcon			SHOW_MAP_GREYOUT;

	/**
	 * START_SHARE_READY maps to the key incframe.videoShare.depressed, while the pressed and
	 * greyout states use .pressed and .greyout.
	 */
	public static ImageIcon			START_SHARE_READY;
	public static ImageIcon			START_SHARE_PRESSED;
	public static ImageIcon			START_SHARE_GREYOUT;

	/**
	 * All three are PNG files with capitalised names, for example TalkGroupManaged.png, so the
	 * resource names are case-sensitive as written.
	 */
	public static ImageIcon			TALKGROUP_ENABLED;
	public static ImageIcon			MANAGED_TALKGROUP;
	public static ImageIcon			ADHOC_TALKGROUP;

	public static ImageIcon			TALKGROUP_SEL_TX;
	public static ImageIcon			TALKGROUP_SEL_TX_ACTIVE;

	/**
	 * These keys start with incFrame (capital F) and collpased, spelled as shown, unlike the
	 * incframe keys above. They are passed to I18NUtils.getImage unchanged, so editing the
	 * spelling here alone changes which key is requested.
	 */
	public static ImageIcon			COLLAPSED_VIDEO;
	public static ImageIcon			COLLAPSED_VIDEO_PRESSED;

	public static ImageIcon			COLLAPSED_REMOVEVIDEO;
	public static ImageIcon			COLLAPSED_REMOVEVIDEO_PRESSED;

	public static ImageIcon			COLLAPSED_MESSAGE;
	public static ImageIcon			COLLAPSED_MESSAGE_PRESSED;

	public static ImageIcon			COLLAPSED_MAP;
	public static ImageIcon			COLLAPSED_MAP_PRESSED;

	public static ImageIcon			COLLAPSED_FILESHARE;
	public static ImageIcon			COLLAPSED_FILESHARE_PRESSED;

	/**
	 * Holds the class passed to the constructor, and is null until then. Both lookup methods call
	 * getClassLoader on it, so a class loaded by the bootstrap loader, whose getClassLoader
	 * returns null, would make every lookup throw.
	 */
	private static Class				iwsAppFrame;

	/**
	 * Resource names for ClassLoader.getResource are slash-separated paths without a leading
	 * slash, and the trailing slash here lets getImage append a bare file name, as in
	 * net/rendara/ims/client/iws/guirevamp/midmembers.gif.
	 */
	private static final String	imagePackage			= "net/rendara/ims/client/iws/guirevamp/";
	/**
	 * Has the same slash-terminated form as imagePackage. It is used by
	 * getImageFromEndpointImagesDir, so a name like x.png resolves to
	 * net/rendara/ims/client/iws/epicons/x.png.
	 */
	public static final String		epiconsDirPackage		= "net/rendara/ims/client/iws/epicons/";
	/**
	 * Public prefix with the same slash-terminated form, for callers that build resource names
	 * under that image directory themselves.
	 */
	public static final String		mlImagePackage			= "net/dalnovan/ims/client/ui/images/";

	/**
	 * Resolves a file name against imagePackage through the stored class's loader.
	 * ClassLoader.getResource returns null when no resource matches, so a misspelled or missing
	 * file yields null, not an exception. Calling this before the constructor has run throws,
	 * because iwsAppFrame is still null.
	 */
	public static URL getImage(String name) {
		return iwsAppFrame.getClassLoader().getResource(imagePackage + name);
	}

	/**
	 * Same lookup as getImage but under epiconsDirPackage. It shares the same preconditions: the
	 * constructor must have run, and a missing file gives a null URL.
	 */
	public static URL getImageFromEndpointImagesDir(String name) {
		return iwsAppFrame.getClassLoader().getResource(epiconsDirPackage + name);
	}	

	/**
	 * Takes a class, not an instance, because only its class loader is used. The new object
	 * carries no state of its own; its effect is entirely on the static fields, so callers build
	 * it once before any GUI code reads the icons.
	 */
	public IwsImages(Class frame) {
		// Must stay the first statement, since the getImage calls below depend on it. Moving it
		// after any getImage line would make that call dereference a null class.
		iwsAppFrame = frame;

		// Keys like this go to I18NUtils.getImage, whose result is wrapped in a new ImageIcon. The
		// constructor interleaves this source with getImage file lookups, so each field's source
		// must be read from its own line.
		SM_ACTIVITY = new ImageIcon(I18NUtils.getImage("incframe.activity.collapsed"));
		SM_ACTIVITY_DISABLED = new ImageIcon(I18NUtils.getImage("incframe.activity.collapsed.greyout"));
		BIG_ACTIVITY = new ImageIcon(I18NUtils.getImage("incframe.activity.expended"));
		BIG_ACTIVITY_DISABLED = new ImageIcon(I18NUtils.getImage("incframe.activity.expended.greyout"));
		SM_MSG = new ImageIcon(I18NUtils.getImage("incframe.msg.collapsed"));
		SM_MSG_DISABLED = new ImageIcon(I18NUtils.getImage("incframe.msg.collapsed.greyout"));
		BIG_MSG = new ImageIcon(I18NUtils.getImage("incframe.msg.expended"));
		SM_MEMBERS = new ImageIcon(I18NUtils.getImage("incframe.members.collapsed"));
		SM_MEMBERS_DISABLED = new ImageIcon(I18NUtils.getImage("incframe.members.collapsed.greyout"));
		TOP_MEMBERS = new ImageIcon(I18NUtils.getImage("incframe.members.top"));
		// From here, file-based icons use getImage, which returns a URL under imagePackage.
		// ImageIcon's URL constructor preloads the image with a MediaTracker, so each such line
		// waits for its image before the next one runs.
		MID_MEMBERS = new ImageIcon(getImage("midmembers.gif"));
		MID_MEMBERS_NOT_ACCEPTED = new ImageIcon(getImage("midmembers_notaccepted.gif"));
		BOT_MEMBERS = new ImageIcon(getImage("botmembers.gif"));
		SM_FILES = new ImageIcon(I18NUtils.getImage("incframe.files.collapsed"));
		SM_FILES_DISABLED = new ImageIcon(I18NUtils.getImage("incframe.files.collapsed.greyout"));
		BIG_FILES = new ImageIcon(I18NUtils.getImage("incframe.files.expended"));
		BIG_FILES_DISABLED = new ImageIcon(getImage("bigfiles_gray.gif"));
		REMOTE_FILE = new ImageIcon(getImage("remote.png"));
		LOCAL_FILE = new ImageIcon(getImage("local.png"));
		FILE_DOWNLOADED = new ImageIcon(getImage("file_downloaded.png"));
		FILE_FAILED = new ImageIcon(getImage("file_failed.png"));
		FILE_INQUEUE = new ImageIcon(getImage("file_in_queue.png"));
		FILE_INPROGRESS = new ImageIcon(getImage("file_in_progress.png"));
		FILE_UPLOADING = new ImageIcon(getImage("file_uploading.png"));
		SEL_BLANK_ICOM = new ImageIcon(getImage("selectedblankicom.gif"));
		SEL_ICOM = new ImageIcon(I18NUtils.getImage("button.icom.selected"));
		SEL_ICOM_ACTIVE = new ImageIcon(I18NUtils.getImage("button.icom.active.selected"));
		ICOM = new ImageIcon(I18NUtils.getImage("button.icom"));
		ICOM_ACTIVE = new ImageIcon(I18NUtils.getImage("button.icom.active"));
		BLANK_ICOM = new ImageIcon(getImage("blankicom.gif"));
		GR_ICOM = new ImageIcon(I18NUtils.getImage("button.icom.greyout"));
		SEL_BLANK_TX = new ImageIcon(getImage("selectedblanktx.gif"));
		SEL_TX = new ImageIcon(I18NUtils.getImage("button.tx.selected"));
		SEL_TX_ACTIVE = new ImageIcon(I18NUtils.getImage("button.tx.active.selected"));
		TX = new ImageIcon(I18NUtils.getImage("button.tx"));
		TX_ACTIVE = new ImageIcon(I18NUtils.getImage("button.tx.active"));
		BLANK_TX = new ImageIcon(getImage("blanktx.gif"));
		GR_TX = new ImageIcon(I18NUtils.getImage("button.tx.greyout"));
		UNSELECT = new ImageIcon(I18NUtils.getImage("button.unselect"));
		SELECT = new ImageIcon(I18NUtils.getImage("button.select"));
		GR_SELECT = new ImageIcon(I18NUtils.getImage("button.select.greyout"));
		VOL = new ImageIcon(getImage("vol.gif"));
		GR_VOL = new ImageIcon(getImage("greyvol.gif"));
		MUTE_INACTIVE = new ImageIcon(I18NUtils.getImage("button.mute.inactive"));
		MUTE_ACTIVE = new ImageIcon(I18NUtils.getImage("button.mute.active"));
		MUTE_DISABLED = new ImageIcon(I18NUtils.getImage("button.mute.disable"));
		GREEN_BAR = new ImageIcon(getImage("greenbar.gif"));
		// Assigned right after GREEN_BAR, while RED_BAR and ORANGE_BAR are loaded near the end of
		// the constructor.
		GR_BAR = new ImageIcon(getImage("graybar.gif"));
		YES = new ImageIcon(I18NUtils.getImage("button.yes"));
		NO = new ImageIcon(I18NUtils.getImage("button.no"));
		ACCEPT = new ImageIcon(I18NUtils.getImage("button.accept"));
		REJECT = new ImageIcon(I18NUtils.getImage("button.reject"));
		ACCEPT_RED = new ImageIcon(I18NUtils.getImage("button.accept.red"));
		REJECT_RED = new ImageIcon(I18NUtils.getImage("button.reject.red"));
		BLUE = new ImageIcon(getImage("blue.gif"));
		GREY = new ImageIcon(getImage("button_grey.gif"));
		TRANSPARENT = new ImageIcon(getImage("button_transparent.gif"));
		SM_HEADPHONES_GREY = new ImageIcon(getImage("sm_headphones_grey.gif"));
		DOWN_ARR = new ImageIcon(getImage("downarrow.gif"));
		DOWN_ARR_DISABLED = new ImageIcon(getImage("downarrowDisabled.gif"));
		UP_ARR = new ImageIcon(getImage("uparrow.gif"));
		UP_ARR_DISABLED = new ImageIcon(getImage("uparrowDisabled.gif"));
		GR_DOWN_ARR = new ImageIcon(getImage("greydown.gif"));
		GR_UP_ARR = new ImageIcon(getImage("greyup.gif"));
		SM_GREY = new ImageIcon(getImage("smgrey.gif"));
		SM_BAR = new ImageIcon(getImage("smgreybar.gif"));
		HEADPHONES = new ImageIcon(getImage("headphones.gif"));
		TOWER = new ImageIcon(getImage("tower.gif"));
		SEND = new ImageIcon(I18NUtils.getImage("button.send.active"));
		X = new ImageIcon(getImage("x.gif"));
		TEXT = new ImageIcon(I18NUtils.getImage("button.notify.text"));
		REDX = new ImageIcon(getImage("redx.gif"));
		SHARE_FILE = new ImageIcon(I18NUtils.getImage("button.share.active"));
		INV_CHAN = new ImageIcon(getImage("invchan.gif"));
		INV_IWS = new ImageIcon(getImage("inviws.gif"));
		INV_CHAN_GR = new ImageIcon(getImage("invchanDisabled.gif"));
		INV_IWS_GR = new ImageIcon(getImage("inviwsDisabled.gif"));
		IWS_BAR = new ImageIcon(getImage("iwsbar.gif"));
		IWS_BAR_BOT = new ImageIcon(getImage("iwsbarbot.gif"));
		IWS_BAR_END = new ImageIcon(getImage("iwsbarend.gif"));
		TREE_UP = new ImageIcon(getImage("treeup.gif"));
		TREE_DOWN = new ImageIcon(getImage("treedown.gif"));
		AGENCY_BAR = new ImageIcon(getImage("agencybar.gif"));
		// AGNC_END_DOWN is assigned before AGNC_END_UP, the reverse of their declaration order.
		// The order of these independent assignments does not affect the result.
		AGNC_END_DOWN = new ImageIcon(getImage("agencyenddown.gif"));
		AGNC_END_UP = new ImageIcon(getImage("agencyendup.gif"));
		SM_TOWER = new ImageIcon(getImage("sm_tower.gif"));
		SM_GR_TOWER = new ImageIcon(getImage("sm_gr_tower.gif"));
		SM_HEADPHONES = new ImageIcon(getImage("sm_headphones.gif"));
		SM_GR_HEADPHONES = new ImageIcon(getImage("sm_gr_headphones.gif"));
		// SECURE and SM_SECURE come from biglock.gif and lock.gif, which do not share the field
		// names.
		SECURE = new ImageIcon(getImage("biglock.gif"));
		SM_SECURE = new ImageIcon(getImage("lock.gif"));
		INC_FRAME_TOP = new ImageIcon(getImage("incframetop.gif"));
		INC_FRAME_MID = new ImageIcon(getImage("incframemid.gif"));
		INC_FRAME_BOT = new ImageIcon(getImage("incframebot.gif"));
		RED_INC_FRAME_TOP = new ImageIcon(getImage("redincframetop.gif"));
		RED_INC_FRAME_MID = new ImageIcon(getImage("redincframemid.gif"));
		RED_INC_FRAME_BOT = new ImageIcon(getImage("redincframebot.gif"));
		TITLE = new ImageIcon(getImage("title.gif"));
		TITLE_SEL_TX = new ImageIcon(getImage("selecttitletx.gif"));
		TITLE_SEL_ICOM = new ImageIcon(getImage("selecttitleicom.gif"));
		VIEW_NET = new ImageIcon(getImage("viewnetwork.gif"));
		CRT_INC = new ImageIcon(I18NUtils.getImage("button.newIncident"));
		CRT_TALKGROUP = new ImageIcon(I18NUtils.getImage("button.newTalkgroup"));
		BURNING_HOUSE = new ImageIcon(getImage("incident_burning_house.gif"));
		POLICE = new ImageIcon(getImage("police.gif"));
		FIRE_TRUCK = new ImageIcon(getImage("incident_fire_truck.gif"));
		LAPTOP = new ImageIcon(getImage("console_laptop.gif"));
		FILE_NOTIFY = new ImageIcon(I18NUtils.getImage("button.notify.file"));
		FIND_MORE = new ImageIcon(getImage("find_more.gif"));
		// Builds the keypad images in groups of three per key, following the file name pattern
		// described on the fields, from key1 through key0 and then keya to keyd.
		KEY_1 = new ImageIcon(getImage("key1.gif"));
		KEY_1_PRESS = new ImageIcon(getImage("key1_press.gif"));
		KEY_1_OVER = new ImageIcon(getImage("key1_over.gif"));
		KEY_2 = new ImageIcon(getImage("key2.gif"));
		KEY_2_PRESS = new ImageIcon(getImage("key2_press.gif"));
		KEY_2_OVER = new ImageIcon(getImage("key2_over.gif"));
		KEY_3 = new ImageIcon(getImage("key3.gif"));
		KEY_3_PRESS = new ImageIcon(getImage("key3_press.gif"));
		KEY_3_OVER = new ImageIcon(getImage("key3_over.gif"));
		KEY_4 = new ImageIcon(getImage("key4.gif"));
		KEY_4_PRESS = new ImageIcon(getImage("key4_press.gif"));
		KEY_4_OVER = new ImageIcon(getImage("key4_over.gif"));
		KEY_5 = new ImageIcon(getImage("key5.gif"));
		KEY_5_PRESS = new ImageIcon(getImage("key5_press.gif"));
		KEY_5_OVER = new ImageIcon(getImage("key5_over.gif"));
		KEY_6 = new ImageIcon(getImage("key6.gif"));
		KEY_6_PRESS = new ImageIcon(getImage("key6_press.gif"));
		KEY_6_OVER = new ImageIcon(getImage("key6_over.gif"));
		KEY_7 = new ImageIcon(getImage("key7.gif"));
		KEY_7_PRESS = new ImageIcon(getImage("key7_press.gif"));
		KEY_7_OVER = new ImageIcon(getImage("key7_over.gif"));
		KEY_8 = new ImageIcon(getImage("key8.gif"));
		KEY_8_PRESS = new ImageIcon(getImage("key8_press.gif"));
		KEY_8_OVER = new ImageIcon(getImage("key8_over.gif"));
		KEY_9 = new ImageIcon(getImage("key9.gif"));
		KEY_9_PRESS = new ImageIcon(getImage("key9_press.gif"));
		KEY_9_OVER = new ImageIcon(getImage("key9_over.gif"));
		KEY_0 = new ImageIcon(getImage("key0.gif"));
		KEY_0_PRESS = new ImageIcon(getImage("key0_press.gif"));
		KEY_0_OVER = new ImageIcon(getImage("key0_over.gif"));
		KEY_A = new ImageIcon(getImage("keya.gif"));
		KEY_A_PRESS = new ImageIcon(getImage("keya_press.gif"));
		KEY_A_OVER = new ImageIcon(getImage("keya_over.gif"));
		KEY_B = new ImageIcon(getImage("keyb.gif"));
		KEY_B_PRESS = new ImageIcon(getImage("keyb_press.gif"));
		KEY_B_OVER = new ImageIcon(getImage("keyb_over.gif"));
		KEY_C = new ImageIcon(getImage("keyc.gif"));
		KEY_C_PRESS = new ImageIcon(getImage("keyc_press.gif"));
		KEY_C_OVER = new ImageIcon(getImage("keyc_over.gif"));
		KEY_D = new ImageIcon(getImage("keyd.gif"));
		KEY_D_PRESS = new ImageIcon(getImage("keyd_press.gif"));
		KEY_D_OVER = new ImageIcon(getImage("keyd_over.gif"));
		// The Enter key switches back to I18NUtils keys in the middle of the otherwise file-based
		// keypad block.
		KEY_ENTER = new ImageIcon(I18NUtils.getImage("dialpad.button.send.active"));
		KEY_ENTER_PRESS = new ImageIcon(I18NUtils.getImage("dialpad.button.send.press"));
		KEY_ENTER_OVER = new ImageIcon(I18NUtils.getImage("dialpad.button.send.over"));
		KEY_POUND = new ImageIcon(getImage("key#.gif"));
		KEY_POUND_PRESS = new ImageIcon(getImage("key#_press.gif"));
		KEY_POUND_OVER = new ImageIcon(getImage("key#_over.gif"));
		KEY_ASTERISK = new ImageIcon(getImage("keyast.gif"));
		KEY_ASTERISK_PRESS = new ImageIcon(getImage("keyast_press.gif"));
		KEY_ASTERISK_OVER = new ImageIcon(getImage("keyast_over.gif"));
		AV_PLAY = new ImageIcon(getImage("av_play.png"));
		AV_STOP = new ImageIcon(getImage("av_stop.png"));
		TREE_EXPAND = new ImageIcon(getImage("tree_expand.png"));
		TREE_COLLAPSE = new ImageIcon(getImage("tree_collapse.png"));
		DIALPAD = new ImageIcon(getImage("dialpad.png"));
		DIALPAD_PRESS = new ImageIcon(getImage("dialpad_press.png"));
		// These three are declared with the bar and square icons but are only loaded here, after
		// the keypad and PNG images.
		RED_BAR = new ImageIcon(getImage("redbar.gif"));
		ORANGE_BAR = new ImageIcon(getImage("orangebar.gif"));
		SM_RED = new ImageIcon(getImage("smred.gif"));

		RED_BUT_ACTIVE = new ImageIcon(getImage("red_button_active.png"));
		GREEN_BUT_ACTIVE = new ImageIcon(getImage("green_button_active.png"));
		
		RADIO_MONITOR = new ImageIcon(getImage("radio_monitor.png"));
		RADIO_MONITOR_PRESS = new ImageIcon(getImage("radio_monitor_press.png"));
		RADIO_MONITOR_SELECTED = new ImageIcon(getImage("radio_monitor_select.gif"));
		
		CONFIG_BUT_ACTIVE = new ImageIcon(getImage("config.png"));
		CONFIG_BUT_PRESS = new ImageIcon(getImage("config_press.png"));
		CONFIG_BUT_OVER = new ImageIcon(getImage("config_over.png"));
		
		// The map button states come from I18NUtils keys under incframe.showMap, in lower-case
		// incframe form.
		SHOW_MAP_ACTIVE = new ImageIcon(I18NUtils.getImage("incframe.showMap.active"));
		SHOW_MAP_PRESS = new ImageIcon(I18NUtils.getImage("incframe.showMap.pressed"));
		SHOW_MAP_GREYOUT = new ImageIcon(I18NUtils.getImage("incframe.showMap.greyout"));
		
		START_SHARE_READY = new ImageIcon(I18NUtils.getImage("incframe.videoShare.depressed"));
		START_SHARE_PRESSED = new ImageIcon(I18NUtils.getImage("incframe.videoShare.pressed"));
		START_SHARE_GREYOUT = new ImageIcon(I18NUtils.getImage("incframe.videoShare.greyout"));

		// ADHOC_TALKGROUP is assigned before MANAGED_TALKGROUP, the reverse of their declaration
		// order. Each icon is independent, so this does not change the result.
		TALKGROUP_ENABLED = new ImageIcon(getImage("TalkGroupEnabled.png"));
		ADHOC_TALKGROUP = new ImageIcon(getImage("TalkGroupAdHoc.png"));
		MANAGED_TALKGROUP = new ImageIcon(getImage("TalkGroupManaged.png"));
		
		// The talkgroup transmit-button icons come from I18NUtils keys under button.TalkGroup,
		// with a capital T and G, unlike the lower-case button.tx keys used for SEL_TX.
		TALKGROUP_SEL_TX = new ImageIcon(I18NUtils.getImage("button.TalkGroup.tx.selected"));
		TALKGROUP_SEL_TX_ACTIVE = new ImageIcon(I18NUtils.getImage("button.TalkGroup.tx.active.selected"));
		
		// The collapsed-frame buttons each pair a base key with the same key plus .pressed, for
		// example incFrame.collpased.video and incFrame.collpased.video.pressed.
		COLLAPSED_VIDEO = new ImageIcon(I18NUtils.getImage("incFrame.collpased.video"));
		COLLAPSED_VIDEO_PRESSED = new ImageIcon(I18NUtils.getImage("incFrame.collpased.video.pressed"));
		COLLAPSED_REMOVEVIDEO = new ImageIcon(I18NUtils.getImage("incFrame.collpased.removevideo"));
		COLLAPSED_REMOVEVIDEO_PRESSED = new ImageIcon(I18NUtils.getImage("incFrame.collpased.removevideo.pressed"));
		COLLAPSED_MESSAGE = new ImageIcon(I18NUtils.getImage("incFrame.collpased.message"));
		COLLAPSED_MESSAGE_PRESSED = new ImageIcon(I18NUtils.getImage("incFrame.collpased.message.pressed"));
		COLLAPSED_MAP = new ImageIcon(I18NUtils.getImage("incFrame.collpased.map"));
		COLLAPSED_MAP_PRESSED = new ImageIcon(I18NUtils.getImage("incFrame.collpased.map.pressed"));
		COLLAPSED_FILESHARE = new ImageIcon(I18NUtils.getImage("incFrame.collpased.fileshare"));
		COLLAPSED_FILESHARE_PRESSED = new ImageIcon(I18NUtils.getImage("incFrame.collpased.fileshare.pressed"));
	}
}
