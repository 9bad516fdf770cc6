/*
 * Encodes text as Base64 without line breaks and XORs each byte with the secret's bytes, repeating
 * the key cyclically; decodeXorBase64 undoes the steps in reverse order. XOR with the same key
 * restores each byte, so both sides need the same secret. Either method prints the stack trace and
 * returns null on any exception.
 */
package app.core;

import android.util.Base64;

public final class XorBase64Codec {
    public static String decodeXorBase64(byte[] stringToDecode, String secret) {
        try {
            byte[] keyBytes = secret.getBytes();

            byte[] encodedBytes = new byte[stringToDecode.length];
            for (int i = 0; i < stringToDecode.length; i++) {
                encodedBytes[i] = (byte) (stringToDecode[i] ^ keyBytes[i % keyBytes.length]);
            }
            return new String(Base64.decode(encodedBytes, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encodeBase64Xor(String stringToEncode, String secret) {
        try {
            byte[] keyBytes = secret.getBytes();

            byte[] base64Bytes = Base64.encode(stringToEncode.getBytes(), Base64.NO_WRAP);
            byte[] encodedBytes = new byte[base64Bytes.length];
            for (int i = 0; i < base64Bytes.length; i++) {
                // With a three-byte key, byte 4 is masked by key byte 1, since 4 % 3 = 1.
                encodedBytes[i] = (byte) (base64Bytes[i] ^ keyBytes[i % keyBytes.length]);
            }
            return encodedBytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
