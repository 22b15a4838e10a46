package net.rendara.ims.common.events;

/**
 * A file shared with a patch was deleted (unshared) by the IWS that shared it.
 */
public class FileDeleted extends IwsEvent {

	private String filename;

	public FileDeleted(Object source) {
		super(source);
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
