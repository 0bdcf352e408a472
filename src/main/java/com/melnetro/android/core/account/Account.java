/*
 * Holds an immutable snapshot of the signed-in user, built either through AccountBuilder or by
 * parseAccount from a server JSON reply, which fills gaps from a previous account. Before copying
 * the builder, the constructor normalises it: username is forced to displayName, gender is rebuilt
 * from genderId, and the two balance fields are kept only for third-party accounts. isValid,
 * isThirdPartyAccount and isNormalAccount classify an account from uid, session and type. equals
 * and hashCode look only at uid, while isSameAs compares every field. saveAccountSrc and
 * loadAccountSrc keep the statistics object as JSON in PrefsStore under its own key.
 */
package com.melnetro.android.core.account;

import android.content.Context;
import android.text.TextUtils;

import com.melnetro.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储帐号相关数据
 */
public class Account {
    /**
     * 账号ID
     */
    public final String uid;

    /**
     * 第三方平台账号ID
     */
    public final String openId;

    /**
     * 访问Token
     */
    public final String accessToken;

    /**
     * 访问Token的过期时间
     */
    @Deprecated
    public final long expiresIn;

    /**
     * 昵称
     */
    public final String displayName;

    /**
     * 用户姓名
     */
    public final String username;

    /**
     * 登录类型
     */
    public final int loginType;

    /**
     * 帐号TokenID
     */
    public final String session;

    /**
     * 帐号类型
     */
    public final int type;

    /**
     * 性别
     */
    public final String gender;

    /**
     * 性别 1 男 2 女 0 保密
     */
    public final int genderId;

    /**
     * 用户头像URI
     */
    public final String portraitUri;

    /**
     * 用户头像URI
     */
    public final String portraitUri2;

    /**
     * Neither parseAccount nor any AccountBuilder setter fills email or phone, so they are
     * non-null only when the builder fields are assigned directly from inside this package.
     */
    @Deprecated
    public final String email;

    @Deprecated
    public final String phone;

    /**
     * 用户所处城市省份
     */
    @Deprecated
    public final String province;

    /**
     * 用户所处城市
     */
    @Deprecated
    public final String city;

    /** 统计信息 */
    @Deprecated
    public final UserAccountAction accountSrc;

    // 用户淘豆 第三方帐号取值、其它为0
    public final float tDou;

    // 用户阅饭券 第三方帐号取值、其它为0
    public final float tYDou;

    /**
     * Builds the empty account that serves as the fallback throughout: uid and session are null
     * and type and loginType are -1, so isValid returns false.
     */
    public Account() {
        this(new AccountBuilder());
    }


    /**
     * Mutates the builder it is given: afterwards the builder's username equals its displayName
     * and its gender string is recomputed, and both carry over if the builder is reused.
     */
    public Account(AccountBuilder accountBuilder) {
        if (!TextUtils.equals(accountBuilder.username, accountBuilder.displayName)) {
            // After this branch username always equals displayName, including when both are null,
            // so a value passed to setUsername does not survive.
            accountBuilder.username = accountBuilder.displayName;
        }
        // gender is derived from genderId alone, so setGender has no effect; with the default
        // genderId 0 the label for 0 is stored.
        accountBuilder.gender = Gender.GenderUtils.toString(accountBuilder.genderId);

        this.uid = accountBuilder.uid;
        this.openId = accountBuilder.openId;
        this.accessToken = accountBuilder.accessToken;
        this.expiresIn = accountBuilder.expiresIn;
        this.displayName = accountBuilder.displayName;
        this.username = accountBuilder.username;
        this.loginType = accountBuilder.loginType;
        this.session = accountBuilder.session;
        this.type = accountBuilder.type;
        this.gender = accountBuilder.gender;
        this.genderId = accountBuilder.genderId;
        this.portraitUri = accountBuilder.portraitUri;
        this.portraitUri2 = accountBuilder.portraitUri2;
        this.email = accountBuilder.email;
        this.phone = accountBuilder.phone;
        this.province = accountBuilder.province;
        this.city = accountBuilder.city;
        this.accountSrc = accountBuilder.accountSrc;
        // isThirdPartyAccount reads uid, session and type, so it must run after those fields are
        // assigned above; run earlier, it would see null and 0 and zero the balances for every
        // account.
        if (isThirdPartyAccount()) {
            this.tDou = accountBuilder.tDou;
            this.tYDou = accountBuilder.tYDou;
        } else {
            // Normal and invalid accounts always carry zero balances; for example, a type 1
            // account built with tDou 8.0 stores 0.
            this.tDou = 0f;
            this.tYDou = 0f;
        }
    }

    /**
     * Persists the statistics object as a JSON string under "key_account_src". A null source or a
     * null JSON result leaves any previously stored value in place, and a JSONException is printed
     * and swallowed.
     */
    protected static void saveAccountSrc(Context context, UserAccountAction
            accountSrc) {
        if (accountSrc != null) {
            try {
                JSONObject userStatInfo = accountSrc.buildUserStatInfo();
                if (userStatInfo != null) {
                    PrefsStore.putString(context, "key_account_src", userStatInfo.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null when nothing is stored, when the stored string is empty, or when it is not
     * valid JSON.
     */
    protected static UserAccountAction loadAccountSrc(Context context) {
        try {
            String accountSrc = PrefsStore.getString(context, "key_account_src", null);
            if (!TextUtils.isEmpty(accountSrc)) {
                return new UserAccountAction(new JSONObject(accountSrc));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Account account = (Account) o;

        // Equality is by uid alone, so two accounts with the same uid but different sessions or
        // names are equal, and so are two accounts with a null uid; use isSameAs for a full
        // comparison.
        return !(uid != null ? !uid.equals(account.uid) : account.uid != null);

    }

    @Override
    public int hashCode() {
        // Consistent with equals: only uid is hashed, and a null uid gives 0.
        return uid != null ? uid.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Account{" +
                " uid = '" + uid + '\'' +
                ", session = '" + session + '\'' +
                ", openid = " + "\'" + openId + '\'' +
                ", type = '" + type + '\'' +
                ", accessToken = '" + accessToken + '\'' +
                ", expiresIn = '" + expiresIn + '\'' +
                ", displayname = " + '\'' + displayName + '\'' +
                ", username ='" + username + '\'' +
                ", email = '" + email + '\'' +
                ", phone = '" + phone + '\'' +
                ", gender = '" + gender + '\'' +
                ", genderId = " + genderId +
                ", province = '" + province + '\'' +
                ", city = '" + city + '\'' +
                ", loginType = '" + loginType + '\'' +
                ", portraitUri = '" + portraitUri + '\'' +
                ", portraitUri2 = '" + portraitUri2 + '\'' +
                ", tDou = " + "\'" + tDou + "\'" +
                ", tYDou = " + "\'" + tYDou + "\'" +
                ", accountSrc = '" + accountSrc + '\'' +
                '}';
    }

    public boolean isThirdPartyAccount() {
        // Type 2 is what parseAccount assigns to any login source other than 0.
        return isValid() && type == 2;
    }

    public boolean isNormalAccount() {
        // Type 1 comes only from login source 0 in parseAccount.
        return isValid() && type == 1;
    }


    public boolean isValid() {
        // Valid means a non-empty uid other than "0" plus a non-empty session; the placeholder
        // account with uid "0" that syncAccountToServer builds is therefore invalid.
        return !TextUtils.isEmpty(uid)
                && !TextUtils.equals(uid, "0")
                && !TextUtils.isEmpty(session);
    }

    /**
     * Field-by-field comparison that updateAccount uses to decide whether to rewrite storage and
     * notify listeners; a null argument never matches, and the same instance always does.
     */
    public boolean isSameAs(Account account) {
        if (account == null) {
            return false;
        }

        if (account == this) {
            return true;
        }


        // && binds tighter than ||. The isSameAs call therefore applies only when both sources are
        // non-null, and two null sources count as matching.
        return (((account.accountSrc == null && this.accountSrc == null) ||
                (account.accountSrc != null && this.accountSrc != null)
                        && account.accountSrc.isSameAs(this.accountSrc)) &&
                TextUtils.equals(account.uid, this.uid) &&
                TextUtils.equals(account.openId, this.openId) &&
                TextUtils.equals(account.accessToken, this.accessToken) &&
                account.expiresIn == this.expiresIn &&
                TextUtils.equals(account.displayName, this.displayName)&&
                TextUtils.equals(account.username, this.username) &&
                account.loginType == this.loginType &&
                TextUtils.equals(account.session, this.session)&&
                account.type == this.type &&
                TextUtils.equals(account.gender, this.gender)&&
                account.genderId == this.genderId &&
                TextUtils.equals(account.portraitUri, this.portraitUri) &&
                TextUtils.equals(account.portraitUri2, this.portraitUri2) &&
                account.tDou == this.tDou &&
                account.tYDou == this.tYDou &&
                TextUtils.equals(account.email, this.email) &&
                TextUtils.equals(account.phone, this.phone) &&
                TextUtils.equals(account.province, this.province) &&
                TextUtils.equals(account.city, this.city));
    }


    /**
     * 通过json解析新的帐号信息
     */
    public static Account parseAccount(Account lastFullAccount, String json) {
        // An empty reply gives the empty account, not lastFullAccount. A null lastFullAccount is
        // replaced by the empty account so that its fields can still act as fallbacks below.
        if (TextUtils.isEmpty(json)) {
            return new Account();
        }
        if (lastFullAccount == null) {
            lastFullAccount = new Account();
        }
        try {
            JSONObject object = new JSONObject(json);
            String uid = object.optString("userId");
            String session = object.optString("token");
            String displayname = object.optString("nickName");
            String portrait = object.optString("headImg");
            int loginType = object.optInt("source", -1);
            // Source 0 maps to type 1, and every other value maps to type 2, including the -1 used
            // when "source" is absent; for example, source 3 gives loginType 3 and type 2.
            int type = loginType == 0 ? 1 : 2;
            String openId = object.optString("openId");
            AccountBuilder accountBuilder = new AccountBuilder();
            // 返回值缺失时沿用旧帐号的值
            accountBuilder.type = type > -1 ? type : lastFullAccount.type;
            // A missing "source" (-1) keeps the previous account's loginType, while type is still
            // set to 2 above.
            accountBuilder.loginType = loginType > -1 ? loginType : lastFullAccount.loginType;
            accountBuilder.uid = StringUtils.optVal(uid, lastFullAccount.uid);
            accountBuilder.session = StringUtils.optVal(session, lastFullAccount.session);
            // Unlike uid, session and openId, the display name and portrait take an empty-string
            // fallback rather than the previous account's values.
            accountBuilder.displayName = StringUtils.optVal(displayname, "");
            accountBuilder.portraitUri = StringUtils.optVal(portrait, "");
            // username and portraitUri2 mirror the parsed values; the constructor would force
            // username to displayName in any case.
            accountBuilder.username = accountBuilder.displayName;
            accountBuilder.portraitUri2 = accountBuilder.portraitUri;
            // The reply carries no access token or expiry, so both are copied from
            // lastFullAccount, which keeps the third-party token across refreshes.
            accountBuilder.accessToken = lastFullAccount.accessToken;
            accountBuilder.expiresIn = lastFullAccount.expiresIn;
            accountBuilder.openId = StringUtils.optVal(openId, lastFullAccount.openId);
            // Balances fall back to the previous values when absent, but the constructor still
            // zeroes them unless the result is a third-party account.
            accountBuilder.tDou = (float) object.optDouble("tDou", lastFullAccount.tDou);
            accountBuilder.tYDou = (float) object.optDouble("tYDou", lastFullAccount.tYDou);
            // Fields not set here (genderId, email, phone, province, city, accountSrc) stay at the
            // builder defaults, so a parsed account always has genderId 0 and no accountSrc.
            return new Account(accountBuilder);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON yields the empty account, which callers treat as a failure because it
            // is invalid.
            return new Account();
        }
    }

    /**
     * Mutable staging area for Account. Its fields are package-private so that parseAccount can
     * set expiresIn, tDou and tYDou, which have no setters.
     */
    public static class AccountBuilder {

        String uid;
        String openId;
        String accessToken;
        @Deprecated
        long expiresIn;
        String displayName;
        String username;
        /**
         * -1 marks loginType and type as unset, and the empty account keeps these values.
         */
        int loginType = -1;
        String session;
        int type = -1;
        String gender;
        int genderId = 0;
        String portraitUri;
        String portraitUri2;
        @Deprecated
        String email;
        @Deprecated
        String phone;
        @Deprecated
        String province;
        @Deprecated
        String city;
        float tDou;
        float tYDou;
        @Deprecated
        UserAccountAction accountSrc;

        public AccountBuilder setUid(String uid) {
            this.uid = uid;
            return this;
        }



        public AccountBuilder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public AccountBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public AccountBuilder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }


        public AccountBuilder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }


        public AccountBuilder setSession(String session) {
            this.session = session;
            return this;
        }

        public AccountBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public AccountBuilder setGender(String gender) {
            this.gender = gender;
            return this;
        }

        public AccountBuilder setGenderId(int genderId) {
            this.genderId = genderId;
            return this;
        }

        public AccountBuilder setPortraitUri(String portraitUri) {
            this.portraitUri = portraitUri;
            return this;
        }

        public AccountBuilder setPortraitUri2(String portraitUri2) {
            this.portraitUri2 = portraitUri2;
            return this;
        }

        public AccountBuilder setProvince(String province) {
            this.province = province;
            return this;
        }

        public AccountBuilder setCity(String city) {
            this.city = city;
            return this;
        }

        public Account build() {
            // Each build runs the normalising constructor, which also writes username and gender
            // back into this builder.
            return new Account(this);
        }
    }
}
