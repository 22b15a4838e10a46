/*
 * Wraps a .NET VPN library that is reached through the jni4net bridge. The constructor loads the
 * bridge and registers the proxy assembly, and the other methods forward to static calls on
 * useVPN. Callers store the server and credentials with setCredentials, call createVPNObj so that
 * objCreated is set, and then call connectToVPN. The status and message getters return "loading"
 * until objCreated is set. closeVPNAPI disconnects and then detaches the object. Bridge failures
 * are logged rather than thrown, so construction always completes.
 */
package net.dalnovan.ims.client.common.vpn;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import dorverix.useVPN;

import net.dalnovan.ims.client.common.httpclient.CSConnectionHandler;
import net.sf.jni4net.Bridge;
import net.sf.jni4net.inj.INJException;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is an implementation of a VPN client using Cisco AnyConnect SSL.
 * This uses a .net dll which wraps the use of Cisco AnyConnect's SSL VPN.
 */

public class connectCiscoAnyConnectVPN {
	/**
	 * Set by createVPNObj once the native object exists. It stops a second creation and switches
	 * the status getters from "loading" to live values.
	 */
	public boolean objCreated = false;
	private static Log logger = LogFactory.getLog(CSConnectionHandler.class);
    private String username;
    private String password;
    private String VPNServer;
	public static connectCiscoAnyConnectVPN instance;
    
    public connectCiscoAnyConnectVPN() {     
        try{
        	Bridge.setVerbose(true);
			// The bridge must be initialised from the library directory before the proxy assembly
			// in that directory can be registered.
			Bridge.init(new File(SysResourceManager.getInstance().getVPNLibaryPath()));
			// The path is joined to the file name with no separator added, so getVPNLibaryPath
			// must end with one.
			String file = SysResourceManager.getInstance().getVPNLibaryPath() +"DorveRix.j4n.dll";  
			File proxyAssemblyFile = new File(file);
			Bridge.LoadAndRegisterAssemblyFrom(proxyAssemblyFile);
        }
        catch (INJException e) {
           logger.error(e);
        }
        catch (UnsatisfiedLinkError e) {
           logger.error(e);
        }
        catch (Exception e) {
        	logger.error(e);
        }
    }
             
    public void setCredentials(String VPNServer, String username, String password, boolean radiusAuth) {
        this.username = username;
        // For RADIUS the stored password is the 32-digit lowercase hex MD5 of the given password;
        // otherwise it is kept as given.
        if (radiusAuth) 
        	this.password = md5String(password);
        else
        	this.password = password;
        this.VPNServer = VPNServer;
    }
    
    private void releaseVPNObj(){
    	useVPN.detachObject();
    }
    
    public void createVPNObj(){
    	try {
    		if(objCreated == false){
    			useVPN.createVPNObject();
    			objCreated = true;
    		}
    	} catch (Exception e) {
    		logger.error("", e);
    	}
    }
    
    public void Disconnect(){
    	useVPN.disconnectVpn();
    }
    
    public void exitApp(){
    	logger.info("Exiting vpnapi app.");
    	useVPN.exitApp();
    }
    
    public void closeVPNAPI(){
    	Disconnect();
    	releaseVPNObj();
    	logger.info("Terminating VPN Obj");
    }
    
    public boolean isConnected() {
        return useVPN.isConnected();
    }
    
    public void getStats() {
    	logger.info(useVPN.readyForConnection());
    	logger.info(!useVPN.isConnected());
    }
    
    public String getVPNStatus(){
    	if(objCreated)
    		return useVPN.getVPNStatus();
    	return "loading";
    }
    
    public String getVPNMesssage(){
    	if(objCreated)
    		return useVPN.getVPNMessage();
    	return "loading";
    }
    
    public void connectToVPN() {
    	try {
    		// A call while already connected, or before the library reports ready, does nothing.
    		if(useVPN.readyForConnection() && !useVPN.isConnected())
    			useVPN.connectToVPN(this.VPNServer, this.username, this.password);
    	} catch (Exception e) {
    		logger.error("", e);
    	}
    }
    
    /**
     * Returns null for null input. The bytes come from the platform default charset, so the hash
     * depends on that encoding.
     */
    private static String md5String(String cleartext) {
		if (cleartext != null) {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			md.reset();
			md.update(cleartext.getBytes());
			
			byte[] digest = md.digest();

			BigInteger bigInt = new BigInteger(1,digest);
			String hashedPassword = bigInt.toString(16);
			// BigInteger drops leading zeros. A digest that starts with byte 0x00 prints as 30
			// digits, and two zeros are prepended here to restore 32.
			while (hashedPassword.length() < 32) {
				hashedPassword = "0" + hashedPassword; // top up with zeros as necessary
			}
			return hashedPassword;
		}
		return null;
	}
}
