/*
 * Hashes text with MD5 into lower-case hex, two digits per byte, so every result is 32 characters
 * long.
 */
package ixrelio.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * Lower-case hex MD5 digest of the UTF-8 text, e.g. "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String crypt(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0..255, so a byte of -1 prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped unchecked so that callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
