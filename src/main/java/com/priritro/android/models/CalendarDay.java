/*
 * One calendar day with id, date string, open flag, event and bookings, plus helpers that scan
 * bookings for successful or pending ones. It is Parcelable, but the parcel carries only id, date,
 * open and bookings, so event is null after a round trip.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.priritro.android.booking.BookingEvent;
import com.priritro.android.event.EventLight;
import com.priritro.android.helpers.ListUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CalendarDay implements Parcelable{

    public long id;
    public String date;
    public boolean open;
    public EventLight event;
    public List<BookingEvent> bookings;

    public boolean hasConfirmedBookings() {
        // Stops at the first successful booking; a null or empty list gives false.
        if(ListUtils.isNotEmpty(bookings)) {
            for(BookingEvent booking : bookings) {
                if(booking.isSuccessful()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as hasConfirmedBookings, but for pending bookings.
     */
    public boolean hasRequests() {
        if(ListUtils.isNotEmpty(bookings)) {
            for(BookingEvent booking : bookings) {
                if(booking.isPending()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isClosed() {
        return !open;
    }

    public CalendarDay() {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        dest.writeString(date);
        dest.writeByte((byte) (open ? 1 : 0));
        // writeList writes each element by its runtime type; the constructor reads them back with
        // BookingEvent's class loader in the same position after id, date and open.
        dest.writeList(bookings);
    }

    protected CalendarDay(Parcel in)
    {
        id = in.readLong();
        date = in.readString();
        open = in.readByte() != 0;
        // readList fills the list it is given, so one must exist first; a null bookings written on
        // the other side comes back as this empty list.
        bookings = new ArrayList<>();
        in.readList(bookings, BookingEvent.class.getClassLoader());
    }

    public static final Creator<CalendarDay> CREATOR = new Creator<CalendarDay>()
    {
        public CalendarDay createFromParcel(Parcel source)
        {
            return new CalendarDay(source);
        }

        public CalendarDay[] newArray(int size)
        {
            return new CalendarDay[size];
        }
    };
}
