/*
 * Gson model of an attachment record with id, account, show flag, attachable id and type and
 * order; unlike Cover it has no path. Parceling writes and reads all six fields in one fixed
 * sequence.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class File implements Parcelable {

    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("account_id")
    public int accountId;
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

    public File() {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The sequence id, accountId, show, attachableId, attachableType, order must be identical
        // in the Parcel constructor.
        dest.writeInt(id);
        dest.writeInt(accountId);
        // Boolean stored as a byte 1 or 0; reading treats any nonzero byte as true.
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeInt(attachableId);
        dest.writeString(attachableType);
        dest.writeInt(order);
    }

    protected File(Parcel in)
    {
        id = in.readInt();
        accountId = in.readInt();
        show = in.readByte() != 0;
        attachableId = in.readInt();
        attachableType = in.readString();
        order = in.readInt();
    }

    public static final Creator<File> CREATOR = new Creator<File>()
    {
        public File createFromParcel(Parcel source)
        {
            return new File(source);
        }

        public File[] newArray(int size)
        {
            return new File[size];
        }
    };
}
