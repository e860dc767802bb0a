/*
 * Holds a search's playlists and event results, each as a list, and parcels both as typed lists.
 * Events are written first and read first, and playlists follow.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.priritro.android.event.EventLight;

import java.util.List;

public class SearchResults implements Parcelable {
    public List<Playlist> playlists;
    public List<EventSearchResult> events;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Events go first, and the constructor reads events first to match. writeTypedList writes
        // a size followed by each element.
        dest.writeTypedList(this.events);
        dest.writeTypedList(this.playlists);
    }

    public SearchResults() {
    }

    @SuppressWarnings("unchecked")
    protected SearchResults(Parcel in) {
        // createTypedArrayList gives a list typed by EventLight. The raw List cast lets it be
        // stored in the events field, and the unchecked warning this causes is suppressed on the
        // constructor.
        this.events = (List) in.createTypedArrayList(EventLight.CREATOR);
        // Read second, matching the second write.
        this.playlists = in.createTypedArrayList(Playlist.CREATOR);
    }

    public static final Creator<SearchResults> CREATOR = new Creator<SearchResults>() {
        @Override
        public SearchResults createFromParcel(Parcel source) {
            return new SearchResults(source);
        }

        @Override
        public SearchResults[] newArray(int size) {
            return new SearchResults[size];
        }
    };
}
