package routing;

import com.pk.taxoid.models.retrofit.Routes;
import com.pk.taxoid.models.retrofit.VisicomRoute;
import com.pk.taxoid.network.retrofit.ApiService;

import app.config.ApiConfig;
import logging.Logger;
import network.RetrofitFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads driving routes from the route service on the app's server. The result comes to the
 * callback on the main thread: the parsed route, or null when the request failed.
 */
public final class RouteRepository {

    public interface RouteCallback {
        void onRouteLoaded(Object result);
    }

    /** The same key placeholders RouteLoader sends. */
    private static final String GOOGLE_KEY = "YOUR_GOOGLE_API_KEY";
    private static final String VISICOM_KEY = "YOUR_VISICOM_API_KEY";

    private static RouteRepository instance;

    private final ApiService apiService = RetrofitFactory.getRetrofit(ApiConfig.BASE_URL).create(ApiService.class);

    private RouteRepository() {
    }

    public static synchronized RouteRepository getInstance() {
        if (instance == null) {
            instance = new RouteRepository();
        }
        return instance;
    }

    /**
     * Google Directions route (result {@link Routes}). Points are "lat,lng", waypoints
     * "|"-separated "lat,lng" pairs. withKey sends the app's key (provider "google"), otherwise an
     * empty key (provider "googlefree"), as RouteLoader does.
     */
    public void loadGoogleRoute(String origin, String destination, String waypoints, boolean withKey, RouteCallback callback) {
        apiService.getRoutes(origin, waypoints, destination, false, withKey ? GOOGLE_KEY : "")
                .enqueue(new ResultCallback<>(callback));
    }

    /**
     * Visicom route (result {@link VisicomRoute}). Points are "lng,lat", waypoints "|"-separated
     * "lng,lat" pairs; the path geometry is requested along with the distance.
     */
    public void loadRoute(String origin, String destination, String waypoints, RouteCallback callback) {
        apiService.getVisicomRoute(origin, destination, waypoints, "path", VISICOM_KEY)
                .enqueue(new ResultCallback<>(callback));
    }

    private static final class ResultCallback<T> implements Callback<T> {
        private final RouteCallback callback;

        ResultCallback(RouteCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (!response.isSuccessful()) {
                Logger.debug("Route request failed: HTTP " + response.code());
            }
            callback.onRouteLoaded(response.isSuccessful() ? response.body() : null);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            Logger.debug("Route request failed: " + t);
            callback.onRouteLoaded(null);
        }
    }
}
