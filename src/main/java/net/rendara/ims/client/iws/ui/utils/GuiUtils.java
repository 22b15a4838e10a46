package net.rendara.ims.client.iws.ui.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.media.CannotRealizeException;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.NoDataSourceException;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.StopEvent;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumn;
import javax.swing.text.View;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.common.widgets.MLLicenseDialog;
import net.dalnovan.ims.client.common.xmlparser.IwsPropertyParser;
import net.dalnovan.ims.client.model.Location;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.filter.CriterionOperator;
import net.dalnovan.ims.client.model.filter.CriterionType;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLNodeList;
import net.rendara.ims.client.dndfilelist.DnDFileIdentifier;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.common.SysResourceManager;
import net.rendara.ims.common.events.FileEvent;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * <code>GuiUtils</code> is a static utility class that provides utility methods
 * that are used throughout the gui.
 * <p>
 * 
 */
public class GuiUtils {
    /**
     * The logger.
     */
    private static Log logger = LogFactory.getLog(GuiUtils.class);

    private final static String DTMF_PATTERN = ".*[^0-9A-Da-d\\-,\\p{Space}\\(\\)#*+].*";

    /**
     * Cache of endpoint icons, keyed by icon file name.
     */
    private static Hashtable<String, ImageIcon> iconTable = new Hashtable<String, ImageIcon>();

    private static final long SECONDS_PER_DAY = 60 * 60 * 24;

    public final static String STRING_SEPERATOR = "<%>";

    private static final int DEFAULT_DELAY_IN_MILLISECOND = 150;

    private static Timer clickTimer = null;

    private static final String EP_ICON_DIR = "net/rendara/ims/client/iws/epicons/";

    private static final String IWS_IMAGES_DIR = "net/rendara/ims/client/iws/guirevamp/";

    private static boolean licDialogDisplayed = false;
    private static JDialog licenseDialog;

    // placeholder for escaped backslashes while unescaping; assumes the input
    // never contains these chars
    private static final String UNPRINTED_CHARS = String.valueOf(new char[] { 0xff, 0xff, 0xff, 0xff });

    private static final String SIMPLE_DATE_FORMAT = "dd-MMM-yyyy hh:mm aa";

    private static final String VLC_COMMAND = "{3}vlc --qt-minimal-view --video-on-top "
            + "--no-qt-system-tray --video-title-timeout=10000 --meta-title=\"{1}\" "
            + "{0} --sub-filter=\"logo\" --logo-file=\"{2}\" --logo-opacity=128";

    private static final String[] START_VIDEO_COMMAND = { "\"%sstartvideo.bat\"", "\"%s\"", "%s", "\"%s\"", "%s" };

    private static final String[] STOP_VIDEO_COMMAND = { "\"%sstopvideo.bat\"", "%s" };

    /**
     * Set the width of the columns of a JTable.
     * 
     * @param <code>table</code> the <code>JTable</code> for which the column
     *            widths are set.
     * @param <code>width</code> an <code>int[]</code> array representing the
     *            widths of the columns.
     * @return <code>void</code>.
     * @throws <code>ArrayIndexOutOfBoundsException</code> if the array is
     *             empty or has more elements than the table has columns.
     */
    public static void setColumnWidths(JTable table, int[] width) throws ArrayIndexOutOfBoundsException {
        // If the array of widths is null, return.
        if (width == null) {
            return;
        }

        // If the size of the array doesn't match the column count of the table,
        // throw an exception.
        if (width.length <= 0 || width.length > table.getColumnCount()) {
            // Fewer widths than columns is allowed; only the first width.length columns are set.
            throw new ArrayIndexOutOfBoundsException();
        }

        for (int i = 0; i < width.length; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(width[i]);
        }
    }

    /**
     * Return an <code>int[]</code> array representing the width of each column
     * of a JTable.
     * 
     * @param <code>table</code> the <code>JTable</code> for which the column
     *            widths are returned.
     * @return <code>int[]</code> representing the widths of the columns.
     */
    public static int[] getColumnWidths(JTable table) throws ArrayIndexOutOfBoundsException {
        // If the table is null, return.
        if (table == null) {
            return null;
        }

        // Allocate the return array.
        int[] array = new int[table.getColumnCount()];

        for (int i = 0; i < array.length; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            array[i] = column.getPreferredWidth();
        } // End (for int i...)

        return array;
    }

    /**
     * Return an <code>int[]</code> array representing the index of each column
     * of a JTable.
     * 
     * @param <code>table</code> the <code>JTable</code> for which the column
     *            index order is returned.
     * @return <code>int[]</code> representing the order of the columns.
     */
    public static int[] getColumnIndexOrder(JTable table) {
        // If the table is null, return.
        if (table == null) {
            return null;
        }

        // Allocate the return array.
        int[] array = new int[table.getColumnCount()];

        for (int i = 0; i < array.length; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            // Model indexes are returned in view order, which is the form setColumnIndexOrder
            // expects back.
            array[i] = column.getModelIndex();
        } // End (for int i...)

        return array;
    }

    /**
     * Set the index order of the columns of a JTable.
     * 
     * @param <code>table</code> the <code>JTable</code> for which the column
     *            index orders are set.
     * @param <code>order</code> an <code>int[]</code> array representing the
     *            index order of the columns.
     * @return <code>void</code>.
     */
    public static void setColumnIndexOrder(JTable table, int[] order) {
        // If the table or the order array is null, return.
        if (table == null || order == null) {
            return;
        }

        for (int i = 0; i < order.length; i++) {
            // order[i] is a model index. Its current view position is looked up and the column is
            // moved to position i. Working left to right keeps the columns already placed fixed.
            // For example, {2,0,1} puts model column 2 first.
            table.moveColumn(table.convertColumnIndexToView(order[i]), i);
        } // End (for int i...)
    }

    public static Dimension getScreenSize() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    public static void wakeUpScreen() {
        // make sure the command is sent on the EDT
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    sendWakeupCommand();
                }
            });
        } else {
            sendWakeupCommand();
        }
    }

    private static void sendWakeupCommand() {
        logger.debug("Wake up the screen");
        try {
            if (SysResourceManager.getInstance().isUnix()) {
                Runtime rt = Runtime.getRuntime();
                Process proc = rt.exec("xset -display :0.0 dpms force on");
                // waitFor blocks the calling thread, which is the event dispatch thread when this
                // is called through wakeUpScreen.
                int exitVal = proc.waitFor();
                logger.debug("force on command exitValue: " + exitVal);
                Process proc2 = rt.exec("xset -display :0.0 s reset");
                exitVal = proc2.waitFor();
                logger.debug("reset command exitValue: " + exitVal);
            } else {
                logger.info("Wake up from sussped monitor is not supported on this platform");
            }
        } catch (IOException e) {
            logger.warn("Can't not wake up screen" + e);
        } catch (InterruptedException e) {
            logger.warn("Can't not wake up screen" + e);
        }
    }

    /**
     * Check if the contact DTMF id is valid or not.
     * 
     * The ID can only have the following characters: [A-D] [a-d] [0-9] * # ( )
     * , - + and whitespace.
     * 
     * @param input, String to be tested
     * @return true if valid false otherwise
     */
    public static boolean isValidDTMFs(String input) {
        // DTMF_PATTERN matches any string with at least one character outside the allowed set, so
        // the negation means every character is allowed. An empty string is valid; input must not
        // be null.
        return !input.matches(GuiUtils.DTMF_PATTERN);
    }

    /**
     * Helper method that will remove state/locality part from agency Name in
     * case if text too long
     * 
     * @param label - Text of the Label to be fitted
     * @param f - Font metrics that will be used for text be fitted
     * @param maxLength - maximum width of text in pixels
     */
    public static String removeStateNLocalityWhenNeeded(String label, FontMetrics f, int maxLength) {
        if (label == null) {
            return null;
        }

        // The label must contain ':'; only the parts before the first and second ':' are used, so
        // any text after a second ':' is dropped.
        String[] temp = label.split(":");
        String agencyName = temp[0];
        String epName = temp[1];
        StringBuffer buff = null;
        int maxCount = 2;

        // loop that will remove state or state/locality part of agency name
        // if left part is ok or 2 iterations done
        while (f.stringWidth(label) > maxLength && agencyName.indexOf('-') >= 0 && maxCount-- > 0) {
            buff = new StringBuffer(); // re-initiate to avoid adding previous value
            agencyName = agencyName.substring(agencyName.indexOf('-') + 1);
            label = buff.append(agencyName).append(':').append(epName).toString();

        }

        return label;

    }

    /**
     * Return the boun s of an HTML string in a JLabel.
     * 
     * @param JLabel l, the <code>JLabel</code> holding the HTML string.
     * @return <code>Dimension</code>
     */
    public static Dimension getStringBoundFromHTMLLabel(JLabel label) {
        Dimension size = null;
        // The "html" client property exists only when the label text is HTML, so the label must
        // hold HTML text.
        View view = (View) label.getClientProperty("html");
        float w = view.getPreferredSpan(View.X_AXIS);
        float h = view.getPreferredSpan(View.Y_AXIS);

        size = new Dimension((int) Math.ceil(w), (int) Math.ceil(h));
        return size;
    }

    /**
     * Expand or collapse all the tree nodes to their children.
     * 
     * @param tree JTree
     * @param expand a boolean representing the expanding when true.
     */
    public static void expandAll(JTree tree, boolean expand) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();

        // Traverse tree from root
        expandAll(tree, new TreePath(root), expand);
    }

    /**
     * Recursively expand nodes from children starts at root
     * 
     * @param tree
     * @param parent
     * @param expand
     */
    @SuppressWarnings("unchecked")
    private static void expandAll(JTree tree, TreePath parent, boolean expand) {
        // Traverse children
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(tree, path, expand);
            }
        }

        // Expansion or collapse must be done bottom-up
        if (expand) {
            tree.expandPath(parent);
        } else {
            // !!! We should never collapse root node
            if (parent.getPathCount() != 1) {
                // A path count of 1 is the root, which stays expanded.
                tree.collapsePath(parent);
            }
        }
    }

    /**
     * Expand or collapse all the tree nodes to their children except group node
     * 
     * @param tree
     * @param expand
     */
    public static void expandAllExceptGroup(JTree tree, boolean expand) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();

        // Traverse tree from root
        expandAllExceptGroup(tree, new TreePath(root), expand);
    }

    /**
     * Recursively expand nodes from children starts at root
     * Should not be used to collapse nodes (after expand) unless top node
     * @param tree
     * @param parent
     * @param expand
     */
    public static void expandAllExceptGroup(JTree tree, TreePath parent, boolean expand) {
        // Traverse children
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (@SuppressWarnings("unchecked")
            Enumeration<? extends TreeNode> e = node.children(); e.hasMoreElements();) {
                TreeNode n = e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAllExceptGroup(tree, path, expand);
            }
        }

        // On expand, a sub-agency node returns before its own path is expanded. On collapse it is
        // handled like any other node.
        if (node instanceof ViewNode) {
            boolean isSubAgency = ViewNode.NodeType.SUB_AGENCY.equals(((ViewNode) node).getType());
            if (isSubAgency && expand) {
                return; // Don't expand SubAgency node in Expand All
            }
        }

        // Expansion or collapse must be done bottom-up
        if (expand) {
            tree.expandPath(parent);
        } else {
            // !!! We should never collapse root node
            if (parent.getPathCount() != 1) {
                tree.collapsePath(parent);
            }
        }
    }

    public static void expandNodeToRoot(JTree jTree, TreePath path, boolean isExpand) {
        // Expansion or collapse must be done bottom-up
        if (isExpand) {
            jTree.expandPath(path);
        } else {
            // !!! We should never collapse root node
            if (path.getPathCount() != 1) {
                jTree.collapsePath(path);
            }
        }
        TreePath parentPath = path.getParentPath();
        if (parentPath != null) {
            // Each ancestor up to the root gets the same expand or collapse, starting from the
            // given path.
            expandNodeToRoot(jTree, parentPath, isExpand);
        }
    }

    /**
     * Return width of an HTML string in a JLabel.
     * 
     * @param JLabel l, the <code>JLabel</code> containing the HTML string.
     * @return <code>int</code>
     */
    public static int getWidthFromHTMLLabel(JLabel l) {
        return (int) getStringBoundFromHTMLLabel(l).getWidth();
    }

    /**
     * expand child nodes if previously expanded
     * 
     * @param jTree subjected JTree
     * @param parentPath treePath
     */
    public static void expandChildIfneed(JTree jTree, TreePath parentPath) {
        if (jTree == null || parentPath == null) {
            return;
        }

        int currentRow = jTree.getRowForPath(parentPath);
        currentRow += 1;
        TreePath treePath = jTree.getPathForRow(currentRow);

        // Rows directly below parentPath are visited while they stay its descendants. getRowCount
        // is read again on each pass, so rows added by expandRow are visited too. Every descendant
        // must be a Node.
        while (currentRow < jTree.getRowCount() && parentPath.isDescendant(treePath)) {
            Node node = (Node) treePath.getLastPathComponent();
            if (node.isExpanded()) {
                jTree.expandRow(currentRow);
            }
            currentRow += 1;
            treePath = jTree.getPathForRow(currentRow);
        }

    }

    /**
     * @return the combined icon instance
     */
    public static ImageIcon combineIcons(ImageIcon icon1, ImageIcon icon2) {
        if (icon1 == null || icon2 == null) {
            return null;
        }

        Image img1 = icon1.getImage();
        Image img2 = icon2.getImage();

        if (img1 == null || img2 == null) {
            return null;
        }

        int width1 = icon1.getIconWidth();
        int height1 = icon1.getIconHeight();

        int width2 = icon2.getIconWidth();
        int height2 = icon2.getIconHeight();

        int doubleWidth = width1 + width2;

        BufferedImage bimage = new BufferedImage(doubleWidth, Math.max(height1, height2), BufferedImage.TYPE_INT_ARGB);

        Graphics2D bimageContext = bimage.createGraphics();

        bimageContext.drawImage(img2, 0, 0, null);

        // The result is width1 + width2 wide and as tall as the taller icon. icon2 sits at the
        // left, and icon1 is centred vertically against it. For example, a 16x16 icon1 with a
        // 24x24 icon2 gives a 40x24 image with icon1 at (24,4).
        bimageContext.drawImage(img1, icon2.getIconWidth(), (icon2.getIconHeight() - icon1.getIconHeight()) / 2, null);

        ImageIcon combinedIcon = new ImageIcon(bimage);
        combinedIcon.setDescription("WithLock");
        return combinedIcon;
    }

    public static ImageIcon getIconUsingIconIndex(String index, MLNode node) throws FileNotFoundException {
        StringBuilder iconNameBldr = new StringBuilder();

        // Node types other than IWS and RESOURCE get no prefix. For example, index "012" on an IWS
        // node gives "iws012.png", which is also the cache key.
        if (MLNode.NodeType.IWS == node.getNodeType()) {
            iconNameBldr.append("iws");
        } else if (MLNode.NodeType.RESOURCE == node.getNodeType()) {
            iconNameBldr.append("rnic");
        }

        iconNameBldr.append(index);
        iconNameBldr.append(".png");

        if (logger.isDebugEnabled()) {
            logger.debug("Attempting to set icon for " + node.getId() + " to " + iconNameBldr);
        }
        ImageIcon endpointIcon = iconTable.get(iconNameBldr.toString());
        if (endpointIcon == null) {
            try {
                endpointIcon = new ImageIcon(getImageFromEndpointImagesDir(iconNameBldr.toString()));
                iconTable.put(iconNameBldr.toString(), endpointIcon);
            } catch (Exception e) {
                // probably file not found or something,
                // use the default which is index 0
                endpointIcon = iconTable.get("iws000.png");
                if (endpointIcon == null) {
                    endpointIcon = new ImageIcon(getImageFromEndpointImagesDir("iws000.png"));
                    iconTable.put("iws000.png", endpointIcon);
                }
                // Any failure while loading ends in FileNotFoundException. The default icon is
                // only placed in the cache here; it is not returned.
                throw new FileNotFoundException("Unable to locate endpoint icon, " + EP_ICON_DIR
                        + iconNameBldr.toString());
            }
        }

        return endpointIcon;
    }

    public static Color getEntityColor(ViewNode.NodeType type, boolean isSelected, boolean hasFocus) {

        if (isSelected || hasFocus) {
            // Palette column 2 is used for selected or focused nodes and column 1 otherwise. Rows
            // are indexed by ordinal, so the palette must follow the NodeType declaration order.
            return UIConstants.ENTITY_PALETTE[type.ordinal()][2];
        }
        return UIConstants.ENTITY_PALETTE[type.ordinal()][1];
    }

    public static long dayToMillisecond(int day) {
        // SECONDS_PER_DAY is a long, so the product is computed in long. For example, 2 days gives
        // 172,800,000 ms.
        return day * SECONDS_PER_DAY * 1000;
    }

    public static void printMLNodeList(MLNodeList list) {
        Iterator<MLNode> iterator = list.values().iterator();
        while (iterator.hasNext()) {
            MLNode mlNode = iterator.next();
            System.out.println(mlNode.toString());
        }
    }

    public static String getCurrentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static long generatFileID(MLNode node) {
        final int prime = 31;
        long result = 1;
        if (node != null) {
            // The result mixes the node hash with System.nanoTime. For a null node it is 31 * 31 +
            // nanoTime.
            result = prime * result + (node.hashCode());
        }
        result = prime * result + (System.nanoTime());
        return result;
    }

    public static DnDFileIdentifier.FileStatus resolveFileState(FileEvent event) {
        DnDFileIdentifier.FileStatus status = null;
        String statusStr = event.getMajorState();
        if (statusStr.equals("0")) {
            status = DnDFileIdentifier.FileStatus.NOT_EXIST;
        } else if (statusStr.equals("1")) {
            status = DnDFileIdentifier.FileStatus.IN_QUEUE;
        } else if (statusStr.equals("2")) {
            status = DnDFileIdentifier.FileStatus.IN_PROGRESS;
        } else if (statusStr.equals("3")) {
            status = DnDFileIdentifier.FileStatus.DOWNLOADED;
        } else if (statusStr.equals("4")) {
            status = DnDFileIdentifier.FileStatus.CANCELLED_DOWNLOAD;
        } else if (statusStr.equals("-1")) {
            status = DnDFileIdentifier.FileStatus.FAIL_TO_DOWNLOAD;
        }
        // Codes other than "-1" through "4" return null.
        return status;
    }

    /**
     * Base on file siz,and decimal position, format the number to appropriate
     * string value
     * 
     * @param longSize
     * @param decimalPos
     * @return
     */
    public static String formatSize(long longSize, int decimalPos) {
        NumberFormat fmt = NumberFormat.getNumberInstance();
        if (decimalPos >= 0) {
            fmt.setMaximumFractionDigits(decimalPos);
        }

        double val;
        double size = longSize;

        // Division is done in double, so the fractions remain. A unit is used only when the value
        // is strictly above 1. For example, 1,024 bytes shows as "1,024 bytes", and 1,572,864
        // bytes with one decimal shows as "1.5 MB".
        val = size / (1024 * 1024 * 1024);
        if (val > 1) {
            return fmt.format(val).concat(" GB");
        }

        val = size / (1024 * 1024);
        if (val > 1) {
            return fmt.format(val).concat(" MB");
        }

        val = size / (1024);
        if (val > 1) {
            return fmt.format(val).concat(" KB");
        }

        return fmt.format(size).concat(" bytes");
    }

    public static String formatFileSize(String value) {
        if (value == null) {
            return "";
        }
        int integer = Integer.parseInt(value);
        // value is in kilobytes and must parse as an int. The cast to long comes before
        // multiplying so large values do not overflow. For example, "2048" becomes 2,097,152
        // bytes, shown as "2 MB".
        long numberInbytes = (long) integer * 1024;
        return formatSize(numberInbytes, 1);
    }

    public static String[] extractTransferable(TransferHandler.TransferSupport info) {
        Transferable t = info.getTransferable();
        return extractTransferable(t);
    }

    public static String[] extractTransferable(Transferable t) {
        String[] ret = null;
        try {
            String importedData = (String) t.getTransferData(DataFlavor.stringFlavor);
            // The separator contains no regex metacharacters, so split treats it literally.
            // Trailing empty fields are dropped. The method returns null if string data cannot be
            // read.
            ret = importedData.split(GuiUtils.STRING_SEPERATOR);
        } catch (UnsupportedFlavorException e) {
            logger.error("The String flavor of data transfer is not supported");
        } catch (IOException e) {
            logger.error(e);
        }
        return ret;
    }

    /**
     * Debounce single click events using the default delay.
     * 
     * @return false if the single click event is not in "Deboucing"
     */
    public static boolean inDelay() {
        return inDelay(DEFAULT_DELAY_IN_MILLISECOND);
    }

    /**
     * Check if the mouse click event is in the period of debouncing
     * 
     * @param millisecond, the debounce period in ms
     * @return true if the still in the debouncing period
     */
    public static boolean inDelay(int millisecond) {
        // The first call starts a one-shot timer and returns false. Later calls return true until
        // the timer fires and clears clickTimer. The millisecond argument only matters on the call
        // that creates the timer.
        if (clickTimer == null) {
            clickTimer = new Timer(millisecond, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // mark the timer task ends
                    clickTimer = null;
                }
            });
            clickTimer.setRepeats(false);
            clickTimer.start();
            return false;
        }

        return true;
    }

    public static String getFormatedLogTime() {
        String time = DateFormatUtils.format(System.currentTimeMillis(), "HH:mm:ss");
        return time;
    }

    /**
     * check if vertically 2 rectangles intersect in margin of error
     * 
     * @param rect1
     * @param rect2
     * @param pad margin of error
     * @return
     */
    public static boolean isAdjacentVerticallyBy(Rectangle rect1, Rectangle rect2, int pad) {
        boolean ret = false;
        Rectangle intersect = rect1.intersection(rect2);
        // For rectangles that do not overlap vertically, Rectangle.intersection gives a negative
        // height equal to the gap. For example, y 0..10 and y 12..20 give -2, so dist is 2.
        // Overlapping rectangles give their overlap height instead, so an overlap larger than pad
        // returns false. Widths play no part.
        int dist = Math.abs(intersect.height);
        if (dist <= pad) {
            ret = true;
        }
        return ret;
    }

    public static URL getImageFromIWSImagesDir(String name) {
        return GuiUtils.class.getClassLoader().getResource(IWS_IMAGES_DIR + name);
    }

    public static URL getImageFromEndpointImagesDir(String name) {
        return GuiUtils.class.getClassLoader().getResource(EP_ICON_DIR + name);
    }

    public static InputStream getInputStreamFromEndpointImageDir(String name) {
        // Class.getResourceAsStream resolves names without a leading '/' against this class's
        // package, so the slash is needed here. The ClassLoader.getResource calls above take the
        // directory path without one.
        return GuiUtils.class.getResourceAsStream("/" + EP_ICON_DIR + name);
    }

    /**
     * Read the file containing icon indexes; lines that do not start with an
     * integer are skipped.
     * 
     * @param fileName
     * @return
     */
    public static List<String> parseIconIndexFile(String fileName) {
        List<String> ret = new ArrayList<String>();

        InputStream is = getInputStreamFromEndpointImageDir(fileName);
        @SuppressWarnings("resource")
        Scanner input = new Scanner(is);
        Scanner lineScanner = null;
        while (input.hasNextLine()) {
            lineScanner = new Scanner(input.nextLine());
            // omit the non-integer data on the top of the file
            if (lineScanner.hasNextInt()) {
                // Nothing has been read from lineScanner yet, so nextLine returns the whole line,
                // integer included. fileName must name an existing resource under EP_ICON_DIR.
                ret.add(lineScanner.nextLine());
            }
        }

        return ret;
    }

    public static String iconNameFormater(int iconName) {
        // Pads to three digits, so 7 gives "007", matching names such as iws000.png. Values over
        // 999 keep all their digits.
        String formattedString = MessageFormat.format("{0,number,000}", iconName);
        return formattedString;
    }

    /**
     * this method will search the direct children of the FilterSet and find
     * the FilterSet with the id matched to target
     * 
     * @param filters
     * @param target
     * @return
     */
    public static FilterSet findFilter(FilterSet filters, String target) {
        FilterSet ret = null;
        if (filters == null || StringUtils.isEmpty(target)) {
            return ret;
        }

        if (filters.getCriteriaCount() == 0) {
            return ret;
        }

        List<Criterion> list = filters.getCriteria();
        for (Criterion criterion : list) {
            // Only direct children of type CRITERION_GROUP are checked, and these are cast to
            // FilterSet. The first one whose id matches is returned.
            if (CriterionType.CRITERION_GROUP != criterion.getType()) {
                continue;
            }

            FilterSet tmp = (FilterSet) criterion;
            // TODO: can be extended to return list of matched filters
            if (target.equals(tmp.getId())) {
                ret = tmp;
                break;
            }
        }

        return ret;
    }

    /**
     * Automatic Agency Filter for List Manager
     * 
     * @param listMgr
     * @param listName
     * @param agencyName
     */
    public static void addAgencyFilter(MLEndpointListManager listMgr, String listName, String agencyName) {
        try {
            FilterSet filters = listMgr.getList(listName).getFilters();
            if (filters == null) {
                filters = new FilterSet(listName);
                listMgr.getList(listName).setFilters(filters);
            }

            FilterSet agencyFilter = findFilter(filters, "AgencyName");
            // All agency criteria share one "AgencyName" group and are joined with "or". Adding
            // the same agency again adds another criterion.
            if (agencyFilter == null) { // initiate a new one if not exist
                agencyFilter = new FilterSet("AgencyName");
                filters.add(agencyFilter);
            }

            Criterion criterion = new Criterion(CriterionType.ENDPOINT_AGENCY, CriterionOperator.equal, agencyName);

            agencyFilter.add(criterion, CriterionOperator.or);

        } catch (InvalidArgumentException e1) {
            logger.error("Adding filter rule failed", e1);
        }

    }

    /**
     * remove agency filter did in previous applying agency filter
     * 
     * @param listMgr
     * @param listName
     * @param agencyName
     */
    public static void removeAgencyFilter(MLEndpointListManager listMgr, String listName, String agencyName) {
        FilterSet filters = listMgr.getList(listName).getFilters();
        if (filters == null) {
            return;
        }

        FilterSet agencyFilter = findFilter(filters, "AgencyName");

        if (agencyFilter != null) { // remove a supposed rule if removing agency
                                    // filtering
            agencyFilter.removeAllValueContains(agencyName);
        }

    }

    /**
     * look through the - elem and add list of all agencies found
     * 
     * @param listMgr
     * @param listName
     * @param listElem
     */

    public static void importAgencyToFilters(MLEndpointListManager listMgr, String listName, Element listElem) {

        NodeList nodeList = listElem.getElementsByTagName("Entry");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element elem = (Element) nodeList.item(i);
            // Every Entry needs a Type child, and AGENCY entries also need an Id child.
            String type = elem.getElementsByTagName("Type").item(0).getTextContent().trim();
            if (MLNode.NodeType.parse(type) == MLNode.NodeType.AGENCY) {
                String id = elem.getElementsByTagName("Id").item(0).getTextContent().trim();
                addAgencyFilter(listMgr, listName, id);
            }
        }

        try {
            FilterSet filters = listMgr.getList(listName).getFilters();
            if (filters == null) {
                filters = new FilterSet(listName);
                listMgr.getList(listName).setFilters(filters);
            }

            filters.add(UIConstants.ACTIVE_STATUS_FILTER);
            filters.add(UIConstants.IWS_TYPE_FILTER);

        } catch (InvalidArgumentException e) {
            logger.error("", e);
        }

    }

    public static JOptionPane createOptionPane(String message, int messageType, int optionType) {
        JOptionPane pane = new JOptionPane(message, messageType, optionType);

        Component[] components = pane.getComponents();
        for (Component comp : components) {
            if (comp instanceof JButton) {
                JButton button = (JButton) comp;
                if (button.getText().equalsIgnoreCase("Yes")) {
                    button.setForeground(UIConstants.DIALOG_GREEN_COLOR);
                } else if (button.getText().equalsIgnoreCase("No")) {
                    button.setForeground(UIConstants.DIALOG_WARNING_COLOR);
                }
            }
        }

        return pane;

    }

    public static String translateLineBreakCharacter(String fromString) {
        // Newlines become HTML breaks for use in HTML label text.
        return fromString.replace("\n", " <br>");
    }

    /**
     * @return the licDialogDisplayed
     */
    public static boolean isLicDialogDisplayed() {
        return licDialogDisplayed;
    }

    public static void pupupLicenseInfo(Frame frame) {
        // Only one license dialog is kept. A second call brings the open one to the front. Both
        // the closing and closed events clear the flag, so either way of closing the dialog allows
        // a new one.
        if (licDialogDisplayed) {
            licenseDialog.toFront();
            return;
        }

        licenseDialog = new MLLicenseDialog(frame, false, false, false);
        licenseDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                licDialogDisplayed = false;
                licenseDialog = null;
            }

            @Override
            public void windowClosing(WindowEvent e) {
                licDialogDisplayed = false;
                licenseDialog = null;
            }
        });
        licDialogDisplayed = true;
        // set an icon when there is no owner frame
        if (frame == null) {
            URL imageURL = ClassLoader.getSystemResource("net/rendara/ims/client/iws/images/smr_logo_icon.jpg");
            licenseDialog.setIconImage(Toolkit.getDefaultToolkit().createImage(imageURL));
        }

        licenseDialog.setVisible(true);
    }

    public static String md5Encode(String input) {
        byte[] s;
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
            // The digest is taken over the UTF-8 bytes, so the result does not depend on the
            // platform charset. An empty string is returned when MD5 is not available.
            m.update(input.getBytes("UTF8"));
        } catch (NoSuchAlgorithmException e) {
            logger.error("", e);
        } catch (UnsupportedEncodingException e) {
            logger.error("", e);
        }

        if (m == null) {
            return "";
        } else {
            s = m.digest();
            return Base64.encodeBytes(s);
        }
    }

    /**
     * escape all meta characters in a string
     * 
     * @param input
     * @return
     */
    public static String escapeAllMetaChars(String input) {
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        String ret = input;

        String pattern = ".*[\\*\\[\\]\\^\\.\\(\\)\\+\\$\\?\\\\].*";
        if (input.matches(pattern)) {
            // Backslashes must be doubled before any other character is escaped, or the
            // backslashes added for '.', '(' and so on would be doubled as well. For example, a.b
            // becomes a\.b, and a\b becomes a\\b.
            ret = input.replace("\\", "\\\\");
            ret = ret.replace(".", "\\.");
            ret = ret.replace("(", "\\(");
            ret = ret.replace(")", "\\)");
            ret = ret.replace("*", "\\*");
            ret = ret.replace("[", "\\[");
            ret = ret.replace("]", "\\]");
            ret = ret.replace("?", "\\?");
            ret = ret.replace("+", "\\+");
            ret = ret.replace("^", "\\^");
            ret = ret.replace("$", "\\$");
        }
        return ret;
    }

    /**
     * unescape all meta characters in a string
     */
    public static String unEscapeAllMetaChars(String input) {
        if (StringUtils.isEmpty(input)) {
            return input;
        }

        String ret = input;

        String pattern = ".*[\\\\\\*\\\\\\\\[\\\\\\\\]\\\\\\\\^\\\\\\\\.\\\\\\\\(\\\\"
                + "\\\\)\\\\\\\\+\\\\\\\\$\\\\\\\\?\\\\\\\\].*";
        if (input.matches(pattern)) {
            // Double backslashes are swapped for the placeholder first, so the next step removes
            // only single escaping backslashes; the placeholder is then turned back into one
            // backslash. For example, a\.b\\c becomes a.b\c.
            ret = input.replace("\\\\", UNPRINTED_CHARS);
            ret = ret.replace("\\", "");
            ret = ret.replace(UNPRINTED_CHARS, "\\");
        }

        return ret;
    }

    public static boolean isResourceTree(JTree selectedTree) {
        boolean ret = false;
        ViewNode root = (ViewNode) selectedTree.getModel().getRoot();
        if (root != null && EndpointListTypeEnum.RESOURCE.toString().equals(root.getName())) {
            ret = true;
        }
        return ret;
    }

    /**
     * check if a treepath is agency node
     * 
     * @param selPath
     * @return
     */
    public static boolean isAgencyNode(TreePath selPath) {
        boolean ret = false;
        if (selPath == null) {
            return ret;
        }

        Object obj = selPath.getLastPathComponent();
        if (obj instanceof ViewNode) {
            ViewNode viewNode = (ViewNode) selPath.getLastPathComponent();
            if (viewNode != null && ViewNode.NodeType.AGENCY.equals(viewNode.getType())) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * check if the selectedNode is an agency
     * 
     * @param selectedNode
     * @return
     */
    public static boolean isAgencyNode(ViewNode<MLNode> selectedNode) {
        boolean ret = false;
        if (selectedNode == null) {
            return ret;
        }

        if (ViewNode.NodeType.AGENCY.equals(selectedNode.getType())) {
            ret = true;
        }
        return ret;
    }

    public static boolean isGenericGroupNode(ViewNode<MLNode> selectedNode) {
        boolean ret = false;
        if (selectedNode == null) {
            return ret;
        }

        if (ViewNode.NodeType.GENERIC_GROUP.equals(selectedNode.getType())) {
            ret = true;
        }
        return ret;
    }

    public static Rectangle convertPoint(Rectangle rect, Point p) {
        if (rect == null || p == null) {
            return null;
        }
        Rectangle ret = new Rectangle(p.x + rect.x, p.y + rect.y, rect.width, rect.height);
        return ret;
    }

    public static String formateDateString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
        return formatter.format(date);
    }

    public static String getCommunityIdfromName(String commStr) {
        String id = null;
        if (commStr != null) {
            // For example, "North" gives "North:COMM".
            id = commStr + ":COMM";
        }
        return id;
    }

    public static Player createMediaPlayer(URL url, boolean isLoop) throws NoDataSourceException, IOException,
            NoPlayerException, CannotRealizeException {
        DataSource ds = Manager.createDataSource(url);
        Player player = Manager.createRealizedPlayer(ds);
        if (isLoop) {
            player.addControllerListener(new MyControllerListener());
        } else {
            player.addControllerListener(new ControllerListener() {
                @Override
                public void controllerUpdate(ControllerEvent event) {
                    Player p = (Player) event.getSourceController();
                    // EndOfMediaEvent is a StopEvent, so a non-looping player is closed both when
                    // playback ends and when it is stopped explicitly; it cannot be restarted
                    // afterwards.
                    if (event instanceof StopEvent) {
                        p.close();
                    }
                }
            });
        }
        return player;
    }

    /**
     * Simple function to loop media playback
     */
    private static class MyControllerListener implements ControllerListener {
        @Override
        public void controllerUpdate(ControllerEvent evt) {
            // On end of media the player rewinds to time zero and starts again, so a looping
            // player plays until it is stopped or closed by the caller.
            if (evt instanceof EndOfMediaEvent) {
                Player p = (Player) evt.getSourceController();
                p.setMediaTime(new Time(0));
                p.start();
            }
        }
    }

    public static String getVLCCommand(String url, String title) {
        SysResourceManager sysMgr = SysResourceManager.getInstance();
        String path = sysMgr.getImageResPath("smr_logo_icon.jpg");
        // Argument positions follow VLC_COMMAND: {0} url, {1} title, {2} logo path, {3} VLC path.
        // The VLC path is written directly in front of "vlc", so it must be empty or end with a
        // path separator.
        return MessageFormat.format(VLC_COMMAND, url, title, path, sysMgr.getVLCpath());
    }

    public static String[] getStartVideoCommand(String url, String title, String playerId) {
        SysResourceManager sysMgr = SysResourceManager.getInstance();
        // The templates are copied so the static array is never overwritten by one call's values.
        String[] ret = Arrays.copyOf(START_VIDEO_COMMAND, START_VIDEO_COMMAND.length);
        int i = 0;
        // The left side ret[i] is evaluated before i++ on the right, so each line formats slot i
        // into itself and then moves to the next slot. The argument order must match
        // START_VIDEO_COMMAND: scripts path, title, url, logo path, player id.
        ret[i] = String.format(ret[i++], sysMgr.getScriptsPath());
        ret[i] = String.format(ret[i++], title);
        ret[i] = String.format(ret[i++], url);
        ret[i] = String.format(ret[i++], sysMgr.getImageResPath("smr_logo_icon.jpg"));
        ret[i] = String.format(ret[i++], playerId);
        return ret;
    }

    public static String[] getStopVideoCommand(String playerId) {
        SysResourceManager sysMgr = SysResourceManager.getInstance();
        String[] ret = Arrays.copyOf(STOP_VIDEO_COMMAND, STOP_VIDEO_COMMAND.length);
        int i = 0;
        // Same in-place pattern as the start command: slot 0 gets the scripts path and slot 1 gets
        // the player id.
        ret[i] = String.format(ret[i++], sysMgr.getScriptsPath());
        ret[i] = String.format(ret[i++], playerId);
        return ret;
    }

    public static String concatStringArray(String[] cmd) {
        if (cmd == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cmd.length; i++) {
            // Each element is followed by a space, including the last. An empty array gives "".
            sb.append(cmd[i]).append(" ");
        }
        return sb.toString();
    }

    /**
     * Parse the FTP string and turn it to URL if possible
     * 
     * @param str, ftp url in string
     * @return <code>URL</code>
     */
    public static URL parseFtpUrl(String str) {
        URL ret = null;
        if (str != null) {
            try {
                ret = new URL(str);
            } catch (MalformedURLException e) {
                logger.error("", e);
            }
        }
        return ret;
    }

    /**
     * Get all ip addresses of the local network interfaces
     * 
     * @return List of ip addresses of the local interfaces
     */
    public static List<InetAddress> getAllLocalIPs() {
        List<InetAddress> list = new ArrayList<InetAddress>();

        // get all local network interfaces
        Enumeration<NetworkInterface> nets;
        try {
            nets = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
            return list;
        }

        if (nets != null) {
            while (nets.hasMoreElements()) {
                NetworkInterface netif = nets.nextElement();
                Enumeration<InetAddress> inetAddresses = netif.getInetAddresses();
                // Every address of every interface is included, loopback and IPv6 too. The list is
                // empty when interfaces cannot be listed.
                list.addAll(Collections.<InetAddress> list(inetAddresses));
            }
        }

        return list;
    }

    /**
     * Read version info from jar file
     * 
     * @return String of version info
     */
    public static String getVersionInfoFromJar() {
        // Returns null unless the package manifest sets Implementation-Version.
        return GuiUtils.class.getPackage().getImplementationVersion();
    }

    /**
     * this method will load all properties data from iws.xml into an instance
     * of <code>Properties<code>
     * 
     * @return Properties
     */
    public static Properties loadPropertyFromFile() {

        IwsPropertyParser parser = new IwsPropertyParser();
        String fileName = SysResourceManager.getInstance().getIwsXMLFileName();
        logger.debug("loading properties data from " + fileName);

        Properties properties = new Properties();

        // load data from iws.xml if it exists and is not empty

        try {
            File propertyFile = new File(fileName);

            // A missing or empty file yields empty Properties.
            if (propertyFile != null && propertyFile.exists() && propertyFile.length() > 0) {
                Document doc = parser.parse(propertyFile);
                if (doc != null) {
                    parser.populateProperties(properties, doc);
                }
            }

        } catch (IOException e) {
            logger.error(e);
            logger.error("Fail to load property data file");
        }
        return properties;
    }

    /**
     * Test if the char array contains one or more Chinese char(CJK Unified
     * Ideographs) return true only if one or more
     * 
     * @param str char array of a string
     * @return true if it contains Chinese char
     */
    public static boolean containChineseChar(char[] str) {
        boolean ret = false;
        for (char c : str) {
            // Only the base CJK Unified Ideographs block counts; extension and compatibility
            // blocks do not.
            if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * check if s contains only alphanumeric character + -
     * 
     * @param str String to test input string
     * @return true if it only contains alphanumeric
     */
    public static boolean isAlphaNumericHyphen(String str) {
        // An underscore is also accepted, and an empty string matches.
        String pattern = "^[0-9a-zA-Z\\-_]*$";

        if (str != null) {
            return str.matches(pattern);
        }
        return false;
    }

    public static Location parseGeoCoords(Map<String, String> map) {
        Location loc = null;
        if (map.get("GeoCoords") != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("GeoCoords: " + map.get("GeoCoords"));
            }

            // Double.MAX_VALUE stays for any coordinate that is missing or not numeric, and
            // Location still gets built.
            double lon = Double.MAX_VALUE;
            double lat = Double.MAX_VALUE;
            // Spaces are removed and the value is split on ','. The first number is the latitude
            // and the second the longitude. For example, "45.5, -73.6" gives lat 45.5 and lon
            // -73.6. Scanner parses with the default locale.
            String str = map.get("GeoCoords").replace(" ", "");

            try (Scanner scanner = new Scanner(str);) {
                scanner.useDelimiter(",");
                if (scanner != null) {
                    if (scanner.hasNextDouble()) {
                        lat = scanner.nextDouble();
                    }

                    if (scanner.hasNextDouble()) {
                        lon = scanner.nextDouble();
                    }
                }
            } catch (NullPointerException e) {
                // keep the default coordinates
            }

            // Location takes longitude first.
            loc = new Location(lon, lat);

        }
        return loc;
    }

}
