/*
 * Abstracts how browser and map panels are created for Swing code.
 */
package net.dalnovan.ims.client.common.browser;

import javax.swing.JComponent;

public interface WebPaneFactory {
    public JComponent createBrowserPane();
    public JComponent createMapPane();
}
