/*
 * Holds three free-text profile answers, filled by Gson from the keys named in @SerializedName.
 * They are parceled as three strings in declaration order and read back in the same order by the
 * Parcel constructor.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Properties implements Parcelable {
    @Expose
    @SerializedName("profession")
    public String profession;

    @Expose
    @SerializedName("guilty_pleasure")
    public String guiltyPleasure;

    @Expose
    @SerializedName("favorite_destinations")
    public String favoriteDestinations;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each of the three strings may be null. writeString and readString carry null through the
        // parcel unchanged.
        dest.writeString(this.profession);
        dest.writeString(this.guiltyPleasure);
        dest.writeString(this.favoriteDestinations);
    }

    public Properties() {
    }

    /**
     * Reads profession, then guiltyPleasure, then favoriteDestinations, matching the write order.
     */
    protected Properties(Parcel in) {
        this.profession = in.readString();
        this.guiltyPleasure = in.readString();
        this.favoriteDestinations = in.readString();
    }

    public static final Creator<Properties> CREATOR = new Creator<Properties>() {
        @Override
        public Properties createFromParcel(Parcel source) {
            return new Properties(source);
        }

        @Override
        public Properties[] newArray(int size) {
            return new Properties[size];
        }
    };
}
