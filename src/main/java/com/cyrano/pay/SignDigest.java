package com.cyrano.pay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignDigest {

    /**
     * The MD5 digest that the WeChat pay sign uses, as lower-case hex (32 characters).
     */
    public static String digest(byte[] bytes) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
