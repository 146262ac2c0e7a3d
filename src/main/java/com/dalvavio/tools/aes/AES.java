/*
 * Encrypts stored values with AES under a key hashed from two installation strings, and recognises
 * values that are already encrypted. makeKey gives the 32-byte key. encryptAndEncode puts the
 * marker in front of the cipher text before Base64 encoding. isEncrypted therefore expects bytes
 * already decoded from such a Base64 string.
 */
package com.dalvavio.tools.aes;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored values. An encrypted value is the marker _SMC_ENC_ followed by the
 * cipher text, Base64 encoded.
 */
public class AES {

	/**
	 * Nine ASCII bytes, which encryptAndEncode writes unencrypted in front of the cipher text.
	 */
	private static final byte[] ENCRYPTED_MARKER = "_SMC_ENC_".getBytes(StandardCharsets.US_ASCII);
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * Derives the 256 bit AES key from the installation's init timestamp and license id (in this
	 * order): the SHA-256 digest of both strings. The same values always give the same key; a null
	 * value counts as the text "null".
	 */
	public static byte[] makeKey(String initTimestamp, String licenseId) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// SHA-256 always yields 32 bytes, which SecretKeySpec takes as a 256-bit AES key.
			return digest.digest((initTimestamp + licenseId).getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("SHA-256 is not available", e);
		}
	}

	/**
	 * Tells whether the Base64 decoded value starts with the marker of an encrypted value.
	 */
	public static boolean isEncrypted(byte[] decoded) {
		// The null and length tests come first, so a null or shorter array is rejected; only the
		// first nine bytes are compared and the rest is ignored.
		return decoded != null && decoded.length >= ENCRYPTED_MARKER.length
				&& Arrays.equals(Arrays.copyOf(decoded, ENCRYPTED_MARKER.length), ENCRYPTED_MARKER);
	}

	/**
	 * Encrypts the bytes with the key and returns the marker and the cipher text, Base64 encoded.
	 */
	public static String encryptAndEncode(byte[] plain, byte[] key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] encrypted = cipher.doFinal(plain);
		// copyOf grows the marker to the full length with zero bytes that arraycopy then
		// overwrites; 32 cipher bytes give a 41-byte array.
		byte[] marked = Arrays.copyOf(ENCRYPTED_MARKER, ENCRYPTED_MARKER.length + encrypted.length);
		System.arraycopy(encrypted, 0, marked, ENCRYPTED_MARKER.length, encrypted.length);
		return Base64.getEncoder().encodeToString(marked);
	}
}
