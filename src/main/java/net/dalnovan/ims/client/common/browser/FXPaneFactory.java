/*
 * Creates a new standard browser panel or map panel on each call, returned as Swing components.
 */
package net.dalnovan.ims.client.common.browser;

import javax.swing.JComponent;

public class FXPaneFactory implements WebPaneFactory {

    @Override
    public JComponent createBrowserPane() {
        FXBrowser browser = new FXBrowser();
        return browser;
        
    }

    @Override
    public JComponent createMapPane() {
        FXMapPane mapPane = new FXMapPane();
        return mapPane;
    }
    
}
