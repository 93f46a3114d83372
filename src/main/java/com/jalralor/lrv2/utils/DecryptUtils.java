/*
 * Decrypts Base64 text with AES, using the ASCII bytes of a password string as the key, and
 * returns UTF-8 plaintext, or null if any step fails.
 */
package com.jalralor.lrv2.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DecryptUtils {

    public static final String DECRYPTION_PASSWORD = "YOUR_DECRYPTION_PASSWORD";

    public static String decrypt(String cryptedString, String password){
        try {
            byte[] indata = Base64.decode(cryptedString, Base64.DEFAULT);
            // The key length equals the password's byte count; AES accepts only 16, 24 or 32
            // bytes, and any other length throws, which returns null.
            SecretKeySpec key = new SecretKeySpec(password.getBytes("US-ASCII"), "AES");
            Cipher rijndaelCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            rijndaelCipher.init(Cipher.DECRYPT_MODE, key);
            byte[] enc = rijndaelCipher.doFinal(indata);
            String decrypted = new String(enc, "utf-8");
            return decrypted;
        } catch (Exception e) {
            System.out.println("Could not decrypt value." + e);
            return null;
        }


    }
}
