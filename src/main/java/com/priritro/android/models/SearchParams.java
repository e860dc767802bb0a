/*
 * Holds a search request's URL, default result count and locality, filled by Gson. They are
 * parceled as string, int, string, and the Parcel constructor reads them back in that same order.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchParams implements Parcelable {
    @Expose
    @SerializedName("url")
    public String url;

    /**
     * An int, so a key missing from the JSON leaves it at 0.
     */
    @Expose
    @SerializedName("default_nb_results")
    public int defaultNbResults;

    @Expose
    @SerializedName("locality")
    public String locality;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int sits between the two strings. Reading must keep that position, or the locality
        // would be read from the wrong bytes.
        dest.writeString(this.url);
        dest.writeInt(this.defaultNbResults);
        dest.writeString(this.locality);
    }

    public SearchParams() {
    }

    /**
     * Reads url, defaultNbResults and locality in the order writeToParcel wrote them.
     */
    protected SearchParams(Parcel in) {
        this.url = in.readString();
        this.defaultNbResults = in.readInt();
        this.locality = in.readString();
    }

    public static final Parcelable.Creator<SearchParams> CREATOR = new Parcelable.Creator<SearchParams>() {
        @Override
        public SearchParams createFromParcel(Parcel source) {
            return new SearchParams(source);
        }

        @Override
        public SearchParams[] newArray(int size) {
            return new SearchParams[size];
        }
    };
}
