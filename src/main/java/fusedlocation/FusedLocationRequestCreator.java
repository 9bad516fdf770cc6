/*
 * Rebuilds FusedLocationRequest from a safe parcel. It reads field headers up to the end that the
 * object header gives, keeps each known field by id, and passes them all to the package-private
 * constructor.
 */
package fusedlocation;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class FusedLocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        LocationRequest2 request = null;
        IBinder iBinderDirectedCallback = null;
        PendingIntent pendingIntent = null;
        IBinder iBinderLocationCallback = null;
        IBinder iBinderFusedCallback = null;
        // Used when field 1 is absent; every other field defaults to null.
        int versionCode = 1;
        // Fields may arrive in any order, and a repeated id keeps the last value read.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    request = SafeParcelReader.createParcelable(parcel, header, LocationRequest2.CREATOR);
                    break;
                case 3:
                    iBinderDirectedCallback = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 4:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    iBinderLocationCallback = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 6:
                    iBinderFusedCallback = SafeParcelReader.readIBinder(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped, so a parcel written with extra fields can still be
                    // read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks the parcel position against end before the object is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FusedLocationRequest(versionCode, request, iBinderDirectedCallback, pendingIntent, iBinderLocationCallback, iBinderFusedCallback);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FusedLocationRequest[size];
    }
}
