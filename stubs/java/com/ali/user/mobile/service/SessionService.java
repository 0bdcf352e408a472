// Stand-in for the Ali user SDK's SessionService (not served): the login session the SDK reads
// and writes; SessionManagerImpl of the tree implements it.
package com.ali.user.mobile.service;

public interface SessionService {
    boolean checkSessionValid();

    String getSid();

    void setSid(String sid);

    String getOldSid();

    String getEcode();

    void setEcode(String ecode);

    String getNick();

    void setNick(String nick);

    String getEmail();

    void setEmail(String email);

    String getOldNick();

    String getUserName();

    void setUserName(String userName);

    String getDisplayNick();

    void setDisplayNick(String showNick);

    String getUserId();

    String getOldUserId();

    void setUserId(String userId);

    String getLoginToken();

    void setLoginToken(String loginToken);

    String getSsoToken();

    void setSsoToken(String ssoToken);

    String getOneTimeToken();

    void setOneTimeToken(String havanaSsoToken);

    void setHavanaSsoTokenExpiredTime(long expire);

    long getHavanaSsoTokenExpiredTime();

    int getLoginSite();

    void setLoginSite(int loginSite);

    long getSessionExpiredTime();

    void setSessionExpiredTime(long sessionExpiredTime);

    long getLoginTime();

    void setLoginTime(long loginTime);

    String getLoginPhone();

    String getHeadPicLink();

    void setHeadPicLink(String headPic);

    void clearSessionInfo();

    boolean sendClearSessionBroadcast();

    void clearAutoLoginInfo();

    void injectCookie(String[] cookies, String[] ssoDomainList);

    void injectExternalCookies(String[] externalCookies);

    void clearSessionOnlyCookie();

    void clearCookieManager();

    boolean recoverCookie();

    String getEventTrace();

    void appendEventTrace(String event);

    void removeEventTrace();

    void onLoginSuccess(String sid, String ecode, String nick, String userId, String headPicLink, String autoLoginToken, String ssoToken, String havanaSsoToken, long havanaSsoExpire, String[] externalCookies, String[] cookies, String[] domainList, long expires, long loginTime, String loginPhone);

    void setInjectCookieCount(int count);

    int getInjectCookieCount();

    String getExtJson();

    void setExtJson(String props);

    String getUidDigest();

    void setUidDigest(String digest);
}
