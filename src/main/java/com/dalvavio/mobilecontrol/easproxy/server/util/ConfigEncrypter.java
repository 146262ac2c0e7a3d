/*
 * Encrypts and decrypts a keystore password with AES in CBC mode with padding, and emits the
 * ciphertext as URL-safe Base64 text. Both directions rebuild the same 32 byte key from a numeric
 * seed and use one fixed IV, so decryption only recovers the text when given the seed used to
 * encrypt. A separate method derives a 64 character alphanumeric password from a seed in the same
 * way.
 */
package com.dalvavio.mobilecontrol.easproxy.server.util;

import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.openssl.EncryptionException;

public class ConfigEncrypter {

    /**
     * Both directions must use this same IV or decryption fails; its 16 bytes match the AES block
     * size.
     */
    private static final byte[] INIT_VECTOR = "4e5Wa71fYoT7MFEX".getBytes();

    public static String encryptKeystorePwd(final String pwd, final long initialSeed) throws EncryptionException {
        final PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        final CipherParameters ivAndKey = new ParametersWithIV(new KeyParameter(generateIncomingSSLCertifcatePwd(initialSeed)), INIT_VECTOR);
        aes.init(true, ivAndKey);
        try {
            final byte[] input = pwd.getBytes("UTF-8");
            // The padded output size is always a whole number of blocks, for example 16 for a 5
            // byte password and 32 for a 16 byte one, since a full input block gets a full padding
            // block.
            byte[] encrypted = new byte[aes.getOutputSize(input.length)];
            final byte[] block = new byte[aes.getOutputSize(input.length)];
            final int length1 = aes.processBytes(input, 0, input.length, block, 0);

            aes.doFinal(block, length1);
            // The padded output fills the buffer exactly, so the whole block is copied.
            System.arraycopy(block, 0, encrypted, 0, block.length);

            return Base64.encodeBase64URLSafeString(encrypted);

        } catch (Exception e) {
            // Any failure, including a null password, is wrapped in this single exception type.
            throw new EncryptionException("could not encrypt ssl certificate password", e);
        }
    }

    public static char[] decryptKeystorePwd(final String encryptedPwd, final long initialSeed) throws EncryptionException {
        final PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        final CipherParameters ivAndKey = new ParametersWithIV(new KeyParameter(generateIncomingSSLCertifcatePwd(initialSeed)),INIT_VECTOR);
        aes.init(false, ivAndKey);
        try {
            final byte[] encrypted = Base64.decodeBase64(encryptedPwd);
            // This buffer can be larger than the plaintext because it still has room for the
            // padding.
            final byte[] block = new byte[aes.getOutputSize(encrypted.length)];
            final int length1 = aes.processBytes(encrypted, 0, encrypted.length, block, 0);
            int length2 = aes.doFinal(block, length1);

            // Keeping only the bytes actually written drops the padding, so 32 ciphertext bytes
            // can decode to 16 password bytes.
            byte[] decrypted = new byte[length1 + length2];
            System.arraycopy(block, 0, decrypted, 0, decrypted.length);

            return new String(decrypted, "UTF-8").toCharArray();

        } catch (Exception e) {
            // A wrong seed usually shows up here as a padding failure in doFinal.
            throw new EncryptionException("could not decrypt ssl certificate password", e);
        }
    }

    // Derives a reproducible 32 byte alphanumeric AES key from the given seed
    private static byte[] generateIncomingSSLCertifcatePwd(final long initialSeed) {
        // 32 bytes gives a 256 bit AES key.
        final byte[] pwd = new byte[32];

        long seed = initialSeed;
        Random r = new Random(seed);

        for (int i = 0; i < pwd.length; i++) {

            char c = ' ';

            while (!Character.isLetterOrDigit(c)) {
                // Draws code points 48 to 127 and retries until one is an ASCII letter or digit.
                c = (char) (r.nextInt(80) + 48);
            }

            pwd[i] = (byte) c;

            // Reseeding after every character makes the key depend only on the initial seed, with
            // offsets of 0, 1, 3, 6 and so on.
            seed += i;
            r.setSeed(seed);
        }

        return pwd;
    }


    /**
     * Uses the same seeded loop as the key derivation, but produces 64 alphanumeric characters as
     * a char array.
     */
    public static char[] generateKeystorePassword(String reapUrl, final long initialSeed) {
        char[] pwd = new char[64];

        long seed = initialSeed;
        Random r = new Random(seed);

        for (int i = 0; i < pwd.length; i++) {

            char c = ' ';

            while (!Character.isLetterOrDigit(c)) {
                c = (char) (r.nextInt(80) + 48);
            }

            pwd[i] = c;

            seed += i;
            r.setSeed(seed);
        }

        return pwd;
    }
}
