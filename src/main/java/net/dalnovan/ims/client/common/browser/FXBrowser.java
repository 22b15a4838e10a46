/*
 * Embeds a JavaFX WebView inside a Swing panel and exposes page loading and script execution to
 * Swing code. The scene and WebEngine are built on the JavaFX thread. loadURL probes the address
 * on a background thread and only then loads it on the JavaFX thread. A load-state listener sets
 * isLoaded or loadFailed, wakes threads waiting on the shared wait object, publishes a Java object
 * to the page as window.app, and calls the afterPageLoaded hook that subclasses override. When the
 * probe or the load fails, an inline error page is shown instead.
 */
package net.dalnovan.ims.client.common.browser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.ui.dialog.DialogMapInvite;

import netscape.javascript.JSObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public class FXBrowser extends JFXPanel implements BrowserPane {
	private static Log log = LogFactory.getLog(FXBrowser.class);
	
	/**
	 * Holds the page's JavaScript window after the last handled successful load.
	 */
	JSObject window;	
	 
    /**
     * Stays null until the constructor's queued task has run createScene on the JavaFX thread.
     */
    protected WebEngine webEngine;  
    
    /**
     * Reset to false by loadURL before each load and set to true by the load listener;
     * executeScript refuses to run until it is true.
     */
    private boolean isLoaded ;
    private static final String FAIL_PAGE = 
    		"<html><head><meta charset='UTF-8'></head><body style='background: #666970; vertical-align: middle'>" +
    		"<center><div style='color: white;font-size: 36px'>Unable to load the content</div></center></body></html>";
    /**
     * Set when the probe or the WebEngine load fails; executeScript and waiting subclasses treat
     * it as final for the current load.
     */
    private boolean loadFailed;
    /**
     * Monitor shared with subclasses through getWaitObject; the listener changes a flag inside
     * this lock before notifyAll, so a waiter that checks the flags under the same lock cannot
     * miss the signal.
     */
    private final Object waitObject;
    /**
     * Created on first use and then reused; it is only touched inside SwingUtilities.invokeLater
     * tasks, so always on the Swing event thread.
     */
    DialogMapInvite filterDialog = null;
    private final JavaApplication javaApp = new JavaApplication(); // the page holds it only weakly
    
    public FXBrowser() {
    	// Platform.runLater runs tasks in the order they are queued, so a load queued afterwards
    	// by loadURL finds webEngine already set.
    	waitObject = new Object();
    	Platform.runLater(new Runnable() {
             @Override 
             public void run() {
                 Scene scene = createScene();
                 FXBrowser.this.setScene(scene);
             }
       });  
        
    }
    public WebEngine getWebEngine(){
        return webEngine;
    }
    
    /**
     * Returns true when the script was run or queued, not the script's result. It returns false
     * when the script is null or the page is not loaded. Off the JavaFX thread the script runs
     * later and asynchronously.
     */
    public boolean executeScript(final String script){
        boolean ret = false;
        
        if(!isLoaded() || isLoadFailed()){
            log.debug("The URL is not loaded or failed to load.  Skip executing script...");
            return ret;
            
        }
    	
        if (script != null) {
            if(log.isDebugEnabled()){
                log.debug("executeScript:" + script);
            }
            if(!Platform.isFxApplicationThread()){
                Platform.runLater(new Runnable() {
                     @Override 
                     public void run() {
                    	 webEngine.executeScript(script);
                     }
                });
            }
            else{
            	 webEngine.executeScript(script);
            }
            ret = true;
        }
        
        return ret;
    }
    /**
     * The HTTP probe runs on a new thread so the 5-second timeouts never block the caller or the
     * JavaFX thread. Only a 200 response goes on to webEngine.load.
     */
    public void loadURL(final String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(testURL(url) != 200){ //URL is not reachable
                    return;
                }
                Platform.runLater(new Runnable() {
                     @Override 
                     public void run() {
                        // Both flags are cleared on the JavaFX thread just before loading, so the
                        // listener treats the coming SUCCEEDED as a new page and sets the flags
                        // again.
                        isLoaded = false;
                        loadFailed = false;
                         
                        webEngine.load(url);
                     }
                });
            }
        }).start();
    }
    
    /**
     * Returns the HTTP status, or -1 when the URL is malformed or the connection throws. Any
     * result other than 200 (for example 404 or 204) shows the error page and marks the load as
     * failed.
     */
    private int testURL(String url){
        int code = -1;
        try {
            code = getResponseCode(url);
            if(code != 200){ //URL is not reachable
            	showFailedPage();
            	loadFailed = true;
            }
        } catch (MalformedURLException e) {
            log.error("",e);
            showFailedPage();
            loadFailed = true;
            
        } catch (IOException e) {
            log.error("", e);
            showFailedPage();
            loadFailed = true;
            
        }
        
        return code;
    }

    private void showFailedPage(){
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                webEngine.load(getFailedPage());
            }
        });
    }
 
    /**
     * Builds the view on the JavaFX thread and registers the listener that drives the load flags
     * and page setup.
     */
    private Scene createScene() {
    	WebView webView = new WebView();
        webView.setId("fxbrowser");
        webEngine = webView.getEngine();
        webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
                // Repeated SUCCEEDED states after a handled load are ignored until loadURL clears
                // isLoaded again.
                if(newState == Worker.State.SUCCEEDED){
                    if(isLoaded){
                        return; 
                    }
                    // window.app lets the page call JavaApplication methods; it is re-published on
                    // each handled load.
                    window = (JSObject) webEngine.executeScript("window");
                    window.setMember("app", javaApp);
                    synchronized (waitObject) {
                        isLoaded = true;
                        waitObject.notifyAll();
                    }
                    
                    // Runs on the JavaFX thread after waiters have been released, so subclasses
                    // can touch the DOM here.
                    afterPageLoaded();
                }
                else if(newState == Worker.State.FAILED){
                    log.info("Web engine failed to load the url");
                    synchronized (waitObject) {
                    	loadFailed = true;
                        waitObject.notifyAll();
                    }
                    // Loading this inline HTML usually reaches SUCCEEDED, which sets isLoaded too,
                    // while loadFailed stays true; executeScript checks both flags.
                    webEngine.loadContent(getFailedPage());
                }
                else{
                    log.debug("web endinge worker state: " + newState.toString());
                }
                
            }
        });
       
 
       
        BorderPane root = new BorderPane();
        // Right-click menus are turned off, and the 1000x700 scene uses the same grey as the error
        // page.
        webView.setContextMenuEnabled(false);
        root.setCenter(webView);
        
        Scene scene = new Scene(root, 1000.0, 700.0, Color.web("#666970"));
        scene.getStylesheets().add("/net/dalnovan/ims/client/common/browser/browser.css"); 
        
        return scene;
    }
    public class JavaApplication {
        /**
         * Takes text of the form a:b and builds the dialog id a/b with all whitespace removed, so
         * "12 :34" becomes "12/34". The input must contain a colon followed by text, or the array
         * index throws. The dialog work is handed to the Swing event thread.
         */
        public void inviteToIncident(String info) {
        	String id = info.split(":")[0].split(":")[0]+"/"+info.split(":")[1];
        	id = id.replaceAll("\\s","");
        	final String dialogId = id;
        	SwingUtilities.invokeLater(new Runnable() {
        		@Override
        		public void run() {
        			if(filterDialog==null) {
        				filterDialog = DialogMapInvite.getInstance(IncidentsFrame.getInstance(), true, dialogId);
        			}else {
        				filterDialog.reload(dialogId);
        			}
        			filterDialog.setVisible(true);
        		}
        	});
        }
    }

    public boolean isLoadFailed(){
    	return loadFailed;
    }
    public boolean isLoaded(){
        return isLoaded;
    }
    public Object getWaitObject(){
        return waitObject;
    }
    /**
     * Subclasses can override this to supply different error HTML; both failure paths use it.
     */
    protected String getFailedPage(){
    	return FAIL_PAGE;
    }
    
    /**
     * Hook that runs once per handled successful load; it does nothing here.
     */
    protected void afterPageLoaded(){
        
    }
    
    /**
     * Sends a GET request with 5-second connect and read timeouts and returns the status code.
     */
    public int getResponseCode(String urlString) throws MalformedURLException, IOException {
        URL u = new URL(urlString);
        HttpURLConnection huc =  (HttpURLConnection)  u.openConnection();
        huc.setRequestMethod("GET");
        huc.setConnectTimeout(5000);
        huc.setReadTimeout(5000);
        huc.connect();
        return huc.getResponseCode();
    }
}
