// Stand-in for the Ali user SDK's RegistParam (not served): what a registration is started with.
package com.ali.user.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistParam implements Parcelable {
    public String registAccount;
    public int registSite;
    public String token;

    public RegistParam() {
    }

    protected RegistParam(Parcel in) {
        registAccount = in.readString();
        registSite = in.readInt();
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(registAccount);
        dest.writeInt(registSite);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegistParam> CREATOR = new Creator<RegistParam>() {
        @Override
        public RegistParam createFromParcel(Parcel in) {
            return new RegistParam(in);
        }

        @Override
        public RegistParam[] newArray(int size) {
            return new RegistParam[size];
        }
    };
}
