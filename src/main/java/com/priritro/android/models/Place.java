/*
 * A postal address with ids, area names, coordinates and a formatted line. Gson maps it from JSON
 * using @SerializedName, and it travels through a Parcel whose write and read order match field
 * for field.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Place implements Parcelable {
    @SerializedName("id")
    public int id;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("additional_info")
    public String additionalInfo;

    @SerializedName("locality")
    public String locality;

    @SerializedName("administrative_area_level_2")
    public String administrativeAreaLevel2;

    @SerializedName("administrative_area_level_1")
    public String administrativeAreaLevel1;

    @SerializedName("country")
    public String country;

    @SerializedName("country_iso")
    public String countryIso;

    @SerializedName("postal_code")
    public String postalCode;

    /**
     * Nested Parcelable, written with writeParcelable. A null value comes back as null.
     */
    @SerializedName("coordinates")
    public Coordinates coordinates;

    @SerializedName("formatted")
    public String formatted;

    @Override
    public int describeContents() {
        return 0;
    }

    public Place() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is two ints, seven strings, the coordinates, then formatted. The constructor
        // must read in exactly this order.
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeString(this.additionalInfo);
        dest.writeString(this.locality);
        dest.writeString(this.administrativeAreaLevel2);
        dest.writeString(this.administrativeAreaLevel1);
        dest.writeString(this.country);
        dest.writeString(this.countryIso);
        dest.writeString(this.postalCode);
        // Written with its class name, so the constructor's readParcelable can locate the matching
        // CREATOR.
        dest.writeParcelable(this.coordinates, flags);
        dest.writeString(this.formatted);
    }

    /**
     * Reads two ints, then seven strings, then the coordinates, then the formatted string,
     * mirroring writeToParcel.
     */
    protected Place(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.additionalInfo = in.readString();
        this.locality = in.readString();
        this.administrativeAreaLevel2 = in.readString();
        this.administrativeAreaLevel1 = in.readString();
        this.country = in.readString();
        this.countryIso = in.readString();
        this.postalCode = in.readString();
        this.coordinates = in.readParcelable(Coordinates.class.getClassLoader());
        this.formatted = in.readString();
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
