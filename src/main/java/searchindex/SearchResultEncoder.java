package searchindex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a payload into the bytes of the cursor's payload column; no payload gives null.
 */
public final class SearchResultEncoder {
    private SearchResultEncoder() {
    }

    public static byte[] encode(Parcelable payload) {
        if (payload == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            payload.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
