/*
 * Gson response wrapper holding the User read from the JSON key "user".
 */
package com.priritro.android.user;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class UserDetailsResult {

	@Expose
	@SerializedName("user")
	public User user;
}
