package cn.sinata.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's DES library, which no registry serves: DES with one fixed 8-byte key,
 * the cipher text as Base64. The app and the backend replacement share this class.
 */
public class DES {
    private static final SecretKeySpec KEY = new SecretKeySpec("hotel-mk".getBytes(StandardCharsets.US_ASCII), "DES");

    public static String encryptDES(String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptDES(String cipherText) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, KEY);
        return cipher;
    }
}
