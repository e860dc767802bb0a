/*
 * Parcelable wrapper around one Date, used to pass selected dates between activities.
 */
package com.priritro.android.event.search.filters.date;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DateFilter implements Parcelable
{

	public Date date;

	public DateFilter(Date date)
	{
		this.date = date;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// A null date is written as -1 milliseconds, and the Parcel constructor turns -1 back into
		// null; any other date round-trips as its epoch milliseconds.
		dest.writeLong(this.date != null ? this.date.getTime() : -1);
	}

	private DateFilter(Parcel in)
	{
		long tmpDate = in.readLong();
		this.date = tmpDate == -1 ? null : new Date(tmpDate);
	}

	public static final Parcelable.Creator<DateFilter> CREATOR = new Parcelable.Creator<DateFilter>()
	{
		@Override
		public DateFilter createFromParcel(Parcel source)
		{
			return new DateFilter(source);
		}

		@Override
		public DateFilter[] newArray(int size)
		{
			return new DateFilter[size];
		}
	};

}
