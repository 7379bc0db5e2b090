/*
 * MD5 helpers: a returns the digest as a 32-character lowercase hex string and b returns the raw
 * 16 bytes. Either returns null if hashing throws, for example on null input.
 */
package com.tencent.mm.a;

import java.security.MessageDigest;

public final class b {

    public static final String a(byte[] digestable) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(digestable);
            byte[] bytes = md.digest();
            char[] hex = new char[bytes.length * 2];
            String constants = "0123456789abcdef";
            int count = 0;
            for (byte b : bytes) {
                // Each byte gives two chars, high nibble first: byte 0xAB is sign-extended to an
                // int, but >>> 4 then & 0xf yields 0xA, giving "a", and b & 0xf gives "b".
                hex[count++] = constants.charAt((b >>> 4) & 0xf);
                hex[count++] = constants.charAt(b & 0xf);
            }
            result = new String(hex);
        } catch (Exception e) {
            // eat it
        }
        return result;
    }

    public static final byte[] b(byte[] digestable) {
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(digestable);
            result = md.digest();
        } catch (Exception e) {
            // eat it
        }
        return result;
    }
}
