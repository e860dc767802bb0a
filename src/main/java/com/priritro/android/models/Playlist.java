/*
 * A titled playlist with an optional cover image and a list of light events. Through ImagedObject
 * it provides the image id, a sized image URL and a placeholder drawable. Gson fills the annotated
 * fields, and the whole object, events included, goes through a Parcel in a fixed order.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.R;
import com.priritro.android.data.image.ImageService;
import com.priritro.android.event.EventLight;

import java.util.List;

public class Playlist implements Parcelable, ImagedObject {
    @Expose
    @SerializedName("id")
    public long id;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("body")
    public String body;
    @Expose
    @SerializedName("cover")
    public Cover cover;

    /**
     * Has no Gson annotations. It is parceled as a typed list, and null survives the trip as null.
     */
    public List<EventLight> events;

    public Playlist() {
    }

    public String getCoverPath() {
        // Returns the empty string instead of null when there is no cover, so callers can use the
        // result without a null check.
        return cover != null ? cover.path : "";
    }

    @Override
    public String getImageId() {
        // Builds the id from cover.id as text, or returns the empty string when the cover is null.
        return cover != null ? String.valueOf(cover.id) : "";
    }

    @Override
    public String getUrlFromDimensions(int width, int height) {
        // Hands ImageService the id from getImageId, so the sized URL always follows the current
        // cover.
        return ImageService.getUrlFromDimensions(getImageId(), width, height);
    }

    @Override
    public int getDefaultImageId() {
        // The drawable to show when there is no image to load.
        return R.drawable.img_placeholder_playlist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeParcelable(this.cover, flags);
        // writeTypedList writes the list size and then each element. The constructor rebuilds the
        // list with EventLight.CREATOR.
        dest.writeTypedList(this.events);
    }

    protected Playlist(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.body = in.readString();
        this.cover = in.readParcelable(Cover.class.getClassLoader());
        this.events = in.createTypedArrayList(EventLight.CREATOR);
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
