/*
 * Describes one language, with two flags and two strings. It is read from JSON through Gson and
 * copied through a Parcel field by field, in a fixed order shared by writeToParcel and the Parcel
 * constructor.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Language implements Parcelable {
    @Expose
    @SerializedName("translated")
    public boolean translated;

    @Expose
    @SerializedName("activated")
    public boolean activated;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("i_speak")
    public String iSpeak;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel is given each boolean as a byte, 1 for true and 0 for false. The constructor
        // turns any nonzero byte back into true.
        dest.writeByte(this.translated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.activated ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.iSpeak);
    }

    public Language() {
    }

    /**
     * Reads back the two flag bytes and then the two strings, in the order they were written.
     */
    protected Language(Parcel in) {
        this.translated = in.readByte() != 0;
        this.activated = in.readByte() != 0;
        this.title = in.readString();
        this.iSpeak = in.readString();
    }

    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
