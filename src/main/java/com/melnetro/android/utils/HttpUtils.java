/*
 * Sends form-encoded POST requests and edits, encodes and decodes URL query strings and JSON
 * values. doPost opens a connection and writes the body as UTF-8 when it has non-blank text. It
 * then either reads the whole response or only the status code. The map form of addParam feeds
 * each entry through the single-key form, which URL-encodes the value with urlencode. The two
 * urlencodeAllStringValues overloads call each other to walk nested objects and arrays, rewriting
 * string values in place through urlencode.
 */
package com.melnetro.android.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.melnetro.android.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Gates the response-code log in doPost; LogUtils also drops that log unless logging has been
     * enabled.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    // 20秒超时
    private static final int DEFAULT_TIMEOUT = 20 * 1000;

    /**
     * 向指定URL发送POST方法的请求
     * 
     * @param url
     *            发送请求的URL
     * @param param
     *            请求参数，请求参数应该是name1=value1&name2=value2的形式。
     * @param isResponse
     *            是否需要获取返回
     * @return URL所代表远程资源的响应结果
     * @throws SocketTimeoutException
     */
    public static String doPost(String url, String param, boolean isResponse)
            throws IOException, SocketTimeoutException {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            conn = (HttpURLConnection) realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setUseCaches(false);
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Both timeouts are 20 seconds; expiry surfaces as SocketTimeoutException, which the
            // IOException catch below rethrows.
            conn.setReadTimeout(DEFAULT_TIMEOUT);
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            // 获取URLConnection对象对应的输出流
            if (param != null && !TextUtils.isEmpty(param.trim())) {
                // A null, empty or whitespace-only param sends no body at all; otherwise the
                // untrimmed string is written as it is.
                out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(),
                        Charset.forName("UTF-8")));
                // 发送请求参数
                out.print(param);
                // flush输出流的缓冲
                out.flush();
            }
            // 定义BufferedReader输入流来读取URL的响应
            if (isResponse) {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(),
                        Charset.forName("UTF-8")));
                // readLine strips line terminators, so a response with the lines "a" and "b" comes
                // back as "ab".
                String line;
                while ((line = in.readLine()) != null) {
                    result += line;
                }
            } else {
                // Reading the status code still completes the exchange, so the request is sent
                // even when the body is not wanted.
                int responseCode = conn.getResponseCode();
                if (DEBUG) {
                    LogUtils.i(TAG, "ResponseCode = " + responseCode);
                }
            }
        } catch (IOException e) {
            // I/O failures, timeouts included, are rethrown so callers can tell them apart; any
            // other failure is only printed and yields the partial or empty result.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally { // 使用finally块来关闭输出流、输入流
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Empty when isResponse is false, and also when a non-I/O exception was caught and printed
        // above.
        return result;
    }

    /**
     * 在URL中添加参数，如果URL还没有参数，则通过"?"与URL连接。如果有参数，则通过&符与URL连接
     * 
     * @param url
     *            原始的URL
     * @param key
     *            参数名称
     * @param value
     *            参数值
     * @return 修改过后的URL
     */
    public static String addParam(String url, String key, String value) {
        // A null or empty url or key returns url unchanged. An empty value is appended without
        // encoding, giving for example "k=".
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
            if (!TextUtils.isEmpty(value)) {
                value = urlencode(value);
            }
            String needAddStr = key + "=";
            // Only the first '?' is used. With none, a query is started; otherwise the key is
            // skipped if "&key=" or "?key=" appears anywhere after it. So "?ab=1" does not block
            // key "b", but an existing "?b=" does.
            int index = url.indexOf("?");
            if (index < 0) {
                String urlParam = null;
                String newUrl;
                // 找到#的位置，#与?同时存在时，?需要放在#前面。
                int jinhaoIndex = url.indexOf("#");
                StringBuilder sb;
                if (jinhaoIndex < 0) {
                    sb = new StringBuilder(url);
                } else {
                    urlParam = url.substring(jinhaoIndex);
                    newUrl = url.substring(0, jinhaoIndex);
                    sb = new StringBuilder(newUrl);
                }
                sb.append("?").append(needAddStr).append(value);
                if (urlParam != null) {
                    sb.append(urlParam);
                }
                url = sb.toString();
            } else if (url.indexOf("&" + needAddStr, index) >= 0
                    || url.indexOf("?" + needAddStr, index) >= 0) {
                // 如果已经有对应的参数，则不再添加
            } else {
                String urlParam = null;
                String needParseUrl;
                StringBuilder sb;
                int jinhaoIndex = url.indexOf("#");
                if (jinhaoIndex < 0) {
                    needParseUrl = url;
                    sb = new StringBuilder(needParseUrl);
                } else {
                    urlParam = url.substring(jinhaoIndex);
                    needParseUrl = url.substring(0, jinhaoIndex);
                    sb = new StringBuilder(needParseUrl);
                }
                if (!needParseUrl.endsWith("&") && !needParseUrl.endsWith("?")) {
                    sb.append("&");
                }
                sb.append(needAddStr).append(value);
                if (urlParam != null) {
                    sb.append(urlParam);
                }

                url = sb.toString();
            }
        }
        return url;
    }

    /**
     * 在URL中添加一批参数
     * 
     * @param url
     *            原始的URL
     * @param query
     *            参数集。Key为参数名称，value为参数值
     * @return 修改过后的URL
     */
    public static String addParam(String url, Map<String, String> query) {
        // Entries are added in the map's iteration order. A key already in the URL, or added by an
        // earlier entry, is left as it was.
        if (!TextUtils.isEmpty(url) && query != null && !query.isEmpty()) {
            Set<Map.Entry<String, String>> set = query.entrySet();
            for (Map.Entry<String, String> entry : set) {
                url = addParam(url, entry.getKey(), entry.getValue());
            }
        }
        return url;
    }

    /**
     * urlencode 函数
     * 
     * @param str
     * @return 如果发生错误，则返回原始字符串，不影响正常使用逻辑
     */
    public static String urlencode(String str) {
        // Encodes with application/x-www-form-urlencoded rules, so "a b&c" becomes "a+b%26c".
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.w(LogUtils.TAG, e.toString());
        }

        return str;
    }

    /**
     * 获取JSONObject中urldecode过的String字段
     * 
     * @param event
     * @param name
     * @return 如果发生错误，则返回null
     */
    public static String getURLDecodedString(JSONObject event, String name) {
        // Checks has() first so that a missing key returns null instead of optString's empty
        // fallback.
        if (event == null || TextUtils.isEmpty(name) || !event.has(name)) {
            return null;
        }
        return urldecode(event.optString(name));
    }

    /**
     * urldecode函数
     * 
     * @param str
     * @return 如果发生错误，则返回原始字符串，不影响正常使用
     */
    public static String urldecode(String str) {
        // Null or empty input is returned as it is, and '+' decodes back to a space, undoing
        // urlencode.
        if (!TextUtils.isEmpty(str)) {
            try {
                str = URLDecoder.decode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 判断是否是链接，使用{@link Patterns#WEB_URL}中的正则进行匹配
     * 
     * @see Patterns
     * @param str
     * @return 是否是链接
     */
    public static boolean isUrl(String str) {
        // Null or empty strings are not URLs; otherwise the whole string must match the pattern,
        // not just a part of it.
        if (!TextUtils.isEmpty(str)) {
            Matcher matcher = Patterns.WEB_URL.matcher(str);
            if (matcher.matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mutates the object in place: {"a":"x y","b":{"c":["é"]}} becomes
     * {"a":"x+y","b":{"c":["%C3%A9"]}}. Numbers, booleans and nulls are kept as they are.
     */
    public static void urlencodeAllStringValues(JSONObject eventObject) {
        if (eventObject != null) {
            // put only replaces values of keys already present, so this key list stays valid for
            // the whole loop.
            JSONArray nameArray = eventObject.names();
            int length = nameArray == null ? 0 : nameArray.length();
            if (length > 0) {
                try {
                    for (int i = 0; i < length; i++) {
                        String jsonKey = (String) nameArray.get(i);
                        Object valueObject = eventObject.get(jsonKey);
                        if (valueObject instanceof String) {
                            eventObject.put(jsonKey, HttpUtils.urlencode((String) valueObject));
                        } else if (valueObject instanceof JSONObject) {
                            HttpUtils.urlencodeAllStringValues((JSONObject) valueObject);
                        } else if (valueObject instanceof JSONArray) {
                            HttpUtils.urlencodeAllStringValues((JSONArray) valueObject);
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the walk, leaving values before it encoded and the rest
                    // untouched.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same walk for arrays; put(i, ...) overwrites the element at i, so the array length stays the
     * same.
     */
    public static void urlencodeAllStringValues(JSONArray jsonArray) {
        if (null != jsonArray) {
            int size = jsonArray.length();
            try {
                for (int i = 0; i < size; i++) {
                    Object valueObject = jsonArray.get(i);
                    if (valueObject instanceof String) {
                        jsonArray.put(i, HttpUtils.urlencode((String) valueObject));
                    } else if (valueObject instanceof JSONObject) {
                        HttpUtils.urlencodeAllStringValues((JSONObject) valueObject);
                    } else if (valueObject instanceof JSONArray) {
                        HttpUtils.urlencodeAllStringValues((JSONArray) valueObject);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
