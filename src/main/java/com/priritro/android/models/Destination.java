/*
 * Destination with a title, search parameters and a cover image, loadable as an ImagedObject: its
 * image id is the cover's id, URLs come from ImageService and the fallback is the playlist
 * placeholder drawable. Parceling writes order, title, search params and cover.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.R;
import com.priritro.android.data.image.ImageService;

public class Destination implements Parcelable, ImagedObject {

    public int order;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("search_params")
    public SearchParams searchParams;
    @Expose
    @SerializedName("cover")
    public Cover cover;

    public Destination() {
    }

    public String getCoverPath() {
        // Empty string rather than null when there is no cover.
        return cover != null ? cover.path : "";
    }

    @Override
    public String getImageId() {
        // With no cover the id is an empty string, passed unchanged into
        // ImageService.getUrlFromDimensions.
        return cover != null ? String.valueOf(cover.id) : "";
    }

    @Override
    public String getUrlFromDimensions(int width, int height) {
        return ImageService.getUrlFromDimensions(getImageId(), width, height);
    }

    @Override
    public int getDefaultImageId() {
        return R.drawable.img_placeholder_playlist;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(order);
        dest.writeString(title);
        // writeParcelable stores the class name with the object and handles null, so a missing
        // searchParams or cover reads back as null with the matching class loader.
        dest.writeParcelable(searchParams, flags);
        dest.writeParcelable(cover, flags);
    }

    protected Destination(Parcel in)
    {
        order = in.readInt();
        title = in.readString();
        searchParams = in.readParcelable(SearchParams.class.getClassLoader());
        cover = in.readParcelable(Cover.class.getClassLoader());
    }

    public static final Creator<Destination> CREATOR = new Creator<Destination>()
    {
        public Destination createFromParcel(Parcel source)
        {
            return new Destination(source);
        }

        public Destination[] newArray(int size)
        {
            return new Destination[size];
        }
    };
}
