package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelbase.ParcelReader;

public final class NamedCountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // m is the end position of this object, and fields are read until the parcel reaches it.
        int m = ParcelReader.readHeader(parcel);

        // Defaults for absent fields are a null label and a zero count.
        String label = null;
        int count = 0;

        while (parcel.dataPosition() < m) {
            int readInt = parcel.readInt();
            // The cast keeps the low 16 bits of the header as the field id. The full header is
            // still passed to each reader.
            char c = (char) readInt;
            if (c != 1) {
                if (c != 2) {
                    // Unknown ids are skipped, so extra fields do not stop parsing.
                    ParcelReader.skipField(parcel, readInt);
                } else {
                    count = ParcelReader.readInt(parcel, readInt);
                }
            } else {
                label = ParcelReader.readString(parcel, readInt);
            }
        }

        ParcelReader.ensureAtEnd(parcel, m);

        return new NamedCount(label, count);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NamedCount[size];
    }
}
