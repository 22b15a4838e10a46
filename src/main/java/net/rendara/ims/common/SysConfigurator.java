package net.rendara.ims.common;

import java.util.HashMap;
import java.util.Map;

/* 
 * This is a singleton class for storing system configuration information.
 * There should be only one instance of this class exists for an execution of the system.
 * system configuration information can only be store and retrieve from here.
 * 
 * How to use this class:
 *   
 *    SysConfigurator cfg = SysConfigurator.getInstance();
 *    
 *    To set a configure infor.
 *    cfg.setConfig(cfg.CONFIG_FILE_SERVER, "file server"); 
 *    
 *    To get a config info.
 *    cfg.getConfig(cfg.CONFIG_FILE_SERVER);  
 *    
 *    To get a config string: - this has null checking to avoid null pointer exception.
 *    cfg.getConfigAsString(cfg.CONFIG_FILE_SERVER);  
 * */

public final class  SysConfigurator {
   
   private  static SysConfigurator instance;
   
   /**
    * Keys are the constants below. A missing key reads as null, and a repeated setConfig replaces
    * the earlier value. Null values are accepted and read back the same as missing ones.
    */
   private  Map configData = new HashMap();

   public static final String CONFIG_USE_CONTR     = "useContr";
   public static final String CONFIG_USE_FILE_SHARE = "useFileShare";

   public static final String CONFIG_FILE_CLIENT = "fileClient";
   public static final String CONFIG_FILE_SERVER = "fileServer";
   public static final String CONFIG_USER        = "user";
   public static final String CONFIG_PASSWORD    = "password";
   public static final String CONFIG_APPHOST     = "appHost";
   public static final String CONFIG_APPPORT     = "appPort";
   public static final String CONFIG_CS_URL 	 = "csURL";
   public static final String CONFIG_CS_REALM 	 = "csRealm";
   
   public static final String CONFIG_VPN_ADDR    = "VpnAddr";
   public static final String CONNECTEDVPN		 ="vpnConencted";
   public static final String VPNObj			 ="vpnObject";
   public static final String CONFIG_VPN_USERNAME    = "VpnUser";
   public static final String CONFIG_VPN_PASS      = "VpnPass";
   public static final String CONFIG_VPN_SELECTEDVPNOPT = "VpnOpt";
      
   public static final String CONFIG_CS_USER    = "csUser";
   public static final String CONFIG_CS_PASSWORD  = "csPass";
   public static final String CONFIG_CS_CLIENT    = "csClient";
   public static final String CONFIG_CS_REMEMBER_PW  = "rememberPW";   
   public static final String CONFIG_WEBMAP_URL   = "webMapUrl";
   public static final String CONFIG_HAS_WEBMAP   = "webMap";
   public static final String CONFIG_TIM_ADDRESS   = "TIM";
   public static final String CONFIG_LIC_AGREE     = "licAgree";
   public static final String CONFIG_HELPERVNIC    = "helpervnic";
   public static final String CONFIG_VIDDEVICE     = "viddevice";
   public static final String VNICCURRENT_INC      = "vnicCurrInc";
   public static final String CONFIG_LOG_LEVEL     = "logLevel";
   public static final String CONFIG_LOG_DIR       = "logConfigDir";
   /**
    * This key contains spaces, so callers should use the constant rather than retyping the text.
    */
   public static final String CONFIG_USE_CONN_SERVER = "use connection server";
   public static final String CONFIG_IS_REMOTE       = "isRemote";
	
   public static final boolean ADD_BY_AGENCY = true;
   
   private SysConfigurator()
   {      
   }
   
	/**
	 * Creates the one shared instance on first call. All callers then read and write the same map.
	 */
	public static SysConfigurator getInstance() {
		if ( instance == null ) 
		  instance = new SysConfigurator();
		  
		return instance;
	}
	public Object getConfig(String param ) {
	   return configData.get(param);	
	}
	
	public String getConfigAsString(String param) {
		// Missing keys and null values both give "", so callers cannot tell them apart from a
		// value whose toString is empty. For example, a stored Integer 8080 gives "8080".
		return getConfig(param)!=null?getConfig(param).toString():"";
	}
	
	public void setConfig(String param, Object value) {
		
		configData.put(param, value);
		
	}
	
	
   

}
