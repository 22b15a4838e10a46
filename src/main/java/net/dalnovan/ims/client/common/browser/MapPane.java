/*
 * Extends the browser contract with pin placement, pin removal and a JavaScript-to-Java callback.
 */
package net.dalnovan.ims.client.common.browser;

import javafx.util.Callback;

public interface MapPane extends BrowserPane {
    public void setCallbackClass(Callback<String, Boolean> callback);
    public void addPin(String id, Object data);
    public void removePin(String id);
}
