/*
 * Handles drag, drop and paste for the incident file list, turning Swing data transfers into
 * events for FileTransferListenerInterface listeners. Dragging a local or downloaded file exports
 * a string holding a signature, the source incident name and the file's path. Dragging a remote
 * file instead asks the listeners to fetch it and starts no drag. Drops of file lists, URI lists
 * or strings become local DnDFileIdentifiers passed to localFileAdded. setIncidentFrame must be
 * given an IncidentFrame before dragging or before string drops are checked, and dispose leaves
 * the handler unusable.
 */
package net.rendara.ims.client.dndfilelist;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.rendara.ims.client.iws.guirevamp.IncidentFrame;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileTransferHandler extends TransferHandler {
    
	private static Log logger = LogFactory.getLog(FileTransferHandler.class);
     
    /**
     * MIME type for text/uri-list drops, whose data is one String holding one URI per line.
     */
    private static final String URI_LIST_MIME_TYPE = "text/uri-list;class=java.lang.String";
    private Vector fileTransferListeners = new Vector();
    private JComponent incFrame = null;    
    
    /**
     * Marker placed first in exported strings. canImport rejects string drops whose first element
     * differs, so only strings built by createTransferable are accepted as cross-incident moves.
     */
    private static final String SIGNATURE = "93415125";
    /**
     * Delimiter between the signature, incident name and path in an exported string.
     */
    private static final String STRING_SEPERATOR = "<%>";
    
    private DataFlavor URI_LIST_FLAVOR;
    
    /**
     * Read from the "fileServer" setting; when false, canImport(TransferSupport) refuses every
     * drop.
     */
    private boolean isFileServer;

    public FileTransferHandler() {

        try {
            // If the flavor can't be built, the error is only logged and URI_LIST_FLAVOR stays
            // null.
            URI_LIST_FLAVOR = new DataFlavor(URI_LIST_MIME_TYPE);
        }
        catch (ClassNotFoundException e) {
            logger.error(e);
        }
        SysConfigurator sysConfig  = SysConfigurator.getInstance();
        // Requires the "fileServer" configuration entry to hold a Boolean, since it is cast and
        // unboxed here.
        isFileServer = (Boolean) sysConfig.getConfig("fileServer");
    }

    public Transferable createTransferable(JComponent c) {

        logger.debug("Transferable request");

        ((JList) c).getSelectedIndex();
        // Only the single selected value is exported.
        DnDFileIdentifier selectedFileIdentifier = (DnDFileIdentifier) ((JList) c).getSelectedValue();

        // Files with a local copy are exported by path. For example, incident "Flood" and path
        // "/data/a.pdf" give the signature followed by "<%>Flood<%>/data/a.pdf".
        if (selectedFileIdentifier.isFileLocal() || selectedFileIdentifier.isDownloaded()) {
            logger.debug("Preparing to move file: " + selectedFileIdentifier.getFileName());            
            String sourceIncident = ((IncidentFrame) getIncidentFrame()).getIncident().getName();
            StringBuilder builder = new StringBuilder(SIGNATURE);
            builder.append(STRING_SEPERATOR).append(sourceIncident);
            builder.append(STRING_SEPERATOR).append(selectedFileIdentifier.getLocation());
            return new StringSelection(builder.toString());
        }
        else {
            // A remote file has nothing local to drag, so the gesture becomes a download request
            // with no incident path, and returning null means no drag takes place.
            triggerRemoteFileRequest(selectedFileIdentifier, null);
            return null;
        }

    }
    
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        logger.debug("FileExportHandler.canImport()");

        return super.canImport(comp, transferFlavors);
    }

    /**
     * Checks flavors in order. File lists and URI lists are accepted outright, while strings must
     * carry the signature and come from another incident.
     */
    public boolean canImport(TransferSupport support) {        
        logger.debug("FileExportHandler.canImport()");
        
        if (!isFileServer){
        	return false;
        }
        
        boolean ret = false;

        if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            ret = true;
        }
        else if (support.isDataFlavorSupported(URI_LIST_FLAVOR)) {
            ret = true;
        }
        else if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {              
            // Element 0 is read as the signature, element 1 as the source incident and element 2
            // as the path, the order createTransferable writes them. A null array or one with
            // fewer than three elements leaves ret false.
            String[] strArray = GuiUtils.extractTransferable(support);
            String targetIncident = ((IncidentFrame) getIncidentFrame()).getIncident().getName();
            if (strArray != null && strArray.length >= 3) {
                if (!SIGNATURE.equals(strArray[0]))
                    return false;
                // Dropping onto the incident the file came from is refused.
                if (targetIncident.equals(strArray[1])) {
                    //dragging within the same incident
                    ret = false;
                }
                else {
                    ret = true;
                } 
            }
        }

        return ret;
    }

    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        logger.debug("FileExportHandler.exportAsDrag()");
        super.exportAsDrag(comp, e, action);
    }

    protected void exportDone(JComponent source, Transferable data, int action) {
        logger.debug("FileExportHandler.exportDone()");
        super.exportDone(source, data, action);
    }

    public void exportToClipboard(JComponent comp, Clipboard clip, int action)
            throws IllegalStateException {
        logger.debug("FileExportHandler.exportToClipboard()");
        super.exportToClipboard(comp, clip, action);
    }

    public int getSourceActions(JComponent c) {
        logger.debug("FileExportHandler.getSourceActions()");
        // Only copy is offered to drop targets, and exportDone adds no removal of its own.
        return TransferHandler.COPY;
    }

    public Icon getVisualRepresentation(Transferable t) {
        logger.debug("FileExportHandler.getVisualRepresentation()");
        return super.getVisualRepresentation(t);
    }

    /**
     * Turns each dropped item into a DnDFileIdentifier for a local file, stamped with its
     * last-modified time, and hands it to every listener's localFileAdded.
     */
    public boolean importData(JComponent c, Transferable t) {

        if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            List<File> fileList;
            try {
                fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
                for (int f = 0; f < fileList.size(); f++) {
                    File currentFile = fileList.get(f);
                    String newFileName = currentFile.getName();
                    String newFilePath = currentFile.getAbsolutePath();
                    DnDFileIdentifier newFile = new DnDFileIdentifier(newFileName, newFilePath, true);
                    newFile.setTimeStamp(currentFile.lastModified());
                    triggerLocalFileAdded(newFile);
                }
                return true;
            }
            catch (UnsupportedFlavorException ufe) {
                logger.error("importData: unsupported data flavor");
                return false;
            }
            catch (IOException e) {
                logger.error(e);
                return false;
            }

        }
        else if (t.isDataFlavorSupported(URI_LIST_FLAVOR)) {
            List<File> fileList;
            try {
                fileList = textURIListToFileList((String) t.getTransferData(URI_LIST_FLAVOR));
                for (File file : fileList) {
                    String fileName = file.getName();
                    String location = file.getAbsolutePath();
                    // Directories are refused one at a time with a warning dialog, and the
                    // remaining dropped files are still processed.
                    if(file.isDirectory()){
                    	StringBuilder builder = new StringBuilder("\"");
                    	builder.append(fileName).append("\"");
                    	builder.append(" is a directory and can not be added.");
                    	IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), "Can't add directory", builder.toString(), AbstractMLDialog.MessageType.WARNING_TYPE );
             			d.showDialog();
             			d.disposeDialog();
             			continue;
                    }                    
                    try {
                    	/* Short pause before registering each file */                    	
						Thread.sleep(1);
					} catch (InterruptedException e) {						
						logger.error(e);
					}
                    DnDFileIdentifier newFile = new DnDFileIdentifier();
                    newFile.setFileName(fileName);
                    newFile.setLocation(location);
                    newFile.setTimeStamp(file.lastModified());
                    newFile.setFileLocal(true);
                    triggerLocalFileAdded(newFile);
                }
            }
            catch (UnsupportedFlavorException e) {
                logger.error("importData: unsupported data flavor");
                e.printStackTrace();
            }
            catch (IOException e) {
                logger.error(e);
                e.printStackTrace();
            }
        }
        else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {

            try {
                String strData = (String) t.getTransferData(DataFlavor.stringFlavor);
                String fileName = null;
                // A string from createTransferable carries the path as its third element; any
                // other string is taken as the path or paths themselves.
                if (strData.contains(STRING_SEPERATOR)) {
                    String[] strArray = GuiUtils.extractTransferable(t);
                    fileName = strArray[2];
                }
                else
                    fileName = (String) t.getTransferData(DataFlavor.stringFlavor);
                // A plain string may hold several paths, separated by CRLF.
                String[] fileList = fileName.split("\r\n");
                for (int i = 0; i < fileList.length; i++) {
                	
					// Only the first "file:" prefix is dropped; for example, "file:/tmp/a.txt"
					// becomes "/tmp/a.txt".
					String path = fileList[i].replaceFirst("file:", "");
					File file = new File(path);
					File parent = file.getParentFile();
					if (parent == null)
					    parent = file;
					String newFilePath = file.getAbsolutePath();
                    DnDFileIdentifier newFile = new DnDFileIdentifier();
                    newFile.setFileName(file.getName());
                    newFile.setLocation(newFilePath);
                    newFile.setFileLocal(true);
                    newFile.setTimeStamp(file.lastModified());
                    triggerLocalFileAdded(newFile);
                }
                
            }
            catch (UnsupportedFlavorException e) {
                logger.error("importData: unsupported data flavor");
                e.printStackTrace();
            }
            catch (IOException e) {
                logger.error(e);
                e.printStackTrace();
            }

            // Errors while reading the string are logged, and the method still reports the drop as
            // imported.
            return true;
        }

        return false;
    }

    public boolean importData(TransferSupport support) {
        logger.debug("FileExportHandler.importData()");
        // The inherited implementation delegates to importData(JComponent, Transferable) above.
        return super.importData(support);
    }

    protected boolean hasFileFlavor(DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
                return true;
            }
        }
        return true;
    }

    public void addFileTransfertListener(FileTransferListenerInterface listener) {
        fileTransferListeners.add(listener);
    }

    /**
     * Called from createTransferable with a null incidentPath; listeners run on the calling thread
     * in registration order.
     */
    private void triggerRemoteFileRequest(DnDFileIdentifier fileIdentifier, String incidentPath) {
        FileTransferListenerInterface currentListener;
        for (int i = 0; i < fileTransferListeners.size(); i++) {
            currentListener = (FileTransferListenerInterface) fileTransferListeners.get(i);
            currentListener.requestRemoteFile(fileIdentifier, incidentPath);
        }
    }

    private void triggerLocalFileAdded(DnDFileIdentifier fileIdentifier) {
        FileTransferListenerInterface currentListener;
        for (int i = 0; i < fileTransferListeners.size(); i++) {
            currentListener = (FileTransferListenerInterface) fileTransferListeners.get(i);
            currentListener.localFileAdded(fileIdentifier);
        }
    }

    /**
     * @return Returns the incFrame.
     */
    private JComponent getIncidentFrame() {
        return incFrame;
    }

    /**
     * @param incFrame The incFrame to set.
     */
    public void setIncidentFrame(JComponent incFrame) {
        this.incFrame = incFrame;
    }

    /**
     * Clears and drops the listener list and the frame, so no further transfer events can be
     * delivered after this call.
     */
    public void dispose() {
        fileTransferListeners.removeAllElements();
        fileTransferListeners = null;
        incFrame = null;
    }

    /**
     * Parses text/uri-list data as in RFC 2483. Lines starting with '#' are comments, and each
     * other line must be a file: URI.
     */
    private List<File> textURIListToFileList(String data) {
        List<File> list = new ArrayList<File>(1);
        for (StringTokenizer st = new StringTokenizer(data, "\r\n"); st.hasMoreTokens();) {
            String s = st.nextToken();
            if (s.startsWith("#")) {
                // the line is a comment (as per the RFC 2483)
                continue;
            }
            try {
                URI uri = new URI(s);
                // Malformed lines and non-file URIs are skipped after printing the stack trace, so
                // one bad line doesn't stop the others.
                File file = new File(uri);

                list.add(file);
            }
            catch (URISyntaxException e) {
                // malformed URI
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                // the URI is not a valid 'file:'
                e.printStackTrace();
            }
        }
        return list;
    }
}
