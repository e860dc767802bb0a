/*
 * A filter item that Gson reads from JSON under the keys id, title and native_title, and that
 * screens pass to each other as a Parcelable. The parcel constructor reads the fields in the same
 * order writeToParcel writes them: the int id, then the two strings. Changing one order without
 * the other scrambles the values.
 */
package com.priritro.android.event.search.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An item of a search filter list (a cuisine, a diet, a language): its id is what the search
 * sends, its title what the screens show.
 */
public class Filter implements Parcelable {

	@SerializedName("id")
	public int id;

	@SerializedName("title")
	public String title;

	/** The title in the language of the item itself, where it has one. */
	@SerializedName("native_title")
	public String nativeTitle;

	public Filter() {
	}

	public Filter(int id, String title, String nativeTitle) {
		this.id = id;
		this.title = title;
		this.nativeTitle = nativeTitle;
	}

	protected Filter(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.nativeTitle = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.nativeTitle);
	}
}
