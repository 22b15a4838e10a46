/*
 * Exposes a CLR type's static operations to Java through jni4net, with each native method bound by
 * its @ClrMethod descriptor to the CLR method of the same name and taking or returning Java
 * strings and booleans. The public constructor creates a new CLR instance, while the protected one
 * wraps an existing handle. InitJNI stores the CLR Type that typeof returns, so typeof gives null
 * until InitJNI has run.
 */
package dorverix;

import net.sf.jni4net.attributes.ClrConstructor;
import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrType;
import net.sf.jni4net.inj.IClrProxy;
import net.sf.jni4net.inj.INJEnv;

import system.Type;

/** 
 JNI proxy for the CLR class useVPN
*/ 
@ClrType 
public class useVPN extends system.Object { 

  protected useVPN(INJEnv __env, long __handle) { 
    super(__env, __handle); 
  } 

  @ClrConstructor("()V") 
  public useVPN() { 
    // Starts with no environment and a zero handle; the native constructor call that follows binds
    // this proxy to a newly created CLR object.
    super((INJEnv)null, 0); 
    __ctoruseVPN0(this); 
  } 

  @ClrMethod("()V") private native static void __ctoruseVPN0(IClrProxy thiz); 

  /**
   * The descriptor maps each Java String argument to System.String and the boolean result to a CLR
   * bool, in the same order as the Java parameters.
   */
  @ClrMethod("(LSystem/String;LSystem/String;)Z") 
  public native static boolean AuthenicateCredentials(String user, String pass); 

  @ClrMethod("()Z") 
  public native static boolean returnfalse(); 

  @ClrMethod("()V") 
  public native static void createVPNObject(); 

  @ClrMethod("()LSystem/String;") 
  public native static String getVPNMessage(); 

  @ClrMethod("()LSystem/String;") 
  public native static String getVPNStatus(); 

  @ClrMethod("()Z") 
  public native static boolean readyForConnection(); 

  @ClrMethod("()Z") 
  public native static boolean isConnected(); 

  @ClrMethod("(LSystem/String;LSystem/String;LSystem/String;)V") 
  public native static void connectToVPN(String server, String user, String group); 

  @ClrMethod("(LSystem/String;)V") 
  public native static void requestPasswordReset(String server); 

  @ClrMethod("()V") 
  public native static void disconnectVpn(); 

  @ClrMethod("()V") 
  public native static void detachObject(); 

  @ClrMethod("()V") 
  public native static void exitApp(); 

  private static Type staticType; 

  public static Type typeof() { 
    return staticType; 
  } 

  @SuppressWarnings({ "unchecked", "unused" }) 
  private static void InitJNI(INJEnv __env, Type __type) { 
    staticType = __type; 
  } 
}
