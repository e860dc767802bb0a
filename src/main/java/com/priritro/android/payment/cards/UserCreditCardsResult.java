/*
 * Gson response model whose cards list is read from the JSON key "cards"; it is null when that key
 * is absent.
 */
package com.priritro.android.payment.cards;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.payment.CreditCard;

import java.util.ArrayList;

@Keep
public class UserCreditCardsResult {

	@Expose
	@SerializedName("cards")
	public ArrayList<CreditCard> cards;
}
