/*
 * Holds a UID and display-name pair that Android can pass between components through a Parcel.
 */
package com.sydalor.carrentvideo.items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemValue implements Parcelable {


    public String uidValue;
    public String nameValue;

    public ItemValue(
            String uidValue,
            String nameValue
    ) {
        this.uidValue = uidValue;
        this.nameValue = nameValue;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: uid first, then
        // name.
        dest.writeString(this.uidValue);
        dest.writeString(this.nameValue);
    }

    protected ItemValue(Parcel in) {
        this.uidValue = in.readString();
        this.nameValue = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ItemValue> CREATOR = new Parcelable.Creator<ItemValue>() {
        @Override
        public ItemValue createFromParcel(Parcel source) {
            return new ItemValue(source);
        }

        @Override
        public ItemValue[] newArray(int size) {
            return new ItemValue[size];
        }
    };
}
