/* Small working replacement for NoHttp, which the SDK ships repackaged and no registry serves: HttpURLConnection. */
package com.alrebex.rcommonlib.nohttp.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryption {

    /** The MD5 of the string, 32 lowercase hex digits. */
    public static String getMD5ForString(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
