package com.bravadex.android.service;

public class PlatformConfig {

    /**
     * Result codes passed to OnShareListener.onResult; the share listener maps success, cancel and
     * error to 1, 2 and 3.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_ERROR = 3;

    /**
     * 友盟注册的appkey
     */
    public static final String APPKEY_UMENG = "YOUR_UMENG_APPKEY";

    /**
     * Panel entries, including local actions; only WEIXIN, WEIXIN_CIRCLE, SINA, DINGDING and MORE
     * map to a Umeng SHARE_MEDIA, the rest convert to null.
     */
    public enum PLATFORM {
        CREATE_IMAGE,//生成图片
        COPYURL,//复制链接
        WEIXIN,//微信
        WEIXIN_CIRCLE,//微信朋友圈
        SINA,//微博
        DINGDING,//钉钉
        SAVE_IMAGE,//保存到相册
        MORE,//更多
    }

    /**
     * 设置微信appid
     * @param appId
     * @param appSecret
     */
    public static void setWeixin(String appId, String appSecret) {
        // Each setter forwards to Umeng's own PlatformConfig of the same simple name, hence the
        // fully qualified call.
        com.umeng.socialize.PlatformConfig.setWeixin(appId, appSecret);
    }

    /**
     * 设置QQ appid
     * @param appId
     * @param appkey
     */
    public static void setQQZone(String appId, String appkey) {
        com.umeng.socialize.PlatformConfig.setQQZone(appId, appkey);
    }

    /**
     * 设置sina appkey
     * @param appkey
     * @param appSecret
     * @param redirectUrl
     */
    public static void setSinaWeibo(String appkey, String appSecret, String redirectUrl) {
        com.umeng.socialize.PlatformConfig.setSinaWeibo(appkey, appSecret, redirectUrl);
    }

    /**
     * 设置钉钉 appId
     * @param appId
     */
    public static void setDingDing(String appId) {
        com.umeng.socialize.PlatformConfig.setDing(appId);
    }
}
