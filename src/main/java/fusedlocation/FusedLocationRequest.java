/*
 * Carries a location request and its callbacks across a Binder boundary as a safe parcel. The
 * constructor turns the raw binders it receives into interface objects. writeToParcel turns them
 * back into binders under field ids 1 to 6, and FusedLocationRequestCreator reads the same ids to
 * call this constructor again. The two factories build version 2 requests that carry only a
 * provider or only a callback, plus an optional fused callback, with no request and no pending
 * intent.
 */
package fusedlocation;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class FusedLocationRequest extends AbstractSafeParcelable {
    /**
     * Parcel readers use CREATOR to rebuild instances; it delegates to
     * FusedLocationRequestCreator.
     */
    public static final Parcelable.Creator<FusedLocationRequest> CREATOR = new FusedLocationRequestCreator();
    final PendingIntent pendingIntent;
    final LocationRequest2 request;
    final com.google.android.gms.location.m_2 locationCallback;
    final com.google.android.gms.location.p_2 locationProvider;
    final FusedLocationCallback fusedCallback;

    /**
     * Written as field 1; the factories pass 2, and the creator falls back to 1 when the field is
     * missing.
     */
    final int versionCode;

    FusedLocationRequest(int versionCode, LocationRequest2 locationRequest, IBinder iBinderDirectedCallback, PendingIntent pendingIntent, IBinder iBinderLocationCallback, IBinder iBinderFusedCallback) {
        this.versionCode = versionCode;
        this.request = locationRequest;
        // Each binder argument may be null, and a null binder leaves its field null, which
        // writeToParcel writes back as a null binder.
        this.locationProvider = iBinderDirectedCallback == null ? null : com.google.android.gms.location.o_2.n(iBinderDirectedCallback);
        this.pendingIntent = pendingIntent;
        this.locationCallback = iBinderLocationCallback == null ? null : com.google.android.gms.location.l_2.n(iBinderLocationCallback);
        FusedLocationCallback fusedLocationCallback = null;
        if (iBinderFusedCallback != null) {
            // A binder from the same process returns its local object, which is used as it is; a
            // remote binder is wrapped in FusedLocationCallbackProxy.
            IInterface iInterface = iBinderFusedCallback.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            fusedLocationCallback = iInterface instanceof FusedLocationCallback ? (FusedLocationCallback)iInterface : new FusedLocationCallbackProxy(iBinderFusedCallback);
        }

        this.fusedCallback = fusedLocationCallback;
    }

    public static FusedLocationRequest createWithProvider(com.google.android.gms.location.p_2 locationProvider, FusedLocationCallback fusedLocationProviderCallback){
        // The casts to IBinder require the objects passed in to be binders as well; otherwise a
        // ClassCastException is thrown here.
        return new FusedLocationRequest(2, null, (IBinder)locationProvider, null, null, fusedLocationProviderCallback == null ? null : (IBinder)fusedLocationProviderCallback);
    }

    public static FusedLocationRequest createWithCallback(com.google.android.gms.location.m_2 locationCallback, FusedLocationCallback fusedLocationProviderCallback){
        return new FusedLocationRequest(2, null, null, null, (IBinder)locationCallback, fusedLocationProviderCallback == null ? null : (IBinder)fusedLocationProviderCallback);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header is opened before the fields and closed after them so a reader knows where
        // this object ends; the field ids must stay in step with FusedLocationRequestCreator.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(parcel, 2, this.request, flags, false);
        IInterface iInterface = this.locationProvider;
        // Interfaces are written as their binders, the reverse of what the constructor did.
        SafeParcelWriter.writeIBinder(parcel, 3, iInterface == null ? null : iInterface.asBinder(), false);
        SafeParcelWriter.writeParcelable(parcel, 4, this.pendingIntent, flags, false);
        iInterface = this.locationCallback;
        SafeParcelWriter.writeIBinder(parcel, 5, iInterface == null ? null : iInterface.asBinder(), false);
        iInterface = this.fusedCallback;
        SafeParcelWriter.writeIBinder(parcel, 6, (iInterface == null ? null : iInterface.asBinder()), false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
