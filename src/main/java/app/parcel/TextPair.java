package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class TextPair extends AbstractSafeParcelable {
    public final String first;
    public final String second;

    public static final Parcelable.Creator<TextPair> CREATOR = new TextPairCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 1 and 2 must stay in step with the ids TextPairCreator reads. The position
        // beginObjectHeader returns is handed back to finishObjectHeader to close the object.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, first, false);
        SafeParcelWriter.writeString(parcel, 2, second, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public TextPair(String first, String second)
    {
        this.first = first;
        this.second = second;
    }
}
