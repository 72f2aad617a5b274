package hu.drabezo.kreszteszt.model.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 with a fixed key and IV, giving the checksum the server decrypts.
 */
public class AES256Cipher {
    private static final String KEY = "kt-checksum-key-0123456789abcdef";
    private static final String IV = "kt-checksum-iv-0";

    /**
     * Encrypts the UTF-8 bytes of plain and returns them as standard Base64.
     */
    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.US_ASCII)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Cannot happen with these fixed constants; the callers declare no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
