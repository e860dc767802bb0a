package com.priritro.android.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The full user, as the user details call returns it.
 */
@Keep
public class User extends UserLight {

	public User() {
	}

	protected User(Parcel in) {
		super(in);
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
