/*
 * Parcelable filter item for a spoken language, adding the Gson-mapped fields i_speak, activated,
 * translated, alpha2 and alpha3-b on top of the base Filter fields.
 */
package com.priritro.android.event.search.filters.language;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.event.search.filters.Filter;

public class LanguageFilter extends Filter implements Parcelable
{

	@Expose
	@SerializedName("i_speak")
	public String iSpeak;

	@SerializedName("activated")
	@Expose
	public boolean activated;

	@SerializedName("translated")
	@Expose
	public boolean translated;

	@SerializedName("alpha2")
	@Expose
	public String alpha2;

	@SerializedName("alpha3-b")
	@Expose
	public String alpha3B;

	public LanguageFilter()
	{
	}

	public LanguageFilter(int id, String title)
	{
		// Passes the title as both of the last two arguments of the base constructor.
		super(id, title, title);

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		// After the base fields, the order is translated, activated, iSpeak, alpha2, alpha3B,
		// which differs from the declaration order; the Parcel constructor must read in exactly
		// this order. Each boolean takes one byte, 1 or 0, and any nonzero byte reads back as
		// true.
		dest.writeByte(this.translated ? (byte) 1 : (byte) 0);
		dest.writeByte(this.activated ? (byte) 1 : (byte) 0);
		dest.writeString(this.iSpeak);
		dest.writeString(this.alpha2);
		dest.writeString(this.alpha3B);
	}

	protected LanguageFilter(Parcel in)
	{
		super(in);
		this.translated = in.readByte() != 0;
		this.activated = in.readByte() != 0;
		this.iSpeak = in.readString();
		this.alpha2 = in.readString();
		this.alpha3B = in.readString();
	}

	public static final Parcelable.Creator<LanguageFilter> CREATOR = new Parcelable.Creator<LanguageFilter>()
	{
		@Override
		public LanguageFilter createFromParcel(Parcel source)
		{
			return new LanguageFilter(source);
		}

		@Override
		public LanguageFilter[] newArray(int size)
		{
			return new LanguageFilter[size];
		}
	};

}
