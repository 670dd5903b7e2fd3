/*
 * Turns strings into Base64 text encrypted with a fixed key, and back. Both directions use the RC4
 * stream cipher on UTF-16LE bytes. Decrypt(String) delegates to Rc4Cipher, while Encrypt(String)
 * uses the local byte routines. Both build the same keystream from the same key bytes, so each
 * undoes the other. Any failure gives an empty string instead of an exception.
 */
package unnamed;

import android.util.Base64;

import java.security.InvalidKeyException;

public final class CipherUtil {

    private static final String PRIVATEKEY = "CHANGE_ME_KEY";

    public static String Decrypt(String enc) {
        String strResult = "";
        try {
            // The constructor throws InvalidKeyException when the key length is outside 5 to 255
            // characters. That case is the one that gets logged.
            Rc4Cipher rc4 = new Rc4Cipher(PRIVATEKEY);
            byte[] ByteResult = Base64.decode(enc, Base64.DEFAULT);
            byte[] ByteDecrypt = rc4.decrypt(ByteResult);
            strResult = new String(ByteDecrypt, "UTF-16LE");
        } catch (InvalidKeyException e) {
            System.err.println(e.getMessage());
            strResult = "";
        } catch (Throwable e) {
        }
        return strResult;
    }

    public static String Encrypt(String tekst) {
        String strResult = "";
        try {
            // The key is turned into UTF-16LE bytes here, the same way Rc4Cipher.setKey converts
            // it. Without that match, Decrypt(String) could not invert the output.
            byte[] ByteResult = Encrypt(PRIVATEKEY.getBytes("UTF-16LE"), tekst.getBytes("UTF-16LE"));
            strResult = Base64.encodeToString(ByteResult, 0, ByteResult.length, Base64.DEFAULT);
        } catch (Throwable e) {
            System.err.println(e.getMessage());
            strResult = "";
        }
        return strResult;
    }

    /**
     * RC4 XORs the data with a keystream that depends only on the key. Encrypting and decrypting
     * are therefore the same operation, and both methods delegate to EncryptOutput.
     */
    public static byte[] Encrypt(byte[] key, byte[] data) {
        return EncryptOutput(key, data);
    }

    public static byte[] Decrypt(byte[] key, byte[] data) {
        return EncryptOutput(key, data);
    }

    private static byte[] EncryptInitalize(byte[] key) {
        byte[] s = new byte[256];

        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }

        for (int i = 0, j = 0; i < 256; i++) {
            // Key bytes and table entries are signed Java bytes. Masking the sum with 0xFF wraps
            // it into 0 to 255, so a key byte of -1 acts as 255.
            j = (j + key[i % key.length] + s[i]) & 0xFF;
            Swap(s, i, j);
        }

        return s;
    }

    private static byte[] EncryptOutput(byte[] key, byte[] data) {
        int i = 0;

        int j = 0;

        byte[] s = EncryptInitalize(key);

        byte[] y = new byte[data.length];

        for (int k = 0; k < data.length; k++) {
            // The index starts at 1 for the first data byte and wraps from 255 back to 0. The
            // table is rebuilt on each call, so every message starts from a fresh keystream.
            i = ++i & 0xFF;
            j = (j + s[i]) & 0xFF;
            Swap(s, i, j);
            y[k] = (byte) (data[k] ^ (s[(s[i] + s[j]) & 0xFF]));
        }

        return y;
    }

    private static void Swap(byte[] s, int i, int j) {
        byte c = s[i];
        s[i] = s[j];
        s[j] = c;
    }
}
