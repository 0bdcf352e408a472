// Stand-in for the Taobao login SDK's SessionManager (not served): the login session kept in the
// app's preferences, and its cookies put into the WebView cookie store. Nothing signs in here, so
// a session exists only if onLoginSuccess was called.
package com.taobao.login4android.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;

public class SessionManager {
    private static final String PREFS = "login4android_session";
    private static final String SEPARATOR = "\u0001";
    private static SessionManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private volatile int injectCookieCount;

    private SessionManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    private String get(String key) {
        return prefs.getString(key, null);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** True while there is a sid whose expiry time (seconds) is still ahead. */
    public boolean checkSessionValid() {
        return !TextUtils.isEmpty(getSid()) && getSessionExpiredTime() * 1000 > System.currentTimeMillis();
    }

    public String getSid() { return get("sid"); }
    public void setSid(String sid) {
        String old = getSid();
        if (old != null) {
            put("oldSid", old);
        }
        put("sid", sid);
    }
    public String getOldSid() { return get("oldSid"); }
    public String getEcode() { return get("ecode"); }
    public void setEcode(String ecode) { put("ecode", ecode); }
    public String getNick() { return get("nick"); }
    public void setNick(String nick) {
        String old = getNick();
        if (old != null) {
            put("oldNick", old);
        }
        put("nick", nick);
    }
    public String getEmail() { return get("email"); }
    public void setEmail(String email) { put("email", email); }
    public String getOldNick() { return get("oldNick"); }
    public String getUserName() { return get("userName"); }
    public void setUserName(String userName) { put("userName", userName); }
    public String getDisplayNick() { return get("displayNick"); }
    public void setDisplayNick(String displayNick) { put("displayNick", displayNick); }
    public String getUserId() { return get("userId"); }
    public void setUserId(String userId) {
        String old = getUserId();
        if (old != null) {
            put("oldUserId", old);
        }
        put("userId", userId);
    }
    public String getOldUserId() { return get("oldUserId"); }
    public String getLoginToken() { return get("loginToken"); }
    public void setLoginToken(String loginToken) { put("loginToken", loginToken); }
    public String getSsoToken() { return get("ssoToken"); }
    public void setSsoToken(String ssoToken) { put("ssoToken", ssoToken); }
    public String getOneTimeToken() { return get("oneTimeToken"); }
    public void setOneTimeToken(String oneTimeToken) { put("oneTimeToken", oneTimeToken); }
    public long getHavanaSsoTokenExpiredTime() { return prefs.getLong("havanaSsoTokenExpiredTime", 0); }
    public void setHavanaSsoTokenExpiredTime(long time) { prefs.edit().putLong("havanaSsoTokenExpiredTime", time).apply(); }
    public int getLoginSite() { return prefs.getInt("loginSite", 0); }
    public void setLoginSite(int site) { prefs.edit().putInt("loginSite", site).apply(); }
    public long getSessionExpiredTime() { return prefs.getLong("sessionExpiredTime", 0); }
    public void setSessionExpiredTime(long time) { prefs.edit().putLong("sessionExpiredTime", time).apply(); }
    public long getLoginTime() { return prefs.getLong("loginTime", 0); }
    public void setLoginTime(long time) { prefs.edit().putLong("loginTime", time).apply(); }
    public String getLoginPhone() { return get("loginPhone"); }
    public String getHeadPicLink() { return get("headPicLink"); }
    public void setHeadPicLink(String headPicLink) { put("headPicLink", headPicLink); }
    public int getInjectCookieCount() { return injectCookieCount; }
    public void setInjectCookieCount(int count) { injectCookieCount = count; }
    public String getExtJson() { return get("extJson"); }
    public void setExtJson(String extJson) { put("extJson", extJson); }
    public String getUidDigest() { return get("uidDigest"); }
    public void setUidDigest(String digest) { put("uidDigest", digest); }

    /** Drops the session; the old sid, nick and user id stay for the next login. */
    public void clearSessionInfo() {
        prefs.edit().remove("sid").remove("ecode").remove("nick").remove("email").remove("userName")
                .remove("displayNick").remove("userId").remove("ssoToken").remove("oneTimeToken")
                .remove("havanaSsoTokenExpiredTime").remove("sessionExpiredTime").remove("loginTime")
                .remove("loginPhone").remove("headPicLink").remove("extJson").remove("uidDigest")
                .remove("cookies").remove("domains").remove("externalCookies").apply();
    }

    public boolean sendClearSessionBroadcast() {
        LoginBroadcastHelper.sendLoginBroadcast(context, LoginAction.NOTIFY_LOGOUT);
        return true;
    }

    public void clearAutoLoginInfo() {
        prefs.edit().remove("loginToken").apply();
    }

    /** Sets each cookie for each domain and keeps them, so recoverCookie can set them again. */
    public void injectCookie(String[] cookies, String[] domainList) {
        if (cookies == null || domainList == null) {
            return;
        }
        prefs.edit().putString("cookies", TextUtils.join(SEPARATOR, cookies))
                .putString("domains", TextUtils.join(SEPARATOR, domainList)).apply();
        setCookies(cookies, domainList);
    }

    public void injectExternalCookies(String[] externalCookies) {
        if (externalCookies == null) {
            return;
        }
        prefs.edit().putString("externalCookies", TextUtils.join(SEPARATOR, externalCookies)).apply();
        CookieManager manager = CookieManager.getInstance();
        for (String cookie : externalCookies) {
            // Each cookie names its own site in its Domain attribute.
            for (String attribute : cookie.split(";")) {
                String[] pair = attribute.trim().split("=", 2);
                if (pair.length == 2 && "domain".equalsIgnoreCase(pair[0])) {
                    manager.setCookie(pair[1], cookie);
                }
            }
        }
        manager.flush();
    }

    private void setCookies(String[] cookies, String[] domainList) {
        CookieManager manager = CookieManager.getInstance();
        for (String domain : domainList) {
            for (String cookie : cookies) {
                manager.setCookie(domain, cookie);
            }
        }
        manager.flush();
        injectCookieCount++;
    }

    public void clearSessionOnlyCookie() {
        CookieManager.getInstance().removeSessionCookies(null);
    }

    public void clearCookieManager() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Sets the kept cookies again; false when none are kept. */
    public boolean recoverCookie() {
        String cookies = get("cookies");
        String domains = get("domains");
        if (TextUtils.isEmpty(cookies) || TextUtils.isEmpty(domains)) {
            return false;
        }
        setCookies(cookies.split(SEPARATOR), domains.split(SEPARATOR));
        return true;
    }

    public String getEventTrace() { return get("eventTrace"); }

    public void appendEventTrace(String event) {
        String trace = getEventTrace();
        put("eventTrace", trace == null ? event : trace + "," + event);
    }

    public void removeEventTrace() {
        prefs.edit().remove("eventTrace").apply();
    }

    public void onLoginSuccess(String sid, String ecode, String nick, String userId, String headPicLink,
                               String autoLoginToken, String ssoToken, String havanaSsoToken, long havanaSsoExpire,
                               String[] externalCookies, String[] cookies, String[] domainList, long expires,
                               long loginTime, String loginPhone) {
        setSid(sid);
        setEcode(ecode);
        setNick(nick);
        setUserId(userId);
        setHeadPicLink(headPicLink);
        setLoginToken(autoLoginToken);
        setSsoToken(ssoToken);
        setOneTimeToken(havanaSsoToken);
        setHavanaSsoTokenExpiredTime(havanaSsoExpire);
        setSessionExpiredTime(expires);
        setLoginTime(loginTime);
        put("loginPhone", loginPhone);
        injectExternalCookies(externalCookies);
        injectCookie(cookies, domainList);
    }
}
