/*
 * Singleton holding the current API environment (Online, Beta or Demo) and the configs from which
 * URLs are built. Construction picks the environment, loads one default ApiConfig per environment
 * from an asset, then parses the last server config cached on disk. Server data is used only in
 * the Online environment. Otherwise, or when a server entry is missing, the asset default for the
 * current environment is used. Switching environment replaces the cached server config with an
 * empty one and resets the update time.
 */
package com.melnetro.android.app.api;

import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.config.ConfigProperties;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile EnvManager instance;

    /**
     * 环境配置将被更新、持久化
     */
    private boolean isOnline;
    private String environment;
    /**
     * Built from server JSON; replaced on each save and emptied by a successful switch.
     */
    private ApiConfig apiConfig;

    /**
     * 环境配置不需要更新和持久化
     */
    private final Map<String, ApiConfig> defaultConfigs = new HashMap<>();

    /**
     * The environment must be set before loadServerData, because fromJson tags the config with it
     * and returns an empty config when it is empty.
     */
    private EnvManager() {
        // 初始化当前环境
        initEnvironment();
        // 加载assets内置的默认配置
        loadDefault();
        // 加载最近1次缓存的配置
        loadServerData();
    }

    public static EnvManager getInstance() {
        if (instance == null) {
            synchronized (EnvManager.class) {
                if (instance == null) {
                    // The constructor reads an asset and a cache file on whichever thread makes
                    // the first call.
                    instance = new EnvManager();
                }
            }
        }
        return instance;
    }

    private void initEnvironment() {
        String defaultEnvironment = ConfigProperties.getApiEnvironment();
        defaultEnvironment = StringUtils.optVal(defaultEnvironment, "Online");
        // setEnvironment maps any unknown value to Online.
        setEnvironment(defaultEnvironment);
    }

    void saveServerData(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            // The raw text is cached before it is parsed, so even data that fails to parse
            // replaces the cached copy.
            FileUtils.cache(MelneTroApplication.getAppContext(), "api_config_data.json", jsonStr);
            apiConfig = ApiConfig.fromJson(environment, jsonStr);
            if (AppConfig.DEBUG) {
                LogUtils.d("APIHelper", "APIHelper.saveServerData: mApiConfig = " + apiConfig);
            }
        }
    }

    private void loadServerData() {
        String jsonStr = FileUtils.loadCache(MelneTroApplication.getAppContext(),
                "api_config_data.json");
        // With no cache, fromJson gets empty text and returns a config with null fields, so
        // lookups fall back to the defaults.
        apiConfig = ApiConfig.fromJson(environment, jsonStr);
        if (AppConfig.DEBUG) {
            LogUtils.d("APIHelper", "APIHelper.loadServerData: mApiConfig = " + apiConfig);
        }
    }

    private void loadDefault() {
        String allConfig = Utility.getAssetsString(MelneTroApplication.getAppContext(),
                "config/apiDomains.json");
        if (TextUtils.isEmpty(allConfig)) {
            if (AppConfig.DEBUG) {
                LogUtils.d("APIHelper", "APIHelper.loadDefault: empty");
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(allConfig);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each top-level key names an environment, and its value is that environment's
                // config; for example {"Online":{...},"Beta":{...}} gives the two entries Online
                // and Beta. optString returns a nested object as its JSON text.
                String jsonStr = jsonObject.optString(key);
                if (!TextUtils.isEmpty(jsonStr)) {
                    ApiConfig config = ApiConfig.fromJson(key, jsonStr);
                    defaultConfigs.put(key, config);
                }
            }
            if (AppConfig.DEBUG) {
                LogUtils.d("APIHelper", "APIHelper.loadDefault: mDefaultApiConfigMap = " +
                        defaultConfigs);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (AppConfig.DEBUG) {
                LogUtils.d("APIHelper", "APIHelper.loadDefault: exception = " + Log
                        .getStackTraceString(t));
            }
        }
    }

    /**
     * 设置当前环境，未知的环境值按线上环境处理
     *
     * @param environment 环境值
     * @return 环境是否发生变化
     */
    public boolean setEnvironment(String environment) {
        // An empty value or the current value returns false and changes nothing. An unknown value
        // such as "Test" becomes Online and returns true, even when Online was already set.
        if (!TextUtils.isEmpty(environment) && !TextUtils.equals(this.environment, environment)) {
            switch (environment) {
                case "Online":
                case "Beta":
                case "Demo":
                    this.environment = environment;
                    break;
                default:
                    this.environment = "Online";
                    break;
            }
            this.isOnline = "Online".equals(this.environment);

            return true;
        } else {
            return false;
        }
    }

    /**
     * 切换环境，并清除数据和相关缓存
     *
     * @param environment 环境值
     */
    public void switchEnvironment(String environment) {
        boolean success = setEnvironment(environment);
        if (success) {
            // An empty JSON object is cached and parsed, which leaves apiConfig with null maps so
            // that every lookup uses the asset defaults.
            saveServerData(new JSONObject().toString());
            ApiActionHandler.clearUpdateTime();
        }
    }

    public String getEnvironment() {
        return environment;
    }

    /**
     * 优先使用服务端下发的域名，如果服务端没有，则取本地配置的全局域名
     *
     * @param domainKey 域名对应的key
     * @param path      接口path
     * @return 完整接口URL
     */
    public String getUrl(String domainKey, String path) {
        return buildUrl(domainKey, path, false);
    }

    /**
     * 指定取服务端下发的数据，还是SDK默认配置的数据
     *
     * @param domainKey    域名对应的key
     * @param path         接口path
     * @param onlyDefaults 是否只返回默认的域名（即client写死的），不是动态下发的
     * @return 完整接口URL
     */
    public String buildUrl(String domainKey, String path, boolean onlyDefaults) {
        final String domain = resolveHost(domainKey, onlyDefaults);
        // The system property mivatec.api.root (absent on a device) replaces every domain's root.
        return System.getProperty("mivatec.api.root", "https://" + domain) + path;
    }

    /*
     * 解析Host，如果不能从服务端取到Host，则使用本地默认的 Host
     */
    private String resolveHost(String domainKey, boolean onlyDefaults) {
        JSONArray hosts = null;
        // Server hosts are consulted only when onlyDefaults is false and the environment is
        // Online.
        if (!onlyDefaults && isOnline && apiConfig != null) {
            hosts = apiConfig.getApiDomains(domainKey);
        }

        // An empty host array also falls back to the asset default for the current environment.
        if (hosts == null || hosts.length() <= 0) {
            ApiConfig defaultConfig = defaultConfigs.get(environment);
            if (defaultConfig != null) {
                hosts = defaultConfig.getApiDomains(domainKey);
            }
        }

        String domain = "";
        if (hosts != null) {
            // Only the first host is used; with no hosts the domain is "".
            domain = hosts.optString(0, "");
        }

        return domain;
    }

    /**
     * 返回给定key对应的业务URL
     *
     * @param key 业务URL对应的key
     */
    public String getWebUrl(String key) {
        String url = null;
        if (isOnline && apiConfig != null) {
            url = apiConfig.getWebUrl(key);
            // A server value that HttpUtils.isUrl rejects is dropped, so the default is used
            // instead.
            if (!HttpUtils.isUrl(url)) {
                url = null;
            }
        }

        if (TextUtils.isEmpty(url)) {
            ApiConfig defaultConfig = defaultConfigs.get(environment);
            if (defaultConfig != null) {
                url = defaultConfig.getWebUrl(key);
            }
        }

        // The system property mivatec.web.root (absent on a device) replaces the web pages' root.
        String webRoot = System.getProperty("mivatec.web.root");
        if (webRoot != null && url != null) {
            url = url.replaceFirst("^https?://[^/]+", webRoot);
        }

        return url;
    }

    /**
     * 返回业务的安全白名单域名集合
     */
    public Set<String> getWhiteDomains() {
        Set<String> whiteDomains = null;
        if (isOnline && apiConfig != null) {
            whiteDomains = apiConfig.getWhiteDomains();
        }

        // An empty server set falls back as well; the result can still be null when the default
        // has no set.
        if (whiteDomains == null || whiteDomains.isEmpty()) {
            ApiConfig defaultConfig = defaultConfigs.get(environment);
            if (defaultConfig != null) {
                whiteDomains = defaultConfig.getWhiteDomains();
            }
        }

        return whiteDomains;
    }
}
