/*
 * Wraps a CLR vpnConnection object for Java through jni4net; unlike useVPN its methods are
 * instance methods, so each acts on the CLR object this proxy was built around. Credentials go in
 * through setCredentials and text comes back from getVPNMessage and getVPNStatus. typeof returns
 * the Type stored by InitJNI, or null before then.
 */
package dorverix;

import net.sf.jni4net.attributes.ClrConstructor;
import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrType;
import net.sf.jni4net.inj.IClrProxy;
import net.sf.jni4net.inj.INJEnv;

import system.Type;

/** 
 JNI proxy for the CLR class vpnConnection
*/ 
@ClrType 
public class vpnConnection extends system.Object { 

  protected vpnConnection(INJEnv __env, long __handle) { 
    super(__env, __handle); 
  } 

  @ClrConstructor("()V") 
  public vpnConnection() { 
    super((INJEnv)null, 0); 
    __ctorvpnConnection0(this); 
  } 
  @ClrMethod("()V") private native static void __ctorvpnConnection0(IClrProxy thiz); 

  @ClrMethod("(LSystem/String;LSystem/String;)V") 
  public native void setCredentials(String user, String pass); 

  @ClrMethod("()LSystem/String;") 
  public native String getVPNMessage(); 

  @ClrMethod("()LSystem/String;") 
  public native String getVPNStatus(); 

  private static Type staticType; 

  public static Type typeof() { 
    return staticType; 
  } 

  @SuppressWarnings({ "unchecked", "unused" }) 
  private static void InitJNI(INJEnv __env, Type __type) { 
    staticType = __type; 
  } 
}
