/*
 * Holds a price and its currency for the payee side.
 */
package com.priritro.android.models;

public class PricingEvent {
    public Currency currency;
    public int price;
}
