/*
 * RC4 stream cipher keyed by a string of 5 to 255 characters, which is stored as UTF-16LE bytes.
 * Each encrypt call rebuilds the state table from the key. Identical input therefore gives
 * identical output, and decrypt is the same operation as encrypt. The no-argument constructor
 * leaves the key null, so setKey must be called before encrypt.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

public final class Rc4Cipher {

    private static final int KEY_MIN_LENGTH = 5;
    private static final int SBOX_LENGTH = 256;

    private byte[] key;
    private byte[] sbox;

    public Rc4Cipher(String key)
            throws InvalidKeyException, UnsupportedEncodingException {
        setKey(key);
    }

    public Rc4Cipher() {}

    public final byte[] decrypt(byte[] cipher) {
        return encrypt(cipher);
    }

    public final byte[] encrypt(byte[] plaintext) {
        // The table is reset on every call, so one instance can process separate messages that
        // each start from the beginning of the keystream.
        sbox = initSBox(key);

        byte[] ciphertext = new byte[plaintext.length];

        for (int n = 0, i = 0, j = 0; n < plaintext.length; n++) {
            i = ++i & 0xFF;
            j = (j + sbox[i]) & 0xFF;
            swap(i, j, sbox);
            // The masked sum wraps the two signed table bytes into a 0 to 255 index before the
            // XOR.
            ciphertext[n] = (byte) (sbox[(sbox[i] + sbox[j]) & 0xFF] ^ plaintext[n]);
        }

        return ciphertext;
    }

    private byte[] initSBox(byte[] key) {
        byte[] sbox = new byte[SBOX_LENGTH];

        for (int i = 0; i < SBOX_LENGTH; i++) {
            sbox[i] = (byte) i;
        }

        for (int i = 0, j = 0; i < SBOX_LENGTH; i++) {
            j = (j + sbox[i] + key[i % key.length]) & 0xFF;
            swap(i, j, sbox);
        }

        return sbox;
    }

    private void swap(int i, int j, byte[] sbox) {
        byte temp = sbox[i];
        sbox[i] = sbox[j];
        sbox[j] = temp;
    }

    public final void setKey(String key) throws InvalidKeyException,
            UnsupportedEncodingException {
        // The limit applies to characters, not bytes. A 5-character key becomes 10 bytes after the
        // UTF-16LE conversion below.
        if (key.length() < KEY_MIN_LENGTH || key.length() >= SBOX_LENGTH) {
            throw new InvalidKeyException(
                    "Key length has to be between " + KEY_MIN_LENGTH
                            + " and " + (SBOX_LENGTH - 1));
        }
        this.key = key.getBytes("UTF-16LE");
    }
}
