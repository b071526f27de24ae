package com.lib.common.util.encode;

import com.lib.common.util.log.KLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits: of a text (UTF-8), e.g. passwords and the file names
 * made from upload ids, and of a file's content.
 */
public class EncodeMD5 {

    public static String getMd5(String str) {
        // A new digest per call, because MessageDigest holds state and is not thread-safe.
        MessageDigest md = newDigest();
        // A null text hashes as no bytes at all.
        byte[] bytes = str == null ? new byte[0] : str.getBytes(StandardCharsets.UTF_8);
        return toHex(md.digest(bytes));
    }

    /**
     * The MD5 of the file at path, or null when it cannot be read. fileId names the file in the
     * log.
     */
    public static String encryptFile(String path, String fileId) {
        MessageDigest md = newDigest();
        try (InputStream in = new FileInputStream(path)) {
            // Read in 8 KiB chunks, so a large file never sits in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (IOException e) {
            KLog.e("encryptFile", fileId, e);
            // null, not "", tells callers the file could not be opened or read.
            return null;
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // & 0xff turns the signed byte into 0 to 255, and %02x pads it. So 0x0a gives "0a" and
            // -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
