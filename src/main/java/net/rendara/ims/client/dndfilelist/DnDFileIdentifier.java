package net.rendara.ims.client.dndfilelist;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Vector;

import net.dalnovan.ims.client.common.Listeners.EventListener;
import net.dalnovan.ims.client.common.MLFTPClient;
import net.dalnovan.ims.client.model.FlowState;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.ui.dialog.DialogProgress;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

/**
 * Identity (equals/hashCode) is location, incident and source endpoint. File name and status are
 * not part of it.
 */
public class DnDFileIdentifier implements EventListener {

	private long fileNumber;

	public enum FileStatus {
		NOT_EXIST, DOWNLOADED, IN_PROGRESS, FAIL_TO_DOWNLOAD, IN_QUEUE, CANCELLED_DOWNLOAD;
	}

	public enum ShareStatus {
		/**
		 * Numeric codes. toString returns the code, not the name, so SHARED prints as "3".
		 */
		FAILED(-1), NOT_SHARED(0), IN_QUEUE(1), IN_PROGRESS(2), SHARED(3);

		private int value;

		private ShareStatus(int value) {
			this.value = value;
		}

		/**
		 * Parses value to ShareStatus object
		 * 
		 * @param value
		 *            the value to parse
		 * @return ShareStatus that represents given value. null if no matching
		 *         object found
		 */
		public static ShareStatus valueOf(int value) {
			// Inverse of the codes. Any other number gives null. The implicit valueOf(String)
			// still matches names.
			switch (value) {
			case -1:
				return FAILED;
			case 0:
				return NOT_SHARED;
			case 1:
				return IN_QUEUE;
			case 2:
				return IN_PROGRESS;
			case 3:
				return SHARED;
			default:
				return null;
			}
		}

		/**
		 * Return value as String
		 */
		public String toString() {
			return String.valueOf(value);
		}
	}

	private String fileName = "";
	private String location = "";
	private String host = "";
	private boolean fileLocal = false;
	/**
	 * Holds ObjectChangeListenerInterface instances; triggerObjectChange casts each entry.
	 */
	private Vector changeListeners = new Vector();
	private boolean downloaded = false;
	private FlowState fileStatus = FlowState.NOT_STARTED;
	private String fileSize;
	private long timeStamp;
	private String progress;
	private String sharingProgress;
	private DialogProgress progressIndicator;
	private FlowState shareStatus = FlowState.NOT_STARTED;
	private boolean disableProgress = false;
	private MLNode srcEp;
	private IncidentMLNode incident;
	private MLFTPClient ftpClient;

	/**
	 * A hashmap of {EpId//IncidentId//fileName -> fileName} of the files that
	 * have been downloaded before.
	 */
	private static HashMap<String, String> hashOfDownloaded = new HashMap<String, String>();

	public DnDFileIdentifier() {
		MLNode node = AppContext.instance().getLocalIws();
		// Each new identifier gets a fresh id from the local node; setFileNumber may later replace
		// it.
		fileNumber = GuiUtils.generatFileID(node);
	}

	/**
	 * 
	 * @param fileName
	 * @param location
	 *            canonical path to the file
	 * @param fileLocal
	 *            true if the file is in the machine
	 */
	public DnDFileIdentifier(String fileName, String location, boolean fileLocal) {
		super();
		this.fileName = fileName;
		this.location = location;
		this.fileLocal = fileLocal;
		MLNode node = AppContext.instance().getLocalIws();
		fileNumber = GuiUtils.generatFileID(node);
	}

	/**
	 * @return Returns the fileName.
	 * @uml.property name="fileName"
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return Returns the location.
	 * @uml.property name="location"
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param fileName
	 *            The fileName to set.
	 * @uml.property name="fileName"
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
		triggerObjectChange();
	}

	/**
	 * @param location
	 *            The location to set.
	 * @uml.property name="location"
	 */
	public void setLocation(String location) {
		this.location = location;
		triggerObjectChange();
	}

	/**
	 * @return Returns the fileLocal.
	 * @uml.property name="fileLocal"
	 */
	public boolean isFileLocal() {
		return fileLocal;
	}

	/**
	 * @param fileLocal
	 *            The fileLocal to set.
	 * @uml.property name="fileLocal"
	 */
	public void setFileLocal(boolean fileLocal) {
		this.fileLocal = fileLocal;
		triggerObjectChange();
	}

	/**
	 * Overriding toString() for display in flow leafs
	 */
	public String toString() {
		return fileName;
	}

	public void addObjectChangeListener(ObjectChangeListenerInterface listener) {
		changeListeners.add(listener);
	}

	public void triggerObjectChange() {
		// Listeners run synchronously on the caller's thread, in the order they were added. None
		// are ever removed.
		for (int i = 0; i < changeListeners.size(); i++) {
			ObjectChangeListenerInterface currentListener = (ObjectChangeListenerInterface) changeListeners
					.get(i);
			currentListener.propertyChanged();
		}

	}

	/**
	 * @return Returns the host.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host
	 *            The host to set.
	 */
	public void setHost(String host) {
		// Unlike setFileName or setLocation, this does not notify listeners. The same holds for
		// setIncident, setShareStatus and setFileSize.
		this.host = host;
	}

	/**
	 * @return <code>true</code> if the download is completed.
	 */
	public boolean isDownloaded() {
		// Reads fileStatus only; the downloaded flag set by setDownloaded is not consulted.
		return FlowState.COMPLETED == fileStatus;
	}

	/**
	 * <code>true</code> if the download is in progress, otherwise returns
	 * <code>false</code>
	 * 
	 * @return
	 */
	public boolean isInProgress() {
		return FlowState.PROCEEDING == fileStatus;
	}

	/**
	 * <code>true</code> if the download is in queue, otherwise returns
	 * <code>false</code>
	 * 
	 * @return
	 */
	public boolean isInQueue() {
		// "In queue" corresponds to STARTED.
		return FlowState.STARTED == fileStatus;
	}

	/**
	 * <code>true</code> if the download fails, otherwise returns
	 * <code>false</code>
	 * 
	 * @return
	 */
	public boolean isFailed() {
		return FlowState.FAILED == fileStatus;
	}

	/**
	 * <code>true</code> if the download is cancelled, otherwise returns
	 * <code>false</code>
	 * 
	 * @return
	 */
	public boolean isCancelled() {
		return FlowState.CANCELLED == fileStatus;
	}

	/**
	 * <code>true</code> if the sharing(uploading) is in progress, otherwise
	 * returns <code>false</code>
	 * 
	 * @return
	 */
	public boolean isUploading() {
		return FlowState.UPLOADING == shareStatus;
	}

	/**
	 * @param dl
	 *            The downloaded to set.
	 */
	public void setDownloaded(boolean dl) {
		downloaded = dl;
		triggerObjectChange();
	}

	/**
	 * Adds the item to cache ignoring the return value
	 */
	public void add2Cache() {
		// Needs srcEp and incident to be set, because getKey dereferences both.
		hashOfDownloaded.put(getKey(), fileName);
	}

	/**
	 * Removes the item from cache ignoring the return value
	 */
	public void removeFromCache() {
		hashOfDownloaded.remove(getKey());
	}

	/**
	 * Generates a key for hashmap
	 * 
	 * @return EpId//IncidentId//fileName
	 */
	private String getKey() {
		// Example: endpoint 7, incident 12 and file a.txt give "7//12//a.txt".
		return srcEp.getId() + "//" + incident.getId() + "//" + fileName;
	}

	/**
	 * returns <code>true</code> if the file is already downloaded from the
	 * remote host. Otherwise it returns <code>false</code>
	 */
	public boolean previouslyDownloaded() {
		String file = hashOfDownloaded.get(getKey());
		return !(file == null);
	}

	/**
	 * @return fileName with URLEncoded Format Encoding = UTF-8.
	 * @uml.property name="fileName"
	 */
	public String getURLEncodedFilename() throws UnsupportedEncodingException {
		return URLEncoder.encode(fileName, "UTF-8");
	}

	/**
	 * Deletes the file from memory cache. user should restart the process of
	 * downloading the file. It will set the file status to "NOT STARTED". This
	 * will help user to start a fresh download.
	 */
	public void delete() {
		// The cache entry is removed first. Setting NOT_STARTED disposes any progress dialog.
		// Listeners are notified twice.
		removeFromCache();
		setFileStatus(FlowState.NOT_STARTED);
		setDownloaded(false);
	}

	/**
	 * returns the file status bit.
	 * 
	 * @return
	 */
	public FlowState getFileStatus() {
		return fileStatus;
	}

	/**
	 * sets the status bit in the identifier.
	 * 
	 * @param status
	 */
	public synchronized void setFileStatus(FlowState status) {
		fileStatus = status;
		// Either active status shows the dialog with bounds 0..100, unless progress is disabled or
		// the dialog is already visible.
		if (FlowState.PROCEEDING == status
				|| FlowState.DOWNLOADING_TO_LOCAL == status) {
			if (progressIndicator != null && !disableProgress
					&& !progressIndicator.isVisible()) {

				progressIndicator.setProgressBounds(0, 100);
				progressIndicator.setVisible(true);
			}
		} else if (FlowState.STARTED != status && progressIndicator != null) {
			progressIndicator.dispose();
			progressIndicator = null;
		}
		triggerObjectChange();
	}

	/**
	 * sets the file number. This is used when a new file is generated in the
	 * receiving node.
	 * 
	 * @param number
	 */
	public void setFileNumber(long number) {
		fileNumber = number;
	}

	/**
	 * returns the file number.
	 * 
	 * @return
	 */
	public long getFileId() {
		return fileNumber;
	}

	/**
	 * returns the size of the file.
	 * 
	 * @return
	 */
	public String getFileSize() {
		return fileSize;
	}

	/**
	 * sets the size of the file.
	 * 
	 * @param fileSize
	 */
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * returns the time stamp of the file current stage.
	 * 
	 * @return
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * sets the time stamp at the current stage.
	 * 
	 * @param timeStamp
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * returns the percentage of the file download.
	 * 
	 * @return
	 */
	public String getProgress() {
		return progress;
	}

	/**
	 * sets the progress bit for displaying to the user. It will immediately
	 * update the progress indicator.
	 * 
	 * @param progress
	 */
	public void setProgress(String progress) {
		// Without an indicator the value is discarded and getProgress keeps its old value.
		if (progress != null && progressIndicator != null) {
			this.progress = progress;
			if (!disableProgress) {
				progressIndicator
						.setProgressValue(Integer.parseInt(progress));
				progressIndicator.setProgressText(progress + "%"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * sets the user interface as a dialog indication the download progress.
	 * 
	 * @param progressIndicator
	 */
	public void setProgressIndicator(DialogProgress progressIndicator) {
		this.progressIndicator = progressIndicator;
	}

	/**
	 * returns the FileFlowState corresponding to the file sharing.
	 * 
	 * @return
	 */
	public FlowState getSharedStatus() {
		return shareStatus;
	}

	/**
	 * sets the FileFlowState of the sharing status.
	 * 
	 * @param status
	 */
	public void setShareStatus(FlowState status) {
		shareStatus = status;
	}

	/**
	 * sets the FileFlowState of the sharing status. This one parses the string
	 * to set it.
	 * 
	 * @param value
	 */
	public void setShareStatus(String value) {
		// An unparseable string is passed on as whatever FlowState.parse returns.
		FlowState shareStatus = FlowState.parse(value);
		setShareStatus(shareStatus);
	}

	/**
	 * disables the progress bar.
	 * 
	 * @param disableProgress
	 */
	public void setDisableProgress(boolean disableProgress) {
		this.disableProgress = disableProgress;
		// Re-enabling replays the last stored progress and shows the dialog. If no progress was
		// stored, setProgress does nothing.
		if (!disableProgress && progressIndicator != null) {
			setProgress(getProgress());
			progressIndicator.setVisible(true);
		}
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal identifiers always hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result
				+ ((incident == null) ? 0 : incident.hashCode());
		result = prime * result + ((srcEp == null) ? 0 : srcEp.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals a
		// DnDFileIdentifier.
		if (getClass() != obj.getClass())
			return false;
		DnDFileIdentifier other = (DnDFileIdentifier) obj;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (incident == null) {
			if (other.incident != null)
				return false;
		} else if (!incident.equals(other.incident))
			return false;
		if (srcEp == null) {
			if (other.srcEp != null)
				return false;
		} else if (!srcEp.equals(other.srcEp))
			return false;
		return true;
	}

	public void setSharingProgress(String sharingProgress) {
		this.sharingProgress = sharingProgress;
	}

	public String getSharingProgress() {
		return sharingProgress;
	}

	public MLNode getSourceEp() {
		return srcEp;
	}

	public IncidentMLNode getIncident() {
		return incident;
	}

	public void setSourceEp(MLNode srcEp) {
		this.srcEp = srcEp;
		// Unlike setIncident, this notifies listeners.
		triggerObjectChange();
	}

	public void setIncident(IncidentMLNode incident) {
		this.incident = incident;
	}

	public void execute() {
		// Only suppresses the progress dialog; nothing is started here.
		disableProgress = true;
	}
	
	public void setFTPClient(MLFTPClient client) {
		ftpClient = client;
	}
	
	public MLFTPClient getFTPClient() {
		return ftpClient;
	}

}
