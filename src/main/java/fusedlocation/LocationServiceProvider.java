/*
 * Hands out the location service of its LocationClient: getService casts whatever the client's C
 * returns to LocationServiceInterface, and may throw DeadObjectException.
 */
package fusedlocation;

import android.os.DeadObjectException;

final class LocationServiceProvider implements ServiceProvider<LocationServiceInterface> {
    final LocationClient clientHolder;

    LocationServiceProvider(LocationClient clientHolder) {
        this.clientHolder = clientHolder;
    }

    public final LocationServiceInterface getService() throws DeadObjectException {
        return (LocationServiceInterface) this.clientHolder.C();
    }
}
