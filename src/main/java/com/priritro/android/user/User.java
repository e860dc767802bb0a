/*
 * Extends UserLight with the reviews received and the foods liked. Gson reads both lists from
 * JSON, taking only fields marked Expose. CREATOR rebuilds a User from a parcel by passing the
 * parcel to UserLight's constructor.
 */
package com.priritro.android.user;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.models.Food;
import com.priritro.android.models.Review;

import java.util.ArrayList;
import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The full user, as the user details call returns it.
 */
@Keep
public class User extends UserLight {

	@Expose
	@SerializedName("reviews")
	public List<Review> reviews;

	@Expose
	@SerializedName("foods_liked")
	public List<Food> foods_liked;

	public User() {
	}

	protected User(Parcel in) {
		super(in);
	}

	/** The liked foods' titles, comma separated. */
	public String getPreferredFood() {
		// Titles keep the order of foods_liked. Two foods titled A and B give "A, B", and an empty
		// list gives an empty string.
		List<String> titles = new ArrayList<>();
		for (Food food : foods_liked) titles.add(food.getTitle());
		return TextUtils.join(", ", titles);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
