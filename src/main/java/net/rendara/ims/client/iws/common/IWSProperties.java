/*
 * Holds the client's application settings in one lazily created Properties object, reads them from
 * and writes them to the file named by SysResourceManager, and records tree node order and
 * expansion state. Keys are formed by joining a prefix and a key directly, and both setters mark
 * IWSPropertiesAutoSaver as changed. load must run before reads see stored values; flush and
 * flushEPList each rewrite the whole file.
 */
package net.rendara.ims.client.iws.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JTree;

import net.dalnovan.ims.system.IWSPropertiesAutoSaver;
import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.model.IwsChannelTreeModel;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IWSProperties {

	private static Log       log = LogFactory.getLog( IWSProperties.class );
	private static IWSProperties instance = null;

	private Properties  appProperties	= new Properties();
	
	private IWSProperties() {
	}

	public static IWSProperties getInstance() {
		if ( instance == null ) {
                  instance = new IWSProperties();
		}
		
		return instance; 
	}	
	
	public String getAppProperty( String key ) {
		// Uses an empty prefix, so the key is looked up exactly as given.
		return getAppProperty( "", key );
	}
	
	public void setAppProperty( String key, String value ) {
		appProperties.setProperty( key, value );
		IWSPropertiesAutoSaver.getInstance().setChanged();
	}
	
	public String getAppPPropertyWithDefault( String key, String defaultValue ) {
		return getAppPropertyWithDefault( "", key, defaultValue );
	}
	
	public String getAppProperty( String prefix, String key ) {
		// The prefix is joined straight onto the key: prefix "EXP_" with key "Radio" reads the
		// entry "EXP_Radio".
		return appProperties.getProperty( prefix+key );
	}
	
	public void setAppProperty( String prefix, String key, String value ) {
		appProperties.setProperty( prefix+key, value );
		IWSPropertiesAutoSaver.getInstance().setChanged();
	}
	
	String getAppPropertyWithDefault( String prefix, String key, String defaultValue ) {
		return appProperties.getProperty( prefix+key, defaultValue );
	}
	
	/**
	 * @return props
	 */
	public Properties getAppProperties() {
		// Returns the live object, so changes made through it do not notify the auto-saver.
		return appProperties;
	}
	
	
	public void load() { 
		loadAppProperties();
	}

	/**
	 * Loads the properties file, creating it first if it does not exist.
	 */
	private void loadAppProperties() {
		FileInputStream    in = null;

		try {
			File inFile = new File( SysResourceManager.getInstance().getIWSPropertiesFileName() );
		        // A missing file is created empty, along with its directories, so the stream below
		        // opens an existing file.
		        if (!inFile.exists()) {
		          File filePath = new File(SysResourceManager.getInstance().getIWSPropertiesPath());
		          filePath.mkdirs();
		          inFile.createNewFile();
		        }
		        
		        in = new FileInputStream( inFile );
			if ( appProperties == null ) {
				appProperties = new Properties();
			}
			if ( in != null ) {
				// Properties.load adds or overwrites entries; keys already set and absent from the
				// file remain.
				appProperties.load( in );
				in.close();
				in = null;
			}
		} catch ( IOException ioe ) {
			log.error( ioe );
		}
		
	}
	
	public void flush() {
		flushAppProperties();
	}
	
	private void flushAppProperties() {
		FileOutputStream   	out = null;

		try {
			// Opening the stream truncates the file, and store then writes every current entry.
			out = new FileOutputStream( SysResourceManager.getInstance().getIWSPropertiesFileName() );
			appProperties.store(out, "---IWS Properties---" );
			out.close();
			out = null;
		} catch ( IOException ioe ) {
			log.error( ioe );
		}
	}
	
	public void flushEPList(JTree tree){
		FileOutputStream   	out = null;

		try {
			out = new FileOutputStream( SysResourceManager.getInstance().getIWSPropertiesFileName() );
			List<Node> treeChildren = new ArrayList<Node>();
			Node node = null;
			// Agency trees supply their top-level nodes from the model, and channel trees use the
			// root node's children. Any other model leaves the list empty, so only the current
			// properties are written.
			if(tree.getModel() instanceof IwsAgencyTreeModel){
				IwsAgencyTreeModel model = (IwsAgencyTreeModel)tree.getModel();
				treeChildren = model.getChildren();
			}
			else if(tree.getModel() instanceof IwsChannelTreeModel){
				IwsChannelTreeModel model = (IwsChannelTreeModel)tree.getModel();
				node = (Node)model.getRoot();
				treeChildren = node.getChildren();
			}
			for( Object o : treeChildren ) {
				node = (Node)o;
				// Stores each node's position under its name and its expanded flag under "EXP_"
				// plus its name; children A and B give A=0, B=1, EXP_A and EXP_B. indexOf returns
				// the position of the first equal element.
				setAppProperty(node.getName(), Integer.toString(treeChildren.indexOf(node)));
				setAppProperty("EXP_", node.getName(), Boolean.toString(node.isExpanded()));
			}
			appProperties.store(out, "---IWS Properties---" );
			out.close();
			out = null;
		} catch ( IOException ioe ) {
			log.error( ioe );
		}
	}

	
}
