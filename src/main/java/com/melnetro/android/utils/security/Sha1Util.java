/*
 * Streams a regular file through SHA-1 in 8 KB chunks, so memory use does not grow with file size.
 * The 20-byte digest is returned as 40 lowercase hex characters through MD5Util.toHexString.
 */
package com.melnetro.android.utils.security;

import com.melnetro.android.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * 文件 SHA-1
 */
public final class Sha1Util {
    private Sha1Util() {
    }

    /**
     * @return 小写十六进制的 SHA-1 值；文件不存在或读取失败时返回 null
     */
    public static String getFileSha1(File file) {
        // Directories and missing paths fail isFile and return null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return MD5Util.toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs whether hashing succeeded or failed; is is still null if the digest lookup
            // threw first.
            Utility.closeSafely(is);
        }
    }
}
