package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelbase.BaseParcelable;
import parcelutil.ParcelWriter;

public final class TextPair extends BaseParcelable {
    public final String first;
    public final String second;

    public static final Parcelable.Creator<TextPair> CREATOR = new TextPairCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 1 and 2 must stay in step with the ids TextPairCreator reads. The position
        // beginObject returns is handed back to finishObject to close the object.
        int l = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, first);
        ParcelWriter.writeString(parcel, 2, second);
        ParcelWriter.finishObject(parcel, l);
    }

    public TextPair(String first, String second)
    {
        this.first = first;
        this.second = second;
    }
}
