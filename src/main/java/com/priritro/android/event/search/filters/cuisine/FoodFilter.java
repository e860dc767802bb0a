/*
 * Parcelable filter item for a food choice that adds a description, read from JSON under the
 * description key, on top of the base Filter fields.
 */
package com.priritro.android.event.search.filters.cuisine;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.priritro.android.event.search.filters.Filter;

public class FoodFilter extends Filter implements Parcelable
{

	@SerializedName("description")
	public String description;

	public FoodFilter()
	{
	}

	public FoodFilter(int id, String title)
	{
		this.id = id;
		this.title = title;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The base fields are written first and description last; the Parcel constructor reads in the
	 * same order, so both must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(this.description);
	}

	protected FoodFilter(Parcel in)
	{
		super(in);
		this.description = in.readString();
	}

	public static final Parcelable.Creator<FoodFilter> CREATOR = new Parcelable.Creator<FoodFilter>()
	{
		@Override
		public FoodFilter createFromParcel(Parcel source)
		{
			return new FoodFilter(source);
		}

		@Override
		public FoodFilter[] newArray(int size)
		{
			return new FoodFilter[size];
		}
	};

}
