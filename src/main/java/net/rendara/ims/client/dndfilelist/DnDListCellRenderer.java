/*
 * Renders each file row of the drag-and-drop list as a label whose text, HTML tooltip and icon
 * reflect the file's transfer state. getListCellRendererComponent first lets the default renderer
 * set colors and fallback text. Then, for DnDFileIdentifier values only, it calls the three
 * private setters. Each setter reads the identifier's flags and picks the first matching state in
 * a fixed order of checks, so that order decides which state wins when several flags hold at once.
 */
package net.rendara.ims.client.dndfilelist;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.model.FlowState;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

public class DnDListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean hasFocus) {

        // The default renderer returns itself, so one label is reused for every row. Selection
        // colors and the toString text come from here, and they are overwritten below only for
        // file identifiers.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);

        if (value instanceof DnDFileIdentifier) {
            DnDFileIdentifier fileData = (DnDFileIdentifier) value;
            setLabelText(label, fileData);
            setlabelToolTips(label, fileData);
            setLabelIcon(label, fileData);
        }
        else {
            // Any other value gets no icon, so an icon set for an earlier file row doesn't stay on
            // this one.
            label.setIcon(null);
        }

        return label;
    }

    private void setLabelText(JLabel label, DnDFileIdentifier fileData) {
        String filename = fileData.getFileName();
        String sourceIws = fileData.getSourceEp().getFormatedName();
        
        // Remote files show download progress and local files show sharing progress. isInProgress
        // is tested before the DOWNLOADING_TO_LOCAL status, so a file with both shows the step1
        // text.
        if (!fileData.isFileLocal()) {
            String str = filename;
            if (fileData.isInProgress()) {
                str = I18NUtils.getString("ui.incFrame.files.list.dwnd.step1",
                                            filename, fileData.getProgress(), sourceIws);
            }
            else if(FlowState.DOWNLOADING_TO_LOCAL == fileData.getFileStatus()) {
                // The second download step passes the same arguments as step1 (name, progress and
                // the formatted name from getSourceEp) but uses a different message key.
                str = I18NUtils.getString("ui.incFrame.files.list.dwnd.step2",
                        filename, fileData.getProgress(), sourceIws);
            }
            label.setText(str);
        }
        else {
            String str = filename;
            // Only an uploading local file gets decorated text; otherwise the row shows the bare
            // file name.
            if (fileData.isUploading()) {
                str = I18NUtils.getString("ui.incFrame.files.list.upld",
                                            filename,  fileData.getSharingProgress());       
            }            
            label.setText(str);
        }
    }

    private void setlabelToolTips(JLabel label, DnDFileIdentifier fileData) {
    	String origin = fileData.getLocation(); 
    	String filename = fileData.getFileName();  
    	String sourceIws = fileData.getSourceEp().getFormatedName();
        String size = GuiUtils.formatFileSize(fileData.getFileSize());
        String timestamp = "";
        // A timestamp of 0 is treated as unknown and leaves the time line of the tooltip blank
        // instead of formatting the epoch.
        if (fileData.getTimeStamp()!=0){
        	Date date = new Date(fileData.getTimeStamp());
        	timestamp = I18NUtils.fromatedDateTime(date ,DateFormat.MEDIUM,DateFormat.MEDIUM);
        }
        
        // The tooltip is built as HTML so each <br> starts a new line: the file name, a state
        // line, then the size and time lines.
        StringBuffer tooltipText = new StringBuffer();

        if(fileData.isFileLocal()){
        	tooltipText.append("<html>").append(filename);
        	
        	// For local files the shared status is checked before the upload flag, so a file whose
        	// sharing has started, is proceeding or has completed shows that state even while
        	// uploading.
        	if (FlowState.STARTED == fileData.getSharedStatus() || FlowState.PROCEEDING == fileData.getSharedStatus()){
        		tooltipText.append("<br>");
        		tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.init"));
        		
        	}
        	else if(FlowState.COMPLETED == fileData.getSharedStatus()){
        		tooltipText.append("<br>");
        		tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.sharedByUs"));
        		tooltipText.append(" \"");
        		tooltipText.append(origin).append("\"");        		
        	}
    		else if (fileData.isUploading()){
    			tooltipText.append("<br>");
        		tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.upld"));        		 
        	}        	
        }
        else{
        	tooltipText.append("<html>").append(filename).append("<br>");
        	tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.sharedBy"));
        	tooltipText.append(" ").append(sourceIws);
        
	        // Remote file states are tested in this order and only the first match adds a line;
	        // the final else covers a remote file with none of these states.
	        if(fileData.isDownloaded()){
	        	tooltipText.append("<br>");
	        	tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.dwndTo"));        	
	            tooltipText.append(" \"").append(origin);
	            tooltipText.append("\""); 
	        }
	        else if (fileData.isInProgress()) {
	        	tooltipText.append("<br>");
	        	tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.dwnd.step1", fileData.getProgress() ));        	
	        }
	        else if (fileData.isInQueue() ) {
	        	tooltipText.append("<br>");
	        	tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.dwnd.queued") );        	
	        }
	        else if (fileData.isFailed() ) {
	        	tooltipText.append("<br>");
	        	tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.dwnd.failed") );        	
	        }
	        else if (fileData.isCancelled() ) {
	        	tooltipText.append("<br>");
	        	tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.dwnd.cancelled") );        	
	        }
	        else if(FlowState.DOWNLOADING_TO_LOCAL == fileData.getFileStatus()) {
	        	tooltipText.append("<br>");
	        	tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.dwnd.step2", fileData.getProgress() ));        	
	        } 
	        else if (fileData.isUploading()){        	
	        	// This state line uses the enum's own name instead of a localized message.
	        	tooltipText.append("<br>").append(FlowState.UPLOADING.toString());        	
	        }        	
	        else{
	        	tooltipText.append("<br>");
	        	tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.dwnd.notStarted"));        	
	        }
        }
        
        // Size and time lines are appended for every file, local or remote, after the state line.
        tooltipText.append("<br>");
        tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.size", size));
        tooltipText.append("<br>");
        tooltipText.append(I18NUtils.getString("ui.incFrame.files.tips.time", timestamp));
        tooltipText.append("</html>");
        
        label.setToolTipText(tooltipText.toString());
    }

    private void setLabelIcon(JLabel label, DnDFileIdentifier fileData) {
    	// Uploading is checked first, so an uploading file gets the upload icon whether it is
    	// local or remote.
    	if(fileData.isUploading()){
    		label.setIcon(IwsImages.FILE_UPLOADING);
    	}
        else if(fileData.isFileLocal())
            label.setIcon(IwsImages.LOCAL_FILE);
        else {
        	// Downloading to the local disk counts as in progress for the icon, and remote files
        	// that are cancelled or in no listed state fall through to the plain remote icon.
        	if(fileData.isDownloaded()){
        		label.setIcon(IwsImages.FILE_DOWNLOADED);
        	}	
        	else if (fileData.isInProgress()|| FlowState.DOWNLOADING_TO_LOCAL == fileData.getFileStatus()) {
                label.setIcon(IwsImages.FILE_INPROGRESS);
            }
        	else if( fileData.isInQueue() ){
        		label.setIcon(IwsImages.FILE_INQUEUE);
        	}	
        	else if( fileData.isFailed() ){
        		label.setIcon(IwsImages.FILE_FAILED);
        	} 	
            else
                label.setIcon(IwsImages.REMOTE_FILE);
        }
    }

}
