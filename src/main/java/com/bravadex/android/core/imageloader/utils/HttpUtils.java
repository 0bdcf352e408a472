/*
 * Static helpers for the download and cache code: URL detection, connectivity checks, stream
 * copying and closing, and Apache HttpClient setup with gzip-aware content streams. The 20-second
 * timeout and 8 KiB buffer apply to every client and copy made through these methods.
 */
package com.bravadex.android.core.imageloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * 图片下载用的网络和流工具
 */
public final class HttpUtils {

    /**
     * 连接和读取超时（毫秒）
     */
    public static final int TIMEOUT = 20 * 1000;

    private static final int BUFFER_SIZE = 8 * 1024;

    private HttpUtils() {
    }

    /**
     * 是否http/https网络地址（否则按本地文件路径处理）
     */
    public static boolean isUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String lower = str.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isNetworkConnected(Context context) {
        // False when there is no context, no ConnectivityManager or no connected active network.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 把输入流全部拷到输出流，不关闭两个流
     *
     * @return 拷贝的字节数，出错时返回-1
     */
    public static long copyStream(InputStream in, OutputStream out) {
        if (in == null || out == null) {
            return -1;
        }
        // An empty input returns 0, which ImageCache treats as a failed write just like -1.
        long total = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
            }
            // Flushed so buffered output reaches the destination before the caller closes it.
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return total;
    }

    /**
     * Null is ignored and close failures are only printed, so it can sit in finally blocks without
     * masking an earlier exception.
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 每次下载新建的HttpClient，用完由调用方shutdown
     */
    public static DefaultHttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        // Connect and socket-read timeouts both use TIMEOUT; socket buffers use BUFFER_SIZE.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);
        return new DefaultHttpClient(params);
    }

    /**
     * 返回实体的内容流，Content-Encoding为gzip时解压
     */
    public static InputStream getSuitableInputStream(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        // The gzip check ignores case; a null content stream is returned as null.
        if (in != null && encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            in = new GZIPInputStream(in);
        }
        return in;
    }
}
