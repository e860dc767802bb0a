package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.u.a;
import com.google.gson.u.c;

/**
 * Cover image metadata. Its id is used as the image id by Destination.
 */
public class Cover implements Parcelable {

    @a
    @c("id")
    public int id;
    @a
    @c("account_id")
    public int accountId;
    @a
    @c("path")
    public String path;
    @a
    @c("show")
    public boolean show;
    @a
    @c("attachable_id")
    public int attachableId;
    @a
    @c("attachable_type")
    public String attachableType;
    @a
    @c("order")
    public int order;

    public Cover() {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The field order here must match Cover(Parcel) exactly. show is written as the byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeInt(accountId);
        dest.writeString(path);
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeInt(attachableId);
        dest.writeString(attachableType);
        dest.writeInt(order);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected Cover(Parcel in)
    {
        id = in.readInt();
        accountId = in.readInt();
        path = in.readString();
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
