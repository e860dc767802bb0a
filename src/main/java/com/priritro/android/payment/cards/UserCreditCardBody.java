/*
 * Request body that carries one card token, which Gson writes under the JSON key "token".
 */
package com.priritro.android.payment.cards;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class UserCreditCardBody {

	@Expose
	@SerializedName("token")
	public String cardToken;

	public UserCreditCardBody(String cardToken) {
		this.cardToken = cardToken;
	}
}
