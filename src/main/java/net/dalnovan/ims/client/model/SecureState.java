/*
 * Security flag: valueOf(int) maps 0 to INSECURE and 1 to SECURE, and other values throw.
 */
package net.dalnovan.ims.client.model;

public enum SecureState {
	INSECURE,
	SECURE
    ;
	
	public static SecureState valueOf(int ordinal){
		return SecureState.values()[ordinal];
	}
}
