/*
 * Marker interface with no methods, typed by the IInterface it provides.
 */
package fusedlocation;

import android.os.IInterface;

public interface ServiceProvider<T extends IInterface> {
}
