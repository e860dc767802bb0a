/*
 * Groups the payee and payer prices with the discount and fees.
 */
package com.priritro.android.models;

public class Pricing {
    public PricingEvent payee;
    public PricingBooking payer;
    public Discount discount;
    public Fees fees;
}
