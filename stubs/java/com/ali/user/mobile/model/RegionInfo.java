// Stand-in for the Ali user SDK's RegionInfo (not served): a country or region with its dialling code.
package com.ali.user.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RegionInfo implements Parcelable {
    public String regionName;
    public String regionNumber;
    public String domain;

    public RegionInfo() {
    }

    protected RegionInfo(Parcel in) {
        regionName = in.readString();
        regionNumber = in.readString();
        domain = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(regionName);
        dest.writeString(regionNumber);
        dest.writeString(domain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegionInfo> CREATOR = new Creator<RegionInfo>() {
        @Override
        public RegionInfo createFromParcel(Parcel in) {
            return new RegionInfo(in);
        }

        @Override
        public RegionInfo[] newArray(int size) {
            return new RegionInfo[size];
        }
    };
}
