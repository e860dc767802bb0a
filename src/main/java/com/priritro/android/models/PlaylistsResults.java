/*
 * Pairs a list of playlists with a list of destinations. It parcels both as typed lists, playlists
 * first, and reads them back in that order.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlaylistsResults implements Parcelable {
    public List<Playlist> playlists;
    public List<Destination> destinations;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a size followed by each element. A null list is written so that
        // createTypedArrayList returns null for it.
        dest.writeTypedList(this.playlists);
        dest.writeTypedList(this.destinations);
    }

    public PlaylistsResults() {
    }

    protected PlaylistsResults(Parcel in) {
        // The CREATOR for each list must match its element type and its position in the write
        // order.
        this.playlists = in.createTypedArrayList(Playlist.CREATOR);
        this.destinations = in.createTypedArrayList(Destination.CREATOR);
    }

    public static final Creator<PlaylistsResults> CREATOR = new Creator<PlaylistsResults>() {
        @Override
        public PlaylistsResults createFromParcel(Parcel source) {
            return new PlaylistsResults(source);
        }

        @Override
        public PlaylistsResults[] newArray(int size) {
            return new PlaylistsResults[size];
        }
    };
}
