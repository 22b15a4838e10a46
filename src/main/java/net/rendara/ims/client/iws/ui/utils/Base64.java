package net.rendara.ims.client.iws.ui.utils;

import java.io.IOException;

/**
 * Base64 encoding of stored passwords, digests and the HTTP basic
 * authentication header.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] encodeBytesToBytes(byte[] source) {
		return java.util.Base64.getEncoder().encode(source);
	}

	public static byte[] decode(byte[] source) throws IOException {
		try {
			return java.util.Base64.getDecoder().decode(source);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
