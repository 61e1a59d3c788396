/*
 * Rebuilds a NamedCount from a parcel by reading field headers up to the object's end, taking id 1
 * as the label and id 2 as the count, skipping others, then checking the end was hit exactly.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class NamedCountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the end position of this object, and fields are read until the parcel reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);

        // A field absent from the parcel keeps its default: null label, count 0.
        String label = null;
        int count = 0;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the header's low 16 bits, which hold the field id.
            char fieldId = (char) header;
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    count = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                label = SafeParcelReader.createString(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);

        return new NamedCount(label, count);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NamedCount[size];
    }
}
