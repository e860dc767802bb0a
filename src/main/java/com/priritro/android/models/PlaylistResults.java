/*
 * Wraps a single Playlist so it can be parceled as one nested object.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistResults implements Parcelable {
    public Playlist playlist;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the playlist's class name and content, or a null marker when there is no
        // playlist.
        dest.writeParcelable(this.playlist, flags);
    }

    public PlaylistResults() {
    }

    protected PlaylistResults(Parcel in) {
        // Uses Playlist's class loader to resolve the class name written by writeToParcel. A null
        // marker gives null.
        this.playlist = in.readParcelable(Playlist.class.getClassLoader());
    }

    public static final Parcelable.Creator<PlaylistResults> CREATOR = new Parcelable.Creator<PlaylistResults>() {
        @Override
        public PlaylistResults createFromParcel(Parcel source) {
            return new PlaylistResults(source);
        }

        @Override
        public PlaylistResults[] newArray(int size) {
            return new PlaylistResults[size];
        }
    };
}
