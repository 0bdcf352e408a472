package com.melnetro.android.app;

import com.melnetro.android.app.config.ConfigProperties;
import com.melnetro.android.utils.AppServiceManager;

/**
 * 应用的 Application：进程启动时的统一初始化。
 * <p>
 * onCreate 中：读取 assets 配置、安装崩溃处理、登记应用服务、注册 Activity 生命周期回调；
 * 需要用户授权后才能初始化的第三方 SDK 放在 {@link #initSdks()}，由 PermissionActivity 在授权后调用。
 */
public class MelneTroApplication extends BaseApplication {
    private static boolean sSdksInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigProperties.init(this);
        new CrashHandler().install();
        // getAppServices() 待 RedDotInitHook 加入构建后，在本类中重写并返回 RedDotInitHook.getHookCreator()
        AppServiceManager.register(getAppServices());
        registerActivityLifecycleCallbacks(createActivityLifecycleCallbacks());
        // 待加入构建后在此登记：
        // MultiDexConfig.setDexInstallingActivityClass(MelneTroDexInstallActivity.class);
    }

    /**
     * 进程级的 Activity 生命周期回调：记录栈顶 Activity 和前后台切换。
     * AppLifecycleCallbacks（活动栈、推送、统计、亮度、泄漏修复）加入构建后改为返回它。
     */
    protected com.melnetro.android.app.ActivityLifecycleCallbacks createActivityLifecycleCallbacks() {
        return new com.melnetro.android.app.ActivityLifecycleCallbacks();
    }

    /**
     * 初始化需要授权后才能启动的 SDK，只执行一次。
     * 待加入构建后在此依次初始化：
     * PushMessageAgent.init / setPushIntentServiceClass(PushMessageService.class) /
     * setNotificationClickHandler(PushClickHandler) / setNotificationCustomUIHandler(PushCustomUIHandler) / register；
     * UTRecordApi.initialize(context, new UTRecordDefaults())；TaoBaoRouterHelper.init()；
     * 分享平台配置；PlayerHelper.initMusicLibrary()；注册 NetworkChangeReceiver（CONNECTIVITY_ACTION）。
     */
    public static synchronized void initSdks() {
        if (sSdksInitialized) {
            return;
        }
        sSdksInitialized = true;
    }
}
