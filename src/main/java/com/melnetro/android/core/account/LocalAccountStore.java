/*
 * Keeps account fields as strings in PrefsStore. saveAccount writes every field in one
 * putAllStrings call and passes accountSrc to Account.saveAccountSrc. clearAccount writes null
 * only to the nine core keys, so the profile keys keep their values until the next save replaces
 * them.
 */
package com.melnetro.android.core.account;

import android.content.Context;

import com.melnetro.android.app.MelneTroApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明: 存取本地帐号
 */
class LocalAccountStore implements AccountStore {

    private Context mContext;

    public LocalAccountStore(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Always returns true. The phone, email, portrait, gender, province, city, balance and
     * account-source keys are not touched here.
     */
    @Override
    public boolean clearAccount() {
        // 清空本地存储的帐号字段
        Map<String, String> keyDefValueMap = new HashMap<>();
        keyDefValueMap.put("key_account_uid", null);
        keyDefValueMap.put("key_account_tsid", null);
        keyDefValueMap.put("key_account_user_type", null);
        keyDefValueMap.put("key_account_access_token", null);
        keyDefValueMap.put("key_account_openid", null);
        keyDefValueMap.put("key_account_displayname", null);
        keyDefValueMap.put("key_account_username", null);
        keyDefValueMap.put("key_account_login_type", null);
        keyDefValueMap.put("key_account_expires_in", null);
        PrefsStore.putAllStrings(mContext, keyDefValueMap);
        return true;
    }

    public String getString(String name, String defValue) {
        return PrefsStore.getString(mContext, name, defValue);
    }

    @Override
    public String getStringValue(String key) {
        // A missing key reads as null.
        return getString(key, null);
    }

    @Override
    public void saveAccount(Account account) {
        // A null account writes nothing.
        if (account != null) {
            Map<String, String> values = new HashMap<>();
            values.put("key_account_uid", account.uid);
            values.put("key_account_tsid", account.session);
            // Numbers are stored in their String.valueOf form; for example, loginType -1 becomes
            // "-1" and tDou 12.5f becomes "12.5".
            values.put("key_account_user_type", String.valueOf(account.type));
            values.put("key_account_access_token", account.accessToken);
            values.put("key_account_openid", account.openId);
            values.put("key_account_displayname", account.displayName);
            values.put("key_account_username", account.username);
            values.put("key_account_login_type", String.valueOf(account.loginType));
            values.put("key_account_expires_in", String.valueOf(account.expiresIn));
            values.put("key_account_phone", account.phone);
            values.put("key_account_email", account.email);
            values.put("key_account_portrait", account.portraitUri);
            values.put("key_account_portrait2", account.portraitUri2);
            values.put("key_account_gender_id", String.valueOf(account.genderId));
            values.put("key_account_province", account.province);
            values.put("key_account_city", account.city);
            values.put("key_account_tao_dou", String.valueOf(account.tDou));
            values.put("key_account_tao_yin_dou", String.valueOf(account.tYDou));

            PrefsStore.putAllStrings(mContext, values);
            // A null accountSrc leaves the previously stored source in place, because
            // saveAccountSrc skips null.
            Account.saveAccountSrc(MelneTroApplication.getAppContext(), account.accountSrc);
        }
    }

}
