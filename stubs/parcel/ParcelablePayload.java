/* Stand-in for the messaging library's parcelable payload (not served): a bundle written to a parcel. */
package parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelablePayload implements Parcelable {
    public final Bundle data;

    public ParcelablePayload(Bundle data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(data);
    }
}
