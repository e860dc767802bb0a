/*
 * Holds a single pricing breakdown in its one field.
 */
package com.priritro.android.models;

public class Metadata {
    public MetadataPricing euro_pricing;
}
