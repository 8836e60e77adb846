/*
 * Hashes an input stream with MD5 and returns the digest as lowercase hex, turning read or
 * algorithm errors into an unchecked exception.
 */
package yh.oes;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * 计算整个输入流的MD5，返回32位小写十六进制字符串（不足补0）
     */
    public static String md5HashCode(InputStream in) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            int n;
            // The caller's stream is read to its end but not closed here.
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            // Signum 1 keeps the 16 digest bytes positive, and %032x restores the leading zeros
            // that BigInteger drops, so a digest starting 0x0a gives "0a…" rather than 31
            // characters.
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
