package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class NamedCount extends AbstractSafeParcelable {
    public final String label;
    public final int count;

    public static final Parcelable.Creator<NamedCount> CREATOR = new NamedCountCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 1 (label) and 2 (count) must match the ids NamedCountCreator reads. The
        // position from beginObjectHeader is passed back to finishObjectHeader.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.label, false);
        SafeParcelWriter.writeInt(parcel, 2, this.count);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public NamedCount(String label, int count)
    {
        this.label = label;
        this.count = count;
    }
}
