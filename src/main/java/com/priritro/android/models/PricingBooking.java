/*
 * Per-booking payer figures kept as ints, plus a conversion rate and a currency. @Keep keeps the
 * class from being removed or renamed when the app is shrunk. The currency field has no
 * annotations.
 */
package com.priritro.android.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class PricingBooking {
    @Expose
    @SerializedName("unit_price")
    public int unitPrice;

    @Expose
    @SerializedName("unit_price_with_fees")
    public int unit_price_with_fees;

    @Expose
    @SerializedName("seats")
    public int seats;

    @Expose
    @SerializedName("sub_total")
    public int subTotal;

    @Expose
    @SerializedName("fees")
    public int fees;

    @Expose
    @SerializedName("sub_total_with_fees")
    public int subTotalWithFees;

    @Expose
    @SerializedName("discount")
    public int discount;

    @Expose
    @SerializedName("total_paid")
    public int totalPaid;

    @Expose
    @SerializedName("payee_to_payer_conversion_rate")
    public float payeeToPayerConversionRate;

    public Currency currency;
}
