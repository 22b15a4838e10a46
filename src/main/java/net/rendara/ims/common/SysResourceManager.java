/*
 * Central lookup for file-system locations that depend on the platform, and for paths to external
 * tools. A single instance, created on first use, reads the OS name, user home, file separator and
 * install directory once, sorts the OS into Windows, Mac or other Unix, and creates the per-user
 * data directory. The path getters then build strings from these values, mostly branching on the
 * same three-way OS split. The resources path is cached after its first use, and the tool
 * directories come from environment variables.
 */
package net.rendara.ims.common;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysResourceManager {

    private static Log log = LogFactory.getLog(SysResourceManager.class);
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SysResourceManager instance;

    private final String WIN_APPLICATION_DATA_PATH ="\\Local Settings\\Application Data\\Dalnovan";
    private final String UNIX_APPLICATION_DATA_PATH = ".dalnovan";

    private final String ML_CONTACTS_FILE = "dalnovan.vcf";  
    private final String ML_IWS_SORT_PROPERTY_FILE = "iwsProperties";
    private final String ML_IWS_PROPERTY_FILE = ".mlink_iws_state.xml";    
    private final String ML_LOG4J_CONFIG_FILE = "iwsgui_log_config.xml";
    
    private final String UNIX_ML_CONFIG_PATH = "/etc/dalnovan";
    private final String WIN_ML_CONFIG_PATH = "config";
        
    private final String MLVLC_ENV = "ML_VLC";
    private final String MLFFMPEG_ENV = "ML_FFMPEG";
    
    /**
     * Null until the first getResourcesPath call, which fills and caches it.
     */
    private String resourcePath;
    public  final String FILE_SEPERATOR;
    
    private final String DESKTOP ="Desktop";
    private final String OS_NAME ;
    
    private  String userHome;
    
    private boolean  isMacOS =false;
    private boolean  isWindowsOS =false;
    
    private final String IWS_USER_CFG_FILE="iwsuser.cfg";
    
    /**
     * Returned by getSystemLauncher as the array itself, so a caller that edits it changes every
     * later result.
     */
    private final String GNOME_LAUNCHER[] = {"gnome-open"};
    private final String WIN_LAUNCHER[] = {"cmd","/c","start"," "};
    
    private final String SCRIPTS_PATH = "scripts";
    
    private final String MLHOME_ENV = "ML_HOME";
    private final String INSTALL_DIR;
    
    private final String MAP_URL = "http://localhost:8383/OpenLayer/gmapLayer.html";
    
    private String webmapURL;
    
    private final String LIC_FILE_NAME = "/license.txt";

    private final int DEFULAT_ML_NODE_DECADE_THRESHOLD = 120;
    
    /**
     * Order matters here. OS_NAME must be read before the two OS flags are set, and both flags
     * must be set before createDataDirecotryIfNeeded, because getIWSPropertiesPath branches on
     * them.
     */
    private SysResourceManager()  {
    
        log.info("IWS APP VERSION: " + GuiUtils.getVersionInfoFromJar());
        OS_NAME = System.getProperty("os.name");
        StringUtils.trimToEmpty(OS_NAME);
        userHome = System.getProperty("user.home");
        FILE_SEPERATOR = System.getProperty("file.separator");
        // Set from where this class was loaded, so the constructor must finish this before any
        // resource path is built.
        INSTALL_DIR = getInstallPath();
         
        setIsWindowsOS();
        setIsMacOS();
        createDataDirecotryIfNeeded();

    }
    
    public static SysResourceManager getInstance() {
        if ( instance == null )
            instance = new SysResourceManager();

        return instance;
    }

    
    public String getConfigurationPath() {
        
        return null;
    }
    
    public String getResourcesPath(){
        
        if ( resourcePath == null ) {

            // On Unix, resources sit next to the install directory. For example, "/opt/app/lib"
            // gives "/opt/app/lib/../resources", since getAbsolutePath does not collapse "..".
            if (isUnix()) {
              resourcePath = new File(INSTALL_DIR + "/../resources").getAbsolutePath();
            }else {
              resourcePath = new File(INSTALL_DIR + "/resources").getAbsolutePath();
            }
            
            // The cached value always ends with a separator.
            resourcePath = resourcePath + FILE_SEPERATOR;
        }
        
        return resourcePath;
    }


    public URL getResourcesURL() {
    
        File file = new File(getResourcesPath());
        URL url = null;
               
        try {
            // If the conversion fails, the error is logged and null is returned.
            url = file.toURI().toURL();
        }catch(MalformedURLException e) {
            log.error("",e);
        }
        
        return url;
    }
    
    public String getVPNLibaryPath(){
        // The install directory made absolute, with a separator appended.
        String LibraryPath = new File(INSTALL_DIR).getAbsolutePath();
        LibraryPath = LibraryPath + FILE_SEPERATOR;
        
        return LibraryPath;
    }

    private String getMapURL() {
       return MAP_URL;
    }

    public void setWebMapURL(String url) {
        webmapURL = url;
    }

    /**
     * Chooses the first that applies: a configured webmapURL, then a URL built from host, then the
     * localhost default. lang is added as a query string in the first two cases.
     */
    public String getMapURL(String host, String lang) {
        if (StringUtils.isNotEmpty(webmapURL)) {
            StringBuilder builder = new StringBuilder(webmapURL);

            if (StringUtils.isNotEmpty(lang)) {
                String langParam = String.format("?lang=%s", lang);
                builder.append(langParam);
            }

            return builder.toString();
        }

        if (StringUtils.isNotEmpty(host)) {
            String MAP_URL_FORMAT = "http://%s/webmap/";
            String url =  String.format(MAP_URL_FORMAT, host);

            StringBuilder builder = new StringBuilder(url);

            if (StringUtils.isNotEmpty(lang)) {
                String langParam = String.format("?lang=%s", lang);
                builder.append(langParam);
            }

            return builder.toString();
        }

        // Used when both webmapURL and host are empty. lang is then ignored.
        return getMapURL();
    }

    public String getAudioResPath(){
        
        StringBuilder sb = new StringBuilder(getResourcesPath());
        
        sb.append(FILE_SEPERATOR)
          .append("sounds");
        
        return sb.toString();
        
    }
    
    public String getAudioResPath(String fileName){
        
        // Builds on the sounds directory, with a separator and the file name appended.
        StringBuilder sb = new StringBuilder(getAudioResPath());
    
        sb.append(FILE_SEPERATOR)
          .append(fileName);
    
        return sb.toString();

    }
    
    public String getImageResPath(){
        
        StringBuilder sb = new StringBuilder(getResourcesPath());

        sb.append(FILE_SEPERATOR)
          .append("images");

        return sb.toString();
        
    }
    
    public String getImageResPath(String fileName){
        
        StringBuilder sb = new StringBuilder(getImageResPath());

        sb.append(FILE_SEPERATOR)
          .append(fileName);
        
        return sb.toString();
    }
    
    public String getPhoneBookFileName() {
        
        // The contacts file sits directly in the user home, not in the per-user data directory.
        String fileName = getUserHome()
                          +FILE_SEPERATOR
                          +ML_CONTACTS_FILE;

        return fileName;
    }
   
    public String getIWSPropertiesFileName() {
        
        StringBuilder  builder = new StringBuilder(getIWSPropertiesPath());
        
        builder.append(FILE_SEPERATOR)
               .append(ML_IWS_SORT_PROPERTY_FILE);
        
        return builder.toString();
   }
   
   public String getIwsXMLFileName() {
       
       StringBuilder  builder = new StringBuilder(getIWSPropertiesPath());
       
       builder.append(FILE_SEPERATOR)
              .append(ML_IWS_PROPERTY_FILE);
       
       return builder.toString();
    }
   
   public String getUserConfigFileName() {
       
       StringBuilder  builder = new StringBuilder(getIWSPropertiesPath());
       
       builder.append(FILE_SEPERATOR)
              .append(IWS_USER_CFG_FILE);
       
       return builder.toString();
   }
    
   public String getIWSPropertiesPath() {
      
       // For example, "/home/user" becomes "/home/user/.dalnovan" on Unix and stays "/home/user"
       // on Mac.
       StringBuilder  builder = new StringBuilder(getUserHome());
       
       if (isWindowsOS()) {        
           builder.append(WIN_APPLICATION_DATA_PATH);
       }else if (!isMacOS() && isUnix()){
           builder.append(FILE_SEPERATOR)
                  .append(UNIX_APPLICATION_DATA_PATH);
       }
      
       return builder.toString();
   }
   
   public String getLog4jConfigFile(String filePath) {
       
       StringBuilder  builder  = new StringBuilder();
       
       // A null or empty filePath falls back to the platform config directory.
       if (StringUtils.isEmpty(filePath)) {
           // On Mac getMLConfigPath is empty, so with "/" as the separator the result is
           // "/iwsgui_log_config.xml".
           builder.append(getMLConfigPath())
                  .append(FILE_SEPERATOR)
                  .append(ML_LOG4J_CONFIG_FILE);
       }else {
           builder.append(filePath)
                  .append(FILE_SEPERATOR)
                  .append(ML_LOG4J_CONFIG_FILE);
       }
       
       return builder.toString();
   }
   
   public String getMLConfigPath() {
           
       StringBuilder  builder = new StringBuilder();
       
       if (isWindowsOS()) {
        
               // Relative, so it resolves against the process working directory.
               builder.append(WIN_ML_CONFIG_PATH);
           
       } else if (!isMacOS() && isUnix()) {
           
           builder.append(UNIX_ML_CONFIG_PATH);
       }
       
       return builder.toString();
   }
    
    public String[] getSystemLauncher() {
        
        // Mac keeps this single empty string.
        String ret[] = {""};
        
        if (isWindowsOS()) {
            ret = WIN_LAUNCHER;
        }else if (!isMacOS() && isUnix()){
            ret = GNOME_LAUNCHER;
        } 
        
        return ret;
    }
    
    public String getUserHome() {
        
        return userHome;
    }
    
    public String getUserDesktop(){
        
         StringBuilder  builder = new StringBuilder(getUserHome());
         
         
         builder.append(FILE_SEPERATOR)
                .append(DESKTOP);
         
         return builder.toString();
    }
    
    public String getOSName() {
        return OS_NAME;
    }
    
    private void setIsWindowsOS() {
        isWindowsOS = OS_NAME.startsWith("Windows");
    }
    
    private void setIsMacOS() {
        
        isMacOS = OS_NAME.startsWith("Mac OS");
    }
    
    public boolean isWindowsOS() {
        
        return isWindowsOS;
    }
    
    public boolean isMacOS() {
        
        return isMacOS;
    }
    
    public boolean isUnix() {
        
        // Any OS that is neither Windows nor Mac counts as Unix, for example Linux.
        return !isWindowsOS() && !isMacOS();
    }
    
    public long getDecadeThreahold(){
        
        // Passes 120 days to GuiUtils for conversion to milliseconds.
        long ret = GuiUtils.dayToMillisecond(DEFULAT_ML_NODE_DECADE_THRESHOLD);
        
        return ret;
        
    }
    
    public String getMlHomepath(){
    
        String ret ="";
        
        // If ML_HOME is unset or empty the result is "". Otherwise it ends with a separator, so a
        // file name can be appended directly.
        String path = System.getenv(MLHOME_ENV);
        
        if (StringUtils.isNotEmpty(path)){
            ret = path + FILE_SEPERATOR;
        } 
        return ret;
    }

    public String getScriptsPath(){
        
        StringBuilder builder = new StringBuilder(getResourcesPath());
        builder.append(FILE_SEPERATOR)
               .append(SCRIPTS_PATH)
               .append(FILE_SEPERATOR);
        
        return builder.toString();    
    }
    
    public String getVLCpath(){
        
        String ret ="";
        
        // Same rule as ML_HOME: an empty string, or the directory with a separator after it.
        String path = System.getenv(MLVLC_ENV);
        
        if (StringUtils.isNotEmpty(path)) {
            ret = path +FILE_SEPERATOR;
        }
        
        return ret;
        
    }
    
    public String getffmpegPath(){
       
        String ret ="";
        
        // Same rule for ML_FFMPEG.
        String path = System.getenv(MLFFMPEG_ENV);
        
        if (StringUtils.isNotEmpty(path)) {
            ret = path +FILE_SEPERATOR;
        }

        return ret;
        
    }
    
    private void createDataDirecotryIfNeeded() {
  
        String path = getIWSPropertiesPath();
        
        File file = new File(path);
        boolean success = false;        
        
        // mkdirs also creates missing parents. If it fails, the failure is only logged and
        // construction goes on.
        if (!file.isDirectory()) {
            success = file.mkdirs();
            if (! success)
                log.error("Can not create System data path: " + path);
        }

    }
    
    private String getInstallPath() {

      // The location of the jar or class folder this class was loaded from, still URL-encoded.
      String codePath = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
      File jarFile = new File(codePath);
      String ret = "";
      
      try {
        // Takes the parent directory and decodes it, so "/opt/my%20app/lib/app.jar" gives "/opt/my
        // app/lib". If decoding fails the result stays "".
        ret=  URLDecoder.decode(jarFile.getParentFile().getPath(),"UTF-8");
      } catch(UnsupportedEncodingException e) {
          log.error("",e);
      }
      
      log.info("Install dir used: " + ret);
      
      return ret;
    }
    
    public String loadLicenseTextFromFile() {
      String ret = null;
      // The resources path already ends with a separator, and the "/license.txt" added here has
      // its own.
      String licStr = getResourcesPath() + LIC_FILE_NAME;
      Path licPath = Paths.get(licStr);
      
      try {
        // The whole file is read as UTF-8. If reading fails, null is returned after logging.
        ret = new String(Files.readAllBytes(licPath), "UTF-8");
      } catch(IOException e) {
         log.error("",e);
      }
      
      return ret;
    }
}
