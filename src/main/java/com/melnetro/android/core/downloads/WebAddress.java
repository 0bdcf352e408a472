/*
 * Splits a download address into scheme, host, port and path with one regular expression, fills in
 * defaults for the parts that are absent, and can rebuild the address or escape characters in a
 * path.
 */
package com.melnetro.android.core.downloads;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把下载地址拆成 scheme、host、port、path，以便重新编码路径
 */
public class WebAddress {

    /**
     * Groups: 1 is an optional http or https scheme, 2 a host name or bracketed IPv6 literal, 3 a
     * port of up to five digits, and 4 the path and query up to '#'; anything from '#' on is
     * dropped.
     */
    private static final Pattern ADDRESS = Pattern.compile(
            "(?:(https?)://)?([-A-Za-z0-9%_.~]+|\\[[0-9A-Fa-f:.]+\\])(?::(\\d{1,5}))?(/?[^#]*)?(?:#.*)?");

    public String mScheme;
    public String mHost;
    public int mPort;
    public String mPath;

    public WebAddress(String address) throws IllegalArgumentException {
        if (address == null) {
            throw new NullPointerException();
        }
        Matcher m = ADDRESS.matcher(address.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Bad address: " + address);
        }
        mScheme = m.group(1) == null ? "http" : m.group(1).toLowerCase(Locale.ROOT);
        mHost = m.group(2);
        mPort = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
        // An empty path becomes "/", and a query right after the host, such as "?q=1", is prefixed
        // to "/?q=1" below.
        mPath = m.group(4) == null || m.group(4).length() == 0 ? "/" : m.group(4);
        if (mPath.charAt(0) != '/') {
            mPath = "/" + mPath;
        }
        if (mPort == -1) {
            mPort = "https".equals(mScheme) ? 443 : 80;
        }
    }

    /**
     * 编码路径中的空格、引号等不能出现在 URL 中的字符，已编码的部分保持不变
     */
    public static String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        for (char c : path.toCharArray()) {
            if (c == '[' || c == ']' || c == '|' || c == ' ' || c == '"' || c == '<' || c == '>'
                    || c == '{' || c == '}' || c == '\\' || c == '^' || c == '`') {
                // Each listed character becomes '%' plus two uppercase hex digits, so a space
                // gives "%20"; '%' is not listed, so "a b%20" becomes "a%20b%20".
                sb.append('%').append(String.format(Locale.ROOT, "%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        String port = "";
        // The port is written only when it differs from the scheme's default: https on 443 prints
        // no port, while https on 8443 prints ":8443".
        if ((mPort != 443 && "https".equals(mScheme)) || (mPort != 80 && "http".equals(mScheme))) {
            port = ":" + mPort;
        }
        return mScheme + "://" + mHost + port + mPath;
    }
}
