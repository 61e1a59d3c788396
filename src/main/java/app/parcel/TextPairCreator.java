/*
 * Rebuilds a TextPair from a safe-parcel record. It validates the header to learn where the record
 * ends, then reads tagged fields in any order, keeping field 1 and field 2 as strings and skipping
 * all others. Finally it checks the end position before building the pair. A field that never
 * appears stays null in the result.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TextPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields are read until the end position of this object; unknown ids are skipped.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header, and those bits are the field id
            // compared below.
            char fieldId = (char) header;
            if (fieldId == 1) {
                first = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 2) {
                second = SafeParcelReader.createString(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // This throws if the reads went past the end position returned by validateObjectHeader, so
        // a bad field length is caught here rather than being read as the next object.
        SafeParcelReader.ensureAtEnd(parcel, end);

        return new TextPair(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        // Needed by Parcelable.Creator for arrays of parcelled pairs; every slot starts null.
        return new TextPair[size];
    }
}
