package app.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.pk.taxoid.models.retrofit.GetAddress;
import com.pk.taxoid.network.retrofit.ApiService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.address.AddressListener;
import app.config.ApiConfig;
import app.config.AppSettings;
import logging.Logger;
import network.RetrofitFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Where the driver is. LocationTrackerService hands every fix to addLocation; the newest one is
 * kept for the screens, the order filter and the server. While a screen holds it active, the
 * address of the current position is looked up on the server (/reverse.php) every
 * addressReceiverTimer seconds, when the driver has moved, and passed to the listener. Addresses
 * the driver picks on a map or in a search are kept as a short history, newest first.
 */
public final class AddressHistory {
    private static final int HISTORY_SIZE = 10;

    private static AddressHistory instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable addressReceiver = this::receiveAddress;
    private final ArrayList<Address> history = new ArrayList<>();

    /** Written on the main thread, read also by the socket's timer thread. */
    private volatile Location lastLocation;
    private Address lastAddress = new Address();
    private AddressListener listener;
    private boolean active;
    /** Seconds between two address lookups; the server may change it at sign-in. */
    private int addressReceiverTimer = 30;
    /** The fix the last lookup was made for; a lookup runs again only for a newer fix. */
    private Location lookedUpLocation;
    /** Set when the last lookup got no answer, so the next period tries the same fix again. */
    private boolean retry;
    private Call<GetAddress> pendingCall;

    private AddressHistory() {
    }

    public static synchronized AddressHistory getInstance() {
        if (instance == null) {
            instance = new AddressHistory();
        }
        return instance;
    }

    /**
     * Called on the main thread for every new fix. The first fix while active is looked up at
     * once, so the header does not wait a whole timer period.
     */
    public void addLocation(Location location) {
        if (location == null) return;
        lastLocation = location;
        if (active && lookedUpLocation == null) {
            handler.removeCallbacks(addressReceiver);
            receiveAddress();
        }
    }

    /**
     * The newest fix, or null before the first one.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * The address last found for the driver's position; its text is null until one is found.
     */
    public Address getLastAddress() {
        return lastAddress;
    }

    /**
     * "lat,lng" of the newest fix, or an empty string without one.
     */
    public String getOriginCoords() {
        Location location = lastLocation;
        if (location == null) return "";
        return location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * Metres from the newest fix to the point; Float.MAX_VALUE without a fix, so the driver never
     * counts as near.
     */
    public float getDistanceTo(double latitude, double longitude) {
        Location location = lastLocation;
        if (location == null) return Float.MAX_VALUE;
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        return results[0];
    }

    /**
     * The position sent with the session request: [lat, lng] of the newest fix, or JSON null.
     */
    public Object getSessionExtra() {
        Location location = lastLocation;
        if (location == null) return JSONObject.NULL;
        return new JSONArray(Arrays.asList(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Keeps a copy of a picked address at the top of the history; an equal older entry is dropped.
     */
    public void addAddress(Address address) {
        Address copy = new Address(address.getAddress(), address.getLatitude(), address.getLongitude());
        for (int i = history.size() - 1; i >= 0; i--) {
            Address old = history.get(i);
            if (old.getLatitude() == copy.getLatitude() && old.getLongitude() == copy.getLongitude()
                    && String.valueOf(old.getAddress()).equals(String.valueOf(copy.getAddress()))) {
                history.remove(i);
            }
        }
        history.add(0, copy);
        while (history.size() > HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
    }

    public void setListener(AddressListener listener) {
        this.listener = listener;
    }

    /**
     * Starts (with a lookup right away) or stops the periodic address lookup.
     */
    public void setActive(boolean active) {
        this.active = active;
        handler.removeCallbacks(addressReceiver);
        if (active) {
            handler.post(addressReceiver);
        } else if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
            retry = true;
        }
    }

    /**
     * Seconds between lookups (at least 1); takes effect at once while active.
     */
    public void setAddressReceiverTimer(int seconds) {
        addressReceiverTimer = Math.max(1, seconds);
        if (active) {
            handler.removeCallbacks(addressReceiver);
            handler.postDelayed(addressReceiver, addressReceiverTimer * 1000L);
        }
    }

    private void receiveAddress() {
        if (!active) return;
        Location location = lastLocation;
        if (location != null && pendingCall == null && (location != lookedUpLocation || retry)) {
            lookUp(location);
        }
        handler.postDelayed(addressReceiver, addressReceiverTimer * 1000L);
    }

    private void lookUp(final Location location) {
        lookedUpLocation = location;
        retry = false;
        String language = AppSettings.getInstance().getLanguage() == 0 ? "uk" : "ru";
        ApiService api = RetrofitFactory.getRetrofit(ApiConfig.BASE_URL).create(ApiService.class);
        final Call<GetAddress> call = api.getAddress("json", String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), "18", "1", language);
        pendingCall = call;
        call.enqueue(new Callback<GetAddress>() {
            @Override
            public void onResponse(Call<GetAddress> c, Response<GetAddress> response) {
                if (pendingCall != call) return;
                pendingCall = null;
                if (!response.isSuccessful() || response.body() == null) {
                    retry = true;
                    Logger.debug("Address lookup failed: HTTP " + response.code());
                    return;
                }
                onAddressFound(new Address(response.body().getAddress(), location.getLatitude(), location.getLongitude()));
            }

            @Override
            public void onFailure(Call<GetAddress> c, Throwable t) {
                if (pendingCall != call) return;
                pendingCall = null;
                // The shown address stays; the next period tries again.
                retry = true;
                Logger.debug("Address lookup failed: " + t);
            }
        });
    }

    private void onAddressFound(Address address) {
        lastAddress = address;
        AddressListener current = listener;
        if (current == null) return;
        if (address.getAddress() != null) {
            current.onAddressReceived(address);
        } else {
            current.showTownAddress();
        }
    }
}
