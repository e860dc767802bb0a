/*
 * Gson and Parcelable model of a currency with a display helper and value equality. equals
 * compares title, iso3 and symbol but not id or decimalPoint, and hashCode uses only iso3, which
 * stays consistent because equal objects always share iso3.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Currency implements Parcelable {

    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("iso_3")
    public String iso3;
    @Expose
    @SerializedName("symbol")
    public String symbol;
    @Expose
    @SerializedName("decimal_point")
    public int decimalPoint;

    public Currency(String symbol, String iso3, String title, int decimalPoint) {
        this.symbol = symbol;
        this.iso3 = iso3;
        this.title = title;
        this.decimalPoint = decimalPoint;
    }

    public String getStringValue()
    {
        // Returns the first non-empty of symbol, iso3 and title; for a null symbol and iso3 "EUR"
        // it returns "EUR", and if all three are empty it returns title as it is, possibly null.
        return !TextUtils.isEmpty(symbol) ? symbol : !TextUtils.isEmpty(iso3) ? iso3 : title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class check, so an instance of a subclass never equals a Currency.
        if (o == null || Currency.class != o.getClass()) return false;

        Currency currency = (Currency) o;

        // Null-safe comparisons: two nulls match, a null and a value do not.
        if (title != null ? !title.equals(currency.title) : currency.title != null) return false;
        if (iso3 != null ? !iso3.equals(currency.iso3) : currency.iso3 != null) return false;

        return symbol != null ? symbol.equals(currency.symbol) : currency.symbol == null;

    }

    @Override
    public int hashCode() {
        // Only iso3 feeds the hash, so currencies sharing iso3 but differing in symbol or title
        // land in the same bucket yet stay unequal.
        return iso3 != null ? iso3.hashCode() : 0;
    }

    @Override
    public String toString() {
        // decimalPoint is left out of this text.
        return "Currency{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", iso3='" + iso3 + '\'' +
                ", symbol='" + symbol + '\'' +
                '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Same field order as the Parcel constructor reads: id, title, iso3, symbol, decimalPoint.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(iso3);
        dest.writeString(symbol);
        dest.writeInt(decimalPoint);
    }

    public Currency() {
    }

    protected Currency(Parcel in)
    {
        id = in.readInt();
        title = in.readString();
        iso3 = in.readString();
        symbol = in.readString();
        decimalPoint = in.readInt();
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>()
    {
        public Currency createFromParcel(Parcel source)
        {
            return new Currency(source);
        }

        public Currency[] newArray(int size)
        {
            return new Currency[size];
        }
    };
}
