/*
 * Builds a collapsible Swing panel inside an incident frame that lists the incident's shared
 * files, lets the user share a local file and downloads remote ones. A click on the arrow button
 * or on the top strip switches between a 25-pixel collapsed state and a 175-pixel expanded state
 * that shows the drag-and-drop list and the share button, then asks the desktop to lay out again.
 * Shared files go through addLocalShare, which records them in the application's shared file store
 * and then either uploads them over FTP or sends a share request directly. Downloads run on a
 * background thread into the temporary directory while a polling monitor drives a progress dialog,
 * and the result is then copied to the location the user chose.
 */
package net.rendara.ims.client.iws.guirevamp;

import com.cqs.ftp.FTP;
import com.cqs.ftp.TransferMonitor;
import com.cqs.ftp.TransferThread;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.GrayFilter;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.dalnovan.ims.client.common.MLFTPClient;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.process.ExitListener;
import net.dalnovan.ims.client.common.process.ListenableProcess;
import net.dalnovan.ims.client.fileshare.manager.SharedFileStore;
import net.dalnovan.ims.client.model.FlowState;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.dndfilelist.DnDFileIdentifier;
import net.rendara.ims.client.dndfilelist.DnDFileListPanel;
import net.rendara.ims.client.dndfilelist.FileTransferListenerInterface;
import net.rendara.ims.client.dndfilelist.SimpleFTPClient;
import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.model.node.PatchNode;
import net.rendara.ims.client.iws.ui.ProgressParent;
import net.rendara.ims.client.iws.ui.dialog.DialogProgress;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * Registers itself as the transfer listener of its file list panel, so the list's add, remove and
 * transfer callbacks arrive in localFileAdded, localFileRemoved and transferFile.
 */
public class SharedFilesPanel extends JPanel implements FileTransferListenerInterface, ProgressParent {

    /**
     * Owning frame; it supplies the incident node, the FTP client, the conduit handler and the
     * notification flags, and dispose sets it to null.
     */
    private IncidentFrame incFrame;

    private DnDFileListPanel dndFileListPanel;

    protected JButton buttonShareFile;

    protected JButton buttonUp;
    private java.awt.event.ActionListener buttonUpListener;
    private java.awt.event.ActionListener sendListener;

    /**
     * Collapsed flag, set to true at the end of construction; icons, painting, isClosed and
     * getHeights all read it.
     */
    private boolean isMinimized;

    /**
     * Gray version of the large background, computed once and painted when the panel is expanded
     * but disabled.
     */
    private Image grayedImage = GrayFilter.createDisabledImage(IwsImages.BIG_FILES.getImage());

    /**
     * Client used for downloads and for unsharing removed files; dispose sets it to null.
     */
    private SimpleFTPClient ftpClient = new SimpleFTPClient();

    /**
     * Starts as an unstarted placeholder so getThread has a value before any download, and is
     * replaced by each transferFile call.
     */
    private Thread downloadThread = new Thread();

    /**
     * Shared by the panel and both buttons so that a click anywhere clears the frame's
     * notifications.
     */
    private java.awt.event.MouseListener myMouseListner;

    /**
     * These heights match the 25 and 175 returned by getHeights and the 25-pixel click strip set
     * up in initGUI.
     */
    final private static Dimension MINIMIZED_SIZE = new Dimension(265, 25);
    final private static Dimension MAXIMIZED_SIZE = new Dimension(265, 175);

    protected final static String DOWNLOAD_DIR = System.getProperty("java.io.tmpdir");

    /**
     * Static, so the folder of the last shared file is remembered across every panel and offered
     * the next time the chooser opens.
     */
    private static String savedSharingDirectory = null;

    private static Log log = LogFactory.getLog(SharedFilesPanel.class);

    /**
     * When false, setEnableShareButton keeps the share button disabled whatever state the panel is
     * in.
     */
    private boolean isFileServer;

    public SharedFilesPanel(final IncidentFrame incidentFrame) {
        super();

        this.incFrame = incidentFrame;
        final SysConfigurator sysConfig = SysConfigurator.getInstance();
        // The "fileServer" setting must exist as a Boolean, because the cast result is unboxed
        // into a primitive field.
        this.isFileServer = (Boolean) sysConfig.getConfig("fileServer");
        // initGUI attaches this listener to the panel and to both buttons, so it has to be created
        // first.
        this.myMouseListner = new MyMouseListener();

        initGUI();
        // Set after initGUI, which has already applied the collapsed size and hidden the list, so
        // the flag matches what is on screen.
        isMinimized = true;
    }

    /**
     * Detaches the listeners before dropping the references, then disposes the list panel; after
     * this the buttons and the list are null, so the panel can't be painted or toggled again.
     */
    public void dispose() {
        this.incFrame = null;
        this.buttonUp.removeActionListener(buttonUpListener);
        this.buttonUp.removeMouseListener(myMouseListner);
        this.buttonUp = null;

        this.buttonShareFile.removeActionListener(sendListener);
        this.buttonShareFile.removeMouseListener(myMouseListner);
        this.buttonShareFile = null;

        this.removeMouseListener(myMouseListner);
        this.myMouseListner = null;

        this.ftpClient = null;

        this.dndFileListPanel.dispose();
        this.dndFileListPanel = null;
    }

    /**
     * Places the arrow button at row 0, the file list at row 1 and the share button at the right
     * of row 2. It reads the frame's incident node, so incFrame must be set before it runs.
     */
    private void initGUI() {

        GridBagLayout thisLayout = new GridBagLayout();
        thisLayout.columnWeights = new double[]{0.1, 0.1, 0.1};
        thisLayout.columnWidths = new int[]{7, 7, 7};
        setLayout(thisLayout);
        setPreferredSize(MINIMIZED_SIZE);
        setBackground(IwsImages.SMART_LINK_GRAY);
        setForeground(Color.WHITE);
        addMouseListener(this.myMouseListner);

        buttonUp = new JButton();
        buttonUp.addMouseListener(myMouseListner);

        this.add(buttonUp, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
        buttonUp.setIcon(IwsImages.DOWN_ARR);
        buttonUp.setDisabledIcon(IwsImages.DOWN_ARR_DISABLED);
        buttonUp.setDisabledSelectedIcon(IwsImages.DOWN_ARR_DISABLED);
        buttonUp.setPreferredSize(new java.awt.Dimension(22, 13));
        buttonUp.setRequestFocusEnabled(false);
        buttonUp.setBorderPainted(false);

        buttonUpListener = new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonUpMouseClicked(e);
            }
        };
        buttonUp.addActionListener(this.buttonUpListener);

        // Joins agency, originating station and incident name with the platform separator; with
        // "A", "B" and "C" on Unix the result is "A/B/C".
        final StringBuilder incidentPath = new StringBuilder();
        incidentPath.append(this.incFrame.getMLNode().getAgency());
        incidentPath.append(System.getProperty("file.separator"));
        incidentPath.append(this.incFrame.getMLNode().getOriginatedIws());
        incidentPath.append(System.getProperty("file.separator"));
        incidentPath.append(this.incFrame.getMLNode().getName());

        dndFileListPanel = new DnDFileListPanel(incidentPath.toString(), this.incFrame);
        dndFileListPanel.addFileTransfertListener(this);
        dndFileListPanel.setPreferredSize(new Dimension(245, 110));
        dndFileListPanel.setSize(245, 110);

        this.add(dndFileListPanel, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 10, 5, 10), 0, 0));
        // The list starts hidden and the share button below starts hidden too, matching the
        // collapsed state set by the constructor.
        dndFileListPanel.setVisible(false);

        buttonShareFile = new JButton();
        buttonShareFile.setIcon(IwsImages.SHARE_FILE);
        buttonShareFile.setFocusable(false);
        buttonShareFile.setBackground(new Color(38, 193, 46));
        buttonShareFile.setBorder(null);
        buttonShareFile.setBorderPainted(false);
        buttonShareFile.addMouseListener(myMouseListner);
        this.add(buttonShareFile, new GridBagConstraints(3, 2, 2, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        buttonShareFile.setContentAreaFilled(false);
        buttonShareFile.setVisible(false);
        buttonShareFile.setRequestFocusEnabled(false);
        buttonShareFile.setBorderPainted(false);

        sendListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openFileShareDialog(e);
            }
        };
        
        buttonShareFile.addActionListener(sendListener);

        // clicking on the title strip toggles the panel
        this.addMouseListener(new MouseAdapter() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void mousePressed(final MouseEvent e) {
                // Only a member who is not in the middle of an invitation can toggle the panel,
                // and nothing happens while GuiUtils.inDelay() returns true.
                if (incFrame.isAMember() && !incFrame.isBeingInvited()) {
                    if (GuiUtils.inDelay()) {
                        return;
                    }

                    final Rectangle bound = SwingUtilities.getLocalBounds(SharedFilesPanel.this);
                    // only the top 25 pixels (the minimized height) react to the click
                    bound.setSize((int) bound.getWidth(), 25);
                    // On an expanded panel, a press at y=10 toggles it, while a press at y=30
                    // lands in the list area and is ignored.
                    if (bound.contains(e.getX(), e.getY())) {
                        jButtonUpMouseClicked(null);
                    }
                }
            }
        });
    }

    /**
     * Called by the arrow button and, with a null event, by the title strip; the event isn't read.
     * It clears the notifications, flips the state, and then resizes the desktop so the new
     * preferred size takes effect.
     */
    public void jButtonUpMouseClicked(ActionEvent evt) {
        this.incFrame.setFileNotification(false);
        this.incFrame.setLastSpeakerNotifcationOff();

        if (isMinimized) {
            maximizePanel();
        } else {
            minimizePanel();
        }
        this.incFrame.getIncidentsFrame().resizeDeskTop();
    }

    /**
     * Swaps to the down arrows, hides the list and the share button, and shrinks the preferred
     * size before asking the frame to redraw. The flag changes last.
     */
    private void minimizePanel() {
        buttonUp.setIcon(IwsImages.DOWN_ARR);
        buttonUp.setDisabledIcon(IwsImages.DOWN_ARR_DISABLED);
        buttonUp.setDisabledSelectedIcon(IwsImages.DOWN_ARR_DISABLED);
        hideFileList();
        this.setPreferredSize(MINIMIZED_SIZE);
        this.incFrame.redraw(false, 150);
        isMinimized = true;
    }

    /**
     * The mirror of minimizePanel: up arrows, visible list, and the 175-pixel height before the
     * redraw.
     */
    public void maximizePanel() {
        buttonUp.setIcon(IwsImages.UP_ARR);
        buttonUp.setDisabledIcon(IwsImages.UP_ARR_DISABLED);
        buttonUp.setDisabledSelectedIcon(IwsImages.UP_ARR_DISABLED);
        showFileList();
        this.setPreferredSize(MAXIMIZED_SIZE);
        this.incFrame.redraw(true, 150);
        isMinimized = false;
    }

    /**
     * The share button's enabled state goes through setEnableShareButton, so on a non-file-server
     * it stays visible but disabled.
     */
    private void showFileList() {
        dndFileListPanel.setVisible(true);
        setEnableShareButton(true);
        buttonShareFile.setVisible(true);
    }

    private void hideFileList() {
        dndFileListPanel.setVisible(false);
        setEnableShareButton(false);
        buttonShareFile.setVisible(false);
    }

    private void openFileShareDialog(ActionEvent evt) {
        // Opens in the last shared folder if one is remembered, otherwise on the desktop, and
        // falls back to the desktop if the remembered folder no longer exists.
        File defaultOpenDir = new File((savedSharingDirectory == null ? SysResourceManager.getInstance().getUserDesktop() : savedSharingDirectory));
        if (!defaultOpenDir.exists())
            defaultOpenDir = new File(SysResourceManager.getInstance().getUserDesktop());

        boolean isSelected = false;
        File share = null;

        // Reopens the chooser until the user picks an existing regular file; a directory or a
        // missing name shows an error and loops, and cancelling returns without sharing anything.
        while (!isSelected) {
            JFileChooser fc = new JFileChooser(defaultOpenDir);
            fc.setApproveButtonText(I18NUtils.getString("ui.button.share"));
            fc.setApproveButtonToolTipText(I18NUtils.getString("ui.button.share.tips"));

            int ret = fc.showOpenDialog(IncidentsFrame.getInstance());
            if (ret != JFileChooser.APPROVE_OPTION) //user cancel
                return;

            share = fc.getSelectedFile();
            if (log.isDebugEnabled()) log.debug("Selected file: " + share.getPath());
            if (share.exists() && share.isFile()) {
                isSelected = true;
            } else {
                log.debug("selected file does not exist");
                IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), I18NUtils.getString("ui.incFrame.files.notExists.title"),
                        I18NUtils.getString("ui.incFrame.files.notExist2.body"), AbstractMLDialog.MessageType.ERROR_TYPE);
                d.showDialog();
                d.disposeDialog();
            }
        }

        if (share != null) {
            savedSharingDirectory = share.getParent();
            // Builds a local identifier with the incident, the local station, the absolute path
            // and the modification time; addLocalShare then sets incident, source and local flag
            // again.
            DnDFileIdentifier fileIdentifier = new DnDFileIdentifier();
            String filename = share.getName();
            fileIdentifier.setFileName(filename);
            fileIdentifier.setFileLocal(true);
            fileIdentifier.setIncident(this.incFrame.getMLNode());
            fileIdentifier.setSourceEp(AppContext.instance().getLocalIws());
            fileIdentifier.setLocation(share.getAbsolutePath());
            fileIdentifier.setTimeStamp(share.lastModified());
            addLocalShare(fileIdentifier);
        }
    }

    /**
     * Draws the background chosen by the collapsed flag and the enabled state, and on every paint
     * brings the children's enabled state in line with the panel. When collapsed, only the arrow
     * button is changed, since the list and the share button are hidden.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (isMinimized) {
            if (isEnabled()) {
                g.drawImage(IwsImages.SM_FILES.getImage(), 0, 0, this);
                buttonUp.setEnabled(true);
            } else {
                g.drawImage(IwsImages.SM_FILES_DISABLED.getImage(), 0, 0, this);
                buttonUp.setEnabled(false);
            }
        } else {
            if (isEnabled()) {
                g.drawImage(IwsImages.BIG_FILES.getImage(), 0, 0, this);
                buttonUp.setEnabled(true);
                setEnableShareButton(true);
                dndFileListPanel.setEnabled(true);
            } else {
                g.drawImage(grayedImage, 0, 0, this);
                buttonUp.setEnabled(false);
                setEnableShareButton(false);
                dndFileListPanel.setEnabled(false);
            }
        }
    }

    /**
     * The button is enabled only when both the file server setting and value are true.
     */
    private void setEnableShareButton(boolean value) {
        if (!this.isFileServer){
            buttonShareFile.setEnabled(false);
        }
        else {
            buttonShareFile.setEnabled(value);
        }
    }

    /**
     * Same as isMinimized: a collapsed panel counts as closed.
     */
    public boolean isClosed() {
        if (isMinimized) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the same heights as MINIMIZED_SIZE and MAXIMIZED_SIZE.
     */
    public int getHeights() {
        if (isMinimized) {
            return 25;
        } else {
            return 175;
        }
    }

    public boolean isMinimized() {
        return this.isMinimized;
    }

    /**
     * Only sets the flag; icons, size and list visibility are left as they are, though the next
     * paint and getHeights follow the new value.
     */
    public void setMinimized(final boolean minimized) {
        this.isMinimized = minimized;
    }

    public JButton getjButtonUp() {
        return buttonUp;
    }

    public void requestRemoteFile(DnDFileIdentifier fileIdentifier, String incident) {

    }

    /**
     * Marks the file PROCEEDING, builds a temporary destination and rejects names that resolve
     * outside the download directory. It then asks where to save, with cancel meaning FAILED,
     * attaches a progress monitor and starts a download thread. The method returns once the
     * non-modal dialog is shown, and the final status is set from the worker or the monitor.
     */
    public void transferFile(final DnDFileIdentifier fileIdentifier, final String incidentPath) {
        log.debug("Requesting remote file: " + fileIdentifier.getFileName() + " From: " + fileIdentifier.getHost());

        fileIdentifier.setFileStatus(FlowState.PROCEEDING);
        final DialogProgress progressIndicator = new DialogProgress(this, "File Download", false, false);

        final String host = fileIdentifier.getHost();
        // create destination file
        final String filename = fileIdentifier.getFileName();
        // Uses "/tmp/" when the temporary directory property is null.
        final String downloadDir = (DOWNLOAD_DIR == null) ? "/tmp/" : DOWNLOAD_DIR;
        // With "/tmp" and "report.pdf" this gives "/tmp/report.pdf"; a name such as "../x"
        // resolves to "/x", which isInsideDirectory rejects.
        final String destFilename = downloadDir + System.getProperty("file.separator") +
                filename;
        if (!isInsideDirectory(new File(downloadDir), new File(destFilename))) {
            log.error("Invalid file name for download: " + filename);
            fileIdentifier.setFileStatus(FlowState.FAILED);
            return;
        }

        // The save dialog opens in the user's home directory, or in a fixed path when none is
        // known, with the remote file name preselected.
        java.io.File defaultCopyDir = new File((SysResourceManager.getInstance().getUserHome() == null) ? "/home/iwsuser/" : SysResourceManager.getInstance().getUserHome());
        final JFileChooser fc = new JFileChooser(defaultCopyDir);
        fc.setSelectedFile(new File(defaultCopyDir, fileIdentifier.getFileName()));
        int retVal = fc.showSaveDialog(IncidentsFrame.getInstance());
        if (retVal != JFileChooser.APPROVE_OPTION) {
            fileIdentifier.setFileStatus(FlowState.FAILED);
            return;
        }

        log.debug("Connecting to " + host);
        log.debug("to request file " + fileIdentifier.getFileName());


        // transfer states: 0 = not started, 1 = in progress, 2 = failed
        TransferMonitor monitor = new TransferMonitor() {
            @SuppressWarnings("synthetic-access")
            public void performMonitoring() {
                progressIndicator.setIndeterminate(true);
                do {
                    TransferThread t = getTransferThread();
                    // A percentage of -1 switches the bar to indeterminate; any other value is
                    // truncated to an int, so 42.7 shows as 42.
                    if (t.getTransferState() == 1) {
                        double percent = t.getTransferredPercent();
                        if (percent == -1)
                            progressIndicator.setIndeterminate(true);
                        else
                            progressIndicator.setProgressBounds(0, 100, (int) percent);
                    }

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        break;
                    }
                } while (getTransferThread().getTransferState() == 1
                        ||
                        getTransferThread().getTransferState() == 0);

                if (2 == getTransferThread().getTransferState())
                    fileIdentifier.setFileStatus(FlowState.FAILED);

                progressIndicator.setVisible(false);
            }
        };

        progressIndicator.setLocationRelativeTo(null);
        // The monitor is attached before the thread starts, so the client reports on this
        // download.
        ftpClient.setTransferMonitor(monitor);
        // start downloading
        downloadThread = new Thread() {
            public void run() {
                try {
                    // Waits 200 ms before connecting; an interrupt is only printed and the
                    // download goes on.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    File selectedDownloadFile = fc.getSelectedFile();
                    File downloadedFile = new File(destFilename);

                    String msg = "Connecting to server...";
                    log.debug(msg);
                    progressIndicator.setProgressText(msg);
                    FTP ftp = ftpClient.connect(host, 50021);

                    msg = "Downloading file...";
                    log.debug(msg);
                    progressIndicator.setProgressText(msg);
                    // Changes to the incident's directory on the server before downloading the
                    // file into the temporary destination.
                    ftpClient.cdUpTo(ftp, incidentPath);

                    ftpClient.download(ftp, filename, destFilename);
                    // disconnect
                    msg = "Disconnecting...";
                    progressIndicator.setProgressText(msg);
                    log.debug(msg);
                    ftpClient.disconnect(ftp);

                    progressIndicator.setVisible(false);

                    log.debug("temp dir: " + downloadedFile.getAbsolutePath());
                    log.debug("user selected dir: " + selectedDownloadFile.getAbsolutePath());
                    try {
                        // Copies only when the chosen path differs from the temporary path, then
                        // deletes the temporary file; if the user chose the temporary path itself,
                        // the download stays where it is.
                        if ((selectedDownloadFile != null) && (!selectedDownloadFile.getAbsolutePath().equals(downloadedFile.getAbsolutePath()))) {
                            ftpClient.copyFile(downloadedFile, selectedDownloadFile);
                            //now delete temp file
                            downloadedFile.delete();
                        }

                        //add into file store
                        if (selectedDownloadFile != null) {
                            // Records the file as a downloaded remote copy in the cache, marks it
                            // COMPLETED, and stores the chosen file's parent folder as its
                            // location.
                            fileIdentifier.setFileName(fileIdentifier.getFileName());
                            fileIdentifier.setFileLocal(false);
                            fileIdentifier.setDownloaded(true);
                            fileIdentifier.add2Cache();
                            fileIdentifier.setFileStatus(FlowState.COMPLETED);

                            File path = selectedDownloadFile.getParentFile();
                            if (path != null) fileIdentifier.setLocation(path.getAbsolutePath());
                        } else { //cancelled
                            // Branch for no chosen file: removes the identifier and the temporary
                            // download.
                            fileIdentifier.delete();
                            downloadedFile.delete();
                        }
                    } catch (IOException ioex) {
                        // A copy failure shows the exception message and marks the file FAILED;
                        // the outer catch below handles connection and download failures with a
                        // generic message.
                        progressIndicator.setVisible(false);
                        IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), "File Copy Error", ioex.getMessage(),
                                AbstractMLDialog.MessageType.ERROR_TYPE);
                        d.showDialog();
                        d.disposeDialog();
                        fileIdentifier.setFileStatus(FlowState.FAILED);
                    }
                } catch (IOException ex) {
                    progressIndicator.setVisible(false);

                    IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), "", "File Download Error",
                            AbstractMLDialog.MessageType.ERROR_TYPE);
                    d.showDialog();
                    d.disposeDialog();
                    fileIdentifier.setFileStatus(FlowState.FAILED);
                }
            }
        };

        // The thread starts first and the dialog is made non-modal before it is shown, so the
        // calling event thread isn't blocked while the download runs.
        downloadThread.start();
        progressIndicator.setModal(false);
        progressIndicator.setVisible(true);

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
     * the base so that "/tmpx/a" doesn't count as inside "/tmp". If either path can't be made
     * canonical, the result is false.
     */
    private static boolean isInsideDirectory(final File base, final File file) {
        try {
            final String basePath = base.getCanonicalPath();
            final String filePath = file.getCanonicalPath();
            final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Callback from the list panel when a file is dropped; it goes through the same path as the
     * share button.
     */
    public void localFileAdded(DnDFileIdentifier fileIdentifier) {
        addLocalShare(fileIdentifier);
    }

    /**
     * Stamps the identifier with the incident, the local station and the local flag. A file
     * already in the store only shows a duplicate message; otherwise it is stored, announced to
     * the frame and then uploaded or requested.
     */
    private void addLocalShare(DnDFileIdentifier fileIdentifier) {
        log.info("Adding local file: " + fileIdentifier.getFileName() + " From: " + fileIdentifier.getLocation());
        
        fileIdentifier.setIncident(this.incFrame.getMLNode());
        fileIdentifier.setSourceEp(AppContext.instance().getLocalIws());
        fileIdentifier.setFileLocal(true);
        SharedFileStore fileStore = AppContext.instance().getFileStore();
        if (fileStore.contains(fileIdentifier)) {
            IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), "", I18NUtils.getString("ui.incFrame.files.duplicated"));
            d.showDialog();
            d.disposeDialog();
            return;
        }

        //persist in sharedFileStore
        fileStore.addFile(fileIdentifier);
        this.incFrame.fireFileShare(fileIdentifier);
        initLocalShare(fileIdentifier);
    }

    private void initLocalShare(final DnDFileIdentifier fileIdentifier) {
        final SysConfigurator sysCfg = SysConfigurator.getInstance();
        // The "isRemote" setting must be a Boolean, because it is unboxed by the if below.
        final Boolean isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
        final String filePath = fileIdentifier.getLocation();
        // The size is read once from the local path and is the divisor for the upload percentage.
        final long size = new File(filePath).length();

        if (isRemoteClient) {
            fileIdentifier.setShareStatus(FlowState.UPLOADING);
            fileIdentifier.setSharingProgress("unknown");
            // Listed with an "unknown" progress before the upload, so the entry shows up right
            // away.
            addFile(fileIdentifier);

            MLFTPClient client = this.incFrame.getInstanceOfFTPClient();
            // Without a client the method only logs, and the entry stays listed and stored with
            // UPLOADING status.
            if (client == null) {
                log.error("FTPClient can't not be instanciate. Please check the file sharing configration");
                return;
            }

            fileIdentifier.setFTPClient(client);

            try {
                client.sendFile(filePath, new ExitListener() {
                    public void actionPerform(ListenableProcess p) {
                        // A true result sends the share request; false removes the file from the
                        // store and from the list. A result that isn't a Boolean is ignored.
                        if (p.getResult() instanceof Boolean) {
                            if ((Boolean) p.getResult()) // do send request
                            {
                                incFrame.getConduitHandler()
                                .sendFileShareRequest(incFrame.getMLNode().getId(), fileIdentifier.getFileId(), fileIdentifier.getFileName(),
                                fileIdentifier.getTimeStamp());

                            } else {
                                SharedFileStore fileStore = AppContext.instance().getFileStore();
                                fileStore.removeFile(fileIdentifier.getFileId());
                                SharedFilesPanel.this.removeFile(fileIdentifier);
                                log.error("Fail to upload the file: " + filePath);
                            }
                        }
                    }
                }, new CopyStreamAdapter() {
                    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                        try {
                            // Multiplying before dividing keeps whole percents: 512 of 2048 bytes
                            // gives 25. An empty file makes size zero, and the resulting
                            // ArithmeticException is logged by the catch.
                            int percent = (int) ((totalBytesTransferred * 100) / size);
                            fileIdentifier.setSharingProgress(String.valueOf(percent));
                            fileIdentifier.setFileStatus(FlowState.UPLOADING);
                        } catch (Throwable t) {
                            log.error("", t);
                        }
                    }
                });
            } catch (IOException e) {
                log.error("", e);
            }
        } else {// stand alone
            // Without a remote client no upload happens, and the request carries the file's full
            // location in place of its name.
            this.incFrame.getConduitHandler().sendFileShareRequest(incFrame.getMLNode().getId(), fileIdentifier.getFileId(),
                    fileIdentifier.getLocation(), fileIdentifier.getTimeStamp());
        }
    }

    /**
     * Deletes the identifier, unshares the name on the server under the incident name, and reports
     * the deletion through the "icom" patch when the frame has one.
     */
    public void localFileRemoved(DnDFileIdentifier fileIdentifier) {
        log.debug("Removing local file: " + fileIdentifier.getFileName() + " From: " + fileIdentifier.getLocation());
        String removeFilename = fileIdentifier.getFileName();
        fileIdentifier.delete();
        this.ftpClient.unshareFile(this.incFrame.getIncidentName(), removeFilename);
        PatchNode icom = this.incFrame.getPatchNode("icom");
        if (icom != null)
            IwsApp.getInstance().sendEventFileDeleted(icom.getPatchUri(), removeFilename);
    }

    /**
     * ProgressParent hooks: progress dialogs are owned by the single incidents frame, and
     * getThread exposes the current download thread.
     */
    public JFrame getFrame() {
        return (IncidentsFrame.getInstance());
    }

    public Thread getThread() {
        return downloadThread;
    }

    /**
     * Check if the file exist
     */
    public boolean isFileExist(final DnDFileIdentifier file) {
        return this.dndFileListPanel.isExist(file);
    }

    public void addFile(final DnDFileIdentifier file) {
        this.dndFileListPanel.addFile(file);
    }

    /**
     * Clear all files from the history list
     */
    public void clearFiles() {
        this.dndFileListPanel.clearFiles();
    }

    /**
     * Remove file from the list if the filename match
     */
    public void removeFile(DnDFileIdentifier fileId) {
        // Delegates to the list's remote removal; the upload failure callback uses it to drop a
        // file that never reached the server.
        dndFileListPanel.removeRemoteFile(fileId);
    }
    public DnDFileListPanel getFileListPanel() {
        return dndFileListPanel;
    }

    /**
     * Clears the file and speaker notifications on any click on the panel or its buttons,
     * alongside any toggle or share action.
     */
    private class MyMouseListener extends java.awt.event.MouseAdapter {
        @Override
        public void mouseClicked(final MouseEvent evt) {
            incFrame.setFileNotification(false);
            incFrame.setLastSpeakerNotifcationOff();
        }
    }
}
