/*
 * Plain holder of six price figures as doubles, filled by Gson from the JSON keys named in
 * @SerializedName. It is not Parcelable.
 */
package com.priritro.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetadataPricing {
    @Expose
    @SerializedName("event_price")
    public double eventPrice;

    @Expose
    @SerializedName("booking_price")
    public double bookingPrice;

    @Expose
    @SerializedName("sub_total")
    public double subTotal;

    @Expose
    @SerializedName("fees")
    public double fees;

    @Expose
    @SerializedName("discount")
    public double discount;

    @Expose
    @SerializedName("total")
    public double total;
}
