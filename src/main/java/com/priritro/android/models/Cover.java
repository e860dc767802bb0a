/*
 * Gson model of an image attached to another record: id, account, path, show flag, attachable id
 * and type, and order. It is Parcelable, writing and reading all seven fields in the same
 * sequence.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cover implements Parcelable {

    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("account_id")
    public int accountId;
    @Expose
    @SerializedName("path")
    public String path;
    @Expose
    @SerializedName("show")
    public boolean show;
    @Expose
    @SerializedName("attachable_id")
    public int attachableId;
    @Expose
    @SerializedName("attachable_type")
    public String attachableType;
    @Expose
    @SerializedName("order")
    public int order;

    public Cover() {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order must match the Parcel constructor exactly; moving one field on only one
        // side shifts and corrupts every field after it.
        dest.writeInt(id);
        dest.writeInt(accountId);
        dest.writeString(path);
        // The boolean goes in as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeInt(attachableId);
        dest.writeString(attachableType);
        dest.writeInt(order);
    }

    protected Cover(Parcel in)
    {
        id = in.readInt();
        accountId = in.readInt();
        path = in.readString();
        // Any nonzero byte reads back as true.
        show = in.readByte() != 0;
        attachableId = in.readInt();
        attachableType = in.readString();
        order = in.readInt();
    }

    public static final Creator<Cover> CREATOR = new Creator<Cover>()
    {
        public Cover createFromParcel(Parcel source)
        {
            return new Cover(source);
        }

        public Cover[] newArray(int size)
        {
            return new Cover[size];
        }
    };
}
