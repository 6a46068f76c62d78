/*
 * Encrypts a string with AES in CBC mode under a key the caller holds, and returns one Base64 line
 * made of a fresh IV followed by the ciphertext. decryptText splits that line back apart with the
 * same key. Keys come from generateKey, and the same SecretKey object must be kept to decrypt.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/** AES with a random key: text in, Base64 of the IV and the ciphertext out, and back. */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * 16 bytes is the AES block size, which CBC needs as its IV length.
     */
    private static final int IV_LENGTH = 16;

    /** A new random key on every call. */
    public static SecretKey generateKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        return generator.generateKey();
    }

    public static String encryptText(String text, SecretKey key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on each call makes two encryptions of the same text differ.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // copyOf puts the IV first and zero-fills the rest, which arraycopy then overwrites. For
        // example, "hello" pads to one 16-byte block, giving 32 bytes in all and 44 Base64
        // characters.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptText(String text, SecretKey key) throws Exception {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
