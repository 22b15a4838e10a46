/*
 * Shows an incident's shared files in a drag-enabled list and lets the user open, download, cancel
 * or unshare each one by double-click or through a right-click popup menu. The list model calls
 * back into propertyChanged, which only repaints, so the state shown for each row comes from the
 * file identifiers themselves. The popup menu is rebuilt on each right-click from a fixed set of
 * nine components, picked by the selected file's state. A download goes through
 * initDownloadRequest, which asks for a save path, attaches a progress dialog and sends the
 * request through the incident frame's conduit handler. Opening runs on its own thread, which
 * polls until the file is local or downloaded and then starts the system launcher on it.
 */
package net.rendara.ims.client.dndfilelist;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.menubuilder.StaticPopupMenuBuilder;
import net.dalnovan.ims.client.fileshare.manager.SharedFileStore;
import net.dalnovan.ims.client.model.FlowState;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.guirevamp.IncidentFrame;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.ui.ProgressParent;
import net.rendara.ims.client.iws.ui.dialog.DialogProgress;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DnDFileListPanel extends JPanel implements ObjectChangeListenerInterface, ProgressParent {
  private static Log                           logger          = LogFactory.getLog(DnDFileListPanel.class);

  private JList                                fileList;
  private DnDListModel                         listModel;
  private FileTransferHandler                  transferHandler;
  private JPopupMenu                           jPopupMenu;
  private String                               incidentPath;
  private Vector<FileTransferListenerInterface> fileTransferListeners = new Vector<FileTransferListenerInterface>();
  private StaticPopupMenuBuilder               menuBuilder;

  /**
   * Static, so every panel shares it: it holds the parent folder of the last save path chosen in
   * initDownloadRequest, and stays null until the first save, when the user's desktop is used
   * instead.
   */
  private static String                        savedDownloadDirectory;

  /**
   * Read once from the "fileClient" setting; when false, double-click shows a warning instead of
   * downloading, and the three download menu items are disabled.
   */
  private boolean                              isFileClient;

  /**
   * Ordinals must stay in the same order as the components built in initMenuItems, since the popup
   * is chosen by passing ordinals to a builder that was given that array; MenuItemActionListener
   * compares against each constant's name through toString.
   */
  private enum ActionCommand {
    OPEN_FILE, UNSHARE_FILE, CANCEL_DOWNLOAD, DOWNLOAD_FILE, OPEN_DIRECTORY, SEPERATOR, DOWNLOAD_AGAIN, DOWNLOAD_OPEN, SHOW_PROGERSS
  }

  private Component[]    menuItems     = null;
  /**
   * Kept as a field so dispose can detach it from every menu item.
   */
  private ActionListener menuItemListener;
  private IncidentFrame incFrame;


  public DnDFileListPanel(String incidentPath,IncidentFrame incFrame) {

    this.incidentPath = incidentPath;
    this.incFrame = incFrame;
    SysConfigurator sysConfig = SysConfigurator.getInstance();
    isFileClient = (Boolean) sysConfig.getConfig("fileClient");
    this.setLayout(new BorderLayout());

    this.listModel = new DnDListModel();
    this.listModel.addObjectChangeListener(this);


    // set up list and model
    fileList = new JList(listModel);
    // Actions read getSelectedIndex, which is the lowest selected row, so with a multi-row
    // selection only the first file is acted on.
    fileList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    fileList.setDragEnabled(true);

    this.transferHandler = new FileTransferHandler();
    
    fileList.setTransferHandler(transferHandler);
    // The handler needs the frame too, and clearFiles must set it again on each new handler it
    // creates.
    transferHandler.setIncidentFrame(incFrame);

    JScrollPane list1View = new JScrollPane(fileList);
    this.add(list1View, BorderLayout.CENTER);


    //Create Popup Menu
    jPopupMenu = new JPopupMenu();
    // initMenuItems ignores the array passed in and always builds a new one.
    menuItems = initMenuItems(menuItems);
    // The builder is made once here; showPopupMenu only picks which of its components appear.
    menuBuilder = new StaticPopupMenuBuilder(menuItems);


    fileList.setCellRenderer(new DnDListCellRenderer());
    fileList.addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {

        // Any press on the list clears the frame's new-file notification, even when no row is hit.
        incFrame.setFileNotification(false);
        // A popup trigger from a button other than the right one still selects the row, but
        // showPopupMenu only opens the menu for the right button.
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
          // locationToIndex gives the nearest row, so -1 only comes back when the list is empty.
          int index = fileList.locationToIndex(e.getPoint());
          if (index > -1) {
            fileList.setSelectedIndex(index);
            showPopupMenu(e);
          }
        }
      }
      
      @Override
      public void mouseClicked(MouseEvent e) {
      	incFrame.setFileNotification(false);
				incFrame.setLastSpeakerNotifcationOff();
        // Files that are local or already downloaded open at once; any other file is downloaded
        // first and then opened.
        if (e.getClickCount() == 2) {
          DnDFileIdentifier identifier = getFileIdentifier(e);
          if (identifier == null) {
            return;
          }
          if (identifier.isFileLocal()) {
            openFile(identifier, false);
          }
          else if (identifier.isDownloaded()) {
            openFile(identifier, false);
          }
          else {
            initDownloadNOpen(identifier);
          }
        }
      }
    });
  }
  
  /**
   * Called only after the pressed row has been selected, so the selected index is that row.
   */
  private void showPopupMenu(MouseEvent e) {
    if (SwingUtilities.isRightMouseButton(e)) {
      int fileIndex = fileList.getSelectedIndex();
      if (fileIndex > -1) {
        DnDFileIdentifier fileIdentifier = (DnDFileIdentifier) listModel.get(fileIndex);
        // The checks run in order and the first matching state wins; for example a file that is
        // local gets unshare, open and open-directory even if another flag is also set.
        if (fileIdentifier.isFileLocal()) {
          menuBuilder.updateMenu(
                                 jPopupMenu,
                                 new Integer[][] {{
                                     ActionCommand.UNSHARE_FILE.ordinal(), ActionCommand.SEPERATOR.ordinal(),
                                     ActionCommand.OPEN_FILE.ordinal(), ActionCommand.OPEN_DIRECTORY.ordinal()
                                     }});
        }
        else if (fileIdentifier.isDownloaded()) {
          menuBuilder.updateMenu(
                                 jPopupMenu,
                                 new Integer[][] {{
                                     ActionCommand.OPEN_FILE.ordinal(), ActionCommand.OPEN_DIRECTORY.ordinal(),
                                     ActionCommand.SEPERATOR.ordinal(), ActionCommand.DOWNLOAD_AGAIN.ordinal()
                                     }});
        }
        else if (fileIdentifier.isInProgress()) {
          menuBuilder.updateMenu(
                                 jPopupMenu,
                                 new Integer[][] {{
                                     ActionCommand.CANCEL_DOWNLOAD.ordinal(), ActionCommand.SEPERATOR.ordinal(),
                                     ActionCommand.SHOW_PROGERSS.ordinal()
                                     }});
        }
        else if (fileIdentifier.isInQueue()) {
          menuBuilder.updateMenu(jPopupMenu, new Integer[][] {{ ActionCommand.CANCEL_DOWNLOAD.ordinal() }});
        }
        else if (FlowState.DOWNLOADING_TO_LOCAL == fileIdentifier.getFileStatus()) {
          menuBuilder.updateMenu(
                                 jPopupMenu, 
                                 new Integer[][] { {
                                     ActionCommand.CANCEL_DOWNLOAD.ordinal(), ActionCommand.SEPERATOR.ordinal(), 
                                     ActionCommand.SHOW_PROGERSS.ordinal()} });
        }
        else {
          menuBuilder.updateMenu(
                                 jPopupMenu, 
                                 new Integer[][] { {
                                   ActionCommand.DOWNLOAD_FILE.ordinal(), 
                                   ActionCommand.DOWNLOAD_OPEN.ordinal() } });
        }
        fileList.requestFocus();
      }
      jPopupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  /**
   * Linear scan; a row matches only when it has the same file id and equals the given identifier.
   */
  public boolean isExist(DnDFileIdentifier file) {
    boolean ret = false;
    for (int i = 0; i < listModel.getSize(); i++) {
      DnDFileIdentifier temp = (DnDFileIdentifier) listModel.get(i);
      if (temp.getFileId() == file.getFileId() && temp.equals(file)) {
        ret = true;
        break;
      }
    }
    return ret;
  }

  /**
   * Adds without a duplicate check; callers can test with isExist first.
   */
  public void addFile(DnDFileIdentifier file) {
    listModel.addElement(file);
  }

  /**
   * The listener is kept here as well as given to the handler so clearFiles can register it again
   * on the new handler.
   */
  public void addFileTransfertListener(FileTransferListenerInterface listener) {
    fileTransferListeners.add(listener);
    transferHandler.addFileTransfertListener(listener);
  }

  public void propertyChanged() {
    repaint();
  }

  /**
   * Swaps in an empty model and a new transfer handler; the old model loses its listeners so it no
   * longer calls back into this panel.
   */
  public void clearFiles() {
    // This local hides the field until the new model is assigned below.
    DnDListModel listModel = (DnDListModel)fileList.getModel();
    listModel.removeAllElements();
    listModel.removeAllListeners();
    listModel = new DnDListModel();
    this.listModel = listModel;
    this.listModel.addObjectChangeListener(this);
    fileList.setModel(this.listModel);
    transferHandler.dispose();
    transferHandler = new FileTransferHandler();
    // Every listener added through addFileTransfertListener carries over, so callers need not
    // register again after a clear.
    for(FileTransferListenerInterface listener:fileTransferListeners)
      transferHandler.addFileTransfertListener(listener);
    
    transferHandler.setIncidentFrame(incFrame);
		fileList.setTransferHandler(transferHandler);
	}

  /**
   * Removes only the first matching row; delete is called on the identifier even when no row
   * matched.
   */
  public void removeRemoteFile(DnDFileIdentifier fileIdentifier) {
    int toRemoveIndex = -1;
    for (int i=0; i< this.listModel.size(); i++) {
      DnDFileIdentifier toRemove = (DnDFileIdentifier)this.listModel.get(i);
      if (toRemove.equals(fileIdentifier) && toRemove.getFileId() == fileIdentifier.getFileId()) {
        toRemoveIndex = i;
        break;
      }
    }
    if (toRemoveIndex != -1) {
      this.listModel.removeElementAt(toRemoveIndex);
    }
    fileIdentifier.delete();
  }

  /**
   * Returns null only when the list is empty, because any point maps to the nearest row.
   */
  private DnDFileIdentifier getFileIdentifier(MouseEvent evt) {
    DnDFileIdentifier fileIdentifier = null;
    int fileIndex = fileList.locationToIndex(evt.getPoint());
    if (fileIndex > -1) {
      fileIdentifier = (DnDFileIdentifier)listModel.get(fileIndex);
    }
    return fileIdentifier;
  }

  /**
   * For a file client the file opens only when initDownloadRequest returns true, meaning a save
   * path was chosen and the request was sent; openFile then waits for the download to finish.
   */
  private void initDownloadNOpen(DnDFileIdentifier identifier) {
    if (isFileClient) {
      if (initDownloadRequest(identifier)) {
        openFile(identifier, false);
      }
    }
    else {
      IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), 
                                      I18NUtils.getString("ui.incFrame.files.notAllowed.title"), 
                                      I18NUtils.getString("ui.incFrame.files.notAllowed.body"),
                                      AbstractMLDialog.MessageType.WARNING_TYPE);
      d.showDialog();
      d.disposeDialog();
      
    }
  }

  /**
   * Nulls out every field, so the panel must not be used after this; the list model's own
   * listeners are not removed here, unlike in clearFiles.
   */
  public void dispose() {
    if (listModel != null) {
      listModel.removeAllElements();
    }
    listModel = null;
    if (fileTransferListeners != null) {
      fileTransferListeners.removeAllElements();
    }
    fileTransferListeners = null;
    if (transferHandler != null) {
      transferHandler.dispose();
    }
    transferHandler = null;
    if (fileList != null) {
      fileList.setTransferHandler(null);
      fileList.setCellRenderer(null);
    }
    fileList = null;
    menuBuilder = null;
    if (menuItems != null) {
      for(Component comp:menuItems) {
        if (comp instanceof JMenuItem) {
          ((JMenuItem)comp).removeActionListener(menuItemListener);
        }
      }
    }
    menuItems = null;
    menuItemListener = null;
  }


  /**
   * Runs on a new thread because it may wait for a download and blocks on the launched process.
   */
  private void openFile(final DnDFileIdentifier identifier, final boolean dirOnly) {
    Thread thread = new Thread() {

      @Override
      public void run() {
        SharedFileStore   fileStore =  AppContext.instance().getFileStore();
        try {
        	logger.info("Open File - " + identifier.getLocation());
          // Polls once a second until the file is local or downloaded; a five-second download
          // takes about five rounds.
          while (! (identifier.isFileLocal() || identifier.isDownloaded())) {
            // Gives up without a message when the transfer failed or was cancelled, or when the
            // file store no longer knows the file id.
            if (identifier.getFileStatus() == FlowState.FAILED || identifier.getFileStatus() == FlowState.CANCELLED ||
                fileStore.getFileById(identifier.getFileId()) == null) { 
              logger.info("abort downloading -" + identifier.getFileName());
              return;
            }
            sleep(1000);
          }  
          String fileStr = identifier.getLocation();
          // For open-directory the parent folder of the stored location is launched instead of the
          // file.
          if (dirOnly) {
            File file = new File(fileStr);
            fileStr = file.getParentFile().toString();
          }
          SysResourceManager sysMgr = SysResourceManager.getInstance();
          String[] tmp = sysMgr.getSystemLauncher(); 
          // The launcher command is copied with one extra slot so the path goes last; a two-part
          // command becomes three parts with the path at the end.
          String[] params = Arrays.copyOf(tmp, tmp.length + 1);
          params[params.length - 1] = fileStr;
          
          File file = new File(fileStr);
          // The path is checked after any parent folder is taken, so for open-directory it is the
          // folder that must exist.
          if (!file.exists()){
            IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), 
                                            I18NUtils.getString("ui.incFrame.files.notExists.title"), 
                                            I18NUtils.getString("ui.incFrame.files.notExist.body", fileStr),
                                            AbstractMLDialog.MessageType.WARNING_TYPE);
            d.showDialog();
            d.disposeDialog();
            return;
          }
          // Shows an opening notice for about two seconds while the launcher starts.
          showOpenFileProgressDialog(fileStr);
          
          Process proc = Runtime.getRuntime().exec(params);  
          // waitFor blocks this thread until the launcher exits; only a nonzero exit code is
          // treated as a failure.
          if (proc.waitFor() != 0) {
            logger.info("Can't open file: " + fileStr);
            // The launcher's error output is read whole and logged before the warning dialog
            // appears.
            InputStreamReader in = new InputStreamReader(proc.getErrorStream());
            BufferedReader br = new BufferedReader(in);
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("Error message:\n");
            String line = null;
            while((line = br.readLine()) != null) {
              strBuilder.append(line).append("\n");
            }
            logger.info(strBuilder.toString());
            IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), 
                                            I18NUtils.getString("ui.incFrame.files.cantOpen.title"), 
                                            I18NUtils.getString("ui.incFrame.files.cantOpen.body", fileStr),
                                            AbstractMLDialog.MessageType.WARNING_TYPE);
            d.showDialog();
            d.disposeDialog();
          
          }
        }
        catch (InterruptedException e) {
          logger.error(e);
        }
        catch (IOException ex) {
          logger.error(ex);
        }
      }
    };
    thread.start();
  }

  /**
   * Handles every popup item; the action command names which ActionCommand was chosen, and the
   * action applies to the selected row.
   */
  class MenuItemActionListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      int fileIndex = fileList.getSelectedIndex();
      if (fileIndex > -1) {
        DnDFileIdentifier fileIdentifier = (DnDFileIdentifier) listModel.get(fileIndex);
        if (e.getActionCommand().equals(ActionCommand.OPEN_FILE.toString())) {
          logger.debug("Open file is clicked");
          openFile(fileIdentifier, false);
        }
        else if (e.getActionCommand().equals(ActionCommand.CANCEL_DOWNLOAD.toString())) {
          logger.debug("Cancel download is clicked");
          // A download running directly to local disk is stopped here through its FTP client; any
          // other cancel is sent to the other side as a request.
          if (FlowState.DOWNLOADING_TO_LOCAL == fileIdentifier.getFileStatus()) {
            try {
              fileIdentifier.getFTPClient().abort();
            }
            catch (IOException e1) {
              logger.warn("Problem to cancle downloading");
            }
            finally {
              // In finally so the file is marked cancelled and the event fires even when abort
              // throws.
              fileIdentifier.setFileStatus(FlowState.CANCELLED);
              incFrame.getConduitHandler().fireFileDownload(fileIdentifier.getIncident(), fileIdentifier);
            }
          }
          else {
            // This panel's own node id goes with the request.
            incFrame.getConduitHandler().sendFileDownlaodCancel(incFrame.getMLNode().getId(), fileIdentifier);
          }
        }
        else if (e.getActionCommand().equals(ActionCommand.DOWNLOAD_FILE.toString())||
                 e.getActionCommand().equals(ActionCommand.DOWNLOAD_AGAIN.toString())){
          logger.debug("Download file is clicked");
          initDownloadRequest(fileIdentifier);
        }
        else if (e.getActionCommand().equals(ActionCommand.OPEN_DIRECTORY.toString())) {
          logger.debug("Open directory is clicked");
          openFile(fileIdentifier, true);
        }
        else if (e.getActionCommand().equals(ActionCommand.DOWNLOAD_OPEN.toString())) {
          logger.debug("Download and open is clicked");
          initDownloadNOpen(fileIdentifier);
        }
        else if (e.getActionCommand().equals(ActionCommand.UNSHARE_FILE.toString())) {
          logger.debug("Unshare file is clicked");
          // An upload still running is stopped and removed locally right away; otherwise an
          // unshare request is sent and this panel does not remove the row itself.
          if (fileIdentifier.isUploading()) {
            try {
              fileIdentifier.getFTPClient().abort();
            }
            catch (IOException e1) {
              logger.warn("Problem to unshare the file");
            }
            finally {
              // Removal from the store and the list happens in finally, so the file goes away even
              // if abort fails.
              SharedFileStore fileStore = AppContext.instance().getFileStore();
              fileStore.removeFile(fileIdentifier.getFileId());
              removeRemoteFile(fileIdentifier);
              incFrame.getConduitHandler().fireFileUnavailable(fileIdentifier.getIncident(), fileIdentifier);
            }
          }
          else {
            incFrame.getConduitHandler().sendFileUnShareRequest(incFrame.getMLNode().getId(), fileIdentifier);
          }
        }
        else if (e.getActionCommand().equals(ActionCommand.SHOW_PROGERSS.toString())) {
          logger.debug("Show progress meter is clicked");
          // Re-enables the progress display for this file.
          fileIdentifier.setDisableProgress(false);
        }
      }
    }
  }

  /**
   * Returns true only when a new download request was sent; returns false when the user cancels
   * the chooser, refuses to overwrite, or a download is already proceeding or started.
   */
  private boolean initDownloadRequest(DnDFileIdentifier fileIdentifier) {
    File savedDownload = new File(savedDownloadDirectory == null ? 
                                  SysResourceManager.getInstance().getUserDesktop():savedDownloadDirectory);
    // A saved folder that has since been deleted falls back to the desktop.
    if (!savedDownload.exists()) {
      savedDownload = new File(SysResourceManager.getInstance().getUserDesktop());
    }
    
    if ( (FlowState.PROCEEDING != fileIdentifier.getFileStatus()) && (FlowState.STARTED != fileIdentifier.getFileStatus())) {
      // prompt to download to this file
      JFileChooser fc = new JFileChooser(savedDownload);
      fc.setDialogType(JFileChooser.SAVE_DIALOG);
      // The chooser starts with the file's own name in the start folder.
      fc.setSelectedFile(new File(savedDownload, fileIdentifier.getFileName()));
      fc.setApproveButtonText(I18NUtils.getString("ui.button.save"));
      fc.setApproveButtonToolTipText(I18NUtils.getString("ui.button.share.tips"));
      int result = fc.showSaveDialog(IncidentsFrame.getInstance());
      // Only CANCEL_OPTION stops here; any other result goes on with the selected file.
      if (result == JFileChooser.CANCEL_OPTION)
        return false;
      
      File selectedFile = fc.getSelectedFile();
      // Overwriting needs a yes; a no returns false before anything about the file changes.
      if (selectedFile.exists()) {
        IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), 
                                        I18NUtils.getString("ui.incFrame.files.exists.title"), 
                                        I18NUtils.getString("ui.incFrame.files.exists.body", selectedFile.getName()),
                                        AbstractMLDialog.ButtonType.YES_NO_TYPE,
                                        AbstractMLDialog.MessageType.ERROR_TYPE);
        d.showDialog();
        if (AbstractMLDialog.ReturnValue.NO == d.getValue()) {
          d.disposeDialog();
          return false;
        }
        d.disposeDialog();
      }
      // Remembered for every panel, so the next chooser opens in this folder.
      savedDownloadDirectory = selectedFile.getParent();

      // Status, progress flag and location are reset before the request is sent, so the local path
      // is what openFile later reads.
      fileIdentifier.setFileStatus(FlowState.NOT_STARTED);
      fileIdentifier.setDisableProgress(false);
      fileIdentifier.setLocation(selectedFile.getAbsolutePath());
      DialogProgress progressIndicator = new DialogProgress(
                                                            this, 
                                                            I18NUtils.getString("ui.incFrame.files.dwnding.label",
                                                                                fileIdentifier.getFileName()), false, false, 1);

      progressIndicator.setIndeterminate(true);
      progressIndicator.setToolTip(I18NUtils.getString("ui.dialog.progress.dwnd.tips", 
                                                       getIncFrame().getIncidentName(), 
                                                       fileIdentifier.getSourceEp().getFormatedName(), fileIdentifier.getLocation()));
      
      fileIdentifier.setProgressIndicator(progressIndicator);
      // The identifier is told when the progress dialog is closed.
      progressIndicator.addCloseEventListener(fileIdentifier);
      initFileDownload(fileIdentifier);
    }
    else {
      IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(), 
                                      I18NUtils.getString("ui.incFrame.files.dwndInProgress.title"), 
                                      I18NUtils.getString("ui.incFrame.files.dwndInProgress.body", fileIdentifier.getFileName()) ,
                                      AbstractMLDialog.MessageType.WARNING_TYPE);
      d.showDialog();
      d.disposeDialog();
      return false;
    }

    return true;
  }

  /**
   * Chooses what location goes out with the request depending on the "isRemote" setting.
   */
  private void initFileDownload(DnDFileIdentifier fileIdentifier) {
    SysConfigurator sysCfg = SysConfigurator.getInstance();
    Boolean isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
    if (!isRemoteClient) {
      incFrame.getConduitHandler().sendFileDownlaodRequest(incFrame.getMLNode().getId(), fileIdentifier);
    }
    else {
      // remote clients send the file id as location, then restore the local path
      String tmp = fileIdentifier.getLocation();
      fileIdentifier.setLocation(String.valueOf(fileIdentifier.getFileId()));
      incFrame.getConduitHandler().sendFileDownlaodRequest(incFrame.getMLNode().getId(), fileIdentifier);
      // Putting the local path back matters because openFile and the progress tooltip read the
      // location after this.
      fileIdentifier.setLocation(tmp);
    }
  }

  private Component[] initMenuItems(Component[] menuItems) {
    // Nine components in the same order as ActionCommand, the separator sitting at the position of
    // SEPERATOR.
    menuItems = new Component[9];
    menuItemListener = new MenuItemActionListener();
    int counter = 0;
    JMenuItem item = new JMenuItem(I18NUtils.getString("ui.incFrame.files.menuItme.open"));
    item.setActionCommand(ActionCommand.OPEN_FILE.toString());
    item.addActionListener(menuItemListener);
    menuItems[counter++] = item;

    item = new JMenuItem(I18NUtils.getString("ui.incFrame.files.menuItme.unshare"));
    item.setActionCommand(ActionCommand.UNSHARE_FILE.toString());
    item.addActionListener(menuItemListener);
    menuItems[counter++] = item;

    item = new JMenuItem(I18NUtils.getString("ui.incFrame.files.menuItme.cancelDwnd"));
    item.setActionCommand(ActionCommand.CANCEL_DOWNLOAD.toString());
    item.addActionListener(menuItemListener);
    menuItems[counter++] = item;

    item = new JMenuItem(I18NUtils.getString("ui.incFrame.files.menuItme.dwnd"));
    item.setActionCommand(ActionCommand.DOWNLOAD_FILE.toString());
    item.addActionListener(menuItemListener);
    menuItems[counter++] = item;
    // Download items stay in the menu but are disabled when this is not a file client.
    if (!isFileClient) {
      item.setEnabled(false);
    }

    item = new JMenuItem(I18NUtils.getString("ui.incFrame.files.menuItme.openDir"));
    item.setActionCommand(ActionCommand.OPEN_DIRECTORY.toString());
    item.addActionListener(menuItemListener);
    menuItems[counter++] = item;

    JSeparator seperator = new JSeparator();
    menuItems[counter++] = seperator;

    item = new JMenuItem(I18NUtils.getString("ui.incFrame.files.menuItme.dwndAgain"));
    item.setActionCommand(ActionCommand.DOWNLOAD_AGAIN.toString());
    item.addActionListener(menuItemListener);
    menuItems[counter++] = item;
    if (!isFileClient) item.setEnabled(false);

    item = new JMenuItem(I18NUtils.getString("ui.incFrame.files.menuItme.dwndOpen"));
    item.setActionCommand(ActionCommand.DOWNLOAD_OPEN.toString());
    item.addActionListener(menuItemListener);
    menuItems[counter++] = item;
    if (!isFileClient) item.setEnabled(false);

    item = new JMenuItem(I18NUtils.getString("ui.incFrame.files.menuItme.showMeter"));
    item.setActionCommand(ActionCommand.SHOW_PROGERSS.toString());
    item.addActionListener(menuItemListener);
    menuItems[counter++] = item;

    return menuItems;
  }


   /**
    * Shows a notice, hides it after about two seconds from a background worker, and disposes of it
    * once the worker is done.
    */
   private void showOpenFileProgressDialog(String fileName) {
    final DialogProgress dialog = new DialogProgress(
                                               this, 
                                               I18NUtils.getString("ui.incFrame.files.opening.label", fileName), 
                                               false, false);

    SwingWorker worker = new SwingWorker() {
      protected Object doInBackground() throws Exception {
        try {
          Thread.sleep(2000);
        }
        catch (InterruptedException e) {
          logger.error(e);
          return null;
        }
        finally  {
          // In finally so the notice hides even when the sleep is interrupted.
          dialog.setVisible(false);
        }
        return null;
      }
      
      @Override
      protected void done() {
        // done runs on the event thread after doInBackground returns.
        dialog.dispose();
      }
    };
    dialog.setVisible(true);
    worker.execute();
  }

	/**
	 * Also used by initDownloadRequest to put the incident name in the progress tooltip.
	 */
	public IncidentFrame getIncFrame() {
		return incFrame;
	}

	@Override
	public JFrame getFrame() {
		return IncidentsFrame.getInstance();
	}

	@Override
	public Thread getThread() {
		return null;
	}

 
}
