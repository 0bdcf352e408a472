/*
 * Holds one user account action as three strings set once at construction: an action name, a type
 * and a source. Instances can travel through a Parcel, and they can be turned into a JSON stats
 * object and read back from one using the action, type and src keys. The enum gives the action
 * names, and the string constants give the known type and source values.
 */
package com.melnetro.android.core.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnetro.android.NoProGuard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录用户账户登录或者登出的行为信息
 */
public class UserAccountAction implements Parcelable, NoProGuard {

    public static final String INTENT_EXTRA_KEY_LOGIN_SRC = "intent_extra_key_login_src";

    public static final String LOGIN_TYPE_NATIVE = "native";
    public static final String LOGIN_TYPE_WEBVIEW = "webview";

    public static final String LOGOUT_TYPE_NATIVE_SRC_OTHERS = "others";
    public static final String LOGOUT_TYPE_NATIVE_SRC_BDUSS_EXPIRED = "bduss_expired";
    public static final String LOGOUT_TYPE_NATIVE_SRC_WEBVIEW_BDUSS_EXPIRED = "web_bduss_expired";

    public static final String LOGIN_TYPE_NATIVE_SRC_UNKNOWN = "unknown";
    public static final String LOGOUT_TYPE_NATIVE = "native";
    public static final String LOGOUT_TYPE_NATIVE_SRC_UNKNOWN = "unknown";

    public static final String KEY_ACTION = "action";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SRC = "src";

    private final String mAction;
    private final String mType;
    private final String mSrc;

    /**
     * Supplies the lowercase action names stored in mAction; for example, LOGIN gives "login".
     */
    public static enum UserAccountActionEnum {
        LOGIN("login"),

        LOGOUT("logout");

        private String mName;

        private UserAccountActionEnum(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<UserAccountAction> CREATOR = new Parcelable.Creator<UserAccountAction>() {

        @Override
        public UserAccountAction createFromParcel(Parcel source) {
            return new UserAccountAction(source);
        }

        @Override
        public UserAccountAction[] newArray(int size) {
            return new UserAccountAction[size];
        }
    };

    private UserAccountAction() {
        mAction = "";
        mType = "";
        mSrc = "";
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing one order
     * without the other would swap fields.
     */
    UserAccountAction(Parcel in) {
        mAction = in.readString();
        mType = in.readString();
        mSrc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAction);
        dest.writeString(mType);
        dest.writeString(mSrc);
    }

    public UserAccountAction(String action, String type, String src) {
        mAction = action;
        mType = type;
        mSrc = src;
    }

    public UserAccountAction(UserAccountActionEnum actionInfo, String type, String src) {
        this(actionInfo.getName(), type, src);
    }

    /**
     * A null object throws a JSONException with an empty message. An absent key becomes an empty
     * string rather than an error.
     */
    public UserAccountAction(JSONObject jsonObject) throws JSONException{
        if (jsonObject == null) {
            throw new JSONException("");
        }
        if (jsonObject.has(KEY_ACTION)) {
            mAction = jsonObject.getString(KEY_ACTION);
        } else {
            mAction = "";
        }

        if (jsonObject.has(KEY_TYPE)) {
            mType = jsonObject.getString(KEY_TYPE);
        } else {
            mType = "";
        }

        if (jsonObject.has(KEY_SRC)) {
            mSrc = jsonObject.getString(KEY_SRC);
        } else {
            mSrc = "";
        }
    }

    /**
     * Returns null instead of an object when mAction is null. A null mSrc is written as an empty
     * string, while mType goes to put unchanged, and org.json removes the key when the value is
     * null. For example, ("logout", "native", null) gives
     * {"action":"logout","type":"native","src":""}.
     */
    public JSONObject buildUserStatInfo() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (mAction != null) {
            jsonObject.put(KEY_ACTION, mAction);
            jsonObject.put(KEY_TYPE, mType);
            jsonObject.put(KEY_SRC, mSrc == null ? "" : mSrc);
        } else {
            jsonObject = null;
        }
        return jsonObject;
    }

    public String getAction() {
        return mAction;
    }

    public String getType() {
        return mType;
    }

    public String getSrc() {
        return mSrc;
    }

    @Override
    public String toString() {
        // A JSONException is printed, and the result falls back to an empty string, as it also
        // does when mAction is null.
        JSONObject jsonObject = null;
        try {
            jsonObject = buildUserStatInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject != null ? jsonObject.toString() : "";
    }

    /**
     * Null never matches and the same instance always does. Otherwise all three fields must match
     * under TextUtils.equals, where two nulls match but null and an empty string do not.
     */
    public boolean isSameAs(UserAccountAction action) {
        if (action == null) {
            return false;
        } else if (action == this ) {
            return true;
        } else {
            return TextUtils.equals(action.getAction(), getAction())
                    && TextUtils.equals(action.getSrc(), getSrc())
                    && TextUtils.equals(action.getType(), getType());
        }
    }
}
