/*
 * Event that gathers drag-and-drop file identifiers through addFile, in insertion order with
 * duplicates kept, and returns them from getFiles.
 */
package net.rendara.ims.client.iws.app;

import java.util.Vector;

import net.rendara.ims.client.dndfilelist.DnDFileIdentifier;
import net.rendara.ims.common.events.IwsEvent;

public class FilesAvailable extends IwsEvent {

	Vector<DnDFileIdentifier> files = new Vector<DnDFileIdentifier>();
	
	public FilesAvailable(Object source) {
		super(source);
	}
	
	public void addFile( DnDFileIdentifier file ) {
		files.add( file );
	}
	
	public DnDFileIdentifier[] getFiles() {
		// Copies into a new array, so callers changing it leave the event's list untouched.
		return files.toArray( new DnDFileIdentifier[files.size()] );
	}

}
