/*
 * Three independent static helpers with no shared state: a SHA-256 hex digest, a self-inverse
 * character rotation, and single-line Base64 of UTF-8 text.
 */
package com.fentalor.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes of the device identifiers, and the encoding the register server's requests and answers
 * travel in.
 */
public class HashUtils {
    /**
     * SHA-256 of the text, as 64 lowercase hex digits.
     */
    public static String hash(String text) throws NoSuchAlgorithmException {
        // UTF-8 is fixed, so the same text gives the same hash on every device; a null text throws
        // NullPointerException.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
            // exactly two digits; for example, -1 becomes ff.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Turns letters 13 places and digits 5 places; everything else stays. Applying it twice gives
     * the text back, so the same call hides the ids sent and reads the server's answer.
     */
    public static String convert(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                // For example, 'y' is 24, plus 13 is 37, and 37 mod 26 is 11, which gives 'l'; 'l'
                // turns back into 'y'.
                c = (char) ('a' + (c - 'a' + 13) % 26);
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + (c - 'A' + 13) % 26);
            } else if (c >= '0' && c <= '9') {
                // For example, '7' plus 5 is 12, which mod 10 gives '2', and '2' turns back into
                // '7'.
                c = (char) ('0' + (c - '0' + 5) % 10);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * The request as it is posted: Base64 of its UTF-8 bytes, on one line.
     */
    public static String encode(String text) {
        // NO_WRAP leaves out the line breaks that the default flags would insert.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
