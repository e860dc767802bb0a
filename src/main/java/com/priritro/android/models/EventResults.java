/*
 * Gson result holding a booking request, a list of bookings and an event. Only event is parceled,
 * so after unparceling request is null and bookings is the initial empty list.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.booking.BookingLight;
import com.priritro.android.booking.RequestData;
import com.priritro.android.event.EventLight;

import java.util.ArrayList;
import java.util.List;

public class EventResults implements Parcelable {

    @Expose
    @SerializedName("request")
    public RequestData request;
    @Expose
    @SerializedName("bookings")
    public List<BookingLight> bookings = new ArrayList<>();
    @Expose
    @SerializedName("event")
    public EventLight event;

    public EventResults() {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // request and bookings are not written.
        dest.writeParcelable(event, flags);
    }

    protected EventResults(Parcel in)
    {
        event = in.readParcelable(EventLight.class.getClassLoader());
    }

    public static final Creator<EventResults> CREATOR = new Creator<EventResults>()
    {
        public EventResults createFromParcel(Parcel source)
        {
            return new EventResults(source);
        }

        public EventResults[] newArray(int size)
        {
            return new EventResults[size];
        }
    };
}
