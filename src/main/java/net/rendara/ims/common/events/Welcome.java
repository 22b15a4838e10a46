/*
 * Holds an identity made of a URI, a numeric id and an alias, along with the flags useContr,
 * useFileShare, isFileClient and isFileServer. All four flags are false until set.
 */
package net.rendara.ims.common.events;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

public class Welcome extends SrnEvent {

   /**
    * Each instance creates its own empty URI, which setIwsURI(String) then fills in place. Unlike
    * PatchEvent, there is no setter that takes an IwsUri object.
    */
   private IwsUri iwsURI = new IwsUri();
   /**
    * A primitive int, so it reads 0 until setIwsId is called.
    */
   private int iwsId;
   private String iwsAlias = null;
   private boolean useContr;
   private boolean useFileShare;
   private boolean isFileClient;
   private boolean isFileServer;

    public Welcome(Object source){
       super(source);
    }

    public boolean isUseContr() {
        return useContr;
    }

    public void setUseContr(boolean useContr) {
        this.useContr = useContr;
    }

    public boolean isUseFileShare() {
        return useFileShare;
    }

    public void setUseFileShare(boolean useFileShare) {
        this.useFileShare = useFileShare;
    }

    public IwsUri getIwsURI() {
       return iwsURI;
    }
    
    public String getIwsURIAsString()
    {
       return iwsURI.toString();
    }
    
    public void setIwsURI(String iwsURI)
    {
       try {
          this.iwsURI.setUri(iwsURI);
       } catch (InvalidURIException ie) {
          // A rejected URI string is printed to standard error and swallowed, so the caller cannot
          // tell that it failed.
          ie.printStackTrace();
       }
    }
    
    public int getIwsId() {
        return iwsId;
    }

    public void setIwsId(int iwsId) {
        this.iwsId = iwsId;
    }
    
    public String getIwsAlias() {
   		return iwsAlias;
   	}

   	public void setIwsAlias(String iwsAlias) {
   		this.iwsAlias = iwsAlias;
   	}

    public boolean isFileClient() {
        return isFileClient;
    }

    public boolean isFileServer() {
        return isFileServer;
    }

    public void setFileClient(boolean isFileClient) {
        this.isFileClient = isFileClient;
    }

    public void setFileServer(boolean isFileServer) {
        this.isFileServer = isFileServer;
    }
}
