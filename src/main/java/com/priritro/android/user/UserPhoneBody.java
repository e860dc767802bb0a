/*
 * Request body sending one phone number, which Gson writes under the JSON key "phone".
 */
package com.priritro.android.user;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class UserPhoneBody {

	@Expose
	@SerializedName("phone")
	private String phone;

	public UserPhoneBody(String phone) {
		this.phone = phone;
	}
}
