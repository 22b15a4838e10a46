/*
 * Stand-in for the native side of the jni4net bridge (jni4net.n-0.8.8.0 with the CLR and Cisco AnyConnect's
 * DorveRix.j4n.dll behind it), which Bridge.init loads by name; see AnyConnectStub.java beside this file.
 * The JNI functions the code calls each hand on to the AnyConnectStub method of the same name.
 *
 * Build (the install dir is the one holding the classes dir or the jar):
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o <install dir>/jni4net.n.l64.m26-0.8.8.0.dll stubs/net/rendara/stubs/vpn/jni4net_n.c
 */
#include <jni.h>

static jclass stub(JNIEnv *env) {
	return (*env)->FindClass(env, "net/rendara/stubs/vpn/AnyConnectStub");
}

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
	return (*env)->GetStaticMethodID(env, stub(env), name, sig);
}

/* the CLR started: 0 is success */
JNIEXPORT jint JNICALL Java_net_sf_jni4net_Bridge_initDotNet(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT void JNICALL Java_net_sf_jni4net_Bridge_LoadAndRegisterAssemblyFrom__Ljava_io_File_2(JNIEnv *env, jclass cls, jobject file) {
	(*env)->CallStaticVoidMethod(env, stub(env), method(env, "loadAssembly", "(Ljava/io/File;)V"), file);
}

#define VOID_CALL(name) JNIEXPORT void JNICALL Java_dorverix_useVPN_##name(JNIEnv *env, jclass cls) { \
	(*env)->CallStaticVoidMethod(env, stub(env), method(env, #name, "()V")); }
#define BOOLEAN_CALL(name) JNIEXPORT jboolean JNICALL Java_dorverix_useVPN_##name(JNIEnv *env, jclass cls) { \
	return (*env)->CallStaticBooleanMethod(env, stub(env), method(env, #name, "()Z")); }
#define STRING_CALL(name) JNIEXPORT jstring JNICALL Java_dorverix_useVPN_##name(JNIEnv *env, jclass cls) { \
	return (jstring) (*env)->CallStaticObjectMethod(env, stub(env), method(env, #name, "()Ljava/lang/String;")); }

VOID_CALL(createVPNObject)
VOID_CALL(disconnectVpn)
VOID_CALL(detachObject)
VOID_CALL(exitApp)
BOOLEAN_CALL(readyForConnection)
BOOLEAN_CALL(isConnected)
STRING_CALL(getVPNStatus)
STRING_CALL(getVPNMessage)

JNIEXPORT void JNICALL Java_dorverix_useVPN_connectToVPN(JNIEnv *env, jclass cls, jstring server, jstring user, jstring password) {
	(*env)->CallStaticVoidMethod(env, stub(env), method(env, "connectToVPN",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"), server, user, password);
}
