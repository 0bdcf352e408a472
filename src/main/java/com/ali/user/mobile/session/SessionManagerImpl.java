/*
 * Adapts the SessionService interface onto the login library's SessionManager by forwarding each
 * call, with the same arguments and return value, to the instance that SessionManager.getInstance
 * gives for the application context from DataProviderFactory. The class has no fields, so it holds
 * no session data itself; any state read or written here is whatever that instance keeps between
 * calls. The instance is looked up again inside each method rather than cached, so each call needs
 * DataProviderFactory to supply a context at that moment.
 */
package com.ali.user.mobile.session;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.service.SessionService;
import com.taobao.login4android.session.SessionManager;

/**
 * Being stateless, several instances of this adapter act on the same backing state whenever
 * getInstance returns the same object for the same context; nothing here synchronises concurrent
 * calls.
 */
public class SessionManagerImpl implements SessionService {
    @Override
    public boolean checkSessionValid() {
        // The delegate's answer is returned unchanged; no check is added here, so a false result
        // can come only from the delegate.
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).checkSessionValid();
    }

    @Override
    public String getSid() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getSid();
    }

    @Override
    public void setSid(String sid) {
        // Writes straight through with no null or empty check, so whatever value the caller
        // passes, null included, reaches the delegate as is.
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setSid(sid);
    }

    @Override
    public String getOldSid() {
        // The old-value getters (sid here, nick and user id below) have no matching setter in this
        // class, so whatever they report is set by the delegate, not through this adapter.
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getOldSid();
    }

    @Override
    public String getEcode() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getEcode();
    }

    @Override
    public void setEcode(String ecode) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setEcode(ecode);
    }

    @Override
    public String getNick() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getNick();
    }

    @Override
    public void setNick(String nick) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setNick(nick);
    }

    @Override
    public String getEmail() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getEmail();
    }

    @Override
    public void setEmail(String email) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setEmail(email);
    }

    @Override
    public String getOldNick() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getOldNick();
    }

    @Override
    public String getUserName() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getUserName();
    }

    @Override
    public void setUserName(String userName) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setUserName(userName);
    }

    @Override
    public String getDisplayNick() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getDisplayNick();
    }

    @Override
    public void setDisplayNick(String showNick) {
        // The parameter is named showNick but goes unchanged to setDisplayNick, so both names
        // refer to one value here.
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setDisplayNick(showNick);
    }

    @Override
    public String getUserId() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getUserId();
    }

    @Override
    public String getOldUserId() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getOldUserId();
    }

    @Override
    public void setUserId(String userId) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setUserId(userId);
    }

    @Override
    public String getLoginToken() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getLoginToken();
    }

    @Override
    public void setLoginToken(String loginToken) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setLoginToken(loginToken);
    }

    @Override
    public String getSsoToken() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getSsoToken();
    }

    @Override
    public void setSsoToken(String ssoToken) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setSsoToken(ssoToken);
    }

    @Override
    public String getOneTimeToken() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getOneTimeToken();
    }

    @Override
    public void setOneTimeToken(String havanaSsoToken) {
        // The argument is named havanaSsoToken yet is handed to setOneTimeToken, the setter paired
        // with getOneTimeToken above; the name does not select a different field.
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setOneTimeToken(havanaSsoToken);
    }

    @Override
    public void setHavanaSsoTokenExpiredTime(long expire) {
        // The expiry is a raw long passed on without conversion; no unit or range check is applied
        // here, so callers must match the unit the delegate expects.
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setHavanaSsoTokenExpiredTime(expire);
    }

    @Override
    public long getHavanaSsoTokenExpiredTime() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getHavanaSsoTokenExpiredTime();
    }

    @Override
    public int getLoginSite() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getLoginSite();
    }

    @Override
    public void setLoginSite(int loginSite) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setLoginSite(loginSite);
    }

    @Override
    public long getSessionExpiredTime() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getSessionExpiredTime();
    }

    @Override
    public void setSessionExpiredTime(long sessionExpiredTime) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setSessionExpiredTime(sessionExpiredTime);
    }

    @Override
    public long getLoginTime() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getLoginTime();
    }

    @Override
    public void setLoginTime(long loginTime) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setLoginTime(loginTime);
    }

    @Override
    public String getLoginPhone() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getLoginPhone();
    }

    @Override
    public String getHeadPicLink() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getHeadPicLink();
    }

    @Override
    public void setHeadPicLink(String headPic) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setHeadPicLink(headPic);
    }

    @Override
    public void clearSessionInfo() {
        // Clearing and broadcasting are separate calls: clearSessionInfo does not call
        // sendClearSessionBroadcast in this class, so a caller wanting both must make both calls
        // in the order it needs.
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).clearSessionInfo();
    }

    @Override
    public boolean sendClearSessionBroadcast() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).sendClearSessionBroadcast();
    }

    @Override
    public void clearAutoLoginInfo() {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).clearAutoLoginInfo();
    }

    @Override
    public void injectCookie(String[] cookies, String[] ssoDomainList) {
        // Both arrays are forwarded by reference without length checks, so the cookie and domain
        // arrays are matched only as the delegate matches them.
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).injectCookie(cookies, ssoDomainList);
    }

    @Override
    public void injectExternalCookies(String[] externalCookies) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).injectExternalCookies(externalCookies);
    }

    @Override
    public void clearSessionOnlyCookie() {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).clearSessionOnlyCookie();
    }

    @Override
    public void clearCookieManager() {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).clearCookieManager();
    }

    @Override
    public boolean recoverCookie() {
        // Returns the delegate's result unchanged; this adapter adds no retry or fallback when it
        // is false.
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).recoverCookie();
    }

    @Override
    public String getEventTrace() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getEventTrace();
    }

    @Override
    public void appendEventTrace(String event) {
        // Each event string is forwarded one at a time; this class builds no trace text itself, so
        // getEventTrace reflects only what the delegate has kept.
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).appendEventTrace(event);
    }

    @Override
    public void removeEventTrace() {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).removeEventTrace();
    }

    @Override
    public void onLoginSuccess(String sid, String ecode, String nick, String userId, String headPicLink, String autoLoginToken, String ssoToken, String havanaSsoToken, long havanaSsoExpire, String[] externalCookies, String[] cookies, String[] domainList, long expires, long loginTime, String loginPhone) {
        // All fifteen arguments are forwarded in the same positional order. With so many adjacent
        // String and String[] parameters, swapping two at a call site still compiles and is passed
        // on unnoticed, so callers must keep the order exactly.
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).onLoginSuccess(sid, ecode, nick, userId, headPicLink, autoLoginToken, ssoToken, havanaSsoToken, havanaSsoExpire, externalCookies, cookies, domainList, expires, loginTime, loginPhone);

    }

    @Override
    public void setInjectCookieCount(int count) {
        // The count is forwarded with no bound check, so zero or negative values reach the
        // delegate unchanged.
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setInjectCookieCount(count);
    }

    @Override
    public int getInjectCookieCount() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getInjectCookieCount();
    }

    @Override
    public String getExtJson() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getExtJson();
    }

    @Override
    public void setExtJson(String props) {
        // The JSON text is passed as a plain string; nothing here parses or validates it, so
        // malformed text is handled only as the delegate handles it.
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setExtJson(props);
    }

    @Override
    public String getUidDigest() {
        return SessionManager.getInstance(DataProviderFactory.getApplicationContext()).getUidDigest();
    }

    @Override
    public void setUidDigest(String digest) {
        SessionManager.getInstance(DataProviderFactory.getApplicationContext()).setUidDigest(digest);
    }
}
