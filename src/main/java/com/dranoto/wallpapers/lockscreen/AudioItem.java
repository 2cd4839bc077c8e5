/*
 * Parcelable that carries no state: it writes nothing to the parcel, and its CREATOR returns a
 * fresh empty instance for each read.
 */
package com.dranoto.wallpapers.lockscreen;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
    private AudioItem() {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<AudioItem> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            return new AudioItem();
        }

        @Override
        public final Object[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
