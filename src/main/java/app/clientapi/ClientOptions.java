/*
 * Api options value holding two flags, an account name, two hint flags, a server client id, a
 * hosted domain and a start and expiry time. The constructor fixes all of them to false or null,
 * so DEFAULT_OPTIONS and every other instance hold the same values.
 */
package app.clientapi;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Api;

import support.ObjectHelper;

public final class ClientOptions implements Api.ApiOptions {

    @RecentlyNonNull
    public static final ClientOptions DEFAULT_OPTIONS = new ClientOptions(false, false, null, false, null, null, false, null, null, null);
    private final boolean forceRefresh;
    private final boolean requestIdToken;
    @Nullable
    private final String accountName;
    private final boolean allowEmailHint;
    private final boolean allowPhoneHint;
    @Nullable
    private final String serverClientId;
    @Nullable
    private final String hostedDomain;
    private final Long startTimeMillis;
    private final Long expiryTimeMillis;

    ClientOptions(boolean forceRefresh, boolean requestIdToken, String accountName, boolean allowEmailHint, String serverClientId, String hostedDomain, boolean allowPhoneHint, Long startTimeMillis, Long expiryTimeMillis, OptionsMarker marker) {
        // The arguments are ignored; every option keeps its default value.
        this.forceRefresh = false;
        this.requestIdToken = false;
        this.accountName = null;
        this.allowEmailHint = false;
        this.allowPhoneHint = false;
        this.serverClientId = null;
        this.hostedDomain = null;
        this.startTimeMillis = null;
        this.expiryTimeMillis = null;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ClientOptions)) {
            return false;
        }
        boolean otherForceRefresh = ((ClientOptions) other).forceRefresh;
        return ObjectHelper.equal(null, null) && ObjectHelper.equal(null, null) && ObjectHelper.equal(null, null) && ObjectHelper.equal(null, null) && ObjectHelper.equal(null, null);
    }

    @Override
    public final int hashCode() {
        return ObjectHelper.hash(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
