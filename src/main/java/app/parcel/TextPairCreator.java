package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelbase.ParcelReader;

public final class TextPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields are read until the end position of this object; unknown ids are skipped.
        int m = ParcelReader.readHeader(parcel);
        String first = null;
        String second = null;

        while (parcel.dataPosition() < m) {
            int readInt = parcel.readInt();
            char c = (char) readInt;
            if (c == 1) {
                first = ParcelReader.readString(parcel, readInt);
            } else if (c == 2) {
                second = ParcelReader.readString(parcel, readInt);
            } else {
                ParcelReader.skipField(parcel, readInt);
            }
        }

        ParcelReader.ensureAtEnd(parcel, m);

        return new TextPair(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TextPair[size];
    }
}
