/*
 * Holds a discount's currency, its amount in discount, guest and event currencies, and a
 * conversion rate.
 */
package com.priritro.android.models;

public class Discount {
    public Currency currency;
    public int amount_in_discount_currency;
    public int amount_in_guest_currency;
    public float discount_to_payee_conversion_rate;
    public int amount_in_event_currency;
}
