/*
 * Callbacks that the transfer handler fires to request remote downloads and report local files;
 * implementers provide all four.
 */
package net.rendara.ims.client.dndfilelist;

public interface FileTransferListenerInterface {

    public abstract void requestRemoteFile(DnDFileIdentifier fileIdentifier, String incidentPath);

    public abstract void localFileAdded(DnDFileIdentifier fileIdentifier);

    public abstract void localFileRemoved(DnDFileIdentifier fileIdentifier);

    public abstract void transferFile(DnDFileIdentifier fileIdentifier, String parentIncValue);

}
