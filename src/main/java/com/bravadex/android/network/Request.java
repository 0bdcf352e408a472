/*
 * Holds one HTTP request's settings copied from a Builder and runs it through OkHttp, either
 * blocking (sendSync, sendAndWaitFor) or enqueued (sendAsync). Each path calls buildRequest, which
 * validates the URL, runs the Decorator and picks body or header handling by method name.
 * toDestResponse then copies the status, protocol, headers, length and a buffered, possibly
 * gunzipped, body stream into this package's Response. Parsing and checking happen in Processor,
 * which sendAndWaitFor runs on the calling thread and sendAsync runs inside OkHttp's response
 * callback. Cancellation is detected through Call.isCanceled and reported as CancelledException.
 */
package com.bravadex.android.network;

import com.bravadex.android.network.checker.CheckException;
import com.bravadex.android.network.checker.Checker;
import com.bravadex.android.network.decorator.Decorator;
import com.bravadex.android.network.util.LogUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Http请求类
 */
public class Request<S, R> {
    /**
     * 日志标签
     */
    private static String TAG = LogUtils.wrapperTag("Request");

    /**
     * 调试
     */
    private boolean mDebug;

    /**
     * 用于标识http连接，允许在适当的时间断开http连接，比如在Activity重新启动的时候
     */
    private Object mTag;

    /**
     * 请求方法类型
     */
    private String mMethodType;

    /**
     * 请求客户端
     */
    private NetworkClient mNetworkClient;

    /**
     * 请求头参数
     */
    private Map<String, String> mHeaderParams = new HashMap<>();

    private OnProgressChangedListener mOnProgressChangedListener;

    /**
     * 请求地址
     */
    private String mUrl;

    /**
     * 请求解装饰器
     */
    private Decorator mDecorator;

    /**
     * 请求检查器
     */
    private Checker<S, R> mChecker;

    /**
     * 请求监听器
     */
    private Monitor<S, R> mMonitor;

    /**
     * 请求数据适配器
     */
    private RequestBodyAdapter<S> mRequestBodyAdapter;

    /**
     * 返回数据适配器
     */
    private ResponseBodyAdapter<R> mResponseBodyAdapter;

    /**
     * 数据交换对象
     */
    private NetworkSession mSession = new NetworkSession();

    public Request(Builder<S, R> builder) {
        // Without a Builder tag the Request itself becomes the OkHttp tag, so passing this Request
        // to NetworkClient.cancel targets its calls.
        this.mTag = builder.getTag() != null ? builder.getTag() : this;
        this.mUrl = builder.getUrl();
        this.mDecorator = builder.getDecorator();
        this.mChecker = builder.getChecker();
        this.mMonitor = builder.getMonitor();
        this.mRequestBodyAdapter = builder.getRequestBodyAdapter();
        this.mResponseBodyAdapter = builder.getResponseBodyAdapter();
        this.mOnProgressChangedListener = builder.getProgressChangedListener();
        this.mDebug = builder.isDebug();
        this.mMethodType = builder.getRequestMethod();
        // Keeps the Builder's map object, not a copy, so entries put into it through the Builder
        // after build() still reach this request.
        this.mHeaderParams = builder.getHeaderParams();

        // Builder.getNetworkClient falls back to the shared default client and so never returns
        // null, which lets the timeout getters and the send methods dereference this field.
        this.mNetworkClient = builder.getNetworkClient();
    }

    public boolean isDebug() {
        return mDebug;
    }

    public Object getTag() {
        return mTag;
    }

    public String getRequestMethod() {
        return mMethodType;
    }

    /**
     * Timeouts are read live from the client, so they reflect later changes to a shared client
     * rather than the values at build time.
     */
    public long getReadTimeout() {
        return this.mNetworkClient.getReadTimeout();
    }

    public long getWriteTimeout() {
        return this.mNetworkClient.getWriteTimeout();
    }


    public long getConnectTimeout() {
        return this.mNetworkClient.getConnectTimeout();
    }

    public Map<String, String> getHeaderParams() {
        return mHeaderParams;
    }

    public OnProgressChangedListener getProgressChangedListener() {
        return mOnProgressChangedListener;
    }

    public Checker<S, R> getChecker() {
        return mChecker;
    }

    public Monitor<S, R> getMonitor() {
        return mMonitor;
    }

    /**
     * 获取请求解装饰器
     *
     * @return
     */
    public Decorator getDecorator() {
        return mDecorator;
    }

    /**
     * 返回请求数据适配器
     *
     * @return
     */
    public RequestBodyAdapter<S> getRequestBodyAdapter() {
        return mRequestBodyAdapter;
    }

    /**
     * 返回回数据适配器
     *
     * @return
     */
    public ResponseBodyAdapter<R> getResponseBodyAdapter() {
        return mResponseBodyAdapter;
    }

    /**
     * 返回请求地址
     *
     * @return
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 返回请求的客户端(HTTP、HTTPS的配置信息)
     *
     * @return
     */
    public NetworkClient getNetworkClient() {
        return mNetworkClient;
    }

    /**
     * 返回数据交换对象
     *
     * @return
     */
    public NetworkSession getSession() {
        return mSession;
    }

    /**
     * 构造HTTP请求
     *
     * @return mUrl: null时抛IOException，其它时返回Request
     * @throws java.io.IOException 当url为空时
     */
    private com.squareup.okhttp.Request buildRequest()
            throws IOException {
        // Checked before the Decorator runs and before any OkHttp object is made; sendSync
        // rethrows this IOException as is, and sendAsync throws it to its own caller.
        if (Utils.isEmpty(mUrl)) {
            throw new IOException("url is empty!");
        }
        if (mDebug) {
            LogUtils.d(TAG, "===request url===" + mUrl + "==method==" + mMethodType);
        }
        // The Decorator receives this Request before the OkHttp builder reads the tag, URL, method
        // and header params, so it runs first on every send.
        Decorator decorator = getDecorator();
        if (decorator != null) {
            decorator.onHandle(this);
        }
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
        // Tagging with mTag is what lets NetworkClient.cancel(tag) find this call.
        builder.tag(mTag).url(mUrl);
        // Only GET and HEAD copy mHeaderParams into request headers through fillParams; POST, PUT,
        // DELETE, PATCH and OPTIONS instead get a body from the RequestBodyAdapter, which is
        // handed this Request. A method name matching none of the seven leaves OkHttp's builder at
        // its default GET with no headers added.
        if (Utils.equals(mMethodType, "POST")) {
            // 通过请求数据适配器生成请求体
            RequestBody body = getRequestBodyAdapter().toRequestBody(this);
            builder.post(body);
        } else if (Utils.equals(mMethodType, "GET")) {
            fillParams(builder, mHeaderParams);
            builder.get();
        } else if (Utils.equals(mMethodType, "PUT")) {
            RequestBody body = getRequestBodyAdapter().toRequestBody(this);
            builder.put(body);
        } else if (Utils.equals(mMethodType, "DELETE")) {
            RequestBody body = getRequestBodyAdapter().toRequestBody(this);
            builder.delete(body);
        } else if (Utils.equals(mMethodType, "HEAD")) {
            fillParams(builder, mHeaderParams);
            builder.head();
        } else if (Utils.equals(mMethodType, "PATCH")) {
            RequestBody body = getRequestBodyAdapter().toRequestBody(this);
            builder.patch(body);
        } else if (Utils.equals(mMethodType, "OPTIONS")) {
            RequestBody body = getRequestBodyAdapter().toRequestBody(this);
            // OkHttp's builder has no dedicated OPTIONS call, so the generic method(name, body) is
            // used.
            builder.method("OPTIONS", body);
        }
        return builder.build();
    }

    /**
     * 同步发送时，工具类处理，返回合适的Response
     *
     * @return
     */
    public Response<S, R> sendSync() throws IOException {
        // call stays null until newCall succeeds, so a failure in buildRequest is never mistaken
        // for a cancellation.
        Call call = null;
        try {
            OkHttpClient okHttpClient = this.mNetworkClient.getOkHttpClient();
            com.squareup.okhttp.Request syncReq = buildRequest();
            call = okHttpClient.newCall(syncReq);
            // Blocks the current thread until the response headers arrive or the call fails.
            com.squareup.okhttp.Response okhttpResponse = call.execute();
            final Response<S, R> destResponse = new Response<S, R>(this);
            try {
                // If conversion throws, for example on a malformed gzip header, the body is closed
                // before rethrowing so the connection is released. On success the open body stream
                // passes to the returned Response.
                toDestResponse(okhttpResponse, destResponse);
            } catch (Exception e) {
                closeBody(okhttpResponse);
                throw e;
            }
            return destResponse;
        } catch (IOException e) {
            // An IOException from a cancelled call is rewrapped as CancelledException, so callers
            // can tell cancel() apart from network errors.
            if (call != null && call.isCanceled()) {
                e = new CancelledException(e);
            }
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Closes the body of a response that could not be converted, so its connection is released. */
    private static void closeBody(com.squareup.okhttp.Response okhttpResponse) {
        if (okhttpResponse != null) {
            try {
                // An IOException from close is ignored because the original failure is the one the
                // caller rethrows.
                okhttpResponse.body().close();
            } catch (IOException ignored) {
            }
        }
    }

    private void toDestResponse(com.squareup.okhttp.Response okhttpResponse, Response<S, R> destResponse) throws IOException {
        Headers.Builder headersBuilder = new Headers.Builder();
        // Starts as an empty Headers so the Response gets a non-null value even when OkHttp
        // reports no headers.
        Headers headers = headersBuilder.build();
        if (okhttpResponse == null)
            throw new IOException("okhttpResponse is null");
        InputStream dataStream = okhttpResponse.body().byteStream();
        // contentLength is -1 when OkHttp does not know the body size, and it is passed on
        // unchanged.
        long contentLength = okhttpResponse.body().contentLength();
        int statusCode = okhttpResponse.code();
        String protocol = okhttpResponse.protocol().toString();      // HTTP的协议版本
        // A missing Content-Encoding header defaults to an empty string and so takes the plain
        // branch; the gzip test ignores case, so "GZIP" matches as well.
        String contentEncoding = okhttpResponse.header("Content-Encoding", "");
        // Both branches buffer at Configuration.BUFFER_SIZE (8192). Constructing GZIPInputStream
        // reads the gzip header at once, so a body that is not really gzip fails here with an
        // IOException.
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            // 对gzip的流做.gz的解压
            dataStream = new GZIPInputStream(new BufferedInputStream(dataStream, Configuration.BUFFER_SIZE));
        } else {
            dataStream = new BufferedInputStream(dataStream, Configuration.BUFFER_SIZE);
        }

        com.squareup.okhttp.Headers headerList = okhttpResponse.headers();
        if (headerList != null && headerList.size() > 0) {
            // toMultimap groups repeated header names, so two Set-Cookie lines become one key with
            // two values; the first value is added with its key and each later one through the
            // single-argument add.
            Map<String, List<String>> multiMap = headerList.toMultimap();
            Set<Map.Entry<String, List<String>>> set = multiMap.entrySet();
            Iterator<Map.Entry<String, List<String>>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> me = it.next();
                String key = me.getKey();
                List<String> listValues = me.getValue();
                if (listValues != null && !listValues.isEmpty()) {
                    int index = 0;
                    for (int len = listValues.size(); index < len; index++) {
                        String value = listValues.get(index);
                        if (index == 0) {
                            headersBuilder.add(key, value);
                        } else {
                            headersBuilder.add(value);
                        }
                    }
                }

            }
            headers = headersBuilder.build();
        }
        // convertProtocol runs before any setter, so an unrecognised protocol string throws before
        // the Response is filled.
        String protocolString = convertProtocol(protocol);
        destResponse.setDataStream(dataStream);
        destResponse.setContentLength(contentLength);
        destResponse.setHeaders(headers);
        destResponse.setCode(statusCode);
        destResponse.setProtocol(protocolString);
        if (mDebug) {
            LogUtils.d(TAG, "===response" + "==code==" + statusCode + "==protocol==" + protocolString + "\n==contentLength==" + contentLength);
        }
    }

    /**
     * 异步发送时，工具类处理，并在发送后获得合适的Response，回调CallBack
     *
     * @param callback 请求监听回调
     */
    public void sendAsync(final Callback<S, R> callback)
            throws IOException {
        OkHttpClient okHttpClient = this.mNetworkClient.getOkHttpClient();
        com.squareup.okhttp.Request syncRequest;
        try {
            // Failures while building the request are thrown to the caller of sendAsync; from
            // enqueue onward every outcome, including cancellation, reaches the Callback on
            // OkHttp's thread instead.
            syncRequest = buildRequest();
        } catch (IOException e) { // 返回未开始之前的异常
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        // One Response is created per send and filled only once OkHttp delivers a response.
        final Response<S, R> destResponse = new Response<S, R>(this);
        final Call call = okHttpClient.newCall(syncRequest);
        call.enqueue(new com.squareup.okhttp.Callback() {

            // Checks the enclosing method's final call, so a failure is rewrapped only if that
            // call was cancelled by the time the failure is handled.
            private IOException handleCanceled(IOException e) {
                if (call.isCanceled()) {
                    e = new CancelledException(e);
                }
                return e;
            }

            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                e = handleCanceled(e);
                if (mDebug) {
                    LogUtils.d(TAG, "===async==fail==" + request.url() + "==exception==" + e);
                }
                if (callback != null) {
                    // No Response exists on this path, so the callback gets null as its response
                    // argument.
                    callback.onFailure(Request.this, null, e);
                }
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response okhttpResponse) {
                R parseData;
                try {
                    try {
                        // Conversion failures close the body and then fall through to the outer
                        // catch, like parse or check failures.
                        toDestResponse(okhttpResponse, destResponse);
                    } catch (Exception e) {
                        closeBody(okhttpResponse);
                        throw e;
                    }
                    Processor<S, R>
                            processor = new Processor<S, R>(destResponse);
                    // Parsing and the Checker calls run on OkHttp's callback thread, so the
                    // Callback is also invoked there, not on the thread that called sendAsync.
                    parseData = processor.execute();
                } catch (Throwable throwable) {
                    // Only IOExceptions are checked for cancellation; CheckException and runtime
                    // errors pass to onFailure unchanged, along with the partly or fully filled
                    // destResponse.
                    if (throwable instanceof IOException) {
                        throwable = handleCanceled((IOException) throwable);
                    }
                    throwable.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(Request.this, destResponse, throwable);
                    }
                    if (mDebug) {
                        LogUtils.d(TAG, "===async==fail==" + getUrl() + "==exception==" + throwable);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(Request.this, destResponse, parseData);
                }
                if (mDebug) {
                    LogUtils.d(TAG, "===async==success==" + getUrl());
                }
            }
        });
    }


    /**
     * 把okhttp的协议字符串转换为对应的协议名称
     *
     * @param protocol okhttp.Protocol的toString()
     * @return 协议名称，protocol为null时返回空串
     */
    private String convertProtocol(String protocol) throws IOException {
        if (protocol == null) {
            return "";
        } else {
            // A non-null string is parsed back through okhttp's Protocol.get, which throws
            // IOException for an unknown name, and that result's string form is returned.
            return com.squareup.okhttp.Protocol.get(protocol).toString();
        }
    }


    /**
     * 处理Http请求参数,添加到header里面
     *
     * @param builder   Request构建器
     * @param paramsMap 请求参数Map
     */
    private void fillParams(com.squareup.okhttp.Request.Builder builder, Map<String, String> paramsMap) {
        // A null or empty map adds nothing; otherwise each entry becomes one added header, logged
        // first when debug is on.
        if (paramsMap != null && paramsMap.size() > 0) {
            Set<Map.Entry<String, String>> entrys = paramsMap.entrySet();
            Iterator<Map.Entry<String, String>> it = entrys.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> me = it.next();
                String key = me.getKey();
                String value = me.getValue();
                if (mDebug) {
                    LogUtils.d(TAG, "get request header params===key=" + key + "==value==" + value);
                }
                builder.addHeader(key, value);
            }
        }
    }

    /**
     * 同步阻塞方式，等待返回
     *
     * @return 返回数据
     */
    public R sendAndWaitFor() throws CheckException, IOException {
        // Blocks for both the network round trip and the parse; a cancelled call surfaces as
        // CancelledException from sendSync, and a checker rejection as CheckException from
        // execute.
        Processor<S, R> processor = new Processor<S, R>(sendSync());
        return processor.execute();
    }

}
