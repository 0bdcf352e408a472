package com.bravadex.android.network;

import com.bravadex.android.network.checker.Checker;
import com.bravadex.android.network.decorator.Decorator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 构造HTTP请求相关信息
 */
public class Builder<S, R> {

    /**
     * One client shared by every Builder that sets none; the static block below gives it the
     * default timeouts, so timeout setters called on a Builder without its own client change this
     * shared instance for all such requests.
     */
    private static final NetworkClient DEFAULT_NETWORK_CLIENT = new NetworkClient();

    private Checker<S, R> mChecker;

    private Monitor<S, R> mMonitor;

    private Object mTag;

    private String mUrl;

    private NetworkClient mNetworkClient;

    private String mMethodType = "GET";

    private Map<String, String> mHeaderParams = new HashMap<>();

    /**
     * 请求解装饰器
     */
    private Decorator mDecorator;

    /**
     * 请求数据适配器
     */
    private RequestBodyAdapter<S> mRequestBodyAdapter;

    /**
     * 返回数据适配器
     */
    private ResponseBodyAdapter<R> mResponseBodyAdapter;

    private OnProgressChangedListener mOnProgressChangedListener;

    private boolean mDebug = false;

    /**
     * 获取请求客户端，未设置时返回默认客户端
     *
     * @return
     */
    public NetworkClient getNetworkClient() {
        // This never yields null, because it falls back to the shared default client.
        return mNetworkClient == null ? DEFAULT_NETWORK_CLIENT : mNetworkClient;
    }


    static {
        //普通HTTP请求初始化
        DEFAULT_NETWORK_CLIENT.setConnectTimeout(Configuration.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        DEFAULT_NETWORK_CLIENT.setReadTimeout(Configuration.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        DEFAULT_NETWORK_CLIENT.setWriteTimeout(Configuration.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    /**
     * 设置客户端
     *
     * @param client
     */
    public void setNetworkClient(NetworkClient client) {
        mNetworkClient = client;
    }


    /**
     * 获取Http请求头参数
     *
     * @return
     */
    public Map<String, String> getHeaderParams() {
        return mHeaderParams;
    }

    /**
     * 设置请求头参数
     *
     * @param headerParams 请求头参数
     * @return
     */
    public Builder<S, R> setHeaderParams(Map<String, String> headerParams) {
        // The map is stored as given, not copied, so later changes by the caller still reach
        // requests built afterwards.
        mHeaderParams = headerParams;
        return this;
    }

    /**
     * 获取连接超时时间
     *
     * @return
     */
    public long getConnectTimeout() {
        // Before setNetworkClient or build() this reads the shared default client.
        return getNetworkClient().getConnectTimeout();
    }

    /**
     * 设置链接超时时间
     *
     * @param connectTimeout
     * @return
     */
    public Builder<S, R> setConnectTimeout(long connectTimeout, TimeUnit timeUnit) {
        // Without a client set (setNetworkClient or build()) this changes the shared default client.
        // The change lands on the client object itself, so other builders sharing
        // it see it too.
        getNetworkClient().setConnectTimeout(connectTimeout, timeUnit);
        return this;
    }

    /**
     * 获取写超时时间
     *
     * @return
     */
    public long getWriteTimeout() {
        return getNetworkClient().getWriteTimeout();
    }

    /**
     * 设置写超时时间
     *
     * @param writeTimeout
     * @return
     */
    public Builder<S, R> setWriteTimeout(long writeTimeout, TimeUnit timeUnit) {
        getNetworkClient().setWriteTimeout(writeTimeout, timeUnit);
        return this;
    }

    /**
     * 获取读数据超时时间
     *
     * @return
     */
    public long getReadTimeout() {
        return getNetworkClient().getReadTimeout();
    }

    /**
     * 设置读数据超时时间
     *
     * @param readTimeout
     */
    public Builder<S, R> setReadTimeout(long readTimeout, TimeUnit timeUnit) {
        getNetworkClient().setReadTimeout(readTimeout, timeUnit);
        return this;
    }

    /**
     * 取得请求方法
     *
     * @return 返回请求方法
     */
    public String getRequestMethod() {
        return mMethodType;
    }

    /**
     * 设置请求方法
     *
     * @param type 请求方法类型
     * @return
     */
    public Builder<S, R> setRequestMethod(String type) {
        // Request.buildRequest only recognises upper-case GET, POST, PUT, DELETE, HEAD, PATCH and
        // OPTIONS; any other string adds no method call to the OkHttp builder.
        mMethodType = type;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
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
     * 设置请求地址
     *
     * @param url 请求地址
     * @return
     */
    public Builder<S, R> setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * 返回请求检查器
     *
     * @return
     */
    public Checker<S, R> getChecker() {
        return mChecker;
    }

    /**
     * 设置请求检查器
     *
     * @param checker 请求检查器
     * @return
     */
    public Builder<S, R> setChecker(Checker<S, R> checker) {
        this.mChecker = checker;
        return this;
    }

    /**
     * 返回请求监视器
     *
     * @return
     */
    public Monitor<S, R> getMonitor() {
        return mMonitor;
    }

    /**
     * 设置请求监视器
     *
     * @param monitor
     * @return
     */
    public Builder<S, R> setMonitor(Monitor<S, R> monitor) {
        this.mMonitor = monitor;
        return this;
    }

    /**
     * 返回请求解装饰器
     *
     * @return
     */
    public Decorator getDecorator() {
        return mDecorator;
    }

    /**
     * 设置请求解装饰器
     *
     * @param decorator 装饰器
     */
    public Builder<S, R> setDecorator(Decorator decorator) {
        this.mDecorator = decorator;
        return this;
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
     * 设置请求数据适配器
     *
     * @param adapter 请求数据适配器
     * @return
     */
    public Builder<S, R> setRequestBodyAdapter(
            RequestBodyAdapter<S> adapter) {
        this.mRequestBodyAdapter = adapter;
        return this;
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
     * 设置回数据适配器
     *
     * @param adapter 回数据适配器
     * @return
     */
    public Builder<S, R> setResponseBodyAdapter(
            ResponseBodyAdapter<R> adapter) {
        this.mResponseBodyAdapter = adapter;
        return this;
    }

    public OnProgressChangedListener getProgressChangedListener() {
        return mOnProgressChangedListener;
    }

    public Builder<S, R> setProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.mOnProgressChangedListener = onProgressChangedListener;
        return this;
    }

    public Builder<S, R> setDebug(boolean debug) {
        this.mDebug = debug;
        return this;
    }

    public boolean isDebug() {
        return mDebug;
    }

    /**
     * 创建Request对象
     *
     * @return Request对象
     */
    public Request<S, R> build() {
        if (mNetworkClient == null) {
            // Storing the default here also lets the timeout getters and setters work on this
            // builder after build().
            mNetworkClient = DEFAULT_NETWORK_CLIENT;
        }
        // Request reads every field once, so later changes to this Builder do not reach this
        // Request, except through the shared header map and client.
        return new Request<S, R>(this);
    }
}
