/*
 * Gson response model holding one CreditCard read from the JSON key "card"; it is null when
 * absent.
 */
package com.priritro.android.payment.cards;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.payment.CreditCard;

@Keep
public class UserCreditCardResult {

	@Expose
	@SerializedName("card")
	public CreditCard card;
}
