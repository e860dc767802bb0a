/*
 * Holds a single total amount as an int.
 */
package com.priritro.android.models;

public class Fees {

    public int total;

}
