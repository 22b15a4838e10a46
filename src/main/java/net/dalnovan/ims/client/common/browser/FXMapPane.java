/*
 * Drives a map page by turning model updates and pin requests into JavaScript calls such as
 * addEndpoint, removeMarkerById and setMapCenter, run through the inherited executeScript.
 * Observer updates are handed to ProcessManager. That work blocks on the inherited wait object
 * until the page has loaded or failed, then adds, removes, relocates or centers pins for each
 * node. Once a page loads, clicks inside the map element are kept from navigating. Page scripts
 * can call back through window.jfx, which forwards commands to the Callback set by
 * setCallbackClass.
 */
package net.dalnovan.ims.client.common.browser;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javafx.application.Platform;
import javafx.util.Callback;

import net.dalnovan.ims.client.common.process.AbstractProcess;
import net.dalnovan.ims.client.common.process.ProcessManager;
import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.Location;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.ObserverMessage;

import netscape.javascript.JSObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class FXMapPane extends FXBrowser implements MapPane, Observer {
    private static Log log = LogFactory.getLog(FXMapPane.class);
    
    /**
     * Read by JSBridge at the moment the page calls, so replacing it takes effect without
     * reinstalling the bridge.
     */
    private Callback<String, Boolean> callBackClass;
    // strong reference so the page's weakly held bridge is not collected
    private final JSBridge jsBridge = new JSBridge();
    private static final String EVENT_TYPE_CLICK = "click";
    
    @Override
    public void setCallbackClass(Callback<String, Boolean> callback){
        this.callBackClass = callback;
        if(!Platform.isFxApplicationThread()){
            Platform.runLater(new Runnable() {
                @Override 
                public void run() {
                    initCallBack();
                }
           });
        }
        else{
            initCallBack();
        }
    }
    
    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(Object value) {
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again.
        // For example, it's becomes it\'s, and a null value becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
    
    @Override
    public void addPin(String id, Object data){
        StringBuffer sb = new StringBuffer();
        if(data instanceof Location){
            double lon = ((Location)data).getLongitude();
            double lat = ((Location)data).getLatitude();
            sb.append("addEndpoint('");
            sb.append(escapeJs(id)).append("', ");
            sb.append(lon).append(", ").append(lat).append(", '");
            sb.append("002").append("', '");
            sb.append("IWS").append("', '");
            sb.append("description");
            sb.append("');");
            
        }
        else if(data instanceof EndpointMLNode){
            AbstractMLNode mlNode = (AbstractMLNode)data;
            if(mlNode.getLocation() != null){
                double lon = mlNode.getLocation().getLongitude();
                double lat = mlNode.getLocation().getLatitude();
                sb.append("addEndpoint('");
                sb.append(escapeJs(mlNode.getId())).append("', ");
                sb.append(lon).append(", ").append(lat).append(", '");
                sb.append(mlNode.getIconIndex()).append("', '");
                sb.append(mlNode.getNodeType().toString()).append("', '");
                sb.append(escapeJs(mlNode.getFormatedName()));
                sb.append("');");
            }
        }
        else if(data instanceof IncidentMLNode){
            // incidents get no pin
        }
        else if(data instanceof MapPin){
            MapPin pin = (MapPin)data;
            sb.append("addEndpoint('");
            sb.append(escapeJs(pin.getId())).append("', ");
            sb.append(pin.getLon()).append(", ").append(pin.getLat()).append(", '");
            sb.append(escapeJs(pin.getPinIndex())).append("', '");
            sb.append(escapeJs(pin.getPinType())).append("', '");
            sb.append(escapeJs(pin.getDescription()));
            sb.append("');");
        }
        
        // The buffer stays empty for unmatched types, incidents, and endpoint nodes without a
        // location, so no script is sent.
        if(sb.length() != 0){
            executeScript(sb.toString());
        }
    }
    
    @Override
    public void removePin(String id){
        // For id a'b the script becomes removeMarkerById('a\'b');.
        StringBuffer sb = new StringBuffer("removeMarkerById('");
        sb.append(escapeJs(id)).append("');");
        
        executeScript(sb.toString());
    }
    
    /**
     * Must run on the JavaFX thread. A page call such as window.jfx.execute(cmd) reaches
     * JSBridge.execute.
     */
    private void initCallBack(){
        JSObject win = (JSObject) getWebEngine().executeScript("window");
        win.setMember("jfx", jsBridge);
    }
    
    class JSBridge {
        /**
         * Commands arriving while no callback is set are dropped, and the callback's Boolean
         * result is ignored.
         */
        public void execute(String command) {
            if(callBackClass != null){
                callBackClass.call(command);
            }
        }
    }
    
    /**
     * For example, (10.5, 20.25, 10) produces setMapCenter(10.5, 20.25, 10);.
     */
    public void setMapCenter(double longitude, double latitude, int zoomLevel) {
    	StringBuffer sb = new StringBuffer("setMapCenter(");
        sb.append(longitude).append(", ");
        sb.append(latitude).append(", ");
        sb.append(zoomLevel).append(");");
        
        executeScript(sb.toString());
    }

    @Override
    public void update(final Observable o, final Object arg) {
        ProcessManager pm = ProcessManager.getInstance();
        pm.addProcessAndExecute(new AbstractProcess<Boolean>(){

            @Override
            protected Boolean execute() throws Exception {
                Boolean ret = Boolean.TRUE;
                try{
                    executeUpdateInThread(o, arg);
                }
                catch(Exception e){
                    ret = Boolean.FALSE;
                    log.error("", e);
                }
                
                return ret;
            }
            
        });
    }
    /**
     * Blocks until the load listener signals. This must not run on the JavaFX thread before the
     * page loads, because that thread is the one that sets the flags and calls notifyAll.
     */
    private void executeUpdateInThread(Observable o, Object arg){
        if(!isLoaded()){
            if(isLoadFailed()) return;
            
            try {
                synchronized (getWaitObject()) {
                    // the page may have finished loading since the check above
                    if(!isLoaded() && !isLoadFailed()){
                        // Woken by notifyAll on success or failure; an interrupt also ends the
                        // wait and falls through to the checks below.
                        getWaitObject().wait();
                    }
                }
            } catch (InterruptedException ex) {
                log.debug("", ex);
            }
            
            if(isLoadFailed()){
                log.error("Map is not loaded.  Skip actions on the map");
                return;
            }
        }
        
        if(arg != null){
            // arg must be an ObserverMessage; any other type throws, and update logs the
            // exception.
            ObserverMessage oMsg = (ObserverMessage)arg;
            List<MLNode> args = oMsg.getArguments();
            for(MLNode node : args){
                // Null nodes and any type other than IWS, RESOURCE or INCIDENT are skipped.
                if(node == null
                		|| ( node.getNodeType() != MLNode.NodeType.IWS
                        && node.getNodeType() != MLNode.NodeType.RESOURCE
                        && node.getNodeType() != MLNode.NodeType.INCIDENT)){
                   continue;
                }
                ObserverMessage.Mode mode = oMsg.getMode();
                
                Location loc = ((AbstractMLNode)node).getLocation();
                // A null location keeps the message mode, but coordinates that fail validation
                // turn any mode into a removal, so the node's pin disappears.
                if(loc != null && !loc.isValidLatLong()) {
                    mode = ObserverMessage.Mode.REMOVE;
                }
                
                if (ObserverMessage.Mode.ADD.equals(mode)) {
                    addPin(node.getId(), node);
                }
                else if(ObserverMessage.Mode.REMOVE.equals(mode)){
                    removePin(node.getId());
                }
                else if(ObserverMessage.Mode.RELOCATION.equals(mode)){
                    // Relocation rebuilds the marker from the node's current location and data by
                    // removing it and then adding it again.
                    removePin(node.getId());
                    addPin(node.getId(), node);
                }
                else if(ObserverMessage.Mode.CENTER_MAP.equals(mode)) {
                	
                	loc = ((AbstractMLNode)node).getLocation();
                	// Centering always uses zoom level 10.
                	setMapCenter(loc.getLongitude(), loc.getLatitude(), 10);
                }
            }
        }
    }
    public void zoomToEP(String id) {
    	// The id is escaped the same way as pin ids, so quotes in it cannot end the string
    	// literal.
    	executeScript("zoomToEP('" +escapeJs(id)+ "')");
    }
    
    public void zoomeToBounds() {
    	executeScript("zoomToBounds()");
    }
    
    @Override
    protected void afterPageLoaded(){
        disableLinksOnMap();
    }
    
    /**
     * Adds a click listener to the element with id map that cancels the default action, so links
     * in the map do not navigate the WebView. The href is logged only at debug level. If the page
     * has no map element, no listener is added.
     */
    private void disableLinksOnMap(){
        EventListener listener = new EventListener() {
            @Override
            public void handleEvent(Event ev) {
                String domEventType = ev.getType();
                if(domEventType.equals(EVENT_TYPE_CLICK)){
                    if(log.isDebugEnabled()){
                        String href = ((Element)ev.getTarget()).getAttribute("href");
                        log.debug("href=" + href);                    
                    }
                    
                    ev.preventDefault();
                }
            }
        };
        
        Document doc = getWebEngine().getDocument();
        Element elm = doc.getElementById("map");
        if(elm != null){
            ((EventTarget) elm).addEventListener(EVENT_TYPE_CLICK, listener, false);
        }
    }
}
