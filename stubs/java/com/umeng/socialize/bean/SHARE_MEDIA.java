/*
 * Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (not served by any registry).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    DINGTALK,
    MORE,
    QQ,
    QZONE
}
