// Stand-in for the ad service's parcel writer: hands on to play-services-basement's
// SafeParcelWriter, which writes the object header 20293 itself.
package parcelutil;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelWriter {
    public static int beginObject(Parcel parcel, int header) {
        return SafeParcelWriter.beginObjectHeader(parcel);
    }

    public static void writeString(Parcel parcel, int fieldId, String value) {
        SafeParcelWriter.writeString(parcel, fieldId, value, false);
    }

    public static void writeInt(Parcel parcel, int fieldId, int value) {
        SafeParcelWriter.writeInt(parcel, fieldId, value);
    }

    public static void finishObject(Parcel parcel, int start) {
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
