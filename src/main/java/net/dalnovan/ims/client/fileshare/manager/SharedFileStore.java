package net.dalnovan.ims.client.fileshare.manager;

import java.util.Hashtable;
import java.util.Map;

import net.rendara.ims.client.dndfilelist.DnDFileIdentifier;

/**
 * The files shared in the incidents of this session, local and remote, by
 * file id.
 */
public class SharedFileStore {
	private Map<Long, DnDFileIdentifier> files = new Hashtable<Long, DnDFileIdentifier>();

	public void addFile(DnDFileIdentifier file) {
		files.put(file.getFileId(), file);
	}

	/** @return the file with the id, null if there is none */
	public DnDFileIdentifier getFileById(long id) {
		return files.get(id);
	}

	public void removeFile(long id) {
		files.remove(id);
	}

	/** @return true if the same file is already shared in the same incident by the same endpoint */
	public boolean contains(DnDFileIdentifier file) {
		return files.containsValue(file);
	}

	public void dispose() {
		files.clear();
	}
}
