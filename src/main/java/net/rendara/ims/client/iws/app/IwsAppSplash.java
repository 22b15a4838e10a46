/*
 * Starts the client: parses leading dash options into system properties and SysConfigurator
 * settings, configures log4j from them, shows a splash image, optionally runs CSConnectionHandler
 * with the splash frame, then calls IwsApp.main reflectively on a new thread and waits for it. The
 * splash frame is shared static state that later code reads with getSplashFrame and closes with
 * disposeSplashWindow.
 */
package net.rendara.ims.client.iws.app;

import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

import net.dalnovan.ims.client.common.httpclient.CSConnectionHandler;
import net.rendara.ims.client.iws.system.SplashWindow;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.xml.DOMConfigurator;

public class IwsAppSplash {
	
	private static Log  logger = LogFactory.getLog( IwsAppSplash.class );
	private static Frame splashFrame = null;
	
	public static void main( final String[] args ) {
		SysConfigurator sysConfig = SysConfigurator.getInstance();
		int              count = 0;
		boolean useConnSrv = false;
		// Parsing stops at the first argument not starting with a dash. An unknown flag, or a
		// known flag with no value after it, is skipped by consuming only the flag itself; for
		// example "-dbHost h1 x" sets dbHost to h1 and then stops at x.
		while( count < args.length && args[count].startsWith("-") ) {
			String arg = args[count++];
			if ( arg.equalsIgnoreCase("-dbHost") && count < args.length ) {
				System.setProperty( "dbHost", args[count++] );
			} else if ( arg.equalsIgnoreCase("-dbPort") && count < args.length ) {
				System.setProperty( "dbPort", args[count++] );
			} else if ( arg.equalsIgnoreCase("-appHost") && count < args.length ) {
				sysConfig.setConfig( "appHost", args[count++] );
			} else if ( arg.equalsIgnoreCase("-appPort") && count < args.length ) {
				sysConfig.setConfig( "appPort", args[count++] );
			} else if ( arg.equalsIgnoreCase("-logLevel") && count < args.length ) {
			        sysConfig.setConfig( "logLevel", args[count++] );
			} else if( arg.equalsIgnoreCase( "-user" ) && count < args.length ) {
				System.setProperty( "user", args[count++] );
			} else if( arg.equalsIgnoreCase( "-password" ) && count < args.length ) {
				System.setProperty( "password", args[count++] );
			} else if( arg.equalsIgnoreCase( "-webMapUrl" ) && count < args.length ) {
				SysResourceManager.getInstance().setWebMapURL( args[count++] );
			} else if( arg.equalsIgnoreCase( "-webMap" ) && count < args.length ) {
				sysConfig.setConfig( "webMap", args[count++] );
			} else if( arg.equalsIgnoreCase( "-logConfigDir" ) && count < args.length ) {
			        sysConfig.setConfig( "logConfigDir", args[count++] );
	        } else if( arg.equalsIgnoreCase( "-useConnServer" ) && count < args.length ) {
				// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
				// value turns the connection server off.
				try { useConnSrv=Boolean.parseBoolean(args[count++]); }
					catch (Exception e) {useConnSrv=false;}
				sysConfig.setConfig( "use connection server", useConnSrv);
			} else if( arg.equalsIgnoreCase( "-version" ) ) {
				System.out.println(GuiUtils.getVersionInfoFromJar());
				System.exit(0);
			}
		}
		
		// Runs after parsing because it reads the logConfigDir and logLevel settings stored by the
		// loop.
		configLog4j();

		URL imageURL = ClassLoader.getSystemResource( "net/rendara/ims/client/iws/web/images/smr_logo_text.jpg" );
		if( imageURL != null ) {
		  // When the image resource is missing, splashFrame stays null and the connection handler
		  // below receives null.
		  splashFrame = SplashWindow.splash( Toolkit.getDefaultToolkit().createImage( imageURL ) );
		} else {
			logger.error( "Splash image not found");
		}

		if (useConnSrv) {
			CSConnectionHandler handler = new CSConnectionHandler(splashFrame);
			handler.handle();
		}
		
		try {
		Thread appThread = new Thread() {
			public void run() {
				try {
					// IwsApp receives the full original argument array, dash options included. Any
					// Throwable from the lookup or from main is logged and ends the process with
					// status 1.
					Class.forName( "net.rendara.ims.client.iws.app.IwsApp" ).getMethod( "main", new Class[]{String[].class} ).invoke( null, new Object[] {args} );
				} catch( Throwable t ) {
					logger.error( "", t );
					System.exit( 1 );
				}
			}
		};
		appThread.start();
		// The launching thread blocks here until IwsApp.main returns.
		appThread.join();
		} catch( Exception e ) {
			logger.error( "", e );
		}
	}


	/**
	 * @return the splashFrame
	 */
	public static Frame getSplashFrame() {
		return splashFrame;
	}
	
	
	public static void disposeSplashWindow() {
        // Clearing the field makes later calls do nothing and makes getSplashFrame return null.
        if (splashFrame != null) {
            splashFrame.setVisible(false);
            splashFrame.dispose();
            splashFrame = null;
            logger.info("Splash window closed...");            
       }
	}

	
    private static void configLog4j(){
      SysConfigurator sysConfig = SysConfigurator.getInstance();
      
      String filePath = sysConfig.getConfigAsString("logConfigDir");
      String fileName = SysResourceManager.getInstance().getLog4jConfigFile(filePath);

      File logFile = new File(fileName);
      // The XML file gives the base configuration, and configureAndWatch keeps checking it for
      // changes with a 30 millisecond delay.
      DOMConfigurator.configureAndWatch(logFile.getAbsolutePath(), 30);
      String logLevel = sysConfig.getConfigAsString("logLevel");
      // Without a logLevel setting only the XML configuration applies; an unrecognised value
      // likewise leaves it unchanged.
      if (logLevel == null) return;
      
      // Only DEBUG adds a console appender to the root logger; each other level sets both the root
      // and the net.rendara loggers.
      if(logLevel.equalsIgnoreCase("DEBUG")) {
    	  	LogManager.getRootLogger().setLevel(Level.DEBUG); //Switch to FATAL, ERROR, WARN, INFO, or DEBUG
        PatternLayout pattern = new PatternLayout("%5p [%t] (%F:%L) - %m%n");
        Appender stdout = new ConsoleAppender(pattern, "System.out");
        stdout.setName("stdout");
        LogManager.getRootLogger().addAppender(stdout);
      }
      else if(logLevel.equalsIgnoreCase("INFO")){
    	  	LogManager.getRootLogger().setLevel(Level.INFO);
    	  	LogManager.getLogger("net.rendara").setLevel(Level.INFO);
      }
      else if(logLevel.equalsIgnoreCase("WARN")) {
    	  	LogManager.getRootLogger().setLevel(Level.WARN);
    	  	LogManager.getLogger("net.rendara").setLevel(Level.WARN);
      }	
      else if(logLevel.equalsIgnoreCase("ERROR")) {
    	  	LogManager.getRootLogger().setLevel(Level.ERROR); 
    	  	LogManager.getLogger("net.rendara").setLevel(Level.ERROR);
      }	
      else if(logLevel.equalsIgnoreCase("FATAL")) {
    	  	LogManager.getRootLogger().setLevel(Level.FATAL); 
    	  	LogManager.getLogger("net.rendara").setLevel(Level.FATAL);
      }	
    }
	
 }
