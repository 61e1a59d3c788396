package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelbase.BaseParcelable;
import parcelutil.ParcelWriter;

public final class NamedCount extends BaseParcelable {
    public final String label;
    public final int count;

    public static final Parcelable.Creator<NamedCount> CREATOR = new NamedCountCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 1 (label) and 2 (count) must match the ids NamedCountCreator reads. The
        // position from beginObject is passed back to finishObject.
        int l = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.label);
        ParcelWriter.writeInt(parcel, 2, this.count);
        ParcelWriter.finishObject(parcel, l);
    }

    public NamedCount(String label, int count)
    {
        this.label = label;
        this.count = count;
    }
}
