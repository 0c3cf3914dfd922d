package cn.com.lorvavex.java.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the passwords sent at sign-in and registration. The AES-128 key is the first 16
 * bytes of the SHA-256 of the key string (UTF-8); the cipher is AES/ECB/PKCS5Padding, so the same
 * password and key always give the same text, and the result is upper-case hex.
 */
public class EncrypAES {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private final SecretKeySpec mKey;

    private EncrypAES(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
            mKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static EncrypAES getInstance(String key) {
        return new EncrypAES(key);
    }

    /**
     * The encrypted text of str, as upper-case hex.
     */
    public String EncrytorString(String str) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            byte[] encrypted = cipher.doFinal(str.getBytes(UTF_8));
            char[] hex = new char[encrypted.length * 2];
            for (int i = 0; i < encrypted.length; i++) {
                hex[2 * i] = HEX[(encrypted[i] >> 4) & 0x0F];
                hex[2 * i + 1] = HEX[encrypted[i] & 0x0F];
            }
            return new String(hex);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
