/*
 * Hashes a string's ASCII bytes with MD5 and returns lowercase hex.
 */
package com.jalralor.lrv2.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String stringToMd5(String value){
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(value.getBytes(Charset.forName("US-ASCII")), 0, value.length());
            byte[] hash = digester.digest();
            BigInteger bi = new BigInteger(1, hash);
            // hash.length << 1 is 32 for MD5's 16 bytes, so the pattern "%032x" keeps the leading
            // zeros that BigInteger would drop.
            return String.format("%0" + (hash.length << 1) + "x", bi);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns an empty string, not null, when MD5 is unavailable.
            return "";
        }
    }
}
