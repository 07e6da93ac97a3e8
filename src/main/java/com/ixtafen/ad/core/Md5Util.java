/*
 * Turns text into its MD5 as 32 lower-case hex characters, two for each of the digest's 16 bytes.
 */
package com.ixtafen.ad.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String toMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            // The mask lifts a signed byte into 0..255, for example -1 into 255, which prints as
            // ff.
            for (byte b : digest) builder.append(String.format("%02x", b & 0xff));
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
