/*
 * Application subclass that runs process-wide setup in onCreate and leaves the
 * permission-dependent SDKs to the static initSdks. A static initializer registers the
 * dex-installing activity class when the class loads, before any instance method runs. initSdks is
 * synchronized on the class and guarded by a static flag, so repeated calls run its setup at most
 * once per process.
 */
package com.melnetro.android.app;

import com.bravadex.android.core.imageloader.api.ImageLoaderConfig;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bravadex.android.core.imageloader.api.ImageLoaderConfig;
import com.bravadex.android.multidex.MultiDexConfig;
import com.bravadex.android.push.PushMessageAgent;
import com.melnetro.android.activity.MelneTroDexInstallActivity;
import com.melnetro.android.app.config.ConfigProperties;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.core.network.receiver.NetworkChangeReceiver;
import com.melnetro.android.core.stats.ut.UTRecordDefaults;
import com.melnetro.android.utils.AppServiceManager;
import com.melnetro.android.utils.AppUtils;
import com.mivatec.core.external.TaoBaoRouterHelper;
import com.mivatec.core.external.push.PushClickHandler;
import com.mivatec.core.external.push.PushCustomUIHandler;
import com.mivatec.feature.player.PlayerHelper;
import com.mivatec.feature.reddot.RedDotInitHook;
import com.mivatec.reader.PushMessageService;
import com.taobao.orange.OrangeConfig;
import com.taobao.tao.log.TLogInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的 Application：进程启动时的统一初始化。
 * <p>
 * onCreate 中：读取 assets 配置、安装崩溃处理、登记应用服务、注册 Activity 生命周期回调、初始化统计；
 * 需要用户授权后才能初始化的第三方 SDK 放在 {@link #initSdks()}：已授权时在 onCreate 中调用，否则由 PermissionActivity 在授权后调用。
 */
public class MelneTroApplication extends BaseApplication {
    private static boolean sSdksInitialized = false;

    static {
        // attachBaseContext 时 MultiDexHelper 就要读取，所以在类加载时登记
        MultiDexConfig.setDexInstallingActivityClass(MelneTroDexInstallActivity.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigProperties.init(this);
        // 图片库的路径工具在类加载时就读取这个 context
        ImageLoaderConfig.setAppContext(this);
        new CrashHandler().install();
        // Creators come from the overridable getAppServices, which here supplies only the red-dot
        // hook creator.
        AppServiceManager.register(getAppServices());
        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
        // 统计要在第一条记录之前初始化
        UTRecordApi.initialize(this, new UTRecordDefaults());
        // 已授权的启动不经过 PermissionActivity，SDK 在这里初始化
        if (PermissionHelper.hasDefaultPermission(this)) {
            initSdks();
        }
    }

    @Override
    public List<AppServiceManager.Creator<?>> getAppServices() {
        // A fresh list on each call, so callers may change it without affecting later calls.
        List<AppServiceManager.Creator<?>> services = new ArrayList<>();
        services.add(RedDotInitHook.getHookCreator());
        return services;
    }

    /**
     * 初始化需要授权后才能启动的 SDK，只执行一次。
     */
    public static synchronized void initSdks() {
        if (sSdksInitialized) {
            return;
        }
        // The flag is set before any step runs, so if one step throws, later calls still return
        // early and the remaining steps are not retried.
        sSdksInitialized = true;
        // initSdks is static, so it works on the application context rather than on an instance.
        Context context = getAppContext();
        PushMessageAgent.setPushIntentServiceClass(context, PushMessageService.class);
        PushMessageAgent.setNotificationClickHandler(context, new PushClickHandler());
        PushMessageAgent.setNotificationCustomUIHandler(context, new PushCustomUIHandler());
        PushMessageAgent.register(context);
        TLogInitializer.getInstance().init(context, null, AppUtils.getAppVersionName());
        OrangeConfig.getInstance().init(context);
        TaoBaoRouterHelper.init();
        PlayerHelper.initMusicLibrary();
        // Registered on the application context, so the receiver lives as long as the process.
        context.registerReceiver(new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
