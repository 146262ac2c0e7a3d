/*
 * Decodes standard Base64 text and turns the decoder's IllegalArgumentException for malformed
 * input into a checked IOException.
 */
package com.dalvavio.tools.base64;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 decoding of stored values.
 */
public class Base64Coder {

	/**
	 * Decodes a Base64 string.
	 *
	 * @throws IOException if the string is not valid Base64
	 */
	public static byte[] decode(String encoded) throws IOException {
		try {
			return Base64.getDecoder().decode(encoded);
		} catch (IllegalArgumentException e) {
			throw new IOException("not a Base64 string", e);
		}
	}
}
