/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, exchanging ciphertext as
 * Base64 text. encrypt and decrypt each build a fresh Cipher through initCipher, which uses the
 * UTF-8 bytes of the 16-character secret as both key and IV, so both sides must pass the same
 * secret string. Every failure, a bad key included, ends as a null result rather than an
 * exception.
 */
package com.gallazo.lance.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private Charset CHARSET = Charset.forName("UTF-8");

    public final static AES instance = new AES();

    private AES() {
    }

    /**
     * Returns null when the key is null or not exactly 16 characters. A 16-character key with
     * non-ASCII characters encodes to more than 16 bytes, so init throws, the exception is caught
     * and null is returned as well.
     */
    public Cipher initCipher(int mode, String secretKey) {
        Cipher cipher = null;
        try {
            if (secretKey != null && secretKey.length() == 16) {
                byte[] enCodeFormat = secretKey.getBytes(CHARSET);
                SecretKeySpec skeySpec = new SecretKeySpec(enCodeFormat, "AES");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(enCodeFormat);
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(mode, skeySpec, ivParameterSpec);
            }
        } catch (Exception e) {
            //do nothing
        }
        return cipher;
    }

    public String encrypt(String srcData, String secretKey) {
        String enData = null;
        if (srcData == null) {
            return enData;
        }
        try {
            Cipher cipher = initCipher(Cipher.ENCRYPT_MODE, secretKey);
            if (cipher == null) {
                return enData;
            }
            byte[] contentByte = srcData.getBytes(CHARSET);
            byte[] enCodeFormat = cipher.doFinal(contentByte);
            // Base64.DEFAULT breaks long output into lines; decrypt decodes with the same flag.
            enData = Base64.encodeToString(enCodeFormat, Base64.DEFAULT);
        } catch (Exception e) {
            //do nothing
        }
        return enData;
    }

    public String decrypt(String enData, String secretKey) {
        String srcData = null;
        if (enData == null) {
            return srcData;
        }
        try {
            Cipher cipher = initCipher(Cipher.DECRYPT_MODE, secretKey);
            if (cipher == null) {
                return srcData;
            }
            byte[] contentByte = Base64.decode(enData, Base64.DEFAULT);
            byte[] enCodeFormat = cipher.doFinal(contentByte);
            srcData = new String(enCodeFormat, CHARSET);
        } catch (Exception e) {
            //do nothing
        }
        return srcData;
    }
}
