/*
 * Encrypts strings with AES in CBC mode, using a key and IV built from the bytes of the given
 * strings, and returns Base64 text; decrypt reverses this. The single Cipher instance is
 * re-initialised at the start of each call. Errors are printed and come back as a null return
 * instead of being thrown.
 */
package ixrelio.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtility {
    private static String ALGORITHM = "AES";
    private static String TRANSFORMATION = "AES/CBC/NoPadding";
    private static String CHARSET = "UTF-8";

    private SecretKeySpec secretKey;
    private IvParameterSpec ivSpec;
    private Cipher cipher;

    public AesUtility(String secretKey, String iv) {
        // The key and IV bytes come from the platform default charset. The key must be 16, 24 or
        // 32 bytes and the IV 16 bytes, or init fails inside encrypt and decrypt and they return
        // null.
        this.secretKey = new SecretKeySpec(secretKey.getBytes(), ALGORITHM);
        this.ivSpec = new IvParameterSpec(iv.getBytes());
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            System.out.println("Error while construct AES: " + e.toString());
        }
    }

    public String encrypt(String value) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            // NoPadding needs whole 16-byte blocks, so pad with zero bytes
            int fillLen = value.getBytes(CHARSET).length % 16;
            // For example, a 20-byte UTF-8 value gives fillLen 4, so 12 zero characters are
            // appended and 32 bytes are encrypted. A length that is already a multiple of 16 gets
            // no padding.
            if (fillLen != 0) {
                int padding = 16 - fillLen;
                for (int i = 0; i < padding; i++) {
                    value = value + new String(new byte[]{0x00});
                }
            }
            byte[] encrypted = cipher.doFinal(value.getBytes(CHARSET));
            // Base64.DEFAULT wraps lines in its output; decrypt decodes with the same flag, so it
            // accepts the text produced here.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            System.out.println("Error while encrypting: " + e.toString());
        }
        return null;
    }

    public String decrypt(String value) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] decryptData = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            // Drops the zero bytes that encrypt padded with.
            int length = decryptData.length;
            while (length > 0 && decryptData[length - 1] == 0) length--;
            return new String(decryptData, 0, length, CHARSET);
        } catch (Exception e) {
            System.out.println("Error while decrypting: " + e.toString());
        }
        return null;
    }
}
