/*
 * User profile that Gson fills from JSON and that moves between Android components as a
 * Parcelable. Besides its raw fields it derives display values: a 200x200 avatar URL, the birth
 * date as a Date or localized text, a defaulted civility, a full name, a comma-joined language
 * list and the user's events minus one. Birth dates stay a "yyyy-MM-dd" string, which setBirthday
 * writes and the two getters parse. isHost has no JSON mapping, yet it travels in the parcel with
 * every other field.
 */
package com.priritro.android.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.data.image.ImageService;
import com.priritro.android.event.EventLight;
import com.priritro.android.helpers.ListUtils;
import com.priritro.android.models.Currency;
import com.priritro.android.models.File;
import com.priritro.android.models.Language;
import com.priritro.android.models.Place;
import com.priritro.android.models.Properties;
import com.priritro.android.models.Rating;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Keep
public class UserLight implements Parcelable {

	public static final String CIVILITY_MR = "MR";
	public static final String CIVILITY_MRS = "MRS";
	public static final String CIVILITY_OTHER = "OTHER";
	private static final String TAG = UserLight.class.getSimpleName();

	@Expose
	@SerializedName("id")
	public long id;

	@Expose
	@SerializedName("civility")
	public String civility;

	@Expose
	@SerializedName("firstname")
	public String firstname;

	@Expose
	@SerializedName("lastname")
	public String lastname;

	@Expose
	@SerializedName("description")
	public String description;

	@Expose
	@SerializedName("age")
	public String age;

	@Expose
	@SerializedName("rating")
	public Rating rating;

	@Expose
	@SerializedName("avatar")
	public File avatar;

	@Expose
	@SerializedName("properties")
	public Properties properties;

	@Expose
	@SerializedName("languages")
	public List<Language> languages;

	@Expose
	@SerializedName("events")
	public List<EventLight> events;

	public boolean isHost;

	@Expose
	@SerializedName("currency")
	public Currency currency;

	@Expose
	@SerializedName("stripe_customer_id")
	public String stripeCustomerId;

	@Expose
	@SerializedName("email")
	public String email;

	@Expose
	@SerializedName("birth_date")
	public String birthDate;

	@Expose
	@SerializedName("place")
	public Place place;

	@Expose
	@SerializedName("newsletter")
	public boolean newsletter;

	@Expose
	@SerializedName("phone")
	public String phone;

	@Expose
	@SerializedName("stats")
	public UserStats stats;

	public UserLight() {
	}

	public String getAvatar() {
		// Requests the avatar by its id at 200x200 and returns null when there is no avatar.
		return avatar != null ? ImageService.getUrlFromDimensions(String.valueOf(avatar.id), 200, 200) : null;
	}

	public Date getBirthdate() {
		if (birthDate == null) {
			return null;
		}
		// Birth dates are stored as "yyyy-MM-dd" and parsed in the device's time zone, as the
		// date picker and setBirthday use it, so "1990-05-17" gives local midnight of that day.
		// Returns null if the date is missing or unparseable.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			return sdf.parse(birthDate);
		} catch (ParseException e) {
			// Parse failures are only logged, so the method falls through to return null.
			Log.e(TAG, e.getMessage());
		}
		return null;
	}

	public String getBirthday(Context context) {
		if (birthDate == null) {
			return null;
		}
		// Parsed in the device's time zone, the one the date is shown in.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			Date date = sdf.parse(birthDate);
			// Both flags are set, so the text shows day, month and year in the device locale's
			// format.
			return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}

	public String getCivility() {
		// A missing civility is reported as CIVILITY_MR.
		return (civility == null) ? CIVILITY_MR : civility;
	}

	/**
	 * Keeps every event whose id differs from the given one, so ids 1, 2 and 3 minus event 2 give
	 * [1, 3]. events must be non-null.
	 */
	public List<EventLight> getEventsExcept(EventLight eventLight) {
		List<EventLight> events = new ArrayList<>();
		for (EventLight currentEventLight : this.events) {
			if (currentEventLight.getId() != eventLight.getId()) {
				events.add(currentEventLight);
			}
		}
		return events;
	}

	/**
	 * "Ana" with "Diaz" gives "Ana Diaz", "Ana" alone gives "Ana", and neither gives "".
	 */
	public String getFullName() {
		if (firstname != null && lastname != null) {
			return firstname + " " + lastname;
		} else if (firstname != null || lastname != null) {
			return firstname != null ? firstname : lastname;
		} else {
			return "";
		}
	}

	/**
	 * Joins each iSpeak with ", " and cuts the trailing separator, so two languages give "French,
	 * English". A null or empty list returns null, not "".
	 */
	public String getLanguages() {
		if (ListUtils.isNotEmpty(languages)) {
			String languagesStr = "";
			for (Language language : languages) {
				languagesStr += language.iSpeak;
				languagesStr += ", ";
			}
			return (languagesStr.length() != 0) ? languagesStr.substring(0, languagesStr.length() - 2) : languagesStr;
		}
		return null;
	}

	/**
	 * Writes the same pattern in the same time zone that getBirthdate parses, so a round trip
	 * keeps the same calendar day.
	 */
	public void setBirthday(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		birthDate = sdf.format(date);
	}

	/*
		Parcelable implementation
	 */

	public static final Parcelable.Creator<UserLight> CREATOR = new Parcelable.Creator<UserLight>() {
		// Android uses this to rebuild a UserLight from a parcel through the protected
		// constructor.
		public UserLight createFromParcel(Parcel source) {
			return new UserLight(source);
		}

		public UserLight[] newArray(int size) {
			return new UserLight[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in UserLight(Parcel) exactly. A field added
		// here has to be read at the same position there.
		dest.writeLong(this.id);
		dest.writeString(this.civility);
		dest.writeString(this.firstname);
		dest.writeString(this.lastname);
		dest.writeString(this.description);
		dest.writeString(this.age);
		dest.writeParcelable(this.rating, flags);
		dest.writeParcelable(this.avatar, flags);
		dest.writeParcelable(this.properties, flags);
		dest.writeTypedList(this.languages);
		dest.writeTypedList(this.events);
		dest.writeParcelable(this.currency, flags);
		dest.writeString(this.stripeCustomerId);
		dest.writeString(this.email);
		dest.writeString(this.birthDate);
		dest.writeParcelable(this.place, flags);
		// Booleans go out as one byte each, 1 for true and 0 for false.
		dest.writeByte((byte) (this.isHost ? 1 : 0));
		dest.writeByte((byte) (this.newsletter ? 1 : 0));
		dest.writeParcelable(this.stats, flags);
	}

	/**
	 * Reads the fields back in the order writeToParcel wrote them.
	 */
	protected UserLight(Parcel in) {
		this.id = in.readLong();
		this.civility = in.readString();
		this.firstname = in.readString();
		this.lastname = in.readString();
		this.description = in.readString();
		this.age = in.readString();
		this.rating = in.readParcelable(Rating.class.getClassLoader());
		this.avatar = in.readParcelable(File.class.getClassLoader());
		this.properties = in.readParcelable(Properties.class.getClassLoader());
		this.languages = in.createTypedArrayList(Language.CREATOR);
		this.events = in.createTypedArrayList(EventLight.CREATOR);
		this.currency = in.readParcelable(Currency.class.getClassLoader());
		this.stripeCustomerId = in.readString();
		this.email = in.readString();
		this.birthDate = in.readString();
		this.place = in.readParcelable(Place.class.getClassLoader());
		// Any nonzero byte is read as true.
		this.isHost = in.readByte() != 0;
		this.newsletter = in.readByte() != 0;
		this.stats = in.readParcelable(UserStats.class.getClassLoader());
	}
}
